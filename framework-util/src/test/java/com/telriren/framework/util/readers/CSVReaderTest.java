/*
 * Writes two rows with CSVPrintWriter, checks the exact text, and reads the rows back with
 * CSVReader until it returns null. It then checks parseLine directly on leading, trailing and
 * quoted empty fields, an empty line and null.
 */
package com.telriren.framework.util.readers;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

import com.telriren.framework.util.writers.CSVPrintWriter;

/** CSVPrintWriter output read back by CSVReader. */
public class CSVReaderTest {

    @Test
    public void writtenLinesReadBack() throws Exception {
        StringWriter text = new StringWriter();
        CSVPrintWriter writer = new CSVPrintWriter(text);
        writer.println(new String[] { "plain", "a,b", "say \"hi\"", null });
        writer.println(new String[] { "x" });
        writer.close();
        // Fields containing a comma or a quote are quoted, with inner quotes doubled. A null field
        // is written as nothing, and each row ends with the platform line separator (%n).
        assertEquals(String.format("plain,\"a,b\",\"say \"\"hi\"\"\",%nx%n"), text.toString());

        CSVReader reader = new CSVReader(new StringReader(text.toString()));
        // The null that was written reads back as an empty string.
        assertArrayEquals(new String[] { "plain", "a,b", "say \"hi\"", "" }, reader.readLine());
        assertArrayEquals(new String[] { "x" }, reader.readLine());
        // After the last row, readLine returns null.
        assertNull(reader.readLine());
        reader.close();
    }

    @Test
    public void parsesQuotedAndEmptyFields() throws Exception {
        CSVReader reader = new CSVReader(new StringReader(""), 16);
        // Leading and trailing commas give empty fields; an empty quoted field is empty too, and a
        // quoted comma stays inside its field.
        assertArrayEquals(new String[] { "", "b", "" }, reader.parseLine(",b,"));
        assertArrayEquals(new String[] { "1", "", "x, y" }, reader.parseLine("1,\"\",\"x, y\""));
        assertArrayEquals(new String[] { "" }, reader.parseLine(""));
        // An empty line parses as one empty field, while null gives null.
        assertNull(reader.parseLine(null));
    }
}
