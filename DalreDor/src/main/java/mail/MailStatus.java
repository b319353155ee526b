package mail;

import java.util.ArrayList;
import java.util.List;

/**
 * メール設定ファイル(MailUECS.xml)から読み込んだ設定値を保持するクラス
 */
public class MailStatus {
	public String serverSMTP;		// 送信(SMTP)サーバー名
	public String portSMTP;			// 送信サーバーのポート番号
	public String serverPOP;		// POPサーバー名
	public String portPOP;			// POPサーバーのポート番号
	public String userPOP;			// POPサーバーのユーザー名
	public String passwordPOP;		// POPサーバーのパスワード
	public String userSMTP;			// SMTPサーバーのユーザー名
	public String passwordSMTP;		// SMTPサーバーのパスワード
	public String mailAddress;		// 送信者のメールアドレス
	public String senderNickName;	// 送信者のニックネーム
	public List<String> sendAddress = new ArrayList<String>();	// 送信先アドレス
	public boolean useSMTP;			// SMTP認証を使用
	public boolean useSSL;			// SSLを使用
	public boolean useStartTLS;		// StartTLSを使用
	public boolean usePopBeforeSMTP;	// POP before SMTPを使用
	public boolean sendAlert;		// 警報メールを送信
	public boolean sendDailyReport;	// 日報を送信
}
