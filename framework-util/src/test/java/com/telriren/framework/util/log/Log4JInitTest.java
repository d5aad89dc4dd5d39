/*
 * Checks that Log4JInit.init configures log4j from an existing file path, and from log4j.xml on
 * the classpath when the path does not exist. The first test resets the global LogManager before
 * each init so levels from one configuration do not carry into the next. The second test builds a
 * jar holding its own log4j.xml and loads log4j and Log4JInit in a separate class loader that sees
 * only that jar and the needed libraries. It swaps that loader in as the thread's context class
 * loader and restores the previous one afterwards.
 */
package com.telriren.framework.util.log;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.commons.logging.LogFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Log4JInit configures log4j from the given file, else from log4j.xml on the classpath. */
public class Log4JInitTest {

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    @Test
    public void configuresFromFileOrClasspath() throws Exception {
        File config = _tmp.newFile("site-log4j.xml");
        Files.write(config.toPath(), ("<log4j:configuration xmlns:log4j='http://jakarta.apache.org/log4j/'>"
                + "<logger name='log4jinit.file'><level value='error'/></logger></log4j:configuration>").getBytes("UTF-8"));
        // resetConfiguration clears levels left by earlier configuration, so the levels checked
        // next come only from this init.
        LogManager.resetConfiguration();
        Log4JInit.init(config.getPath());
        assertEquals(Level.ERROR, Logger.getLogger("log4jinit.file").getLevel());
        // The classpath logger gets no level, which shows the classpath log4j.xml was not read in
        // addition to the file.
        assertNull(Logger.getLogger("log4jinit.classpath").getLevel());

        LogManager.resetConfiguration();
        Log4JInit.init(new File(_tmp.getRoot(), "missing.xml").getPath());
        // With the file missing, the test classpath's log4j.xml supplies INFO for
        // log4jinit.classpath, and the file's logger is no longer set.
        assertEquals(Level.INFO, Logger.getLogger("log4jinit.classpath").getLevel());
        assertNull(Logger.getLogger("log4jinit.file").getLevel());
    }

    @Test
    public void configuresFromAJarOnTheClasspath() throws Exception {
        // The folder name contains a space, so the jar's URL has an encoded space in its path.
        File jar = new File(_tmp.newFolder("conf dir"), "conf.jar");
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
        out.putNextEntry(new ZipEntry("log4j.xml"));
        out.write(("<log4j:configuration xmlns:log4j='http://jakarta.apache.org/log4j/'>"
                + "<logger name='log4jinit.jar'><level value='warn'/></logger></log4j:configuration>").getBytes("UTF-8"));
        out.close();
        // A class loader of its own, whose log4j.xml is the one in the jar.
        URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL(),
                Log4JInit.class.getProtectionDomain().getCodeSource().getLocation(),
                Logger.class.getProtectionDomain().getCodeSource().getLocation(),
                LogFactory.class.getProtectionDomain().getCodeSource().getLocation() }, null);
        // The current context loader is kept so that finally can put it back.
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(loader);
        try {
            // log4j reads that log4j.xml by itself when first loaded, so it is reset first.
            loader.loadClass(LogManager.class.getName()).getMethod("resetConfiguration").invoke(null);
            // Calls go through reflection because the classes from the new loader are distinct
            // from the ones this test was compiled against.
            loader.loadClass(Log4JInit.class.getName()).getMethod("init", String.class)
                    .invoke(null, new File(_tmp.getRoot(), "missing.xml").getPath());
            Object logger = loader.loadClass(Logger.class.getName()).getMethod("getLogger", String.class)
                    .invoke(null, "log4jinit.jar");
            // The level is an object from the other loader, so it is compared by its string form.
            assertEquals("WARN", String.valueOf(logger.getClass().getMethod("getLevel").invoke(logger)));
        } finally {
            Thread.currentThread().setContextClassLoader(previous);
            loader.close();
        }
    }
}
