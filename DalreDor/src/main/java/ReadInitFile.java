/*
 * Reads an XML settings file with DOM and XPath, registers receive CCM entries in the given
 * UserMap, and fills the public maps and lists with derived-value, ventilation, daily report,
 * alert and graph settings. The constructor builds a parser with external entities turned off and
 * at once calls parseInitFile. That method evaluates one XPath per section under ROOT and hands
 * the node list to a section parser. Order matters: PRESET_CCM is parsed first because every later
 * section checks names with um.keyset_recCCM() or um.get_recCCM(), and CCMs registered by the
 * temperature/humidity and ventilation sections are visible to the graph sections after them.
 * Problems are written to the log through appendUECSLoga instead of being thrown to the caller.
 */
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import teldevex.CCMDATARecE10;
import teldevex.UserMap;

/**
 * 設定ファイルから制御に必要な情報を得るためのクラス
 *
 */
public class ReadInitFile {

	/**
	 * Set by parseInitFile; stays null if the file is missing or cannot be parsed.
	 */
	Document doc = null; // DOMツリー
	DocumentBuilder db = null; // DocumentBuilder
	/**
	 * One XPath instance, shared by every parse method, for compiling and evaluating expressions.
	 */
	XPath xpath = null; // 変数名を解析するためのメソッド
	File initfile = null; // 初期設定ファイル
	/**
	 * Keyed by the position of the GRAPH_MIN element in the file, so keys have gaps where an entry
	 * was rejected.
	 */
	public Map<Integer, GraphMin> GraphMinMap = new HashMap<Integer, GraphMin>();
	public Map<Integer, GraphDaily> GraphDailyMap = new HashMap<Integer, GraphDaily>(); // 表示するグラフの情報を入れる領域
	/**
	 * Key is the CCM registered from the section's DATA child; the value holds the names of the
	 * temperature and humidity CCMs it is paired with.
	 */
	public Map<CCMDATARecE10, TempHumid> enthalpyMap = new HashMap<CCMDATARecE10, TempHumid>(); // エンタルピーの算出に使用
	public Map<CCMDATARecE10, TempHumid> vapDefMap = new HashMap<CCMDATARecE10, TempHumid>(); // 水蒸気圧不足の算出に使用
	public Map<CCMDATARecE10, TempHumid> absHumidMap = new HashMap<CCMDATARecE10, TempHumid>(); // 絶対湿度の算出に使用

	/**
	 * Gets at most one entry, because only the first VENTILATION element is read.
	 */
	public List<Ventilation> ventiList = new ArrayList<Ventilation>();

	/**
	 * TreeMap, so iteration runs in ascending order of CCM name.
	 */
	public Map<String, DailyReport> dailyReportMap = new TreeMap<String, DailyReport>();

	public List<Alert> alertList = new ArrayList<Alert>();

	private void appendUECSLoga(String text) {
		UECSLoga_E10_2012Mie1.appendTextWithDate(text);
	}

	/**
	 * 初期化
	 *
	 * @param file 初期設定ファイルの場所
	 * @param um 受信CCMを登録する先
	 */
	ReadInitFile(String file, UserMap um) {
		// If setFeature or newDocumentBuilder throws ParserConfigurationException, the trace is
		// printed and parseInitFile is never called, so every collection stays empty.
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// 外部実体を読み込まない
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// With parameter entities also off and entity references left unexpanded, a DOCTYPE
			// cannot pull outside content into the tree.
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setExpandEntityReferences(false);
			db = dbf.newDocumentBuilder();

			xpath = XPathFactory.newInstance().newXPath();

			initfile = new File(file);

			// Parsing happens inside the constructor, so all public collections are filled by the
			// time it returns.
			parseInitFile(um);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初期設定ファイルを解析する
	 */
	int parseInitFile(UserMap um) {

		// A missing file is only logged; the collections stay empty and no exception reaches the
		// caller.
		if (initfile.exists()) {

			appendUECSLoga("初期設定ファイルが見つかりました．");

			try {
				// A SAX or I/O failure here skips every section. An XPathExpressionException from
				// a later section skips only the sections after it and keeps the results already
				// stored.
				doc = db.parse(initfile);

				XPathExpression expression = null;
				NodeList nodelist = null;

				expression = xpath.compile("ROOT/PRESET_CCM/DATA");
				nodelist = (NodeList) expression.evaluate(doc, XPathConstants.NODESET);

				// The count is read after parsing; when parseReceive fails it has already cleared
				// um's receive CCMs, and every later section then rejects its names.
				if (parseReceive(nodelist, um)) {
					appendUECSLoga("受信CCMの登録は正常に終了し、合計" + "\"" + Integer.toString(um.keyset_recCCM().size()) + "\"" + "個登録しました．");
				} else {
					appendUECSLoga("受信CCMの登録に失敗しました．");
				}

				// エンタルピー
				expression = xpath.compile("ROOT/ENTHALPY");
				nodelist = (NodeList) expression.evaluate(doc, XPathConstants.NODESET);

				// These return values are ignored; each section parser logs its own problems.
				if (parseTempHumid(nodelist, um, enthalpyMap, "ENTHALPY")) {
				}

				// 絶対湿度
				expression = xpath.compile("ROOT/ABSHUMID");
				nodelist = (NodeList) expression.evaluate(doc, XPathConstants.NODESET);

				if (parseTempHumid(nodelist, um, absHumidMap, "ABSHUMID")) {
				}

				// 水蒸気圧不足
				expression = xpath.compile("ROOT/VAPDEF");
				nodelist = (NodeList) expression.evaluate(doc, XPathConstants.NODESET);

				if (parseTempHumid(nodelist, um, vapDefMap, "VAPDEF")) {
				}

				// 換気
				expression = xpath.compile("ROOT/VENTILATION");
				nodelist = (NodeList) expression.evaluate(doc, XPathConstants.NODESET);

				if (parseVentilation(nodelist, um, ventiList, "VENTILATION")) {
				}

				// 日報
				expression = xpath.compile("ROOT/DAILYREPORT");
				nodelist = (NodeList) expression.evaluate(doc, XPathConstants.NODESET);

				if (parseDailyReport(nodelist, um, dailyReportMap, "DAILYREPORT")) {
				}

				// 警報
				expression = xpath.compile("ROOT/ALERT");
				nodelist = (NodeList) expression.evaluate(doc, XPathConstants.NODESET);

				if (parseAlert(nodelist, um, alertList, "ALERT")) {
				}

				// グラフの登録
				// 分
				expression = xpath.compile("ROOT/GRAPH/GRAPH_MIN");
				nodelist = (NodeList) expression.evaluate(doc, XPathConstants.NODESET);

				if (parseGraphMin(nodelist, um, GraphMinMap)) {
					appendUECSLoga("グラフ（分）の登録は正常に終了しました．");
				} else {
					appendUECSLoga("グラフ（分）の登録に失敗しました．");
				}

				// 日報
				expression = xpath.compile("ROOT/GRAPH/GRAPH_DAILY");
				nodelist = (NodeList) expression.evaluate(doc, XPathConstants.NODESET);

				if (parseGraphDaily(nodelist, um, GraphDailyMap)) {
					appendUECSLoga("グラフ（日報）の登録は正常に終了しました．");
				} else {
					appendUECSLoga("グラフ（日報）の登録に失敗しました．");
				}
			} catch (SAXException e) {
				appendUECSLoga("ファイルの解析に失敗しました（SAXException）.");
			} catch (IOException e) {
				appendUECSLoga("ファイルの解析に失敗しました（IOException）.");
			} catch (XPathExpressionException e) {
				appendUECSLoga("設定ファイルの記載方法の問題が見つかりました．");
			}
		} else {
			appendUECSLoga("初期設定ファイルが見つかりません．");
		}
		// Returns 0 whatever happened; the outcome is visible only in the log and the filled
		// collections.
		return 0;
	}

	private boolean parseVentilation(NodeList nodelist, UserMap um, List<Ventilation> ventiList, String node) {

		// Reads only the first VENTILATION element: CONST numbers, five RECVALUE names that must
		// already be registered, then the first DATA under VENTI and EVAPO, each registered as a
		// new receive CCM.
		boolean success = false;

		double lightThrRate = 0f;
		double lightRefRate = 0f;
		double thermoThrRate = 0f;
		double ratioFilmToFloor = 0f;
		// 室温
		String inAirTemp = "";
		// 湿度
		String inAirHumid = "";
		// 外気温
		String wAirTemp = "";
		// 外気湿度
		String wAirHumid = "";
		// 外気日射
		String wRadiation = "";

		try {
		    XPathExpression expression2 = xpath.compile("./CONST");
		    NodeList nlist = (NodeList) expression2.evaluate(nodelist.item(0), XPathConstants.NODESET);

		    // A missing attribute evaluates to an empty string, and parseDouble then throws
		    // NumberFormatException, which the catch at the end logs before returning false.
		    lightThrRate = Double.parseDouble(xpath.evaluate("@lightThrRate", nlist.item(0)));
		    lightRefRate = Double.parseDouble(xpath.evaluate("@lightRefRate", nlist.item(0)));
		    thermoThrRate = Double.parseDouble(xpath.evaluate("@thermoThrRate", nlist.item(0)));
		    ratioFilmToFloor = Double.parseDouble(xpath.evaluate("@ratioFilmToFloor", nlist.item(0)));

		    // 変数部分
		    expression2 = xpath.compile("./RECVALUE");
		    nlist = (NodeList) expression2.evaluate(nodelist.item(0), XPathConstants.NODESET);

		    inAirTemp = xpath.evaluate("@inAirTemp", nlist.item(0));
		    wAirTemp = xpath.evaluate("@wAirTemp", nlist.item(0));
		    inAirHumid = xpath.evaluate("@inAirHumid", nlist.item(0));
		    wAirHumid = xpath.evaluate("@wAirHumid", nlist.item(0));
		    wRadiation = xpath.evaluate("@wRadiation", nlist.item(0));

		    // If any of the five names is unregistered, nothing is added, yet the method still
		    // returns true through the assignment after this block.
		    if (um.keyset_recCCM().contains(inAirTemp) && um.keyset_recCCM().contains(inAirHumid)
			    && um.keyset_recCCM().contains(wAirTemp) && um.keyset_recCCM().contains(wAirHumid)
			    && um.keyset_recCCM().contains(wRadiation)) {

			success = true;
		    }

		    if (success == true) {

			expression2 = xpath.compile("./VENTI");
			nlist = (NodeList) expression2.evaluate(nodelist.item(0), XPathConstants.NODESET);

			expression2 = xpath.compile("./DATA");

			NodeList nlist2 = (NodeList) expression2.evaluate(nlist.item(0), XPathConstants.NODESET);

			int room = Integer.parseInt(xpath.evaluate("@room", nlist2.item(0)));
			int region = Integer.parseInt(xpath.evaluate("@region", nlist2.item(0)));
			int order = Integer.parseInt(xpath.evaluate("@order", nlist2.item(0)));
			int priority = Integer.parseInt(xpath.evaluate("@priority", nlist2.item(0)));
			String type = xpath.evaluate("@type", nlist2.item(0));
			String nameVenti = xpath.evaluate("@name", nlist2.item(0));
			// Registered under the name from the DATA element so later sections, such as the
			// graphs, can refer to it.
			CCMDATARecE10 ccmVenti = new CCMDATARecE10(room, region, order, priority, type);
			um.put_recCCM(nameVenti, ccmVenti);

			expression2 = xpath.compile("./EVAPO");
			nlist = (NodeList) expression2.evaluate(nodelist.item(0), XPathConstants.NODESET);

			expression2 = xpath.compile("./DATA");

			nlist2 = (NodeList) expression2.evaluate(nlist.item(0), XPathConstants.NODESET);

			room = Integer.parseInt(xpath.evaluate("@room", nlist2.item(0)));
			region = Integer.parseInt(xpath.evaluate("@region", nlist2.item(0)));
			order = Integer.parseInt(xpath.evaluate("@order", nlist2.item(0)));
			priority = Integer.parseInt(xpath.evaluate("@priority", nlist2.item(0)));
			type = xpath.evaluate("@type", nlist2.item(0));
			String nameEvapo = xpath.evaluate("@name", nlist2.item(0));
			CCMDATARecE10 ccmEvapo = new CCMDATARecE10(room, region, order, priority, type);
			um.put_recCCM(nameEvapo, ccmEvapo);

			// The constructor takes the five input names, then the two registered output names,
			// then the four constants in the order they were read.
			ventiList.add(new Ventilation(inAirTemp, inAirHumid, wAirTemp, wAirHumid, wRadiation, nameVenti,
				nameEvapo, lightThrRate, lightRefRate, thermoThrRate, ratioFilmToFloor));
		    }
		    // Reached whenever no exception occurred, including the case where the names check
		    // failed.
		    success = true;
		} catch (Exception e) {
		    appendUECSLoga("設定ファイルの"+ node +"解析中にエラーが発生しました。");
		    success = false;
		}
		return success;
	}

	private boolean parseAlert(NodeList nodelist, UserMap um, List<Alert> alertList, String node) {
		// Each LEVEL child of the first ALERT element becomes one Alert if its name is registered.
		// For example, name="X" value="30" min="10" thread="over" gives Alert(X, 30.0, 10, OVER).
		try {
			XPathExpression expression2 = xpath.compile("./LEVEL");
			NodeList nlist = (NodeList) expression2.evaluate(nodelist.item(0), XPathConstants.NODESET);

			for(int i = 0; i < nlist.getLength(); i++) {
				String name = xpath.evaluate("@name", nlist.item(i));
				if (um.keyset_recCCM().contains(name)) {
					String thread = xpath.evaluate("@thread", nlist.item(i));
					double value = Double.parseDouble(xpath.evaluate("@value", nlist.item(i)));
					int min = Integer.parseInt(xpath.evaluate("@min", nlist.item(i)));
					// Only the exact strings "over" and "under" are accepted; a missing attribute
					// evaluates to an empty string and falls to the error log.
					if ((thread != null) && (thread.equals("over"))){
						alertList.add(new Alert(name, value, min, Alert.ThreadValue.OVER));
						appendUECSLoga("上限警報(" + name + "が" + value + "以上となった状態が" + min + "分で警報メール送信)を設定しました。");
					} else if ((thread != null) && (thread.equals("under"))){
						alertList.add(new Alert(name, value, min, Alert.ThreadValue.UNDER));
						appendUECSLoga("下限警報(" + name + "が" + value + "以下となった状態が" + min + "分で警報メール送信)を設定しました。");
					} else  appendUECSLoga("設定ファイルの"+ node +"の" + name + "解析中にエラーが発生しました。");
				} else {
					appendUECSLoga("設定ファイルの"+ node +"の" + name + "解析中にエラーが発生しました。");
				}
			}
			return true;
		} catch (XPathExpressionException | NumberFormatException e) {
			appendUECSLoga("設定ファイルの"+ node +"解析中にエラーが発生しました。");
		}
		// Returns true on every path, so the caller cannot tell that the parse failed.
		return true;
	}

	private boolean parseDailyReport(NodeList nodelist, UserMap um, Map<String, DailyReport> dailyReportMap, String node) {
		// Each REPORT child of the first DAILYREPORT element whose name is registered gets a fresh
		// DailyReport; a repeated name replaces the earlier one.
		try {
			XPathExpression expression2 = xpath.compile("./REPORT");
			NodeList nlist = (NodeList) expression2.evaluate(nodelist.item(0), XPathConstants.NODESET);

			for(int i = 0; i < nlist.getLength(); i++) {
				String name = xpath.evaluate("@name", nlist.item(i));
				if (um.keyset_recCCM().contains(name)) {
					dailyReportMap.put(name, new DailyReport());
				} else {
					appendUECSLoga("設定ファイルの"+ node +"の" + name + "解析中にエラーが発生しました。");
				}
			}
			return true;
		} catch (XPathExpressionException e) {
			appendUECSLoga("設定ファイルの解析中にエラーが発生しました。");
		} catch (Exception e) {
			appendUECSLoga("設定ファイルの解析中にエラーが発生しました。");
		}
		return true;
	}

	private boolean parseTempHumid(NodeList nodelist, UserMap um, Map<CCMDATARecE10, TempHumid> thMap, String node) {
		boolean success = false;
		// Unlike the other sections, this loop reads every matching element, not just the first.
		try {
			// nodelistの中から有効なデータを取り出し，
			// umとthMapに登録する
			for (int i = 0; i < nodelist.getLength(); i++) {
				String temperature = xpath.evaluate("@temp", nodelist.item(i));
				String rh = xpath.evaluate("@rh", nodelist.item(i));

				// Both input names must already be registered; otherwise the element is only
				// logged and skipped.
				if (um.keyset_recCCM().contains(temperature) && um.keyset_recCCM().contains(rh)) {

					XPathExpression expression2 = xpath.compile("./DATA");
					NodeList nlist = (NodeList) expression2.evaluate(nodelist.item(i), XPathConstants.NODESET);

					int room = Integer.parseInt(xpath.evaluate("@room", nlist.item(0)));
					int region = Integer.parseInt(xpath.evaluate("@region", nlist.item(0)));
					int order = Integer.parseInt(xpath.evaluate("@order", nlist.item(0)));
					int priority = Integer.parseInt(xpath.evaluate("@priority", nlist.item(0)));
					String type = xpath.evaluate("@type", nlist.item(0));
					String name = xpath.evaluate("@name", nlist.item(0));

					// Only the first DATA child counts. It is registered first so that the lookup
					// on the next line returns the CCM stored under that name, which then becomes
					// the map key.
					um.put_recCCM(name, new CCMDATARecE10(room, region, order, priority, type));

					thMap.put(um.get_recCCM(name), new TempHumid(temperature, rh));
				} else {
					appendUECSLoga("設定ファイルの" + node + "の解析中にエラーが発生しました．未登録のCCMを使用しています。");
				}
			}

			return success;

		} catch (XPathExpressionException e) {
			appendUECSLoga("設定ファイルのの解析中にXPathExpressionExceptionエラーが発生しました．");
		} catch (Exception e) {
			appendUECSLoga("設定ファイルのの解析中にExceptionエラーが発生しました．");
		}

		return success;
	}

	/**
	 * 表示するグラフに関する情報を登録する
	 *
	 * @param nodelist: グラフの要素が入ったNodeList
	 * @param um: 登録されたCCMの一覧
	 * @param gmm: 登録する変数
	 * @throws XPathExpressionException
	 */
	private boolean parseGraphMin(NodeList nodelist, UserMap um, Map<Integer, GraphMin> gmm) throws XPathExpressionException {
		// Each GRAPH_MIN element i becomes a GraphMin under key i, provided every DATA text names
		// a registered CCM. Optional RANGE children then fix the axis limits.
		boolean success = true;

		String title = "#ERROR";
		String rangeRight = "";
		int width = 400;
		int height = 300;
		// Number of one-minute points kept. The @day attribute multiplies it: day="3" gives 3 ×
		// 1440 = 4320. A missing, non-numeric or non-positive result, including a product that
		// wrapped negative, resets it to 1440.
		int maxItem = 1440; // 1日分 x 60分/時 x 24時/日

		try {
			int i = 0;
			while (i < nodelist.getLength()) {
				title = xpath.evaluate("@title", nodelist.item(i));
				String rangeLeft = xpath.evaluate("@rangeleft", nodelist.item(i));
				rangeRight = xpath.evaluate("@rangeRight", nodelist.item(i));
				try {
					// Width and height are parsed again for each element, so a bad value falls
					// back to the default rather than to the previous graph's value.
					width = Integer.parseInt(xpath.evaluate("@width", nodelist.item(i)));
					if (width <= 0) {
						width = 400;
					}
				} catch (NumberFormatException e) {
					width = 400;
				}
				try {
					height = Integer.parseInt(xpath.evaluate("@height", nodelist.item(i)));
					if (height <= 0) {
						height = 300;
					}
				} catch (NumberFormatException e) {
					height = 300;
				}
				try {
					maxItem = Integer.parseInt(xpath.evaluate("@day", nodelist.item(i))) * 1440;
					if (maxItem <= 0) {
						maxItem = 1440;
					}
				} catch (NumberFormatException e) {
					maxItem = 1440;
				}

				XPathExpression expression = xpath.compile("./DATA");
				NodeList nlist = (NodeList) expression.evaluate(nodelist.item(i), XPathConstants.NODESET);

				// Parallel arrays: key[j] is the CCM name from the text of DATA j, and axis[j] is
				// 1 only for axis="right", otherwise 0, including when the attribute is missing.
				String[] key = new String[nlist.getLength()];
				int[] axis = new int[nlist.getLength()];
				for (int j = 0; j < nlist.getLength(); j++) {
					key[j] = xpath.evaluate("./text()", nlist.item(j));
					if ("right".equals(xpath.evaluate("@axis", nlist.item(j)))) {
						axis[j] = 1;
					} else {
						axis[j] = 0;
					}
				}

				boolean keysuccess = true;

				// One unregistered key rejects the whole graph. A graph with no DATA children
				// passes and is stored with empty arrays.
				for (int j = 0; j < key.length; j++) {
					if (um.get_recCCM(key[j]) == null) {
						keysuccess = false;
					}
				}

				if (keysuccess) {
					// The image path follows the element position: the third GRAPH_MIN writes
					// ./DATA/Graph2.jpg.
					gmm.put(i, new GraphMin(key, axis, title, "./DATA/Graph" + Integer.toString(i) + ".jpg", rangeLeft, rangeRight, width, height, maxItem));
					// プロットの各軸の範囲を指定
					expression = xpath.compile("./RANGE");
					nlist = (NodeList) expression.evaluate(nodelist.item(i), XPathConstants.NODESET);
					for (int k = 0; k < nlist.getLength(); k++) {
						String axisValue = xpath.evaluate("@axis", nlist.item(k));
						if ("left".equals(axisValue)) {
							if (gmm.get(i).thisplot.getRangeAxis(0) != null) {
								gmm.get(i).thisplot.getRangeAxis(0).setAutoRange(false);
								gmm.get(i).thisplot.getRangeAxis(0).setRange(
										Double.parseDouble(xpath.evaluate("@min", nlist.item(k))),
										Double.parseDouble(xpath.evaluate("@max", nlist.item(k))));
							}
						} else if ("right".equals(axisValue)) {
							if (gmm.get(i).thisplot.getRangeAxis(1) != null) {
								gmm.get(i).thisplot.getRangeAxis(1).setAutoRange(false);
								gmm.get(i).thisplot.getRangeAxis(1).setRange(
										Double.parseDouble(xpath.evaluate("@min", nlist.item(k))),
										Double.parseDouble(xpath.evaluate("@max", nlist.item(k))));
							}
						}
					}
				} else {
					appendUECSLoga("グラフ（分） \"" + Integer.toString(i + 1) + "\" 番目登録時にエラーが発生しました");
				}

				i++;
			}
		} catch (Exception e) {
			success = false;
			gmm.clear();
		}

		return success;
	}

	private boolean parseGraphDaily(NodeList nodelist, UserMap um, Map<Integer, GraphDaily> gdm)
			throws XPathExpressionException {
		// Same pattern as parseGraphMin, but each GRAPH_DAILY element names one CCM in its own
		// text and has no day or RANGE handling.
		boolean success = true;

		String title = "#ERROR";
		int width = 400;
		int height = 300;

		try {
			for (int i = 0; i < nodelist.getLength(); i++) {
				title = xpath.evaluate("@title", nodelist.item(i));
				String rangeLeft = xpath.evaluate("@range", nodelist.item(i));
				try {
					width = Integer.parseInt(xpath.evaluate("@width", nodelist.item(i)));
					if (width <= 0) {
						width = 400;
					}
				} catch (NumberFormatException e) {
					width = 400;
				}
				try {
					height = Integer.parseInt(xpath.evaluate("@height", nodelist.item(i)));
					if (height <= 0) {
						height = 300;
					}
				} catch (NumberFormatException e) {
					height = 300;
				}

				String key = xpath.evaluate("./text()", nodelist.item(i));

				boolean keysuccess = true;

				if (um.get_recCCM(key) == null) {
					keysuccess = false;
				}

				if (keysuccess) {
					// Keyed by element position with image ./DATA/GraphDaily{i}.jpg; for example,
					// the first element writes GraphDaily0.jpg.
					gdm.put(i, new GraphDaily(key, title, "./DATA/GraphDaily" + Integer.toString(i) + ".jpg", rangeLeft, width, height));
				} else {
					appendUECSLoga("グラフ（日） \"" + Integer.toString(i + 1) + "\" 番目登録時にエラーが発生しました");
				}
			}
		} catch (Exception e) {
			success = false;
			gdm.clear();
		}

		return success;
	}


	/**
	 * 取得する値の情報(室名、部屋番号、機器種別、機器番号、優先順位)を登録する(XML)
	 *
	 * @param nodelist
	 * @param um
	 */

	private boolean parseReceive(NodeList nodelist, UserMap um) {

		// Each PRESET_CCM/DATA element becomes one receive CCM. All numbers are required, and any
		// failure clears every receive CCM already registered.
		boolean success = true;

		int room = 0;
		int region = 0;
		int order = 0;
		// These defaults are overwritten for each element before use; they only hold values
		// between iterations.
		int priority = 29;
		String type = "";
		String name = "";
		String needReq = "";
		String ipReq = "";

		try {
			// nodelistの中から有効なデータを取り出し，
			// umに登録する
			for (int i = 0; i < nodelist.getLength(); i++) {
				name = xpath.evaluate("@name", nodelist.item(i));
				type = xpath.evaluate("@type", nodelist.item(i));
				room = Integer.parseInt(xpath.evaluate("@room", nodelist.item(i)));
				region = Integer.parseInt(xpath.evaluate("@region", nodelist.item(i)));
				order = Integer.parseInt(xpath.evaluate("@order", nodelist.item(i)));
				priority = Integer.parseInt(xpath.evaluate("@priority", nodelist.item(i)));

				CCMDATARecE10 tempCCM = new CCMDATARecE10(room, region, order, priority, type);
				// Sets the validity of a received value to 50000 ms, that is 50 seconds.
				tempCCM.valid_mSec = 50000l;

				needReq = xpath.evaluate("@needReq", nodelist.item(i));
				ipReq = xpath.evaluate("@ipReq", nodelist.item(i));

				tempCCM.ip = "none";

				// Only the exact string "true" turns on requests. getByName resolves ipReq, and an
				// UnknownHostException lands in the generic catch, which clears um.
				if ("true".equals(needReq)) {
					tempCCM.setREQUEST(InetAddress.getByName(ipReq));
				}

				um.put_recCCM(name, tempCCM);
			}

		} catch (XPathExpressionException e) {
			appendUECSLoga("受信登録CCMの解析中に設定ファイルの記載方法の問題が見つかりました．");
			// Clearing here means a single bad entry removes all receive CCMs, and every later
			// section then finds no registered names.
			um.clear_recCCM();
			success = false;
		} catch (NumberFormatException e) {
			appendUECSLoga("受信登録CCMの解析中に数字が要求されている箇所に不適切な記載が見つかりました．");
			um.clear_recCCM();
			success = false;
		} catch (Exception e) {
			appendUECSLoga("設定ファイルの受信登録CCMの解析中にエラーが発生しました．");
			um.clear_recCCM();
			success = false;
		}

		return success;
	}

}
