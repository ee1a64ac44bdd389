/*
 * Runs FTPManager against an in-process FTP server on the loopback interface. Each test gets fresh
 * temporary folders, one for the server user's home and one for local files. The server listens on
 * a port picked at start, and the client's default port is set to it. The tests cover login,
 * creating directories, overwriting uploads, listing by prefix, fresh and resumed downloads,
 * deleting and closing.
 */
package com.obnerio.fmkta;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** FTPManager's calls against Apache FtpServer on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class FTPManagerTest {

    private FtpServer server;
    private File home;
    private File local;
    /**
     * One client per test instance; stopServer closes it even when a test has already done so.
     */
    private final FTPManager ftp = new FTPManager();

    @Before
    public void startServer() throws Exception {
        home = Files.createTempDirectory("ftp-home").toFile();
        local = Files.createTempDirectory("ftp-local").toFile();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the server take any free port, which is read back after start.
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("panel");
        user.setPassword("secret");
        user.setHomeDirectory(home.getPath());
        // WritePermission lets this user create directories, upload and delete.
        user.setAuthorities(List.<Authority>of(new WritePermission()));
        factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        factory.getUserManager().save(user);
        server = factory.createServer();
        server.start();
        // FTPManager.connect takes a host only: the client's default port points it at this server
        ftp.ftpClient.setDefaultPort(factory.getListener("default").getPort());
    }

    @After
    public void stopServer() throws Exception {
        ftp.closeFTP();
        server.stop();
    }

    @Test
    public void connectAnswersTheLogin() throws Exception {
        // A wrong password gives false rather than an exception, and the same instance can then
        // log in.
        assertFalse(ftp.connect("127.0.0.1", "panel", "wrong"));
        assertTrue(ftp.connect("127.0.0.1", "panel", "secret"));
    }

    @Test
    public void directoriesUploadAndListing() throws Exception {
        ftp.connect("127.0.0.1", "panel", "secret");
        // For a path that ends in a file name, createDirectory creates only the directories a and
        // b, not f.txt.
        assertTrue(ftp.createDirectory("/a/b/f.txt"));
        assertTrue(new File(home, "a/b").isDirectory());
        assertFalse(new File(home, "a/b/f.txt").exists());

        assertTrue(ftp.uploadFile(write("f.txt", "first version, longer"), "/a/b", "f.txt"));
        // The shorter second content must replace the file completely, with no tail left over from
        // the longer first upload.
        assertTrue(ftp.uploadFile(write("f.txt", "second"), "/a/b", "f.txt"));
        assertEquals("second", Files.readString(new File(home, "a/b/f.txt").toPath()));
        // This form takes no directory; the listing below expects g.txt in /a/b, where the
        // previous upload worked.
        assertTrue(ftp.uploadFile(write("g.txt", "g"), "g.txt"));

        // getFiles keeps only names that start with the prefix; the empty prefix lists every file.
        assertEquals(List.of("f.txt"), ftp.getFiles("f", "/a/b"));
        assertEquals(new HashSet<>(Arrays.asList("f.txt", "g.txt")), new HashSet<>(ftp.getFiles("", "/a/b")));
    }

    @Test
    public void downloadIsFreshResumedOrRepeated() throws Exception {
        byte[] remote = new byte[3000];
        for (int i = 0; i < remote.length; i++) {
            // The values run from 1 to 251 and are never zero, so the zero-filled local prefix
            // below can't be mistaken for remote bytes.
            remote[i] = (byte) (i % 251 + 1);
        }
        Files.write(new File(home, "clip.bin").toPath(), remote);
        ftp.connect("127.0.0.1", "panel", "secret");
        File copy = new File(local, "clip.bin");

        assertTrue(ftp.downloadFile(copy.getPath(), "/clip.bin"));
        assertArrayEquals(remote, Files.readAllBytes(copy.toPath()));

        // a shorter local file keeps its bytes and gets only the rest
        Files.write(copy.toPath(), new byte[1000]);
        // With 1000 local bytes and a 3000-byte remote file, the 1000 zeros are kept and remote
        // bytes 1000 to 2999 are appended, giving 3000 bytes.
        assertTrue(ftp.downloadFile(copy.getPath(), "/clip.bin"));
        byte[] resumed = Files.readAllBytes(copy.toPath());
        assertArrayEquals(new byte[1000], Arrays.copyOf(resumed, 1000));
        assertArrayEquals(Arrays.copyOfRange(remote, 1000, 3000), Arrays.copyOfRange(resumed, 1000, resumed.length));

        // as long as the remote file: downloaded again from the start
        assertTrue(ftp.downloadFile(copy.getPath(), "/clip.bin"));
        assertArrayEquals(remote, Files.readAllBytes(copy.toPath()));

        // A remote file that doesn't exist gives false.
        assertFalse(ftp.downloadFile(new File(local, "none").getPath(), "/none.bin"));
    }

    @Test
    public void deleteAndClose() throws Exception {
        Files.writeString(new File(home, "old.txt").toPath(), "old");
        ftp.connect("127.0.0.1", "panel", "secret");

        assertTrue(ftp.deleteFile("/old.txt"));
        assertFalse(new File(home, "old.txt").exists());
        // Deleting a file that is already gone gives false.
        assertFalse(ftp.deleteFile("/old.txt"));

        ftp.closeFTP();
        // closeFTP leaves the client disconnected.
        assertFalse(ftp.ftpClient.isConnected());
    }

    private String write(String name, String content) throws Exception {
        File file = new File(local, name);
        Files.writeString(file.toPath(), content);
        return file.getPath();
    }
}
