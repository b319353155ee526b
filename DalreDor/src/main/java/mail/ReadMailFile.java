/*
 * Reads the mail settings XML file into a new MailStatus by evaluating fixed XPath expressions
 * against a ROOT element with SMTP, POP, FROM and SEND children. The constructor only records the
 * path, and each call to parseInitFile parses the file again. A missing file, or any failure while
 * parsing, gives null instead of an exception.
 */
package mail;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * メール設定ファイルを読み込むクラス
 */
public class ReadMailFile {

	/**
	 * Set once by the constructor; parseInitFile checks whether it exists on every call.
	 */
	File initfile = null; // メール設定ファイル

	/**
	 * 初期化
	 *
	 * @param path メール設定ファイルの場所
	 */
	public ReadMailFile(String path) {
		initfile = new File(path);
	}

	/**
	 * メール設定ファイルを解析する
	 *
	 * @return MailStatus 設定値。ファイルが無いか読めない場合はnull
	 */
	public MailStatus parseInitFile() {
		if (!initfile.exists()) {
			return null;
		}
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// 外部実体を読み込まない
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Entity references are kept as reference nodes instead of being replaced with their
			// text.
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(initfile);
			XPath xpath = XPathFactory.newInstance().newXPath();

			MailStatus ms = new MailStatus();
			// 送信(SMTP)サーバー
			ms.serverSMTP = xpath.evaluate("ROOT/SMTP/@server", doc);
			// XPath string evaluation returns an empty string, not null, when the attribute is
			// absent, so none of these fields end up null.
			ms.portSMTP = xpath.evaluate("ROOT/SMTP/@port", doc);
			ms.userSMTP = xpath.evaluate("ROOT/SMTP/@user", doc);
			ms.passwordSMTP = xpath.evaluate("ROOT/SMTP/@password", doc);
			// Boolean.parseBoolean accepts only "true" in any letter case; an absent value or text
			// such as "yes" gives false.
			ms.useSMTP = Boolean.parseBoolean(xpath.evaluate("ROOT/SMTP/@auth", doc));
			ms.useSSL = Boolean.parseBoolean(xpath.evaluate("ROOT/SMTP/@ssl", doc));
			ms.useStartTLS = Boolean.parseBoolean(xpath.evaluate("ROOT/SMTP/@starttls", doc));
			// POP before SMTP
			ms.serverPOP = xpath.evaluate("ROOT/POP/@server", doc);
			ms.portPOP = xpath.evaluate("ROOT/POP/@port", doc);
			ms.userPOP = xpath.evaluate("ROOT/POP/@user", doc);
			ms.passwordPOP = xpath.evaluate("ROOT/POP/@password", doc);
			ms.usePopBeforeSMTP = Boolean.parseBoolean(xpath.evaluate("ROOT/POP/@use", doc));
			// 送信者
			ms.mailAddress = xpath.evaluate("ROOT/FROM/@address", doc);
			ms.senderNickName = xpath.evaluate("ROOT/FROM/@name", doc);
			// 送信先と送信するメールの種類
			ms.sendAlert = Boolean.parseBoolean(xpath.evaluate("ROOT/SEND/@alert", doc));
			ms.sendDailyReport = Boolean.parseBoolean(xpath.evaluate("ROOT/SEND/@dailyreport", doc));
			// Every ADDRESS element is added in document order with surrounding whitespace
			// trimmed; duplicates are kept, and no ADDRESS elements leave the list empty.
			NodeList nlist = (NodeList) xpath.evaluate("ROOT/SEND/ADDRESS", doc, XPathConstants.NODESET);
			for (int i = 0; i < nlist.getLength(); i++) {
				ms.sendAddress.add(nlist.item(i).getTextContent().trim());
			}
			return ms;
		} catch (Exception e) {
			return null;
		}
	}
}
