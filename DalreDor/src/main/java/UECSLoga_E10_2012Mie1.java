/*
 * Builds the main UECS console window and starts the program. The frame holds tabs for the log,
 * environment control, mail, FTP, database, received table and program. The log area and the
 * control flags are static, so any class can append to the log, and the button listeners only set
 * flags for MyTask to act on. main fills in default file names, overriding them with leading
 * arguments, and builds the window on the Swing event thread. It then creates MyTask, fills each
 * room's combo box with the received CCM keys, starts the interval timer and runs the task.
 */
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import mail.JPanelMailSendBasic;
import setfile.JPanelSetFile;
import DalreDor.JPanelMieProgram;

/**
 * UECSコンソールのメインウィンドウです。
 * ログ、各室の環境制御、メール、FTP、データベース、受信表、プログラムのタブを持ち、
 * MyTaskで受信と毎秒の処理を行います。
 */
public class UECSLoga_E10_2012Mie1 extends JFrame {

	private static final long serialVersionUID = 1L;

	/**
	 * One log area serves the whole process; the static methods below write to it from any class.
	 */
	private static JTextArea jTextAreaLog = new JTextArea();
	/**
	 * The pattern gives a 19-character stamp with a 24-hour clock.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	public static JLabel jLabelPacketCount = new JLabel("受信パケット: 0 /秒");
	/**
	 * システムログ保存ボタンが押されたらtrue（MyTaskが保存して戻します）
	 */
	public static boolean saveSysLog = false;
	/**
	 * ログ保存ボタンが押されたらtrue（MyTaskが保存して戻します）
	 */
	public static boolean pushSaveButton = false;
	/**
	 * TimeとDateのCCMを送信するならtrue
	 */
	public static boolean sendTime = false;

	/**
	 * These static panels stay null until the constructor runs, and main reads jPanelEnvCont only
	 * after the window has been built.
	 */
	public static JPanelEnvCont jPanelEnvCont;
	public static JPanelMailSendBasic jPanelMailSendBasic;
	public static JPanelFTP jPanelFTP;
	public static JPanelPostgre jPanelPostgre;
	public static MyTask mytask;

	private JTabbedPane jTabbedPaneMain = null;
	private JPanel jPanelLog = null;

	/**
	 * ログにテキストを追加します。
	 */
	public static void appendText(String str){
		jTextAreaLog.append(str);
	}

	/**
	 * ログに日時付きの1行を追加します。
	 */
	public static void appendTextWithDate(String str){
		// Each entry is the stamp, a space, the text, and the platform line separator.
		jTextAreaLog.append(sdf.format(new Date()) + " " + str + System.getProperty("line.separator"));
	}

	public static String getText(){
		return jTextAreaLog.getText();
	}

	public static void clearText(){
		jTextAreaLog.setText("");
	}

	/**
	 * コンストラクタ。各パネルを作りタブに並べます。
	 */
	public UECSLoga_E10_2012Mie1(){
		super("UECSコンソール");
		// The environment panel is built from MieEnv.xml, and main later walks its listRoom.
		jPanelEnvCont = new JPanelEnvCont("MieEnv.xml");
		jPanelMailSendBasic = new JPanelMailSendBasic();
		jPanelFTP = new JPanelFTP();
		jPanelPostgre = new JPanelPostgre();
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.setSize(1024, 768);
		this.setContentPane(getJTabbedPaneMain());
	}

	private JTabbedPane getJTabbedPaneMain(){
		// The tab pane is built only once, so repeated calls return the same pane.
		if(jTabbedPaneMain == null){
			jTabbedPaneMain = new JTabbedPane();
			jTabbedPaneMain.addTab("ログ", getJPanelLog());
			jTabbedPaneMain.addTab("環境制御", jPanelEnvCont);
			jTabbedPaneMain.addTab("メール", jPanelMailSendBasic);
			jTabbedPaneMain.addTab("FTP", jPanelFTP);
			jTabbedPaneMain.addTab("データベース", jPanelPostgre);
			// The received-table and program panels are not kept in fields.
			jTabbedPaneMain.addTab("受信表", new JPanelSetFile());
			jTabbedPaneMain.addTab("プログラム", new JPanelMieProgram());
		}
		return jTabbedPaneMain;
	}

	/**
	 * ログタブ：受信パケット数、ログ保存・システムログ保存ボタン、時刻送信トグルとログ
	 */
	private JPanel getJPanelLog(){
		if(jPanelLog == null){
			jPanelLog = new JPanel(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.insets = new Insets(3, 3, 3, 3);
			jPanelLog.add(jLabelPacketCount, gbc);
			JButton jButtonSave = new JButton("ログ保存");
			// The listener runs on the event thread and only raises the flag; nothing here resets
			// it.
			jButtonSave.addActionListener(e -> pushSaveButton = true);
			jPanelLog.add(jButtonSave, gbc);
			JButton jButtonSysLog = new JButton("システムログ保存");
			jButtonSysLog.addActionListener(e -> saveSysLog = true);
			jPanelLog.add(jButtonSysLog, gbc);
			JToggleButton jToggleButtonTime = new JToggleButton("時刻送信");
			// Each click copies the toggle's selected state into sendTime.
			jToggleButtonTime.addActionListener(e -> sendTime = jToggleButtonTime.isSelected());
			jPanelLog.add(jToggleButtonTime, gbc);
			// Row 0 holds the four controls side by side; the log spans those four columns in row
			// 1 and takes all extra space.
			gbc.gridy = 1;
			gbc.gridwidth = 4;
			gbc.weightx = 1;
			gbc.weighty = 1;
			gbc.fill = GridBagConstraints.BOTH;
			// Only user edits are blocked; append still works.
			jTextAreaLog.setEditable(false);
			JScrollPane jScrollPaneLog = new JScrollPane(jTextAreaLog);
			jScrollPaneLog.setPreferredSize(new Dimension(800, 600));
			jPanelLog.add(jScrollPaneLog, gbc);
		}
		return jPanelLog;
	}

	/**
	 * 起動します。引数は順に初期設定ファイル、送信設定ファイル、Web表（DATA内）、XML（DATA内）で、省略時は
	 * InitUECS.xml、SendUECS.xml、table.html、table.xmlです。
	 */
	public static void main(String[] args) throws Exception {
		String[] files = {"InitUECS.xml", "SendUECS.xml", "table.html", "table.xml"};
		// Only as many names as are given get replaced, so two arguments override the first two,
		// and any beyond four are ignored.
		System.arraycopy(args, 0, files, 0, Math.min(args.length, files.length));
		// invokeAndWait returns after the constructor has assigned the static panels used below.
		SwingUtilities.invokeAndWait(() -> new UECSLoga_E10_2012Mie1().setVisible(true));
		try{
			// If the UDP socket cannot open, the error is logged and main returns while the window
			// stays open without a task.
			mytask = new MyTask(files[0], files[1], files[2], files[3]);
		}catch(SocketException e){
			appendTextWithDate("UDPポートを開けません（" + e.getMessage() + "）");
			return;
		}
		for(int i = 0; i < jPanelEnvCont.listRoom.size(); i++){
			// Every room gets the set of received CCM keys known to myData.
			jPanelEnvCont.listRoom.get(i).jPanelYamanashi.setJComboBoxCCM(mytask.myData.keyset_recCCM());
		}
		mytask.intervalTimerStart();
		// run is called directly, so the task runs on the main thread after the timer starts.
		mytask.run();
	}
}
