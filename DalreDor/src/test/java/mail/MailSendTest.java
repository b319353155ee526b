package mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetup;

public class MailSendTest {
	/**
	 * The rule runs both servers around each test method, so a test sees only the messages and
	 * users it creates itself.
	 */
	@Rule
	public GreenMailRule gm = new GreenMailRule(new ServerSetup[] {
			new ServerSetup(3025, "127.0.0.1", "smtp"), new ServerSetup(3110, "127.0.0.1", "pop3") });

	private static final String[] TO = { "admin@localhost" };

	/** パネルと同じ順序で設定する(AUTH/POPのパスワード以外は正しい値) */
	private static void set(String port, boolean auth, String smtpPass, boolean pop, String popPass) {
		// Only the port, the AUTH flag, the SMTP password, the POP flag and the POP password vary
		// between calls; every other argument stays fixed.
		MailSend.setMailSendParameter("127.0.0.1", port, false, auth, "uecs", smtpPass, pop, "3110",
				"127.0.0.1", "admin", popPass, false);
	}

	@Test
	public void sendsJapaneseMail() throws Exception {
		set("3025", false, "", false, "");
		assertEquals(0, MailSend.sendMail(TO, "警報テスト", "温度が上限を超えました", "uecs@localhost", "UECS管理サーバー"));
		// This waits up to 5000 ms for one message and returns false on timeout, so the assertions
		// that follow never read an empty array.
		assertTrue(gm.waitForIncomingEmail(5000, 1));
		MimeMessage m = gm.getReceivedMessages()[0];
		assertEquals("警報テスト", m.getSubject());
		// trim() removes line breaks that the transfer can add around the body text.
		assertEquals("温度が上限を超えました", ((String) m.getContent()).trim());
		InternetAddress from = (InternetAddress) m.getFrom()[0];
		assertEquals("uecs@localhost", from.getAddress());
		assertEquals("UECS管理サーバー", from.getPersonal());
		assertEquals("admin@localhost", m.getAllRecipients()[0].toString());
	}

	@Test
	public void authPopAndConnectionErrors() {
		// setUser takes the address, the login name and the password. The logins "uecs" and
		// "admin" are the ones that set() passes.
		gm.setUser("uecs@localhost", "uecs", "smtppw");
		gm.setUser("admin@localhost", "admin", "poppw");
		// POP before SMTP と SMTP認証が正しければ送信できる
		set("3025", true, "smtppw", true, "poppw");
		assertEquals(0, MailSend.sendMail(TO, "a", "b", "uecs@localhost", "n"));
		// SMTPのパスワード違い
		set("3025", true, "wrong", false, "");
		// With POP off, only the SMTP password is wrong here, so the failure comes from AUTH
		// alone.
		assertEquals(2, MailSend.sendMail(TO, "a", "b", "uecs@localhost", "n"));
		// POPのパスワード違い(SMTPは正しい)
		set("3025", true, "smtppw", true, "wrong");
		assertEquals(2, MailSend.sendMail(TO, "a", "b", "uecs@localhost", "n"));
		// 待ち受けていないポート
		set("3026", false, "", false, "");
		assertEquals(2, MailSend.sendMail(TO, "a", "b", "uecs@localhost", "n"));
		// Only the first, fully correct send reached the server; none of the three failing cases
		// left a message.
		assertEquals(1, gm.getReceivedMessages().length);
	}

	@Test
	public void readsShippedSettingsFile() {
		// The path is relative to the working directory, so this test expects to run from the
		// module root where the shipped file sits.
		MailStatus ms = new ReadMailFile("./MailUECS.xml").parseInitFile();
		assertEquals("127.0.0.1", ms.serverSMTP);
		assertEquals("2525", ms.portSMTP);
		assertEquals("uecs@localhost", ms.mailAddress);
		assertEquals(Arrays.asList("admin@localhost"), ms.sendAddress);
		assertFalse(ms.useSMTP || ms.useSSL || ms.useStartTLS || ms.usePopBeforeSMTP);
		assertTrue(ms.sendAlert && ms.sendDailyReport);
		// A missing file is expected to give null rather than an exception.
		assertNull(new ReadMailFile("./NoSuchMail.xml").parseInitFile());
	}
}
