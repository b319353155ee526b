/*
 * A Swing panel of labelled fields for a PostgreSQL host, port, database, user, password, table
 * and greenhouse name, plus a button that turns recording on. The fields are filled from
 * ./PostgreUECS.xml, and a document listener copies all of them into the public dbs on every edit,
 * so other threads read settings from dbs, not from the components. doUpdateDB builds a JDBC URL
 * from dbs and runs a batch of SQL statements on one connection in a new thread. Failures come
 * back only as the volatile postgreserror code.
 */
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;

/**
 * PostgreSQL データベース設定パネル。
 * 項目は ./PostgreUECS.xml から初期化し、記録用のSQLをデータベースへ送る。
 */
public class JPanelPostgre extends JPanel {

	private static final long serialVersionUID = 1L;
	JTextArea jTextAreaHost = null;
	JTextArea jTextAreaPort = null;
	JTextArea jTextAreaDatabase = null;
	JTextArea jTextAreaUser = null;
	JPasswordField jPasswordField = null;
	JTextArea jTextAreaTable = null;
	JTextArea jTextAreaGreenhouse = null;
	public JRadioButton jRadioButtonUpDate = null;
	/**
	 * データベースエラーコード。0: なし、1: 接続エラー、2: SQL実行エラー
	 */
	public volatile int postgreserror = 0;
	/**
	 * 現在の接続設定（項目の編集ごとに更新される）
	 */
	public DBSetting dbs = new DBSetting();

	/**
	 * データベース接続設定
	 */
	public static class DBSetting {
		/**
		 * Empty strings, not null, so a URL or SQL built before any edit holds empty text.
		 */
		public String host = "";
		public String port = "";
		public String database = "";
		public String user = "";
		public String password = "";
		public String table = "";
		public String greenhouse = "";
	}

	/**
	 * コンストラクタ
	 */
	public JPanelPostgre() {
		super();
		// initialize must come first: it installs the listeners, so the setText calls in
		// readSetting also fill dbs.
		initialize();
		//フィールド初期化のためのXMLファイルをパース
		readSetting("./PostgreUECS.xml");
	}

	/**
	 * パネルの初期化
	 */
	private void initialize() {
		this.setLayout(new GridBagLayout());
		this.setBorder(new BevelBorder(BevelBorder.LOWERED));
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(3, 3, 3, 3);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 2;
		this.add(new JLabel("データベース（PostgreSQL）設定"), gbc);
		gbc.gridwidth = 1;
		// Eight labels: rows 1 to 7 pair with the fields array in the same order, row 8 with the
		// record button.
		String[] labels = {"ホスト名　　", "ポート番号　　", "データベース名　　", "ユーザー名　　", "パスワード　　", "テーブル名　　", "温室名　　", "データベースに記録する　　"};
		gbc.anchor = GridBagConstraints.EAST;
		for(int i = 0; i < labels.length; i++){
			gbc.gridy = i + 1;
			this.add(new JLabel(labels[i]), gbc);
		}
		gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		Dimension dim = new Dimension(300, 20);
		jTextAreaHost = new JTextArea();
		jTextAreaPort = new JTextArea();
		jTextAreaDatabase = new JTextArea();
		jTextAreaUser = new JTextArea();
		jPasswordField = new JPasswordField();
		jTextAreaTable = new JTextArea();
		jTextAreaGreenhouse = new JTextArea();
		// JPasswordField is a JTextComponent too, so one loop sizes, listens to and places all
		// seven fields.
		JTextComponent[] fields = {jTextAreaHost, jTextAreaPort, jTextAreaDatabase, jTextAreaUser, jPasswordField, jTextAreaTable, jTextAreaGreenhouse};
		// Every edit copies all fields into dbs, so MyTask always reads the values on screen.
		DocumentListener dl = new DocumentListener() {
			// Each event copies all seven fields, not just the one that changed.
			public void insertUpdate(DocumentEvent e) { updateDBS(); }
			public void removeUpdate(DocumentEvent e) { updateDBS(); }
			public void changedUpdate(DocumentEvent e) { updateDBS(); }
		};
		for(int i = 0; i < fields.length; i++){
			fields[i].setMinimumSize(dim);
			fields[i].setPreferredSize(dim);
			fields[i].getDocument().addDocumentListener(dl);
			gbc.gridy = i + 1;
			this.add(fields[i], gbc);
		}
		jRadioButtonUpDate = new JRadioButton("記録する");
		gbc.gridy = 8;
		this.add(jRadioButtonUpDate, gbc);
	}

	/**
	 * 項目の値を dbs に写す
	 */
	private void updateDBS() {
		dbs.host = jTextAreaHost.getText();
		dbs.port = jTextAreaPort.getText();
		dbs.database = jTextAreaDatabase.getText();
		dbs.user = jTextAreaUser.getText();
		// getPassword gives a char array; it becomes a String for the JDBC login.
		dbs.password = new String(jPasswordField.getPassword());
		dbs.table = jTextAreaTable.getText();
		dbs.greenhouse = jTextAreaGreenhouse.getText();
	}

	/**
	 * 設定ファイルから項目を読み込む。ファイルがなければ項目は空のまま。
	 * @param file 設定ファイル
	 */
	private void readSetting(String file) {
		File f = new File(file);
		// Without the file, every field and dbs stay empty, since no edit fires the listener.
		if(!f.exists()) return;
		try{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// 外部実体を読み込まない
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setExpandEntityReferences(false);
			Document doc = dbf.newDocumentBuilder().parse(f);
			XPath xpath = XPathFactory.newInstance().newXPath();
			// Each setText fires the document listener, so dbs follows; a missing attribute
			// evaluates to an empty string.
			jTextAreaHost.setText(xpath.evaluate("ROOT/POSTGRE/@host", doc));
			jTextAreaPort.setText(xpath.evaluate("ROOT/POSTGRE/@port", doc));
			jTextAreaDatabase.setText(xpath.evaluate("ROOT/POSTGRE/@database", doc));
			jTextAreaUser.setText(xpath.evaluate("ROOT/POSTGRE/@user", doc));
			jPasswordField.setText(xpath.evaluate("ROOT/POSTGRE/@password", doc));
			jTextAreaTable.setText(xpath.evaluate("ROOT/POSTGRE/@table", doc));
			jTextAreaGreenhouse.setText(xpath.evaluate("ROOT/POSTGRE/@greenhouse", doc));
		}catch(Exception e){
		}
	}

	/**
	 * 与えられたSQL文を別スレッドで1つの接続により実行する。
	 * 失敗時は postgreserror にエラーコードを設定する。
	 * @param sql 実行するSQL文
	 */
	public void doUpdateDB(final String[] sql) {
		// The settings are taken now, on the calling thread.
		final String url = "jdbc:postgresql://" + dbs.host + ":" + dbs.port + "/" + dbs.database;
		// Read together with the URL, so an edit made later does not change a batch already
		// started.
		final String user = dbs.user;
		final String password = dbs.password;
		// Keeps the database work off the caller's thread.
		new Thread(){
			public void run(){
				Connection con;
				try{
					// DriverManager picks the driver by the jdbc:postgresql prefix; with no such
					// driver loaded this also fails with code 1.
					con = DriverManager.getConnection(url, user, password);
				}catch(SQLException e){
					postgreserror = 1;
					return;
				}
				// Auto-commit: the first failing statement stops the rest, earlier rows stay stored.
				try(Connection c = con; Statement st = c.createStatement()){
					// An empty array opens and closes a connection without executing anything.
					for(String s : sql){
						st.execute(s);
					}
				}catch(SQLException e){
					// A createStatement failure also lands here as code 2, even though the
					// connection was made.
					postgreserror = 2;
				}
			}
		}.start();
	}
}
