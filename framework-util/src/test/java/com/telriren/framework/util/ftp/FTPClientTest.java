/*
 * Starts one fake FTP server for the whole class, with a single user whose home holds in, out and
 * read-only directories and a few files, one with an older timestamp. The tests then call
 * FTPClient's static methods against it. Downloads and uploads are checked on the local disk and
 * in the fake file system; failures must give false or null; listings are checked for suffix,
 * prefix and timestamp filters. All tests share the static server and file system, so files
 * uploaded by one test stay for the others.
 */
package com.telriren.framework.util.ftp;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.net.ftp.FTPFile;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockftpserver.core.session.DefaultSession;
import org.mockftpserver.core.session.Session;
import org.mockftpserver.core.socket.ServerSocketFactory;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

/** FTPClient against a FakeFtpServer on 127.0.0.1:21 (FTPClient always uses port 21). */
public class FTPClientTest {

    private static final String HOST = "127.0.0.1";
    /**
     * Only old.csv is given OLD, which is earlier than SINCE, so filtering by SINCE leaves out
     * old.csv and keeps the other files.
     */
    private static final Date OLD = new GregorianCalendar(2020, 0, 1).getTime();
    private static final Date SINCE = new GregorianCalendar(2021, 0, 1).getTime();

    private static FakeFtpServer _server;
    private static UnixFakeFileSystem _files;

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        // Control and passive data sockets listen on loopback only.
        final ServerSocketFactory loopback = new ServerSocketFactory() {
            // Binds the listening socket to the loopback address with a backlog of 50.
            public ServerSocket createServerSocket(int port) throws IOException {
                return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            }
        };
        // The session's private socket factory field is set through reflection on each new
        // session, since the server field set below does not reach it.
        final Field sessionSocketFactory = DefaultSession.class.getDeclaredField("serverSocketFactory");
        sessionSocketFactory.setAccessible(true);
        _server = new FakeFtpServer() {
            {
                // The instance initializer replaces the server's factory before start, so the
                // control socket binds loopback.
                serverSocketFactory = loopback;
            }

            // createSession declares no checked exception, so an IllegalAccessException from the
            // reflective set is rethrown unchecked.
            protected Session createSession(Socket socket) {
                Session session = super.createSession(socket);
                try {
                    sessionSocketFactory.set(session, loopback);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                return session;
            }
        };
        // Port 21 must be free on the loopback address for the server to start.
        _server.setServerControlPort(21);
        _server.setSystemName("UNIX");
        // The user's home is /data, which is the directory a login lands in.
        _server.addUserAccount(new UserAccount("user", "pw", "/data"));
        _files = new UnixFakeFileSystem();
        _files.add(new DirectoryEntry("/data/out"));
        DirectoryEntry readOnly = new DirectoryEntry("/data/readonly");
        // Read and execute only, with write cleared for everyone, so the server refuses to store
        // files there.
        readOnly.setPermissionsFromString("r-xr-xr-x");
        _files.add(readOnly);
        _files.add(new FileEntry("/data/in/report1.csv", "a,b\n1,2\n"));
        _files.add(new FileEntry("/data/in/report2.txt", "text"));
        _files.add(new FileEntry("/data/top.txt", "home"));
        FileEntry old = new FileEntry("/data/in/old.csv", "old");
        old.setLastModified(OLD);
        _files.add(old);
        _server.setFileSystem(_files);
        // The loop waits up to 100 × 20 ms = 2 s for the server to report started. It gives up
        // without failing, leaving any later error to the tests.
        _server.start();
        for (int i = 0; i < 100 && !_server.isStarted(); i++) {
            Thread.sleep(20);
        }
    }

    @AfterClass
    public static void stopServer() {
        _server.stop();
    }

    @Test
    public void downloadsAndUploads() throws Exception {
        File local = new File(_tmp.getRoot(), "local");
        assertTrue(FTPClient.loadFile(HOST, "user", "pw", "/data/in", "report1.csv", local.getPath()));
        assertEquals("a,b\n1,2\n", new String(Files.readAllBytes(new File(local, "report1.csv").toPath()), "UTF-8"));
        // "/" keeps the directory the login left (the user's home).
        assertTrue(FTPClient.loadFile(HOST, "user", "pw", "/", "top.txt", local.getPath()));
        // "home" is 4 bytes long.
        assertEquals(4, new File(local, "top.txt").length());

        File upload = _tmp.newFile("up.txt");
        Files.write(upload.toPath(), "uploaded".getBytes("UTF-8"));
        assertTrue(FTPClient.uploadFile(HOST, "user", "pw", "/data/out", "up.txt", upload.getPath()));
        // The server stores the file once it has read the closed data connection.
        String stored = "/data/out/up.txt";
        // Waits up to 100 × 20 ms for the entry to exist with 8 bytes, the length of "uploaded".
        for (int i = 0; i < 100 && (!_files.exists(stored) || ((FileEntry) _files.getEntry(stored)).getSize() < 8); i++) {
            Thread.sleep(20);
        }
        assertEquals(8, ((FileEntry) _files.getEntry(stored)).getSize());
    }

    @Test
    public void transferFailuresGiveFalse() throws Exception {
        String local = _tmp.getRoot().getPath();
        // A name leading outside the local directory is refused before any connection.
        assertFalse(FTPClient.loadFile(HOST, "user", "pw", "/data/in", "../report1.csv", local));
        // The parent of the temp root is checked, since that is where "../report1.csv" would have
        // landed.
        assertFalse(new File(_tmp.getRoot().getParentFile(), "report1.csv").exists());
        assertFalse(FTPClient.loadFile(HOST, "user", "pw", "/data/in", "missing.csv", local));
        assertFalse(new File(local, "missing.csv").exists());
        // A missing directory is an error, not the login directory.
        assertFalse(FTPClient.loadFile(HOST, "user", "pw", "/data/none", "top.txt", local));
        assertFalse(new File(local, "top.txt").exists());
        // Nothing listens at this address, so the connection fails.
        assertFalse(FTPClient.loadFile("127.0.0.2", "user", "pw", "/data/in", "report1.csv", local));
        // The local file to upload does not exist.
        assertFalse(FTPClient.uploadFile(HOST, "user", "pw", "/data/out", "x.txt", new File(local, "none").getPath()));
        File upload = _tmp.newFile("up.txt");
        assertFalse(FTPClient.uploadFile(HOST, "user", "pw", "/data/none", "up.txt", upload.getPath()));
        // Checks the home directory, so a client that ignored the missing directory and stored in
        // /data would be caught.
        assertFalse(_files.exists("/data/up.txt"));
        // The server refuses to store in a read-only directory.
        assertFalse(FTPClient.uploadFile(HOST, "user", "pw", "/data/readonly", "up.txt", upload.getPath()));
    }

    @Test
    public void tellsWhetherFileIsAvailable() {
        assertTrue(FTPClient.isFileAvailable(HOST, "user", "pw", "/data/in", "report1.csv"));
        assertFalse(FTPClient.isFileAvailable(HOST, "user", "pw", "/data/in", "nothing.csv"));
        assertFalse(FTPClient.isFileAvailable("127.0.0.2", "user", "pw", "/data/in", "report1.csv"));
    }

    @Test
    public void listsNamesBySuffixAndPrefix() {
        // The ".csv" suffix keeps old.csv and report1.csv but not report2.txt; compared as sets
        // because the listing order is not part of the assertion.
        assertEquals(new HashSet<String>(Arrays.asList("old.csv", "report1.csv")),
                new HashSet<String>(FTPClient.listFiles(HOST, "user", "pw", "/data/in", ".csv")));
        // The map's keys are the pattern strings exactly as given, "rep*" and "old*".
        Map<String, List<String>> byPrefix = FTPClient.listFiles(HOST, "user", "pw", "/data/in", ".csv",
                Arrays.asList("rep*", "old*"));
        assertEquals(Collections.singletonList("report1.csv"), byPrefix.get("rep*"));
        assertEquals(Collections.singletonList("old.csv"), byPrefix.get("old*"));
        // Overlapping patterns both match report1.csv, yet the result is a set holding it once;
        // with a null suffix report2.txt matches too.
        assertEquals(new HashSet<String>(Arrays.asList("report1.csv", "report2.txt")),
                FTPClient.getFileNames(HOST, "user", "pw", "/data/in", null, Arrays.asList("rep*", "report1*")));
        // Null is returned for an unreachable host, a missing directory and a wrong password
        // alike.
        assertNull(FTPClient.listFiles("127.0.0.2", "user", "pw", "/data/in", ".csv"));
        assertNull(FTPClient.listFiles(HOST, "user", "pw", "/data/none", ".txt"));
        assertNull(FTPClient.listFiles(HOST, "user", "wrong", "/data/in", ".csv"));
    }

    @Test
    public void listsFilesByPrefixSuffixAndTimestamp() {
        // An empty prefix and a null timestamp leave only the suffix filter, so both .csv files
        // remain.
        List<FTPFile> files = FTPClient.listFiles(HOST, "user", "pw", "/data/in", "", ".csv", null);
        assertEquals(2, files.size());
        // SINCE drops old.csv, leaving report1.csv alone.
        files = FTPClient.listFiles(HOST, "user", "pw", "/data/in", "", ".csv", SINCE);
        assertEquals("report1.csv", files.get(0).getName());
        assertEquals(1, files.size());

        // Prefixes without '*' and a null suffix: "report" matches both report files, while "old"
        // maps to an empty list, because old.csv is older than SINCE, rather than being absent.
        Map<String, List<FTPFile>> byPrefix = FTPClient.listFiles(HOST, "user", "pw", "/data/in",
                Arrays.asList("report", "old"), null, SINCE);
        assertEquals(2, byPrefix.get("report").size());
        assertTrue(byPrefix.get("old").isEmpty());

        // Grouped by prefix in order; a name matching two prefixes comes twice.
        assertEquals(Arrays.asList("old.csv", "report1.csv", "report1.csv"), FTPClient.getFileNamesList(HOST, "user",
                "pw", "/data/in", Arrays.asList("old", "report", "report1"), ".csv", null));
        // An unreachable host gives null here as well.
        assertNull(FTPClient.getFileNamesList("127.0.0.2", "user", "pw", "/data/in", Arrays.asList("old"), null, null));
    }
}
