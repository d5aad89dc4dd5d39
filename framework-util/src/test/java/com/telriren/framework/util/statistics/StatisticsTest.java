/*
 * Times named blocks with StatisticsCollector.start, which returns a StopWatch recorded under that
 * name. The tests check the counts, the formatted line, the tab-delimited table and the XML report
 * built from those watches. Statistics keeps only a bounded number of the newest watches. The last
 * test checks that writing the report finishes, within its timeout, when another thread starts a
 * watch under a new name partway through.
 */
package com.telriren.framework.util.statistics;

import static org.junit.Assert.*;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

/** Statistics and StatisticsCollector timing blocks with StopWatch. */
public class StatisticsTest {

    @Test
    public void collectsNamedTimings() throws Exception {
        StatisticsCollector collector = new StatisticsCollector(10);
        StopWatch watch = collector.start("load");
        Thread.sleep(20);
        watch.stop();
        collector.start("load").stop();
        // save is left running, so it gets an entry but no finished timing.
        collector.start("save");

        Statistics load = collector.getStatistics("load");
        assertEquals(2, load.getCount());
        assertTrue(watch.duration() >= 20);
        // Max has at least two digits because the first watch slept for 20 ms.
        assertTrue(load.format(), load.format().matches("load: Count=2, Max=\\d{2,}, Min=\\d+, Avg=[\\d.,]+"));
        // A watch still running is left out of the figures.
        assertTrue(collector.getStatistics("save").format().startsWith("save: Count=0, "));
        // Two names have been started, load and save.
        assertEquals(2, collector.getStatistics().size());
        // The table begins with a header row, then one row per name, each ended by ENDL.
        assertTrue(collector.tabDelimitedString().startsWith("Name\tCount\tMax\tMin\tAvg" + StatisticsCollector.ENDL + "load\t2\t"));

        StringWriter xml = new StringWriter();
        collector.writeStatisticsOn(new PrintWriter(xml, true));
        assertTrue(xml.toString(), xml.toString().matches("(?s)<StatisticsCollector>\\s+<Statistics name='load' count='2' .*"
                + "<Statistics name='save' count='0' .*</StatisticsCollector>\\s*"));
        // clear removes the named entries, so a later lookup returns null.
        collector.clear();
        assertNull(collector.getStatistics("load"));
    }

    @Test
    public void keepsOnlyTheNewestWatches() {
        // With capacity 3, only the newest three of five stopped watches are counted.
        Statistics stats = new Statistics("s", 3);
        for (int i = 0; i < 5; i++) {
            stats.start();
            stats.stop();
        }
        assertEquals(3, stats.getCount());
        // Lowering the limit to 1 trims the history to the newest watch, which is stopped.
        stats.setMaxSize(1);
        assertEquals(1, stats.getCount());
        assertTrue(stats.getLast().isStopped());
        stats.clear();
        assertEquals(0, stats.getCount());
    }

    @Test(timeout = 10000)
    public void reportsWhileAnotherThreadStartsAWatch() throws Exception {
        final StatisticsCollector collector = new StatisticsCollector(10);
        collector.start("a").stop();
        collector.start("b").stop();
        final Thread starter = new Thread() {
            public void run() {
                collector.start("c");
            }
        };
        StringWriter xml = new StringWriter();
        // Ending the first statistics line lets another thread start a watch with a new name.
        collector.writeStatisticsOn(new PrintWriter(xml) {
            public void println(String line) {
                super.println(line);
                // The starter runs only at the first line equal to '/>' and is joined there, so c
                // is added while the report is still being written.
                if (line.equals("'/>") && starter.getState() == Thread.State.NEW) {
                    starter.start();
                    try {
                        starter.join();
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        });
        // The report still includes b, and c exists after the report completes.
        assertTrue(xml.toString(), xml.toString().contains("<Statistics name='b'"));
        assertNotNull(collector.getStatistics("c"));
    }
}
