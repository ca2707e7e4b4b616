/*
 * Builds bordered plain-text tables. addHeader records a title and a JSON key per column, and
 * these must be added before the JSON overload of generateTable is called. generateTable turns
 * each JSON object into one row of strings looked up by those keys, while the one-column overload
 * wraps each string as its own row. Both overloads pass the header and rows to render. render
 * sizes each column to its widest cell, then writes a border, the header, a border, the rows and a
 * closing border. An empty row list still yields the header boxed by three borders.
 */
package com.pb.spectrum.api.cli;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Prints bordered text tables: a column per header, a row per element.
 */
public class ASCIITableGenerator {

	/**
	 * titles and keys are parallel lists: index i of each describes the same column, which is why
	 * addHeader appends to both together.
	 */
	private final List<String> titles = new ArrayList<String>();
	private final List<String> keys = new ArrayList<String>();

	public void addHeader(String title, String jsonKey) {
		titles.add(title);
		keys.add(jsonKey);
	}

	/**
	 * A row per element of the array, a cell per header from the element's value under the header's
	 * key: empty when missing, JSON text when nested.
	 */
	public String generateTable(JSONArray rows) throws CliException {
		List<List<String>> cells = new ArrayList<List<String>>();
		for (int i = 0; i < rows.length(); i++) {
			// optJSONObject gives null for any element that is not an object, such as a number or
			// a nested array, and that case is reported with its index.
			JSONObject row = rows.optJSONObject(i);
			if (row == null) {
				throw new CliException("Table row " + i + " is not a JSON object: " + rows.get(i));
			}
			List<String> line = new ArrayList<String>();
			for (String key : keys) {
				Object value = row.opt(key);
				line.add(value == null || value == JSONObject.NULL ? "" : value.toString());
			}
			cells.add(line);
		}
		return render(titles, cells);
	}

	public String generateTable(String title, List<String> values) throws CliException {
		List<List<String>> cells = new ArrayList<List<String>>();
		for (String value : values) {
			cells.add(Collections.singletonList(value));
		}
		return render(Collections.singletonList(title), cells);
	}

	private static String render(List<String> header, List<List<String>> rows) {
		// Each width starts at the header's length and grows to the longest cell in that column.
		// Every row needs at least as many cells as there are headers, or get(c) throws.
		int[] widths = new int[header.size()];
		for (int c = 0; c < widths.length; c++) {
			widths[c] = header.get(c).length();
			for (List<String> row : rows) {
				widths[c] = Math.max(widths[c], row.get(c).length());
			}
		}
		StringBuilder border = new StringBuilder("+");
		for (int width : widths) {
			// The two extra dashes cover the single space of padding on each side of a cell. For
			// example, a width of 5 gives a "-------" segment.
			border.append(repeat('-', width + 2)).append('+');
		}
		StringBuilder sb = new StringBuilder(border).append('\n');
		appendRow(sb, header, widths);
		sb.append(border).append('\n');
		for (List<String> row : rows) {
			appendRow(sb, row, widths);
		}
		// The closing border gets no trailing newline, unlike every other line of the table.
		return sb.append(border).toString();
	}

	private static void appendRow(StringBuilder sb, List<String> row, int[] widths) {
		sb.append('|');
		for (int c = 0; c < widths.length; c++) {
			// The cell is padded with width minus its length plus one spaces, so each '|' lines
			// up. For example, "Al" in a width-5 column becomes "| Al    |".
			sb.append(' ').append(row.get(c)).append(repeat(' ', widths[c] - row.get(c).length() + 1)).append('|');
		}
		sb.append('\n');
	}

	private static String repeat(char c, int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(c);
		}
		return sb.toString();
	}
}
