package com.pb.spectrum.api.cli;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;

public class ASCIITableGeneratorTest {

    @Test
    public void printsAColumnPerHeaderAndARowPerElement() throws Exception {
        ASCIITableGenerator table = new ASCIITableGenerator();
        table.addHeader("name", "id");
        table.addHeader("indices", "indices");
        assertEquals("+------+------------+\n"
                + "| name | indices    |\n"
                + "+------+------------+\n"
                + "| a    | [\"x\",\"yz\"] |\n"
                + "| bcd  |            |\n"
                + "+------+------------+",
                table.generateTable(new JSONArray("[{\"id\":\"a\",\"indices\":[\"x\",\"yz\"]},{\"id\":\"bcd\",\"indices\":null}]")));
    }

    @Test
    public void printsAOneColumnTable() throws Exception {
        assertEquals("+-------+\n| names |\n+-------+\n| Sales |\n| B     |\n+-------+",
                new ASCIITableGenerator().generateTable("names", Arrays.asList("Sales", "B")));
    }

    @Test(expected = CliException.class)
    public void refusesARowThatIsNoObject() throws Exception {
        new ASCIITableGenerator().generateTable(new JSONArray("[1]"));
    }
}
