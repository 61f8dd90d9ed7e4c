/*
 * Starts Apache FtpServer on loopback with a temporary root holding "in" and "out" and one user
 * with write permission. FtpController then starts through DbTestPlatform with ftp.* keys pointing
 * at that server. The test lists /in, downloads, uploads, sends binary bytes and checks a failed
 * download. The finally block stops the platform before the server, and the controller must then
 * be disconnected.
 */
package Main.Classes.Network;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import Main.Classes.DbTestPlatform;
import Main.Classes.PluginHolder;

/** FtpController against Apache FtpServer on loopback. */
class FtpControllerTest {

	@Test
	void listDownloadAndUpload(@TempDir Path dir) throws Exception {
		Path root = Files.createDirectories(dir.resolve("ftp"));
		Path local = Files.createDirectories(dir.resolve("local"));
		Files.createDirectories(root.resolve("in"));
		Files.createDirectories(root.resolve("out"));
		Files.writeString(root.resolve("in/a.txt"), "alpha");

		FtpServerFactory sf = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		// Port 0 lets the server choose a free port, read back from the listener for ftp.port.
		lf.setPort(0);
		sf.addListener("default", lf.createListener());
		BaseUser user = new BaseUser();
		user.setName("jp");
		user.setPassword("secret");
		user.setHomeDirectory(root.toString());
		user.setAuthorities(List.<Authority>of(new WritePermission()));
		// Users live in a user manager from the properties factory; the one user is saved into it.
		sf.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		sf.getUserManager().save(user);
		FtpServer server = sf.createServer();
		server.start();

		FtpController ftp = new FtpController();
		PluginHolder ph = DbTestPlatform.start(dir, "ftp.host=127.0.0.1\nftp.port=" + sf.getListener("default").getPort()
				+ "\nftp.user=jp\nftp.pass=secret\n", new String[0], ftp);
		try {
			ftp.connectToServer();
			assertTrue(ftp.isConnected());
			assertEquals(Arrays.asList("a.txt"), Arrays.asList(ftp.getRemoteDirectoryContent("/in")));

			// download returns the number of files fetched, here 1; the server copy is gone
			// afterwards, so download also removes it from the server.
			assertEquals(1, ftp.download(new String[] { "a.txt" }, local.toString(), "/in"));
			assertEquals("alpha", Files.readString(local.resolve("a.txt")));
			assertFalse(Files.exists(root.resolve("in/a.txt")));

			assertTrue(ftp.upload(local.resolve("a.txt").toString(), "/out"));
			assertEquals("alpha", Files.readString(root.resolve("out/a.txt")));

			// files go over byte for byte
			byte[] bin = { 'a', '\r', '\n', 'b', '\n', (byte) 0xFF, 0, '\r' };
			Files.write(root.resolve("in/bin.dat"), bin);
			assertEquals(1, ftp.download(new String[] { "bin.dat" }, local.toString(), "/in"));
			assertArrayEquals(bin, Files.readAllBytes(local.resolve("bin.dat")));

			// a failed download leaves no empty local file, so a later one fetches the file
			assertEquals(0, ftp.download(new String[] { "b.txt" }, local.toString(), "/in"));
			assertFalse(Files.exists(local.resolve("b.txt")));
			Files.writeString(root.resolve("in/b.txt"), "beta");
			assertEquals(1, ftp.download(new String[] { "b.txt" }, local.toString(), "/in"));
			assertEquals("beta", Files.readString(local.resolve("b.txt")));
		} finally {
			ph.Stop();
			server.stop();
		}
		// Stopping the platform must also close the FTP connection.
		assertFalse(ftp.isConnected());
	}
}
