/*
 * Loads a send-settings XML file into three lists of CCMDATASendTime entries: daily entries
 * (ROUTINE), one-off dated entries (ONETIME) and immediate entries (JUST). The constructor sets up
 * a DOM parser with external entities turned off and an XPath evaluator, then parses once with
 * start set to true. Each element's attributes are read through XPath, and its numeric attributes
 * go through num. An element with a bad number is logged and skipped. All failures are written to
 * the main window log, not thrown.
 */
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 送信設定ファイルから送信するCCMと送信時刻を得るためのクラス
 *
 */
public class ReadSendFile {

	DocumentBuilder db = null; // DocumentBuilder
	XPath xpath = null; // 変数名を解析するためのメソッド
	File sendFile = null; // 送信設定ファイル

	/**
	 * parseSendFile empties routineList and justList on every call but never empties oneTimeList,
	 * so ONETIME entries accumulate across parses.
	 */
	public List<CCMDATASendTime> routineList = new ArrayList<CCMDATASendTime>(); // 毎日 時:分 に送信
	public List<CCMDATASendTime> oneTimeList = new ArrayList<CCMDATASendTime>(); // 年/月/日 時:分 に1回だけ送信
	public List<CCMDATASendTime> justList = new ArrayList<CCMDATASendTime>(); // ファイル更新時にすぐ送信

	private void appendUECSLoga(String text) {
		UECSLoga_E10_2012Mie1.appendTextWithDate(text);
	}

	/**
	 * 初期化
	 *
	 * @param file 送信設定ファイルの場所
	 */
	ReadSendFile(String file) {
		// Whether the file exists is checked again on every parseSendFile call.
		sendFile = new File(file);
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// 外部実体を読み込まない
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setExpandEntityReferences(false);
			db = dbf.newDocumentBuilder();

			xpath = XPathFactory.newInstance().newXPath();

			// Parsing with start set to true means JUST entries present in the file at launch are
			// not queued.
			parseSendFile(true);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 送信設定ファイルを解析する
	 *
	 * @param start 起動時はtrue．起動時は即時送信(JUST)を登録しない
	 */
	void parseSendFile(boolean start) {
		// oneTimeList is cleared by the caller before a reload.
		routineList.clear();
		justList.clear();

		// A missing file only logs a message, so routineList and justList stay empty after the
		// clears above.
		if (sendFile.exists()) {
			try {
				Document doc = db.parse(sendFile);

				parseEntry((NodeList) xpath.evaluate("ROOT/ROUTINE", doc, XPathConstants.NODESET), routineList, "ROUTINE");
				parseEntry((NodeList) xpath.evaluate("ROOT/ONETIME", doc, XPathConstants.NODESET), oneTimeList, "ONETIME");
				if (!start) {
					parseEntry((NodeList) xpath.evaluate("ROOT/JUST", doc, XPathConstants.NODESET), justList, "JUST");
				}
			} catch (SAXException e) {
				appendUECSLoga("送信設定ファイルの解析に失敗しました（SAXException）.");
			} catch (IOException e) {
				appendUECSLoga("送信設定ファイルの解析に失敗しました（IOException）.");
			} catch (XPathExpressionException e) {
				appendUECSLoga("送信設定ファイルの記載方法の問題が見つかりました．");
			}
		} else {
			appendUECSLoga("送信設定ファイルが見つかりません．");
		}
	}

	/**
	 * ROUTINE, ONETIME, JUSTの各要素をlistに登録する．数字の不適切な要素は読み飛ばす
	 */
	private void parseEntry(NodeList nodelist, List<CCMDATASendTime> list, String node) throws XPathExpressionException {
		for (int i = 0; i < nodelist.getLength(); i++) {
			Node n = nodelist.item(i);
			// The name is read before the try block so the error message can name the failing
			// element.
			String name = xpath.evaluate("@name", n);
			try {
				CCMDATASendTime ccm = new CCMDATASendTime(num(n, "room"), num(n, "region"), num(n, "order"),
						num(n, "priority"), xpath.evaluate("@type", n), name);
				// A missing value attribute evaluates to an empty string, which also throws
				// NumberFormatException.
				ccm.value = Double.parseDouble(xpath.evaluate("@value", n));

				// For ONETIME, month="1" becomes Calendar month 0 (January), and seconds are set
				// to 0. JUST entries match neither branch, so their calendar is left untouched.
				if ("ONETIME".equals(node)) {
					// 月は1～12で記載する
					ccm.cal.set(num(n, "year"), num(n, "month") - 1, num(n, "day"), num(n, "hour"), num(n, "minute"), 0);
				} else if ("ROUTINE".equals(node)) {
					// Only the time of day is set, so hour="7" and minute="30" give 07:30:00, and
					// the date fields of ccm.cal stay as they were.
					ccm.cal.set(Calendar.HOUR_OF_DAY, num(n, "hour"));
					ccm.cal.set(Calendar.MINUTE, num(n, "minute"));
					ccm.cal.set(Calendar.SECOND, 0);
				}
				// An entry is added only if every numeric attribute parsed.
				list.add(ccm);
			} catch (NumberFormatException e) {
				appendUECSLoga("送信設定ファイルの" + node + "の" + name + "解析中に数字が要求されている箇所に不適切な記載が見つかりました．");
			}
		}
	}

	/**
	 * An absent attribute yields an empty string, which makes parseInt throw
	 * NumberFormatException, caught per element in parseEntry; for example, "08" parses to 8.
	 */
	private int num(Node n, String attr) throws XPathExpressionException {
		return Integer.parseInt(xpath.evaluate("@" + attr, n));
	}
}
