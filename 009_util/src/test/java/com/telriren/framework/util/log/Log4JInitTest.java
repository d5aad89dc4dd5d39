package com.telriren.framework.util.log;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** U14: Log4JInit configures log4j from the given file, else from log4j.xml on the classpath. */
public class Log4JInitTest {

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    @Test
    public void configuresFromFileOrClasspath() throws Exception {
        File config = _tmp.newFile("site-log4j.xml");
        Files.write(config.toPath(), ("<log4j:configuration xmlns:log4j='http://jakarta.apache.org/log4j/'>"
                + "<logger name='log4jinit.file'><level value='error'/></logger></log4j:configuration>").getBytes("UTF-8"));
        LogManager.resetConfiguration();
        Log4JInit.init(config.getPath());
        assertEquals(Level.ERROR, Logger.getLogger("log4jinit.file").getLevel());
        assertNull(Logger.getLogger("log4jinit.classpath").getLevel());

        LogManager.resetConfiguration();
        Log4JInit.init(new File(_tmp.getRoot(), "missing.xml").getPath());
        assertEquals(Level.INFO, Logger.getLogger("log4jinit.classpath").getLevel());
        assertNull(Logger.getLogger("log4jinit.file").getLevel());
    }
}
