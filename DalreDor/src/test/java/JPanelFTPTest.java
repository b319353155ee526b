/*
 * Starts an embedded Apache FtpServer on a free loopback port with user uecs, then drives
 * JPanelFTP from its shipped settings. It checks that the .html, .xml and .jpg files in ./DATA are
 * uploaded and the .csv file is not. It also checks that a wrong password, a missing folder and an
 * unused port give error codes 2, 4 and 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Test;

public class JPanelFTPTest {

	/**
	 * Binds port 0 to let the system choose a port, then closes the socket, so the port is free
	 * but nothing listens on it until used.
	 */
	static int freePort() throws Exception {
		try(ServerSocket s = new ServerSocket(0)){
			return s.getLocalPort();
		}
	}

	/**
	 * Polls up to 100 times, 100 ms apart (about 10 s), and returns without failing; the
	 * assertions that follow report a timeout.
	 */
	static void waitFor(java.util.function.BooleanSupplier c) throws Exception {
		for(int i = 0; i < 100 && !c.getAsBoolean(); i++) Thread.sleep(100);
	}

	/** Starts from the shipped FTPUECS.xml (user uecs/uecs, folder /); only the port is changed. */
	@Test
	public void uploadsAndReportsErrors() throws Exception {
		File home = Files.createTempDirectory("ftphome").toFile();
		int port = freePort();
		FtpServerFactory sf = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		lf.setPort(port);
		sf.addListener("default", lf.createListener());
		BaseUser u = new BaseUser();
		u.setName("uecs");
		u.setPassword("uecs");
		u.setHomeDirectory(home.getAbsolutePath());
		u.setAuthorities(Collections.singletonList(new WritePermission()));
		sf.getUserManager().save(u);
		FtpServer server = sf.createServer();
		server.start();

		File data = new File("./DATA");
		// mkdir returns false if DATA already exists, so cleanup removes the folder only when this
		// test created it.
		boolean made = data.mkdir();
		String base = "ftptest" + System.nanoTime();
		String[] ext = {".html", ".xml", ".jpg", ".csv"};
		try{
			// Each file holds 4 bytes including a CR LF pair, so a length of exactly 4 at the
			// server shows the bytes arrived unchanged.
			for(String e : ext) Files.write(new File(data, base + e).toPath(), new byte[]{13, 10, 0, 3});
			JPanelFTP p = new JPanelFTP();
			p.jTextAreaPort.setText(Integer.toString(port));
			p.doFTP();
			waitFor(() -> new File(home, base + ".jpg").length() == 4 && new File(home, base + ".html").length() == 4 && new File(home, base + ".xml").length() == 4);
			for(int i = 0; i < 3; i++) assertEquals(4, new File(home, base + ext[i]).length());
			assertFalse(new File(home, base + ".csv").exists());
			assertEquals(0, p.ftperror);

			// The third case calls freePort again to get a port with no server behind it.
			String[][] cases = {{"wrong", Integer.toString(port), "/"}, {"uecs", Integer.toString(port), "/nofolder"}, {"uecs", Integer.toString(freePort()), "/"}};
			int[] codes = {2, 4, 1};
			for(int i = 0; i < cases.length; i++){
				p.jPasswordField.setText(cases[i][0]);
				p.jTextAreaPort.setText(cases[i][1]);
				p.jTextAreaFolder.setText(cases[i][2]);
				p.doFTP();
				waitFor(() -> p.ftperror != 0);
				assertEquals(codes[i], p.ftperror);
				// Resetting the code lets the next waitFor wait for the new case's result, not the
				// previous one.
				p.ftperror = 0;
			}
		}finally{
			server.stop();
			for(String e : ext) new File(data, base + e).delete();
			if(made) data.delete();
			for(File f : home.listFiles()) f.delete();
			home.delete();
		}
	}
}
