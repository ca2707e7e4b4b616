/*
 * File name filter that picks a database lib folder's spectrum jar for readFileFromJar.
 */
package com.pb.spectrum.sgi.cli.dbresource.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * Accepts the spectrum-&lt;countrycode&gt;.jar files of a database's lib folder.
 */
public class SGIFileFilter implements FilenameFilter {

	/**
	 * Whole-name match, case-insensitive: "SPECTRUM-USA.JAR" passes, "spectrum-u.jar" fails.
	 */
	private static final Pattern JAR_NAME = Pattern.compile("spectrum-[A-Za-z]{2,3}\\.jar", Pattern.CASE_INSENSITIVE);

	@Override
	public boolean accept(File dir, String name) {
		return JAR_NAME.matcher(name).matches();
	}
}
