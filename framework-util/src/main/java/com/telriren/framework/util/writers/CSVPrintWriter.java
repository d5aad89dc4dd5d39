package com.telriren.framework.util.writers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public class CSVPrintWriter {
    //the internal out stream
    PrintWriter _writer;
    private static final char DELIMITER = ',';

    /*
     * Delegation of the internal writer public constructors
     */
    public CSVPrintWriter(Writer out) {
        this(new PrintWriter(out));
    }

    public CSVPrintWriter(Writer out, boolean autoFlush) {
        this(new PrintWriter(out, autoFlush));
    }

    public CSVPrintWriter(OutputStream out) {
        this(new PrintWriter(out));
    }

    public CSVPrintWriter(OutputStream out, boolean autoFlush) {
        this(new PrintWriter(out, autoFlush));
    }

    public CSVPrintWriter(String fileName) throws FileNotFoundException {
        this(new PrintWriter(fileName));
    }

    public CSVPrintWriter(String fileName, String csn) throws FileNotFoundException,
            UnsupportedEncodingException {
        this(new PrintWriter(fileName, csn));
    }

    public CSVPrintWriter(File file) throws FileNotFoundException {
        this(new PrintWriter(file));
    }

    public CSVPrintWriter(File file, String csn) throws FileNotFoundException,
            UnsupportedEncodingException {
        this(new PrintWriter(file, csn));
    }

    /**
     * Constructor with the given down-level outer stream
     *
     * @param writer the underlying print writer
     */
    public CSVPrintWriter(PrintWriter writer) {
        _writer = writer;
    }

    /**
     * The whole line is built before a single println, so concurrent callers never interleave
     * fields within one line.
     */
    public synchronized void println(String[] line) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < line.length; i++) {
            // Values are separated by the delimiter, with none after the last; an empty array
            // writes an empty line.
            if (i > 0)
                sb.append(DELIMITER);
            sb.append(toCSVValue(line[i]));
        }
        _writer.println(sb);
    }

    /*
     * Delegation of the internal writer public methods
     */
    public void flush() throws IOException {
        _writer.flush();
    }

    public void close() throws IOException {
        _writer.close();
    }

    /*
     * Quotes the value when it contains the delimiter or a quote; null becomes empty
     */
    public static String toCSVValue(String value) {
        // A value is quoted only when it holds a comma or a quote, and inner quotes are doubled:
        // a"b,c becomes "a""b,c". Null gives an empty field.
        return value == null ? ""
                : value.indexOf(DELIMITER) < 0 && value.indexOf('"') < 0 ? value
                        : "\"" + value.replace("\"", "\"\"") + "\"";
    }
}
