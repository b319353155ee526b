/*
 * Sends plain-text mail through JavaMail using connection settings held in static fields.
 * setMailSendParameter stores the SMTP and POP values, and every later sendMail call reads
 * whatever was last registered. Because the settings are shared by the whole class, a change made
 * from any caller applies to all sends that follow it. sendMail turns each failure into a numeric
 * result code instead of throwing.
 */
package mail;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * JavaMailでメールを送信するクラス
 */
public class MailSend {
	private static String smtpServer = "";		// 送信(SMTP)サーバー名
	private static String smtpPort = "";		// 送信サーバーのポート番号
	private static boolean useSSL = false;		// SSLを使用
	private static boolean useSMTPAuth = false;	// SMTP認証を使用
	private static String smtpUserName = "";	// SMTPサーバーのユーザー名
	private static String smtpPassword = "";	// SMTPサーバーのパスワード
	private static boolean usePOPForSMTP = false;	// POP before SMTPを使用
	private static String popPort = "";			// POPサーバーのポート番号
	private static String popServer = "";		// POPサーバー名
	private static String popUserName = "";		// POPサーバーのユーザー名
	private static String popPassword = "";		// POPサーバーのパスワード
	private static boolean useStartTLS = false;	// StartTLSを使用

	/**
	 * Kept as a string because the Properties values set in sendMail are strings; 10000 ms is 10
	 * seconds, used for both connecting and reading over SMTP and POP3.
	 */
	private static final String TIMEOUT = "10000"; // 接続・読込のタイムアウト(ミリ秒)

	/**
	 * メール送信の接続設定を登録します。
	 */
	public static void setMailSendParameter(String _smtpServer, String _smtpPort, boolean _useSSL,
			boolean _useSMTPAuth, String _smtpUserName, String _smtpPassword, boolean _usePOPForSMTP,
			String _popPort, String _popServer, String _popUserName, String _popPassword, boolean _useStartTLS) {
		smtpServer = _smtpServer;
		smtpPort = _smtpPort;
		useSSL = _useSSL;
		useSMTPAuth = _useSMTPAuth;
		smtpUserName = _smtpUserName;
		smtpPassword = _smtpPassword;
		usePOPForSMTP = _usePOPForSMTP;
		popPort = _popPort;
		popServer = _popServer;
		popUserName = _popUserName;
		popPassword = _popPassword;
		useStartTLS = _useStartTLS;
	}

	/**
	 * メールを送信します。
	 *
	 * @param to 送信先アドレス
	 * @param subject メールのタイトル
	 * @param text メール本文
	 * @param fromAddress 送信者のアドレス
	 * @param fromName 送信者名
	 * @return int 0:正常 1:NoSuchProviderException 2:MessagingException 3:UnsupportedEncodingException
	 */
	public static int sendMail(String[] to, String subject, String text, String fromAddress, String fromName) {
		// Builds a new Session on each call, so settings registered between two sends take effect
		// on the next one.
		Properties props = new Properties();
		props.put("mail.smtp.host", smtpServer);
		props.put("mail.smtp.port", smtpPort);
		props.put("mail.smtp.auth", Boolean.toString(useSMTPAuth));
		props.put("mail.smtp.ssl.enable", Boolean.toString(useSSL));
		props.put("mail.smtp.starttls.enable", Boolean.toString(useStartTLS));
		props.put("mail.smtp.connectiontimeout", TIMEOUT);
		props.put("mail.smtp.timeout", TIMEOUT);
		props.put("mail.pop3.connectiontimeout", TIMEOUT);
		props.put("mail.pop3.timeout", TIMEOUT);
		Session session = Session.getInstance(props);
		try {
			// POP before SMTP: POPサーバーに認証してから送信する
			if (usePOPForSMTP) {
				// The POP login is only opened and then closed; sending over SMTP happens
				// afterwards, within the same call.
				Store store = session.getStore("pop3");
				// The POP port is stored as text and is converted here, only when POP before SMTP
				// is turned on.
				store.connect(popServer, Integer.parseInt(popPort), popUserName, popPassword);
				store.close();
			}
			MimeMessage msg = new MimeMessage(session);
			// Each recipient string is parsed on its own; one malformed address throws
			// AddressException, a MessagingException, so the whole send returns 2 and nothing is
			// sent.
			InternetAddress[] address = new InternetAddress[to.length];
			for (int i = 0; i < to.length; i++) {
				address[i] = new InternetAddress(to[i]);
			}
			msg.setRecipients(Message.RecipientType.TO, address);
			// The display name is encoded as UTF-8; this constructor is the source of the
			// UnsupportedEncodingException that maps to code 3.
			msg.setFrom(new InternetAddress(fromAddress, fromName, "UTF-8"));
			msg.setSubject(subject, "UTF-8");
			msg.setText(text, "UTF-8");
			msg.setSentDate(new Date());
			if (useSMTPAuth) {
				// Passing the user and password here supplies the credentials for SMTP
				// authentication; without authentication, the overload at 117 connects with no
				// login.
				Transport.send(msg, smtpUserName, smtpPassword);
			} else {
				Transport.send(msg);
			}
			return 0;
		} catch (NoSuchProviderException e) {
			return 1;
		} catch (MessagingException e) {
			return 2;
		} catch (UnsupportedEncodingException e) {
			return 3;
		}
	}
}
