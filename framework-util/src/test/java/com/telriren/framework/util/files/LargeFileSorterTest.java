/*
 * Runs a LargeFileSorter subclass that keys each line by its integer first column over the same
 * six rows, given plain and gzip-compressed, and checks the sorted output and the empty work
 * directory. A third run swaps in an output stream whose every write fails and expects the
 * IOException to reach the caller.
 */
package com.telriren.framework.util.files;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** External sort by the first column, header kept, with two lines per temp file. */
public class LargeFileSorterTest {

    /**
     * The two rows with key 2, b before x, check that equal keys keep their order; the header line
     * comes first.
     */
    private static final String INPUT = "id,name\n3,c\n2,b\n5,e\n2,x\n1,a\n4,d\n";

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    private static class ById extends LargeFileSorter<Integer> {
        ById(File in, File out, String work) {
            // Compares only the parsed keys, so "2,b" and "2,x" compare equal and their order in
            // the output comes from the sorter itself.
            super(in, out, work, new Comparator<ConvertedLine<Integer>>() {
                public int compare(ConvertedLine<Integer> a, ConvertedLine<Integer> b) {
                    return a.getObject().compareTo(b.getObject());
                }
            }, true);
            setBufferSize(2);
        }

        protected Integer convertLine(String line) {
            // The key is the text before the first comma, so "3,c" gives 3.
            return Integer.valueOf(line.substring(0, line.indexOf(',')));
        }
    }

    private void sortAndCheck(File in) throws Exception {
        File work = new File(_tmp.getRoot(), "work");
        File out = new File(_tmp.getRoot(), "sorted.csv");
        new ById(in, out, work.getPath()).sort();
        // Equal keys keep their input order; the temp files are gone after the merge.
        assertEquals(Arrays.asList("id,name", "1,a", "2,b", "2,x", "3,c", "4,d", "5,e"), Files.readAllLines(out.toPath()));
        // Every temp file must have been deleted once the merge finishes.
        assertEquals(0, work.list().length);
    }

    @Test
    public void sortsPlainFile() throws Exception {
        File in = _tmp.newFile("data.csv");
        Files.write(in.toPath(), INPUT.getBytes("UTF-8"));
        sortAndCheck(in);
    }

    @Test
    public void sortsGzipFile() throws Exception {
        File in = _tmp.newFile("data.csv.gz");
        OutputStream out = new GZIPOutputStream(new FileOutputStream(in));
        out.write(INPUT.getBytes("UTF-8"));
        // Closing writes the gzip trailer; an unclosed stream would leave a truncated file for the
        // sorter to read.
        out.close();
        sortAndCheck(in);
    }

    @Test
    public void reportsAFailedWrite() throws Exception {
        File in = _tmp.newFile("data.csv");
        Files.write(in.toPath(), INPUT.getBytes("UTF-8"));
        File work = new File(_tmp.getRoot(), "work");
        try {
            new ById(in, new File(_tmp.getRoot(), "sorted.csv"), work.getPath()) {
                // Overriding createOutput replaces the output file with a stream that throws on
                // every byte.
                protected PrintStream createOutput() {
                    // Output to a disk that is full.
                    return new PrintStream(new OutputStream() {
                        public void write(int b) throws IOException {
                            throw new IOException("No space left on device");
                        }
                    });
                }
            }.sort();
            // fail() throws an AssertionError, which the catch for IOException does not swallow,
            // so a sort that returns normally fails the test.
            fail();
        } catch (IOException expected) {
        }
    }
}
