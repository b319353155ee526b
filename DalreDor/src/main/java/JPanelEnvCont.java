/*
 * Builds a Swing panel with one tab per ROOM element read from an XML environment-control file,
 * and writes the edited settings back out as XML. The constructor calls initialize, which builds
 * the tab pane through getJTabbedPaneRoom; that method calls parseEnvFile, which fills listRoom
 * and loads each room's values into the table models of its jPanelYamanashi panel. The save button
 * calls saveXML, which reads only those table models, rebuilds the document as text and passes it
 * to saveFile. listRoom is the state that loading and saving share, so saveXML relies on the
 * constructor having run first. The toggle button only changes its own text and clears the public
 * firstEnvCont flag.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import teldevex.CCMDATASendE10;

/**
 * Child components are created lazily by the get methods, each of which builds its component on
 * the first call and returns the same instance on later calls.
 */
public class JPanelEnvCont extends JPanel {
	/**
	 * Set by parseEnvFile and left null if parsing fails before db.parse returns.
	 */
	Document doc;          // 読み込んだDocument
    DocumentBuilder db;    // Document パーサのビルダ
    /**
     * Created in parseEnvFile and reused there for every compile and evaluate call;
     * evaluate(String, Node) returns the attribute's text, or an empty string when the attribute
     * is absent.
     */
    XPath xpath;					// XPath式を利用するためのXPathオブジェクト
    /**
     * Only records the loaded path; saveXML writes to a fixed file name instead.
     */
    File initfile;

    /**
     * One entry per ROOM element that was read. Tabs are added in list order, so tab i shows
     * listRoom.get(i), and saveXML walks this list to write the rooms in the same order.
     */
    public List<Room> listRoom;

    /**
     * Non-null once the constructor has run; getJTabbedPaneRoom builds and loads only while this
     * is still null, so the file is read once per panel.
     */
    public JTabbedPane jTabbedPaneRoom = null;
    public JButton jButtonSaveXML = null;
    public JToggleButton jToggleEnvCont = null;

    /**
     * Within this class it starts false and is only ever assigned false, in the toggle handler
     * when the toggle is switched on.
     */
    public boolean firstEnvCont = false;

	/**
	 * Builds the tabs from the environment file _file. If the file cannot be read or parsed, the
	 * panel still opens with an empty tab pane.
	 */
	public JPanelEnvCont(String _file){
		initialize(_file);		
	}
	/**
	 * The look and feel is set before any child is created, so the buttons and tabs take it when
	 * they are constructed. The tab pane is added before the button bar, which sits at gridy 1.
	 */
	void initialize(String _file){
		//Windows形式のGUIを設定する
		try {
			// setLookAndFeel changes the look and feel for the whole application, not only this
			// panel. If it fails, for example when the Windows look and feel is unavailable, the
			// message is printed and the current look and feel stays.
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
			// The panel has no children yet at this point, so this refreshes only the panel
			// itself; children built afterwards use the new look directly.
			SwingUtilities.updateComponentTreeUI(this);
		}catch(Exception e) {
			System.out.println(e.getMessage());
		}

		//GridBagLayoutでコンポーネントを配置する
		this.setLayout(new GridBagLayout());
		// One constraints object serves both add calls. GridBagLayout copies the constraints on
		// each add, so changing gridy and weighty afterwards affects only the second component.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		// The tab pane on row 0 takes all the extra space. Row 1, with weighty 0, keeps the button
		// bar at its preferred height.
		gbc.weightx = 1;
		gbc.weighty = 1;
		this.add(getJTabbedPaneRoom(_file), gbc);
		gbc.gridy = 1;
		gbc.weighty = 0;
		// JPanel's default FlowLayout keeps the two buttons side by side at their preferred size,
		// even though the BOTH fill stretches this inner panel across the width.
		JPanel jPanelButtonSaveXML = new JPanel();
		jPanelButtonSaveXML.add(getJButtonSaveXML());
		jPanelButtonSaveXML.add(getJToggleEnvCont());
		this.add(jPanelButtonSaveXML,gbc);
	}
	//Jtoggleボタン
	private JToggleButton getJToggleEnvCont() {
		// The button is created on the first call only, so its listener is registered exactly
		// once.
		if(jToggleEnvCont == null) {
			jToggleEnvCont = new JToggleButton("環境制御実施（全室停止中）");
			jToggleEnvCont.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// isSelected already reflects the new state when actionPerformed runs, so this
					// branch is the switch-on case.
					if(jToggleEnvCont.isSelected()) {
						jToggleEnvCont.setText("環境制御実施（全室実施中）");
						// firstEnvCont is cleared each time the toggle is switched on. The button
						// text is the only indicator of the on or off state.
						firstEnvCont = false;
					}
					else {
						// Switching off only restores the text; firstEnvCont keeps whatever value
						// it had.
						jToggleEnvCont.setText("環境制御実施（全室停止中）");	
					}
				}
			});
		}
		return jToggleEnvCont;
	}
	//XMLセーブボタン
	private JButton getJButtonSaveXML() {
		// The handler runs saveXML on the event dispatch thread, so the panel does not repaint
		// until the file write has finished.
		if(jButtonSaveXML == null) {
			jButtonSaveXML = new JButton("環境制御設定のセーブ");
			jButtonSaveXML.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					saveXML();
				}
			});
		}
		return jButtonSaveXML;
	}
	/**
	 * _file is used only on the first call. Once the pane exists, later calls ignore the argument
	 * and return the pane with the rooms loaded at that time.
	 */
	private JTabbedPane getJTabbedPaneRoom(String _file) {
		if(jTabbedPaneRoom == null) {
			jTabbedPaneRoom = new JTabbedPane(JTabbedPane.TOP);
			// Unselected tabs show bold white text on black; the change listener below turns the
			// selected tab's text red.
			jTabbedPaneRoom.setFont(new Font("Dialog", Font.BOLD, 16));
			jTabbedPaneRoom.setForeground(Color.WHITE);
			jTabbedPaneRoom.setBackground(Color.BLACK);
			// The listener is registered before the tabs are added. Adding the first tab selects
			// index 0 and fires stateChanged, so that tab starts out red.
			jTabbedPaneRoom.addChangeListener(
				      new ChangeListener(){
				    public void stateChanged(ChangeEvent e){
				    	JTabbedPane jtab = (JTabbedPane)e.getSource();
				    	int index = jtab.getSelectedIndex();
				    	// Every tab is recoloured on each change, not only the old and new
				    	// selection, so exactly one tab is red afterwards. Example: with 3 tabs
				    	// and index 1 selected, tabs 0 and 2 become white and tab 1 red.
				    	for(int i=0;i<jtab.getTabCount();i++){
				   		if(i==index){
				    		jtab.setForegroundAt(i,Color.RED);
				    	}else{
				    		jtab.setForegroundAt(i,Color.WHITE);
				    	}
				   }
				  }
				});
			//環境制御ファイルを読み込む
			listRoom = parseEnvFile(_file);
			//読み込んだListを全てタブとして表示する
			for(int i = 0; i<listRoom.size();i++){
				// The room name serves as both the tab title and its tooltip. The tab shows the
				// Room's own panel, so edits made in the tab change the same table models that
				// saveXML reads later.
				jTabbedPaneRoom.addTab(listRoom.get(i).name, null, listRoom.get(i).jPanelYamanashi, listRoom.get(i).name);
			}
		}
		return jTabbedPaneRoom;
	}
	/**
	 * Reads the ROOT/ROOM elements into Room objects and fills each room's panel tables. Always
	 * returns a list, which is empty when nothing could be read.
	 */
	private List<Room> parseEnvFile(String _file){
		// This local list shadows the field of the same name, and the caller assigns the result to
		// the field. Rooms added before a caught exception stay in the list; for example, if the
		// third ROOM raises XPathExpressionException, the first two rooms are still returned and
		// shown.
		List<Room> listRoom = new ArrayList<Room>();

		// A parser that does not recognise one of these three features throws
		// ParserConfigurationException; that is caught below with no output, so the panel opens
		// with no room tabs.
		try{
			//Documentパーサのセットアップ（外部実体は読み込まない）
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      db = dbf.newDocumentBuilder();
      xpath = XPathFactory.newInstance().newXPath();
      // A relative path is resolved against the working directory.
      initfile = new File(_file);
      //指定されたファイルをロード
      doc = db.parse(initfile);
      //全てのROOM要素のNodeListを取得
 			XPathExpression expression = xpath.compile("ROOT/ROOM");
 			// The path is relative to the document node, so the root element must be named ROOT.
 			// Any other root name yields an empty list and no tabs, and no error is printed.
 			NodeList nlist = (NodeList)expression.evaluate(doc, XPathConstants.NODESET);
 			//全てのROOM要素のnameから室IDを取得する
 			for(int i=0, length=nlist.getLength(); i<length; i++){
 				Node n = nlist.item(i);
 				// An absent name attribute yields an empty string, and such a room is still
 				// created, with an empty tab title.
 				String tempname = xpath.evaluate("@name", n);
 				if(tempname != null){
					//Roomのデータ入れ物を定義
 					Room room = new Room(tempname);
 					//ENVBASICノードの取得
  				expression = xpath.compile("./ENVBASIC");
  				// item(0) takes the first ENVBASIC child only; any further ENVBASIC elements are
  				// ignored.
  				Node nodeBasic = ((NodeList)expression.evaluate(n, XPathConstants.NODESET)).item(0);
 					//TIME要素のNodeListを取得
	 				expression = xpath.compile("./TIME");
	 				// TIME elements may come in any order and need not cover all 24 zones; zones
	 				// that are not listed keep whatever the Room and its tables already held.
	 				NodeList nlist2 = (NodeList)expression.evaluate(nodeBasic, XPathConstants.NODESET);
	 				for(int j=0; j<nlist2.getLength(); j++){
	 					try{
	 						// XPath returns an empty string for a missing attribute, so a missing
	 						// or non-numeric zone throws NumberFormatException and skips this TIME
	 						// element.
	 						int num = Integer.parseInt(xpath.evaluate("@zone", nlist2.item(j)));
	 						//配列の範囲外の時間帯は読み飛ばす
	 						if(0>num || 24 <= num){continue;}
	 						//各属性の取り出し
	 						room.envbasic[num].venti = 
 								Integer.parseInt(xpath.evaluate("@venti", nlist2.item(j)));
	 						// The fields are assigned one by one. If a later attribute such as
	 						// heatHP fails to parse, venti and burn for that zone are already
	 						// stored in room.envbasic, while none of that zone's table cells are
	 						// updated.
	 						room.envbasic[num].burn = 
	 								Integer.parseInt(xpath.evaluate("@burn", nlist2.item(j)));
	 						room.envbasic[num].heathp = 
	 								Integer.parseInt(xpath.evaluate("@heatHP", nlist2.item(j)));
	 						room.envbasic[num].coolhp = 
	 								Integer.parseInt(xpath.evaluate("@coolHP", nlist2.item(j)));
	 						room.envbasic[num].dehum = 
	 								Integer.parseInt(xpath.evaluate("@dehum", nlist2.item(j)));
	 						room.envbasic[num].co2 = 
	 								Integer.parseInt(xpath.evaluate("@co2", nlist2.item(j)));

	 						//パラメータを値を二重リストへ代入
	 						room.jPanelYamanashi.dtmBasic.setValueAt(
	 							room.jPanelYamanashi.getJComboBoxTempValue(5, 40, room.envbasic[num].venti), num, 1);
	 						// Columns 1 to 4 are converted with bounds 5 and 40, and columns 5 and
	 						// 6 with getJComboBoxBoolValue; column 0 is not touched. saveXML reads
	 						// the same columns back through getJComboBoxTempIndex with the same
	 						// bounds and through getJComboBoxBoolIndex, so both places must use
	 						// the same bounds.
	 						room.jPanelYamanashi.dtmBasic.setValueAt(
	 							room.jPanelYamanashi.getJComboBoxTempValue(5, 40, room.envbasic[num].burn), num, 2);
	 						room.jPanelYamanashi.dtmBasic.setValueAt(
	 							room.jPanelYamanashi.getJComboBoxTempValue(5, 40, room.envbasic[num].heathp), num, 3);
	 						room.jPanelYamanashi.dtmBasic.setValueAt(
	 							room.jPanelYamanashi.getJComboBoxTempValue(5, 40, room.envbasic[num].coolhp), num, 4);
	 						room.jPanelYamanashi.dtmBasic.setValueAt(
	 							room.jPanelYamanashi.getJComboBoxBoolValue(room.envbasic[num].dehum), num, 5);
	 						room.jPanelYamanashi.dtmBasic.setValueAt(
	 							room.jPanelYamanashi.getJComboBoxBoolValue(room.envbasic[num].co2), num, 6);
	 					}catch(NumberFormatException e){
	 						continue;
	 					}
	 				}
 					//ENVDETAILノードの取得
 					expression = xpath.compile("./ENVDETAIL");
 					// ENVDETAIL is fetched once, and the VENTISTAGE, DEHUMID and CO2 lookups below
 					// are relative to it rather than to the ROOM.
 					Node nodeDetail = ((NodeList)expression.evaluate(n, XPathConstants.NODESET)).item(0);
 					//VENTISTAGE要素のNodeListを取得
	 				expression = xpath.compile("./VENTISTAGE");
	 				Node nodeVentiStage = ((NodeList)expression.evaluate(nodeDetail, XPathConstants.NODESET)).item(0);
	 				expression = xpath.compile("./VENTI");
	 				nlist2 = (NodeList)expression.evaluate(nodeVentiStage, XPathConstants.NODESET);
	 				// Same pattern as TIME, except that stage must be 0 to 10 to index ventiStage,
	 				// matching the 11 rows saveXML writes; for example, stage 11 is dropped by the
	 				// range check.
	 				for(int j=0; j<nlist2.getLength(); j++){
	 					try{
	 						int stage = Integer.parseInt(xpath.evaluate("@stage", nlist2.item(j)));
	 						//配列の範囲外の段階は読み飛ばす
	 						if(0>stage || 11 <= stage){continue;}
	 						//各属性の取り出し
	 						room.ventiStage[stage].roof =
 									Integer.parseInt(xpath.evaluate("@roof", nlist2.item(j)));
	 						room.ventiStage[stage].sideU =
	 								Integer.parseInt(xpath.evaluate("@sideU", nlist2.item(j)));
	 						room.ventiStage[stage].sideD =
	 								Integer.parseInt(xpath.evaluate("@sideD", nlist2.item(j)));
	 						room.ventiStage[stage].fan =
	 								Integer.parseInt(xpath.evaluate("@fan", nlist2.item(j)));
	 						//パラメータを値を二重リストへ代入
	 						room.jPanelYamanashi.dtmVenti.setValueAt(Integer.toString(room.ventiStage[stage].roof), stage, 1);
	 						room.jPanelYamanashi.dtmVenti.setValueAt(Integer.toString(room.ventiStage[stage].sideU), stage, 2);
	 						room.jPanelYamanashi.dtmVenti.setValueAt(Integer.toString(room.ventiStage[stage].sideD), stage, 3);
	 						room.jPanelYamanashi.dtmVenti.setValueAt(Integer.toString(room.ventiStage[stage].fan), stage, 4);
	 					}catch(NumberFormatException e){
	 						continue;
	 					}
	 				}
	 				//DEHUMIDノードの取得
 					expression = xpath.compile("./DEHUMID");
 					// DEHUMID and CO2 are single elements, so each is read once rather than in a
 					// loop. A parse failure in either leaves the rest of that element unread, but
 					// the room is still added.
 					Node nodeDehum = ((NodeList)expression.evaluate(nodeDetail, XPathConstants.NODESET)).item(0);
 					try{
 						//各属性の取り出し
 						room.dehumid.rh = Integer.parseInt(xpath.evaluate("@rh", nodeDehum));
 						// If temperature fails after rh has parsed, room.dehumid.rh is already set
 						// but neither table cell changes, because the setValueAt calls come after
 						// both parses.
 						room.dehumid.temperature = Integer.parseInt(xpath.evaluate("@temperature", nodeDehum));
 						//パラメータを値を二重リストへ代入
 						room.jPanelYamanashi.dtmDehumid.setValueAt(Integer.toString(room.dehumid.rh), 0, 1);
 						// Row 0 holds rh and row 1 holds temperature, the same rows saveXML reads
 						// for those two attributes.
 						room.jPanelYamanashi.dtmDehumid.setValueAt(Integer.toString(room.dehumid.temperature), 1, 1);
 					}catch(NumberFormatException e){
 					}
	 				//CO2ノードの取得
 					expression = xpath.compile("./CO2");
 					Node nodeCO2 = ((NodeList)expression.evaluate(nodeDetail, XPathConstants.NODESET)).item(0);
 					try{
 						//各属性の取り出し
 						room.co2Feed.closeDarkPPM = Integer.parseInt(xpath.evaluate("@dark", nodeCO2));
 						// Rows 0 to 5 are dark, middle, light, open, interval and period, in the
 						// same order as the attributes saveXML writes from dtmCO2.
 						room.co2Feed.closeMiddlePPM = Integer.parseInt(xpath.evaluate("@middle", nodeCO2));
 						room.co2Feed.closeLightPPM = Integer.parseInt(xpath.evaluate("@light", nodeCO2));
 						room.co2Feed.openPPM = Integer.parseInt(xpath.evaluate("@open", nodeCO2));
 						room.co2Feed.interval = Integer.parseInt(xpath.evaluate("@interval", nodeCO2));
 						room.co2Feed.feedperiod = Integer.parseInt(xpath.evaluate("@period", nodeCO2));
 						//パラメータを値を二重リストへ代入
 						room.jPanelYamanashi.dtmCO2.setValueAt(Integer.toString(room.co2Feed.closeDarkPPM), 0, 1);
 						room.jPanelYamanashi.dtmCO2.setValueAt(Integer.toString(room.co2Feed.closeMiddlePPM), 1, 1);
 						room.jPanelYamanashi.dtmCO2.setValueAt(Integer.toString(room.co2Feed.closeLightPPM), 2, 1);
 						room.jPanelYamanashi.dtmCO2.setValueAt(Integer.toString(room.co2Feed.openPPM), 3, 1);
 						room.jPanelYamanashi.dtmCO2.setValueAt(Integer.toString(room.co2Feed.interval), 4, 1);
 						room.jPanelYamanashi.dtmCO2.setValueAt(Integer.toString(room.co2Feed.feedperiod), 5, 1);
 					}catch(NumberFormatException e){
 					}
	 				//RECCCMノードの取得
	 				expression = xpath.compile("./RECCCM");
	 				// RECCCM and SENDCCM are looked up under the ROOM itself, not under ENVDETAIL.
	 				Node nodeRecCCM = ((NodeList)expression.evaluate(n, XPathConstants.NODESET)).item(0);
	 				XPathExpression expression2 = xpath.compile("./REC");
	 				//REC要素のNodeListを取得	 			
 					NodeList listRec = (NodeList)expression2.evaluate(nodeRecCCM,XPathConstants.NODESET);
 					//REC要素の個数分繰り返しRoomクラスのreceiveに積み込む
 					for(int j=0;j<listRec.getLength();j++){
 						// A missing type attribute yields an empty string, which matches no
 						// branch, so that REC is skipped.
 						String temp = xpath.evaluate("@type", listRec.item(j));
 						// Each REC type has a fixed row in dtmCCM, from 0 to 13, in the same order
 						// that saveXML writes. Unknown types are ignored, and a later duplicate of
 						// a type overwrites the earlier one.
 						if(temp.equals("InAirTemp")){	//室内Air温度
 							// The name is stored exactly as read; it is passed through
 							// MakeWebTable.escape only when saveXML writes it.
 							room.receive.inAirTemp = xpath.evaluate("@name", listRec.item(j));
 							room.jPanelYamanashi.dtmCCM.setValueAt(room.receive.inAirTemp, 0, 2);
 						}else if(temp.equals("InAirHumid")){	//室内Air湿度
 							room.receive.inAirHumid = xpath.evaluate("@name", listRec.item(j));
 							room.jPanelYamanashi.dtmCCM.setValueAt(room.receive.inAirHumid, 1, 2);
 						}else if(temp.equals("InAirCO2")){	//室内AirCO2
 							room.receive.inAirCO2 = xpath.evaluate("@name", listRec.item(j));
 							room.jPanelYamanashi.dtmCCM.setValueAt(room.receive.inAirCO2, 2, 2);
 						}else if(temp.equals("VentiRoof")){	//天窓開度
 							room.receive.roof = xpath.evaluate("@name", listRec.item(j));
 							room.jPanelYamanashi.dtmCCM.setValueAt(room.receive.roof, 3, 2);
 						}else if(temp.equals("VentiSideU")){	//上部側窓開度
 							room.receive.sideU = xpath.evaluate("@name", listRec.item(j));
 							room.jPanelYamanashi.dtmCCM.setValueAt(room.receive.sideU, 4, 2);
 						}else if(temp.equals("VentiSideD")){	//下部側窓開度
 							room.receive.sideD = xpath.evaluate("@name", listRec.item(j));
 							room.jPanelYamanashi.dtmCCM.setValueAt(room.receive.sideD, 5, 2);
 						}else if(temp.equals("VentiFan")){	//換気扇台数
 							room.receive.fan = xpath.evaluate("@name", listRec.item(j));
 							room.jPanelYamanashi.dtmCCM.setValueAt(room.receive.fan, 6, 2);
 						}else if(temp.equals("Burn")){	//暖房装置台数
 							room.receive.burn = xpath.evaluate("@name", listRec.item(j));
 							room.jPanelYamanashi.dtmCCM.setValueAt(room.receive.burn, 7, 2);
 						}else if(temp.equals("HeatHP")){	//暖房用ヒートポンプ
 							room.receive.heatHP = xpath.evaluate("@name", listRec.item(j));
 							room.jPanelYamanashi.dtmCCM.setValueAt(room.receive.heatHP, 8, 2);	
 						}else if(temp.equals("CoolHP")){	//冷房用ヒートポンプ
 							room.receive.coolHP = xpath.evaluate("@name", listRec.item(j));
 							room.jPanelYamanashi.dtmCCM.setValueAt(room.receive.coolHP, 9, 2);
 						}else if(temp.equals("CO2Feed")){	//CO2施用台数
 							room.receive.co2Feed = xpath.evaluate("@name", listRec.item(j));
 							room.jPanelYamanashi.dtmCCM.setValueAt(room.receive.co2Feed, 10, 2);
 						}else if(temp.equals("WRadiation")){	//外部日射量
 							room.receive.wRad = xpath.evaluate("@name", listRec.item(j));
 							room.jPanelYamanashi.dtmCCM.setValueAt(room.receive.wRad, 11, 2);
 						}else if(temp.equals("WWindSpeed")){	//外部風速
 							room.receive.wWSpeed = xpath.evaluate("@name", listRec.item(j));
 							room.jPanelYamanashi.dtmCCM.setValueAt(room.receive.wWSpeed, 12, 2);
 						}else if(temp.equals("WRainfall")){	//外部雨量
 							room.receive.wRain = xpath.evaluate("@name", listRec.item(j));
 							room.jPanelYamanashi.dtmCCM.setValueAt(room.receive.wRain, 13, 2);
 						}
 					}
	 				//SENDCCMノードの取得
	 				expression = xpath.compile("./SENDCCM");
	 				Node nodeSendCCM = ((NodeList)expression.evaluate(n, XPathConstants.NODESET)).item(0);
	 				expression2 = xpath.compile("./SEND");
	 				//SEND要素のNodeListを取得	 				
 					NodeList listSend = (NodeList)expression2.evaluate(nodeSendCCM,XPathConstants.NODESET);
 					//SEND要素の個数分繰り返しRoomクラスのsendに積み込む
 					for(int j=0;j<listSend.getLength();j++){
 						// A SEND with an unrecognised name still goes through the four integer
 						// parses before it is ignored. A parse failure skips it in the same way as
 						// a recognised one.
 						String name = xpath.evaluate("@name", listSend.item(j));
 						try {
 	 						// If any of room, region, order or priority is missing or non-numeric,
 	 						// the whole SEND element is skipped and its table row keeps its
 	 						// previous contents.
 	 						int rroom = Integer.parseInt(xpath.evaluate("@room", listSend.item(j)));
 	 						int region = Integer.parseInt(xpath.evaluate("@region", listSend.item(j)));
 	 						int order = Integer.parseInt(xpath.evaluate("@order", listSend.item(j)));
 	 						int priority = Integer.parseInt(xpath.evaluate("@priority", listSend.item(j)));
 	 						// type is kept as a string and is not checked against anything here.
 	 						String type = xpath.evaluate("@type", listSend.item(j));
 	 						// The row index given to setSendCCMAttribute must match the switch in
 	 						// saveXML: roof 0, sideU 1, sideD 2, fan 3, burn 4, heatHP 5, coolHP
 	 						// 6, CO2 7. Unknown names are ignored, and a later duplicate
 	 						// overwrites an earlier one.
 	 						if(name.equals("rcaRoof")){	//rcaRoof
 	 							// setAttribute updates the CCMDATASendE10 object held in
 	 							// room.send, and setSendCCMAttribute then copies the same values
 	 							// into the table, so the object and the table agree after loading.
 	 							room.send.roof.setAttribute(rroom, region, order, priority, type);
 	 							setSendCCMAttribute(room,0,room.send.roof);
 	 						}else if(name.equals("rcaSideU")){	//rcaSideU
 	 							room.send.sideU.setAttribute(rroom, region, order, priority, type);
 	 							setSendCCMAttribute(room,1,room.send.sideU);
 	 						}else if(name.equals("rcaSideD")){	//rcaSideD
 	 							room.send.sideD.setAttribute(rroom, region, order, priority, type);
 	 							setSendCCMAttribute(room,2,room.send.sideD);
 	 						}else if(name.equals("rcaBurn")){	//rcaBurn
 	 							room.send.burn.setAttribute(rroom, region, order, priority, type);
 	 							setSendCCMAttribute(room,4,room.send.burn);
 	 						}else if(name.equals("rcaHeatHP")){	//rcaHeatHP
 	 							room.send.heatHP.setAttribute(rroom, region, order, priority, type);
 	 							setSendCCMAttribute(room,5,room.send.heatHP);
 	 						}else if(name.equals("rcaCoolHP")){	//rcaCoolHP
 	 							room.send.coolHP.setAttribute(rroom, region, order, priority, type);
 	 							setSendCCMAttribute(room,6,room.send.coolHP);
 	 						}else if(name.equals("rcaCO2")){	//rcaCO2
 	 							room.send.co2Feed.setAttribute(rroom, region, order, priority, type);
 	 							setSendCCMAttribute(room,7,room.send.co2Feed);
 	 						}else if(name.equals("rcaFan")){	//rcaFan
 	 							room.send.fan.setAttribute(rroom, region, order, priority, type);
 	 							// rcaFan is tested last but maps to row 3, between sideD and burn,
 	 							// which is the same row saveXML uses for it.
 	 							setSendCCMAttribute(room,3,room.send.fan);
 	 						}
 						}catch(NumberFormatException e){
	 						continue;
	 					}
 					}
 					// NumberFormatException is handled per element above, so a bad number never
 					// drops a whole room; only an exception caught at the outer level stops rooms
 					// from being added.
 					listRoom.add(room);
 				}
 			}
 		}catch(ParserConfigurationException e){
			// Each of these failures is printed and ends parsing; the caller still receives the
			// rooms added so far.
			e.printStackTrace();
		}catch(SAXException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}catch(XPathExpressionException e){
			e.printStackTrace();
		}
		//読み込んだリストを戻り値として出力		
		return listRoom;
	}
	/**
	 * Rebuilds the whole XML document from the panel tables, not from the Room fields, so edits
	 * made in the tables are what gets saved.
	 */
	public void saveXML(){
		System.out.println("savefile");
		// The whole document is built in memory before anything is written. An exception while
		// reading a table, for example a cell that is not a String at one of the casts below,
		// leaves the existing file untouched.
		StringBuffer buffer = new StringBuffer();
		String temp2;
		// The declared utf-8 must match the charset that saveFile writes with.
		buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + System.getProperty("line.separator"));
	    // Line breaks and tabs between elements only affect layout; parseEnvFile selects elements
	    // by path, so they make no difference when the file is read back.
	    buffer.append("<ROOT>");
	    // Rooms are written in listRoom order, which is also the tab order.
	    for(int i=0;i<listRoom.size();i++){
	    	// The name written back comes from the panel's roomname, not from Room.name.
	    	buffer.append("\t\t<ROOM name=\"" + MakeWebTable.escape(listRoom.get(i).jPanelYamanashi.roomname) + "\">" + System.getProperty("line.separator"));
			buffer.append("<ENVBASIC>" + System.getProperty("line.separator"));
			// All 24 zones are written even if the source file listed fewer, so loading and then
			// saving always produces zones 0 to 23. Each cell in columns 1 to 6 is cast to String,
			// so those columns must hold Strings for the save to complete.
			for(int j=0;j<24;j++){
			    buffer.append("<TIME zone=\"" + Integer.toString(j)
			    	+ "\" venti=\"" + listRoom.get(i).jPanelYamanashi.getJComboBoxTempIndex(5, 40, (String)listRoom.get(i).jPanelYamanashi.dtmBasic.getValueAt(j, 1))
			    	+ "\" burn=\"" + listRoom.get(i).jPanelYamanashi.getJComboBoxTempIndex(5,40, (String)listRoom.get(i).jPanelYamanashi.dtmBasic.getValueAt(j, 2))
			    	+ "\" heatHP=\"" + listRoom.get(i).jPanelYamanashi.getJComboBoxTempIndex(5, 40, (String)listRoom.get(i).jPanelYamanashi.dtmBasic.getValueAt(j, 3))
			    	+ "\" coolHP=\"" + listRoom.get(i).jPanelYamanashi.getJComboBoxTempIndex(5, 40, (String)listRoom.get(i).jPanelYamanashi.dtmBasic.getValueAt(j, 4))
			    	+ "\" dehum=\"" + listRoom.get(i).jPanelYamanashi.getJComboBoxBoolIndex((String)listRoom.get(i).jPanelYamanashi.dtmBasic.getValueAt(j, 5))
			    	+ "\" co2=\"" + listRoom.get(i).jPanelYamanashi.getJComboBoxBoolIndex((String)listRoom.get(i).jPanelYamanashi.dtmBasic.getValueAt(j, 6))
			    	+ "\"/>" + System.getProperty("line.separator"));
			}
			buffer.append("</ENVBASIC>" + System.getProperty("line.separator")
					+ "<ENVDETAIL>" + System.getProperty("line.separator")
					+ "<VENTISTAGE>" + System.getProperty("line.separator"));
			// All 11 stages are written, matching the 0 to 10 range that parseEnvFile accepts.
			for(int j=0;j<11;j++){
			    buffer.append("<VENTI stage=\"" + Integer.toString(j)
			    	+ "\" roof=\"" + listRoom.get(i).jPanelYamanashi.dtmVenti.getValueAt(j, 1)
			    	+ "\" sideU=\"" + listRoom.get(i).jPanelYamanashi.dtmVenti.getValueAt(j, 2)
			    	+ "\" sideD=\"" + listRoom.get(i).jPanelYamanashi.dtmVenti.getValueAt(j, 3)
			    	+ "\" fan=\"" + listRoom.get(i).jPanelYamanashi.dtmVenti.getValueAt(j, 4)
			    	+ "\"/>" + System.getProperty("line.separator"));
			}
			buffer.append("</VENTISTAGE>" + System.getProperty("line.separator"));
			// Cell objects are concatenated through their string form, so whatever text a cell
			// holds becomes the attribute value, and parseEnvFile later reads it back with
			// Integer.parseInt.
			buffer.append("<DEHUMID rh=\"" + listRoom.get(i).jPanelYamanashi.dtmDehumid.getValueAt(0, 1)
					+ "\" temperature=\"" + listRoom.get(i).jPanelYamanashi.dtmDehumid.getValueAt(1, 1)
					+ "\"/>" + System.getProperty("line.separator"));
			buffer.append("<CO2 dark=\"" + listRoom.get(i).jPanelYamanashi.dtmCO2.getValueAt(0, 1)
					+ "\" middle=\"" + listRoom.get(i).jPanelYamanashi.dtmCO2.getValueAt(1, 1)
					+ "\" light=\"" + listRoom.get(i).jPanelYamanashi.dtmCO2.getValueAt(2, 1)
					+ "\" open=\"" + listRoom.get(i).jPanelYamanashi.dtmCO2.getValueAt(3, 1)
					+ "\" interval=\"" + listRoom.get(i).jPanelYamanashi.dtmCO2.getValueAt(4, 1)
					+ "\" period=\"" + listRoom.get(i).jPanelYamanashi.dtmCO2.getValueAt(5, 1)
					+ "\" />" + System.getProperty("line.separator"));
			buffer.append("</ENVDETAIL>" + System.getProperty("line.separator"));
		
			buffer.append("<RECCCM>");
			// REC names, like the room name, pass through MakeWebTable.escape before being placed
			// in quotes; the numeric cells above are appended without it. All 14 types are written
			// for every room, in the same row order 0 to 13 that parseEnvFile uses.
			buffer.append("<REC type=\"InAirTemp\" name=\"" + MakeWebTable.escape(listRoom.get(i).jPanelYamanashi.dtmCCM.getValueAt(0,2)) + "\"/>" + System.getProperty("line.separator"));
		    buffer.append("<REC type=\"InAirHumid\" name=\"" + MakeWebTable.escape(listRoom.get(i).jPanelYamanashi.dtmCCM.getValueAt(1,2)) + "\"/>" + System.getProperty("line.separator"));
		    buffer.append("<REC type=\"InAirCO2\" name=\"" + MakeWebTable.escape(listRoom.get(i).jPanelYamanashi.dtmCCM.getValueAt(2,2)) + "\"/>" + System.getProperty("line.separator"));
		    buffer.append("<REC type=\"VentiRoof\" name=\"" + MakeWebTable.escape(listRoom.get(i).jPanelYamanashi.dtmCCM.getValueAt(3,2)) + "\"/>" + System.getProperty("line.separator"));
		    buffer.append("<REC type=\"VentiSideU\" name=\"" + MakeWebTable.escape(listRoom.get(i).jPanelYamanashi.dtmCCM.getValueAt(4,2)) + "\"/>" + System.getProperty("line.separator"));
		    buffer.append("<REC type=\"VentiSideD\" name=\"" + MakeWebTable.escape(listRoom.get(i).jPanelYamanashi.dtmCCM.getValueAt(5,2)) + "\"/>" + System.getProperty("line.separator"));
		    buffer.append("<REC type=\"VentiFan\" name=\"" + MakeWebTable.escape(listRoom.get(i).jPanelYamanashi.dtmCCM.getValueAt(6,2)) + "\"/>" + System.getProperty("line.separator"));
		    buffer.append("<REC type=\"Burn\" name=\"" + MakeWebTable.escape(listRoom.get(i).jPanelYamanashi.dtmCCM.getValueAt(7,2)) + "\"/>" + System.getProperty("line.separator"));
		    buffer.append("<REC type=\"HeatHP\" name=\"" + MakeWebTable.escape(listRoom.get(i).jPanelYamanashi.dtmCCM.getValueAt(8,2)) + "\"/>" + System.getProperty("line.separator"));
		    buffer.append("<REC type=\"CoolHP\" name=\"" + MakeWebTable.escape(listRoom.get(i).jPanelYamanashi.dtmCCM.getValueAt(9,2)) + "\"/>" + System.getProperty("line.separator"));
		    buffer.append("<REC type=\"CO2Feed\" name=\"" + MakeWebTable.escape(listRoom.get(i).jPanelYamanashi.dtmCCM.getValueAt(10,2)) + "\"/>" + System.getProperty("line.separator"));
		    buffer.append("<REC type=\"WRadiation\" name=\"" + MakeWebTable.escape(listRoom.get(i).jPanelYamanashi.dtmCCM.getValueAt(11,2)) + "\"/>" + System.getProperty("line.separator"));
		    buffer.append("<REC type=\"WWindSpeed\" name=\"" + MakeWebTable.escape(listRoom.get(i).jPanelYamanashi.dtmCCM.getValueAt(12,2)) + "\"/>" + System.getProperty("line.separator"));
		    buffer.append("<REC type=\"WRainfall\" name=\"" + MakeWebTable.escape(listRoom.get(i).jPanelYamanashi.dtmCCM.getValueAt(13,2)) + "\"/>" + System.getProperty("line.separator"));
		    buffer.append("</RECCCM>" + System.getProperty("line.separator"));
		
		    buffer.append("<SENDCCM>" + System.getProperty("line.separator"));
		    // Eight rows, one per SEND name. Example: j = 3 writes row 3 of dtmSendCCM under the
		    // name rcaFan, and parseEnvFile puts rcaFan back into row 3.
		    for(int j=0; j<8;j++){
		    	// The order here defines which dtmSendCCM row becomes which SEND name. It must
		    	// stay in step with the row indexes used in parseEnvFile.
		    	switch(j){
		    	case(0):	temp2 = "rcaRoof";
		    				break;
		    	case(1):	temp2 = "rcaSideU";
		    				break;
		    	case(2):	temp2 = "rcaSideD";
		    				break;
		    	case(3):	temp2 = "rcaFan";
	    					break;
		    	case(4):	temp2 = "rcaBurn";
		    				break;
		    	case(5):	temp2 = "rcaHeatHP";
		    				break;
		    	case(6):	temp2 = "rcaCoolHP";
	    					break;
		    	case(7):	temp2 = "rcaCO2";
						    break;
		    	default:	temp2 = "";
		    				break;
		    	}
		    	// Only type is escaped; room, region, order and priority are written as the cells'
		    	// text, which parseEnvFile parses as integers on the next load.
		    	buffer.append("<SEND name=\"" + temp2
		    			+ "\" type=\"" + MakeWebTable.escape(listRoom.get(i).jPanelYamanashi.dtmSendCCM.getValueAt(j, 1))
		    			+ "\" room=\"" + listRoom.get(i).jPanelYamanashi.dtmSendCCM.getValueAt(j, 2)
		    			+ "\" region=\"" + listRoom.get(i).jPanelYamanashi.dtmSendCCM.getValueAt(j, 3)
		    			+ "\" order=\"" + listRoom.get(i).jPanelYamanashi.dtmSendCCM.getValueAt(j, 4)
		    			+ "\" priority=\"" + listRoom.get(i).jPanelYamanashi.dtmSendCCM.getValueAt(j, 5)
		    			+ "\"/>" + System.getProperty("line.separator"));
		    }
		    // ROOM is closed right after SENDCCM, so each room's children appear in the order
		    // ENVBASIC, ENVDETAIL, RECCCM, SENDCCM.
		    buffer.append("</SENDCCM></ROOM>" + System.getProperty("line.separator"));
	    }
		    // With an empty listRoom the output is just the XML declaration followed by an empty
		    // ROOT element.
		    buffer.append("</ROOT>");
		    // The output path is fixed to MieEnv.xml relative to the working directory and does
		    // not depend on the file passed to the constructor.
		    if(!this.saveFile(new File("MieEnv.xml"), buffer))
		    	UECSLoga_E10_2012Mie1.appendTextWithDate("環境制御設定のセーブに失敗しました");
	}
	/**
	 * Copies one send setting into columns 1 to 5 of row index: type, room, region, order and
	 * priority.
	 */
	private void setSendCCMAttribute(Room _room, int index, CCMDATASendE10 ccm){
		// The type goes in as stored, while the four numbers are turned into Strings, the same
		// form that the SEND part of saveXML writes back.
		_room.jPanelYamanashi.dtmSendCCM.setValueAt(ccm.getType(), index, 1);
		_room.jPanelYamanashi.dtmSendCCM.setValueAt(Integer.toString(ccm.getRoom()), index, 2);
		_room.jPanelYamanashi.dtmSendCCM.setValueAt(Integer.toString(ccm.getRegion()), index, 3);
		_room.jPanelYamanashi.dtmSendCCM.setValueAt(Integer.toString(ccm.getOrder()), index, 4);
		_room.jPanelYamanashi.dtmSendCCM.setValueAt(Integer.toString(ccm.getPriority()), index, 5);
	}
	/**
	 * Returns true once the file is opened and written. PrintWriter reports write errors only
	 * through checkError and never throws, so the result mainly shows whether the file could be
	 * opened with UTF-8.
	 */
	private boolean saveFile(File _file, StringBuffer buf){
		   boolean success = false;
		   PrintWriter pw;
		   try{
		    // Passing false to FileOutputStream truncates an existing file instead of appending to
		    // it. The UTF-8 writer matches the encoding declared in the XML header.
		    pw = new PrintWriter(new BufferedWriter(
		     new OutputStreamWriter(new FileOutputStream(_file, false),
		     "utf-8")));

		    // success is set right after print, before close flushes the BufferedWriter, so a
		    // failure during that final flush still returns true.
		    pw.print(buf);
		    success = true;
		    // close flushes the buffer and closes the FileOutputStream. It is not reached when the
		    // writer chain fails to open, in which case no writer exists to close.
		    pw.close();
		   }catch(IOException e){
		    // Reached when the file cannot be opened for writing, or when the charset name is
		    // rejected, since UnsupportedEncodingException is an IOException.
		    success = false;
		   }
		   return success;
	}
}
