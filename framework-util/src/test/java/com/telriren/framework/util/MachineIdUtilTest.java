package com.telriren.framework.util;

import static org.junit.Assert.*;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * MachineIdUtil's main run as the README says, in a JVM whose names come from a hosts file
 * (jdk.net.hosts.file) mapping this machine's name, so no resolver of the machine is asked.
 */
public class MachineIdUtilTest {

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    private String runMain(String hostsLine) throws Exception {
        File hosts = _tmp.newFile();
        Files.write(hosts.toPath(), (hostsLine + " " + InetAddress.getLocalHost().getHostName() + "\n").getBytes("UTF-8"));
        String classes = new File(MachineIdUtil.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        Process java = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djdk.net.hosts.file=" + hosts,
                "-cp", classes, MachineIdUtil.class.getName()).redirectErrorStream(true).start();
        String output = new Scanner(java.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        java.waitFor();
        return output;
    }

    @Test
    public void mainPrintsIdsFromHostNameAndAddress() throws Exception {
        String output = runMain("10.1.2.34 web12.example.com");
        assertTrue(output, output.startsWith("web12.example.com\n10.1.2.34\n10.1.2.34\n"));
        assertTrue(output, output.contains("By ip machine part: 34\nBy host name: 12\n"));
    }

    @Test
    public void namesWithoutIdFail() throws Exception {
        // Outside ".com" only a name starting with a digit gives an id.
        String output = runMain("10.1.2.7 cache");
        assertTrue(output, output.contains("By ip machine part: 7\n"));
        assertTrue(output, output.contains("Machine id could not be created from cache!"));
        // An id of zero is refused.
        output = runMain("10.1.2.0 dbhost.com");
        assertTrue(output, output.contains("Machine id could not be created!"));
    }
}
