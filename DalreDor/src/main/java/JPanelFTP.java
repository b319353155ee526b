/*
 * A Swing panel of labelled fields for the FTP server, port, user, password and remote folder,
 * plus an enable button and a spinner for the upload second. The fields are filled from
 * ./FTPUECS.xml once the components exist. doFTP reads the fields on the caller's thread and
 * uploads on a new thread, logging in, switching to binary passive mode, changing folder and
 * storing each matching file from ./DATA. The only result is the volatile ftperror code, which
 * another thread reads and resets.
 */
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.BevelBorder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.w3c.dom.Document;

/**
 * FTPアップロード設定パネル。
 * 項目は ./FTPUECS.xml から初期化し、./DATA の html, xml, jpg ファイルをアップロードする。
 */
public class JPanelFTP extends JPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * Only plain files directly in this folder are sent; subfolders are skipped.
	 */
	private final String datadirectory = "./DATA";
	JTextArea jTextAreaServer = null;
	JTextArea jTextAreaPort = null;
	JTextArea jTextAreaUser = null;
	JPasswordField jPasswordField = null;
	JTextArea jTextAreaFolder = null;
	public JRadioButton jRadioButtonUpDate = null;
	/**
	 * Second, within each tenth minute, at which the periodic task calls doFTP.
	 */
	public JSpinner jSpinnerDelay = null;
	/**
	 * FTPエラーコード。0: なし、1: 接続・入出力エラー、2: ログイン拒否、3: ファイル送信拒否、4: フォルダ移動拒否
	 */
	public volatile int ftperror = 0;

	/**
	 * コンストラクタ
	 */
	public JPanelFTP() {
		super();
		// Must run first: readSetting writes into the fields that initialize creates.
		initialize();
		//フィールド初期化のためのXMLファイルをパース
		readSetting("./FTPUECS.xml");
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
		this.add(new JLabel("FTP設定"), gbc);
		gbc.gridwidth = 1;
		// Labels take rows 1 to 7; the five fields below take rows 1 to 5, the button row 6 and
		// the spinner row 7, so the orders must match.
		String[] labels = {"FTPサーバ名　　", "ポート番号　　", "ユーザー名　　", "パスワード　　", "アップロード先フォルダ　　", "アップロードする　　", "アップロード時刻（秒）　　"};
		gbc.anchor = GridBagConstraints.EAST;
		for(int i = 0; i < labels.length; i++){
			gbc.gridy = i + 1;
			this.add(new JLabel(labels[i]), gbc);
		}
		gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		Dimension dim = new Dimension(300, 20);
		jTextAreaServer = new JTextArea();
		jTextAreaPort = new JTextArea();
		jTextAreaUser = new JTextArea();
		jPasswordField = new JPasswordField();
		jTextAreaFolder = new JTextArea();
		javax.swing.JComponent[] fields = {jTextAreaServer, jTextAreaPort, jTextAreaUser, jPasswordField, jTextAreaFolder};
		for(int i = 0; i < fields.length; i++){
			// Both sizes are set so GridBagLayout keeps each field at 300 by 20 pixels even when
			// the panel is narrow.
			fields[i].setMinimumSize(dim);
			fields[i].setPreferredSize(dim);
			gbc.gridy = i + 1;
			this.add(fields[i], gbc);
		}
		jRadioButtonUpDate = new JRadioButton("使用する");
		gbc.gridy = 6;
		this.add(jRadioButtonUpDate, gbc);
		// MyTask casts the value to Integer, so the model holds Integer values 0 to 59.
		jSpinnerDelay = new JSpinner(new SpinnerNumberModel(Integer.valueOf(5), Integer.valueOf(0), Integer.valueOf(59), Integer.valueOf(1)));
		gbc.gridy = 7;
		this.add(jSpinnerDelay, gbc);
	}

	/**
	 * 設定ファイルから項目を読み込む。ファイルがなければ項目は空のまま。
	 * @param file 設定ファイル
	 */
	private void readSetting(String file) {
		File f = new File(file);
		// No file leaves the fields empty and the spinner at 5.
		if(!f.exists()) return;
		try{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// 外部実体を読み込まない
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setExpandEntityReferences(false);
			Document doc = dbf.newDocumentBuilder().parse(f);
			XPath xpath = XPathFactory.newInstance().newXPath();
			// A missing attribute evaluates to an empty string, so that field is blanked rather
			// than an error raised.
			jTextAreaServer.setText(xpath.evaluate("ROOT/FTP/@server", doc));
			jTextAreaPort.setText(xpath.evaluate("ROOT/FTP/@port", doc));
			jTextAreaUser.setText(xpath.evaluate("ROOT/FTP/@user", doc));
			jPasswordField.setText(xpath.evaluate("ROOT/FTP/@password", doc));
			jTextAreaFolder.setText(xpath.evaluate("ROOT/FTP/@folder", doc));
			// Last, so a missing or bad delay leaves only the spinner at its default.
			jSpinnerDelay.setValue(Integer.valueOf(xpath.evaluate("ROOT/FTP/@delay", doc)));
		}catch(Exception e){
		}
	}

	/**
	 * ./DATA の html, xml, jpg ファイルを別スレッドでFTPアップロードする。
	 * 失敗時は ftperror にエラーコードを設定する。
	 */
	public void doFTP() {
		// The field values are taken now, on the calling thread.
		final String server = jTextAreaServer.getText();
		final String port = jTextAreaPort.getText();
		final String user = jTextAreaUser.getText();
		// getPassword gives a char array; it becomes a String for FTPClient.login.
		final String password = new String(jPasswordField.getPassword());
		final String folder = jTextAreaFolder.getText();
		// Keeps the network work off the caller's thread; the result comes back only through
		// ftperror.
		new Thread(){
			public void run(){
				upload(server, port, user, password, folder);
			}
		}.start();
	}

	/**
	 * アップロード本体
	 */
	private void upload(String server, String port, String user, String password, String folder) {
		FTPClient ftp = new FTPClient();
		try{
			// The port text is trimmed and parsed here; a non-number throws and ends as code 1 in
			// the catch below.
			ftp.connect(server, Integer.parseInt(port.trim()));
			// Checks the server's greeting; any reply outside the 2xx range counts as a connection
			// error.
			if(!FTPReply.isPositiveCompletion(ftp.getReplyCode())){
				ftperror = 1;
				return;
			}
			if(!ftp.login(user, password)){
				ftperror = 2;
				return;
			}
			// Binary mode keeps the jpg bytes unaltered; passive mode makes the client open the
			// data connection.
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			ftp.enterLocalPassiveMode();
			// A refused folder stops the upload before any file is sent.
			if(!ftp.changeWorkingDirectory(folder)){
				ftperror = 4;
				return;
			}
			File[] files = new File(datadirectory).listFiles();
			// listFiles gives null when ./DATA is missing or unreadable; then nothing is sent but
			// logout still runs.
			if(files != null){
				for(File file : files){
					String name = file.getName();
					if(file.isFile() && (name.endsWith(".html") || name.endsWith(".xml") || name.endsWith(".jpg"))){
						// try-with-resources closes each local file even when storeFile throws.
						try(InputStream in = new FileInputStream(file)){
							// A refused file sets the code, and the other files are still sent.
							if(!ftp.storeFile(name, in)) ftperror = 3;
						}
					}
				}
			}
			ftp.logout();
		}catch(Exception e){
			// Any exception, such as a bad port or an I/O failure mid-transfer, overwrites an
			// earlier code with 1.
			ftperror = 1;
		}finally{
			// Runs on every path, early returns included; a failing disconnect is ignored so the
			// code set above stays.
			if(ftp.isConnected()){
				try{
					ftp.disconnect();
				}catch(Exception e){
				}
			}
		}
	}
}
