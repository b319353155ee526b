/*
 * Builds the mail settings panel and sends mail with the settings entered in it. The constructor
 * parses ./MailUECS.xml into a MailStatus, and initialize prefills the fields from it. Selecting
 * the toggle button locks the settings, turns the recipient text into the mailAddress list and
 * enables test sending. Each send runs on a MailSendThread, which copies the current field values
 * into MailSend.setMailSendParameter, calls MailSend.sendMail and appends a timestamped result
 * line to the log area. The recipient list is rebuilt only when the toggle is selected, so text
 * edited after that does not reach later sends.
 */
package mail;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.border.BevelBorder;

public class JPanelMailSendBasic extends JPanel {
	/**
	 * Shared pattern for log timestamps; each MailSendThread clones it instead of formatting with
	 * this instance, since SimpleDateFormat is not safe for concurrent use.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");//日付フォーマットをセット
	Date date = new Date();//日付取得用
	
	private static final long serialVersionUID = 1L;
	private JLabel jLabelTop = null;
	private JLabel jLabelSMTP = null;
	private JLabel jLabelPort = null;
	private JLabel jLabelSSL = null;
	private JLabel jLabelPOP = null;
	private JLabel jLabelAUTH = null;
	private JLabel jLabelUSER = null;
	private JLabel jLabelPass = null;
	private JLabel jLabelSendTime = null;
	private JTextArea jTextAreaSMTP = null;
	private JTextArea jTextAreaPort;
	private JRadioButton jRadioButtonSSL = null;
	private JRadioButton jRadioButtonPOP = null;
	private JRadioButton jRadioButtonAUTH = null;
	/**
	 * Holds 24 entries whose index equals the hour, so getSendTime can return the index directly.
	 */
	private JComboBox jComboBoxSendTime = null;
	private JTextArea jTextAreaUSER = null;
	private JPasswordField jPasswordField = null;
	/**
	 * Selected means the settings are locked in and mail is in use; unselected means the settings
	 * can be edited.
	 */
	public JToggleButton jToggleButtonSet = null;
	private JLabel jLabelPOPUSER;
	private JLabel jLabelPOPPass;
	private JTextArea jTextAreaPOPUSER;
	private JPasswordField jPasswordFieldPOP;
	private JButton jButtonTestSend = null;
	private JLabel jLabelPOPServer;
	private JTextArea jTextAreaPOPServer;
	private JTextArea jTextAreaPOPPort;
	private JLabel jLabelPOPPort;
	private JLabel jLabelSendAddress;
	private JLabel jLabelSendAlert;
	private JLabel jLabelSendSysLog;
	private JTextArea jTextAreaSendAddress;
	private JScrollPane jScrollPaneSendAddress;
	public JRadioButton jRadioButtonAlert;
	public JRadioButton jRadioButtonDailyReport;
	/**
	 * Recipient addresses, cleared and refilled each time the toggle button is selected, then
	 * copied into an array by every MailSendThread.
	 */
	private ArrayList<String> mailAddress = new ArrayList<String>();
	private JLabel jLabelFromAddress;
	private JLabel jLabelFromName;
	private JTextArea jTextAreaFromAddress;
	private JTextArea jTextAreaFromName;
	private JLabel jLabelStartTLS;
	private JRadioButton jRadioButtonStartTLS = null;
	private JScrollPane jScrollPaneLog;
	private JTextAreaLog jTextAreaLog;
	/**
	 * Result of ReadMailFile.parseInitFile; every read in this class first checks it for null, and
	 * with null the fields keep their empty defaults.
	 */
	private MailStatus ms;

	/**
	 * This is the default constructor
	 */
	public JPanelMailSendBasic() {
		// ms has to be assigned before initialize runs, because initialize and
		// getJTextAreaSendAddress read it to prefill the fields.
		super();
		//フィールド初期化のためのXMLファイルをパース
		ReadMailFile rmf = new ReadMailFile("./MailUECS.xml");
		//パースしたデータをインスタンスに格納
		ms = rmf.parseInitFile();
		//フィールドの初期化
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// Grid plan: column 0 holds labels for rows 1 to 8 and column 1 their inputs; column 2
		// holds labels for rows 1 to 10 and column 3 their inputs plus the two buttons in rows 11
		// and 12; row 13 is the log across all four columns.
		this.setLayout(new GridBagLayout());
		this.setBorder(new BevelBorder(BevelBorder.LOWERED));
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(3, 3, 3, 3);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 2;
		jLabelTop = new JLabel("E-MAIL設定");
		this.add(jLabelTop, gbc);
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		// One GridBagConstraints is reused for every add, so this EAST anchor and the gridwidth of
		// 1 carry over to every label until the anchor is set to WEST for the input columns.
		gbc.anchor = GridBagConstraints.EAST;
		jLabelSMTP = new JLabel("送信（SMTP）サーバ名　　");
		this.add(jLabelSMTP, gbc);
		gbc.gridy = 2;
		jLabelPort = new JLabel("送信サーバーのポート番号　　");
		this.add(jLabelPort, gbc);
		gbc.gridy = 3;
		jLabelSSL = new JLabel("SSLを使用　　");
		this.add(jLabelSSL, gbc);
		gbc.gridy = 4;
		jLabelPOP = new JLabel("POP before SMTP　　");
		this.add(jLabelPOP, gbc);
		gbc.gridy = 5;
		jLabelPOPServer = new JLabel("POPサーバー名　　");
		this.add(jLabelPOPServer, gbc);
		gbc.gridy = 6;
		jLabelPOPPort = new JLabel("POPサーバーのポート番号　　");
		this.add(jLabelPOPPort, gbc);
		gbc.gridy = 7;
		jLabelPOPUSER = new JLabel("POPサーバーのユーザー名　　");
		this.add(jLabelPOPUSER, gbc);
		gbc.gridy = 8;
		jLabelPOPPass = new JLabel("POPサーバーのパスワード　　");
		this.add(jLabelPOPPass, gbc);
		// Moving to the second label column keeps the EAST anchor and inset values set above.
		gbc.gridx = 2;
		gbc.gridy = 1;
		jLabelAUTH = new JLabel("SMTP認証(Gmail必要)　　");
		this.add(jLabelAUTH, gbc);
		gbc.gridy = 2;
		jLabelStartTLS = new JLabel("StartTLS使用(Gmail必要)　　");
		this.add(jLabelStartTLS, gbc);
		gbc.gridy = 3;
		jLabelUSER = new JLabel("SMTPサーバーのユーザー名　　");
		this.add(jLabelUSER, gbc);
		gbc.gridy = 4;
		jLabelPass = new JLabel("SMTPサーバーのパスワード　　");
		this.add(jLabelPass, gbc);
		gbc.gridy = 5;
		jLabelSendAddress = new JLabel("送信先アドレス　　");
		this.add(jLabelSendAddress, gbc);
		gbc.gridy = 6;
		jLabelSendAlert = new JLabel("警報メールを送信する　　");
		this.add(jLabelSendAlert, gbc);
		gbc.gridy = 7;
		jLabelSendSysLog = new JLabel("日報を送信する　　");
		this.add(jLabelSendSysLog, gbc);
		gbc.gridy = 8;
		jLabelSendTime = new JLabel("日報送信時　　");
		this.add(jLabelSendTime, gbc);
		gbc.gridy = 9;
		jLabelFromAddress = new JLabel("送信者のメールアドレス　　");
		this.add(jLabelFromAddress, gbc);
		gbc.gridy = 10;
		jLabelFromName = new JLabel("送信者のニックネーム　　");
		this.add(jLabelFromName, gbc);
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.WEST;
		// Minimum and preferred sizes are both set so that GridBagLayout does not shrink these
		// single-line text areas when space is short.
		Dimension dim=new Dimension(300,20);
		jTextAreaSMTP = new JTextArea();
		jTextAreaSMTP.setMinimumSize(dim);
		jTextAreaSMTP.setPreferredSize(dim);
		if(ms!=null && ms.serverSMTP!=null)
			jTextAreaSMTP.setText(ms.serverSMTP);
		this.add(jTextAreaSMTP, gbc);
		gbc.gridy = 2;
		jTextAreaPort = new JTextArea();
		jTextAreaPort.setMinimumSize(dim);
		jTextAreaPort.setPreferredSize(dim);
		if(ms!=null && ms.portSMTP!=null)
			jTextAreaPort.setText(ms.portSMTP);
		this.add(jTextAreaPort, gbc);
		gbc.gridy = 3;
		this.add(getJRadioButtonSSL(), gbc);
		gbc.gridy = 4;
		this.add(getJRadioButtonPOP(), gbc);
		gbc.gridy = 5;
		jTextAreaPOPServer = new JTextArea();
		jTextAreaPOPServer.setMinimumSize(dim);
		jTextAreaPOPServer.setPreferredSize(dim);
		if(ms!=null && ms.serverPOP!=null)
			jTextAreaPOPServer.setText(ms.serverPOP);
		// The POP server, port, user and password start disabled; the POP button's item listener
		// enables them when it becomes selected.
		jTextAreaPOPServer.setEnabled(false);
		this.add(jTextAreaPOPServer, gbc);
		gbc.gridy = 6;
		jTextAreaPOPPort = new JTextArea();
		jTextAreaPOPPort.setMinimumSize(dim);
		jTextAreaPOPPort.setPreferredSize(dim);
		if(ms!=null && ms.portPOP!=null)
			jTextAreaPOPPort.setText(ms.portPOP);
		jTextAreaPOPPort.setEnabled(false);
		this.add(jTextAreaPOPPort, gbc);
		gbc.gridy = 7;
		jTextAreaPOPUSER = new JTextArea();
		jTextAreaPOPUSER.setMinimumSize(dim);
		jTextAreaPOPUSER.setPreferredSize(dim);
		if(ms!=null && ms.userPOP!=null)
			jTextAreaPOPUSER.setText(ms.userPOP);
		jTextAreaPOPUSER.setEnabled(false);
		this.add(jTextAreaPOPUSER, gbc);
		gbc.gridy = 8;
		jPasswordFieldPOP = new JPasswordField();
		jPasswordFieldPOP.setEnabled(false);
		jPasswordFieldPOP.setMinimumSize(dim);
		jPasswordFieldPOP.setPreferredSize(dim);
		if(ms!=null && ms.passwordPOP!=null)
			jPasswordFieldPOP.setText(ms.passwordPOP);
		jPasswordFieldPOP.setEnabled(false);
		this.add(jPasswordFieldPOP, gbc);
		gbc.gridx = 3;
		gbc.gridy = 1;
		this.add(getJRadioButtonAUTH(), gbc);
		gbc.gridy = 2;
		this.add(getJRadioButtonStartTLS(), gbc);
		gbc.gridy = 3;
		jTextAreaUSER = new JTextArea();
		jTextAreaUSER.setMinimumSize(dim);
		jTextAreaUSER.setPreferredSize(dim);
		if(ms!=null && ms.userSMTP!=null)
			jTextAreaUSER.setText(ms.userSMTP);
		this.add(jTextAreaUSER, gbc);
		gbc.gridy = 4;
		jPasswordField = new JPasswordField();
		jPasswordField.setMinimumSize(dim);
		jPasswordField.setPreferredSize(dim);
		// The SMTP password starts disabled; the AUTH button's listener enables it when AUTH
		// becomes selected.
		jPasswordField.setEnabled(false);
		if(ms!=null && ms.passwordSMTP!=null)
			jPasswordField.setText(ms.passwordSMTP);
		this.add(jPasswordField, gbc);
		gbc.gridy = 5;
		this.add(getJScrollPaneSendAddress(), gbc);
		gbc.gridy = 6;
		jRadioButtonAlert = new JRadioButton();
		jRadioButtonAlert.setText("送信する");
		this.add(jRadioButtonAlert, gbc);
		gbc.gridy = 7;
		jRadioButtonDailyReport = new JRadioButton();
		jRadioButtonDailyReport.setText("送信する");
		this.add(jRadioButtonDailyReport, gbc);
		gbc.gridy = 8;
		this.add(getJComboBoxSendTime(), gbc);
		gbc.gridy = 9;
		jTextAreaFromAddress = new JTextArea();
		jTextAreaFromAddress.setMinimumSize(dim);
		jTextAreaFromAddress.setPreferredSize(dim);
		if(ms!=null && ms.mailAddress!=null)
			jTextAreaFromAddress.setText(ms.mailAddress);
		this.add(jTextAreaFromAddress, gbc);
		gbc.gridy = 10;
		jTextAreaFromName = new JTextArea();
		jTextAreaFromName.setMinimumSize(dim);
		jTextAreaFromName.setPreferredSize(dim);
		// Falls back to a fixed nickname when the settings file gives none, so the sender name
		// field is never left empty at start.
		if(ms!=null && ms.senderNickName!=null)
			jTextAreaFromName.setText(ms.senderNickName);
		else
			jTextAreaFromName.setText("UECS管理サーバー");
		this.add(jTextAreaFromName, gbc);
		gbc.gridy = 11;
		this.add(getJToggleButtonSet(), gbc);
		gbc.gridy = 12;
		this.add(getJButtonTestSend(), gbc);
		gbc.gridx = 0;
		gbc.gridy = 13;
		// The log spans all four columns and fills both directions, so it takes up whatever space
		// the rows above leave.
		gbc.gridwidth = 4;
		gbc.anchor = GridBagConstraints.CENTER;//ベースウィンドウの中心に置く
		gbc.fill=GridBagConstraints.BOTH;//ベースウィンドウに上下左右に可能な限りフィットさせる
		this.add(getJScrollPaneLog(), gbc);

		//設定ファイルが空でなかった場合
		if(ms!=null){
			//使用ボタンを設定ファイルから取得
			//SMTP認証を使用していたら選択
			this.getJRadioButtonAUTH().setSelected(ms.useSMTP);
			//使用ボタンを設定ファイルから取得
			//SSLを使用していたら、自動で選択
			this.getJRadioButtonSSL().setSelected(ms.useSSL);
			//使用ボタンを設定ファイルから取得
			//StartTLSを使用している場合選択
			this.getJRadioButtonStartTLS().setSelected(ms.useStartTLS);
			//使用ボタンを設定ファイルから取得
			//POP before SMTP を使用している場合選択
			this.getJRadioButtonPOP().setSelected(ms.usePopBeforeSMTP);

			//各種送信メール
			jRadioButtonAlert.setSelected(ms.sendAlert);
			// The setSelected calls in this block fire the AUTH and POP item listeners only when
			// the state changes from the default false; a loaded usePopBeforeSMTP of true
			// therefore enables the four POP fields and also selects AUTH, whose listener enables
			// the SMTP user, password and StartTLS controls.
			jRadioButtonDailyReport.setSelected(ms.sendDailyReport);
		
		}
	}
	/**
	 * Created on the first call only; the 100x100 size is just the starting size, because the BOTH
	 * fill set in initialize lets the log grow.
	 */
	private JScrollPane getJScrollPaneLog() {
		if (jScrollPaneLog == null) {
			jScrollPaneLog = new JScrollPane();
			jScrollPaneLog.setMinimumSize(new Dimension(100, 100));
			jScrollPaneLog.setPreferredSize(jScrollPaneLog.getMinimumSize());
			jScrollPaneLog.setViewportView(getJTextAreaLog());
		}
		return jScrollPaneLog;
	}

	/**
	 * This method initializes jTextAreaLog	
	 * 	
	 * @return JTextAreaLog	
	 */
	private JTextAreaLog getJTextAreaLog() {
		// MailSendThread appends to the jTextAreaLog field directly rather than through this
		// getter, so this must already have run, which initialize ensures through
		// getJScrollPaneLog.
		if (jTextAreaLog == null) {
			jTextAreaLog = new JTextAreaLog();
		}
		return jTextAreaLog;
	}

	/**
	 * SSLを使用するのチェックラジオボタンを表示します。
	 * 
	 * @return JRadioButton チェックボタンが設定されたラジオボタン
	 */
	private JRadioButton getJRadioButtonSSL() {
		// The button's selection is read only by mailStatusChange, which passes it to MailSend as
		// useSSL.
		if (jRadioButtonSSL == null) {
			jRadioButtonSSL = new JRadioButton();
			jRadioButtonSSL.setText("使用する");
			//チェックボタンが選択された時のアクションを設定します。
			jRadioButtonSSL.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
				}
			});
		}
		return jRadioButtonSSL;
	}

	/**
	 * POP before SMTPを使用するのチェックラジオボタンを表示します。
	 * 
	 * @return JRadioButton チェックボタンが設定されたラジオボタン
	 */
	private JRadioButton getJRadioButtonPOP() {
		// The listener uses the POP fields and the AUTH button, which initialize creates after
		// this getter returns, so it must not fire before initialize has built them.
		if (jRadioButtonPOP == null) {
			jRadioButtonPOP = new JRadioButton();
			jRadioButtonPOP.setText("認証する");
			//チェックボタンが選択された時のアクションを設定します。
			jRadioButtonPOP.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					//選択
					if(jRadioButtonPOP.isSelected()){
						jTextAreaPOPUSER.setEnabled(true);
						jPasswordFieldPOP.setEnabled(true);
						jTextAreaPOPServer.setEnabled(true);
						jTextAreaPOPPort.setEnabled(true);

						// POP before SMTP forces SMTP authentication on; that selection runs the
						// AUTH listener, which enables the SMTP user, password and StartTLS
						// controls.
						jRadioButtonAUTH.setSelected(true);
					}
					//非選択
					else{
						jTextAreaPOPUSER.setEnabled(false);
						jPasswordFieldPOP.setEnabled(false);
						jTextAreaPOPServer.setEnabled(false);
						jTextAreaPOPPort.setEnabled(false);
					}
				}
			});
		}
		return jRadioButtonPOP;
	}

	/**
	 * SMTP認証するのチェックボックスを表示します。
	 * 
	 * @return JRadioButton チェックボタンが設定されたラジオボタン
	 */
	private JRadioButton getJRadioButtonAUTH() {
		// Clearing AUTH also clears POP and StartTLS, so neither can stay selected without
		// authentication.
		if (jRadioButtonAUTH == null) {
			jRadioButtonAUTH = new JRadioButton();
			jRadioButtonAUTH.setText("認証する");
			//チェックボタンが選択された時のアクションを設定します。
			jRadioButtonAUTH.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					
					//SMTP認証の選択がされた場合
					if(jRadioButtonAUTH.isSelected()){
						//SMTP認証の選択するとSMTP認証に必要な項目の表示状態が変わります。
						jTextAreaUSER.setEnabled(true);
						jPasswordField.setEnabled(true);
						jRadioButtonPOP.setEnabled(true);
						jRadioButtonStartTLS.setEnabled(true);
					}
					//SMTP認証の選択が解除された場合
					else{
						//SMTP認証するの選択を解除すると、SMTP認証に必要な項目は表示状態が変わります。
						jTextAreaUSER.setEnabled(false);
						jPasswordField.setEnabled(false);
						// Unselecting POP here fires POP's own listener, which disables its four
						// fields; this matches the POP listener forcing AUTH on.
						jRadioButtonPOP.setSelected(false);
						jRadioButtonStartTLS.setSelected(false);
						jRadioButtonStartTLS.setEnabled(false);
					}
				}
			});
		}
		return jRadioButtonAUTH;
	}

	/**
	 * トグルボタンです。
	 * 押下されると設定項目を確定して無効にし、テスト送信ボタンを有効にします。
	 * 
	 * @return JToggleButton ボタン
	 */
	private JToggleButton getJToggleButtonSet() {
		// Selecting locks every setting, rebuilds the recipient list and enables test sending;
		// unselecting restores each control's enabled state from the current AUTH and POP
		// selections.
		if (jToggleButtonSet == null) {
			jToggleButtonSet = new JToggleButton();
			jToggleButtonSet.setText("メールを使用");
			jToggleButtonSet.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					// メールを使用するが選択された場合
					if(jToggleButtonSet.isSelected()){
						jToggleButtonSet.setText("メールを未使用");
						jTextAreaSMTP.setEnabled(false);
						jTextAreaPort.setEnabled(false);
						jRadioButtonSSL.setEnabled(false);
						jRadioButtonPOP.setEnabled(false);
						jRadioButtonAUTH.setEnabled(false);
						jTextAreaUSER.setEnabled(false);
						jPasswordField.setEnabled(false);
						jTextAreaPOPUSER.setEnabled(false);
						jPasswordFieldPOP.setEnabled(false);
						jTextAreaPOPServer.setEnabled(false);
						jTextAreaPOPPort.setEnabled(false);
						jRadioButtonStartTLS.setEnabled(false);
						// Clearing first keeps repeated toggling from adding the same addresses
						// again.
						mailAddress.clear();
						String address = jTextAreaSendAddress.getText();
						if(address != null){
							address = address.replace("\r", ",");
							address = address.replace("\n", ",");
							address = address.replace(";", ",");
							address = address.replace(" ", "");
							address = address + ",";
							StringTokenizer st = new StringTokenizer(address,",");
							String temp;
							while(st.hasMoreTokens()){
								temp = st.nextToken();
								mailAddress.add(temp);
							}
						}
						jTextAreaSendAddress.setEnabled(false);
						jRadioButtonAlert.setEnabled(false);
						jRadioButtonDailyReport.setEnabled(false);
						// Test sending is possible only while the settings are locked, so it
						// always uses the recipient list just parsed.
						jButtonTestSend.setEnabled(true);
						jTextAreaFromAddress.setEnabled(false);
						jTextAreaFromName.setEnabled(false);
						jComboBoxSendTime.setEnabled(false);
					}
					// メールを使用するが解除された場合
					else{
						jToggleButtonSet.setText("メールを使用");
						jTextAreaSMTP.setEnabled(true);
						jTextAreaPort.setEnabled(true);
						jRadioButtonSSL.setEnabled(true);
						jRadioButtonPOP.setEnabled(true);
						jRadioButtonAUTH.setEnabled(true);
						// The SMTP credentials and StartTLS are re-enabled only when AUTH is still
						// selected, which keeps the same rule the AUTH listener enforces.
						if(jRadioButtonAUTH.isSelected()){
							jTextAreaUSER.setEnabled(true);
							jPasswordField.setEnabled(true);
							jRadioButtonStartTLS.setEnabled(true);
						}
						else{
							jTextAreaUSER.setEnabled(false);
							jPasswordField.setEnabled(false);
							jRadioButtonStartTLS.setEnabled(false);
						}
						if(jRadioButtonPOP.isSelected()){
							jTextAreaPOPUSER.setEnabled(true);
							jPasswordFieldPOP.setEnabled(true);
							jTextAreaPOPServer.setEnabled(true);
							jTextAreaPOPPort.setEnabled(true);
						}
						else{
							jTextAreaPOPUSER.setEnabled(false);
							jPasswordFieldPOP.setEnabled(false);
							jTextAreaPOPServer.setEnabled(false);
						}
						jTextAreaSendAddress.setEnabled(true);
						jRadioButtonAlert.setEnabled(true);
						jRadioButtonDailyReport.setEnabled(true);
						jButtonTestSend.setEnabled(false);
						jTextAreaFromAddress.setEnabled(true);
						jTextAreaFromName.setEnabled(true);
						jComboBoxSendTime.setEnabled(true);
					
					}
				}
			});
		}
		return jToggleButtonSet;
	}
	
	/**
	 * メール送信に掛かるデータをMailSendに転送します。
	 */
	private void mailStatusChange(){
		//未入力項目を空文字に置き換え
		if(jTextAreaSMTP.getText()==null) jTextAreaSMTP.setText("");
		if(jTextAreaPort.getText()==null) jTextAreaPort.setText("");
		if(jTextAreaPOPServer.getText()==null) jTextAreaPOPServer.setText("");
		if(jTextAreaPOPUSER.getText()==null) jTextAreaPOPUSER.setText("");
		if(jPasswordFieldPOP.getText()==null) jPasswordFieldPOP.setText("");
		if(jTextAreaUSER.getText()==null) jTextAreaUSER.setText("");
		if(jPasswordField.getText()==null) jPasswordField.setText("");
		// Arguments are positional and must match setMailSendParameter's order; the POP port comes
		// before the POP server. This runs on the sending thread and reads the fields as they are
		// at that moment.
		MailSend.setMailSendParameter(									//メール接続コンフィグレーション関連
				jTextAreaSMTP.getText(), 			//smtpServer
				jTextAreaPort.getText(), 			//smtpPort
				jRadioButtonSSL.isSelected(), 		//useSSL
				jRadioButtonAUTH.isSelected(), 	//useSMTPAuth
				jTextAreaUSER.getText(), 			//smtpUserName
				jPasswordField.getText(), 		//smtpPassword
				jRadioButtonPOP.isSelected(), 	//usePOPForSMTP
				jTextAreaPOPPort.getText(), 		//popPort
				jTextAreaPOPServer.getText(), 	//popServer
				jTextAreaPOPUSER.getText(), 		//popUserName
				jPasswordFieldPOP.getText(),		//popPassword 
				jRadioButtonStartTLS.isSelected()//StartTLS
				);

	}

	/**
	 * テスト送信ボタン
	 * @return JButton ボタン
	 */
	private JButton getJButtonTestSend() {
		// Starts disabled and is enabled only while the toggle button is selected; each click
		// starts a new thread with a fixed body, subject and sender name.
		if (jButtonTestSend == null) {
			jButtonTestSend = new JButton();
			jButtonTestSend.setText("テスト送信");
			jButtonTestSend.setEnabled(false);
			jButtonTestSend.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The sender name given here is replaced by the sender nickname field whenever
					// that field is not empty.
					new MailSendThread("これはテストです","UECS送信テスト","UECSコンソールメールサービス").start();
				}
			});
		}
		return jButtonTestSend;
	}

	/**
	 * メールの送信
	 * @param _text メール本文
	 * @param _subject メールのタイトル
	 * @param _sendname 送信者
	 */
	public void mailSend(String _text ,String _subject , String _sendname)
	{
		// Returns as soon as the thread starts; success or failure shows only as a line in the log
		// area. Recipients come from the list parsed when the toggle was last selected, and the
		// list is empty if it never was.
		new MailSendThread(_text,_subject,_sendname).start();
	}
	
	/**
	 * JavaMailを使用してメールを送信するスレッドです。
	 */
	public class MailSendThread extends Thread {
		//メール送信パラメーター
		String text;    //... メール本文
		String subject; //... メールのタイトル
		/**
		 * Starts as an empty string and is replaced by the sender address field in run when that
		 * field is not empty.
		 */
		String sendAddress;
		String sendName;   //送信者名
		/**
		 * コンストラクタ
		 * @param _text メール本文
		 * @param _subject メールのタイトル
		 * @param _sendname 送信者
		 */
		MailSendThread(String _text ,String _subject , String _sendname)
		{
			// Only the message content and the fallback sender name are fixed here; the server
			// settings and recipients are read later, in run.
			text = _text;
			subject = _subject;
			sendAddress = "";
			sendName = _sendname;
		}
		
		public void run()
		{
			// Thread.run does nothing here because this thread was not built with a Runnable; all
			// the work is in the lines below.
			super.run();
			// The log timestamp is the time this send thread started, not the time it finished.
			// Each thread has its own date and formatter, so sends that overlap keep their times.
			Date date = new Date();//日付更新
			SimpleDateFormat sdf = (SimpleDateFormat)JPanelMailSendBasic.this.sdf.clone();
			try{
				//設定されたデータをMailSendへ転送
				mailStatusChange();
				//送信
				String[] to = new String[mailAddress.size()];
				// Copies the shared recipient list into an array at send time; an empty list gives
				// an empty array.
				for(int i=0;i<to.length;i++){
					to[i] = mailAddress.get(i);
				}				
				// When the address field is empty, sendAddress stays the empty string set by the
				// constructor, and likewise sendName keeps the constructor's value when the
				// nickname field is empty.
				if(jTextAreaFromAddress.getText() != null && !jTextAreaFromAddress.getText().isEmpty())
					sendAddress = jTextAreaFromAddress.getText();
				if(jTextAreaFromName.getText() != null && !jTextAreaFromName.getText().isEmpty())
					sendName = jTextAreaFromName.getText(); 
				int errorcode = 0;//送信エラーコード
				// sendMail returns 0 on success; any other value is treated as an error code and
				// only the log line tells the user.
				if((errorcode = MailSend.sendMail(to , subject, text,sendAddress,sendName)) == 0){//正常
					jTextAreaLog.append(
						sdf.format(date)+"  正常にメールを送信しました"+
						System.getProperty("line.separator"));
				}else{		// メール送信エラー
					//エラーの詳細を表示
					String error = "";
					// Codes 1 to 3 map to exception names; any other nonzero code leaves error
					// empty, so the log reads "メール送信エラー。が発生しました。".
					switch(errorcode){
					case 1:
						error = "NoSuchProviderException";
						break;
					case 2:
						error = "MessagingException";
						break;
					case 3:
						error = "UnsupportedEncodingException";
						break;	
					}
					jTextAreaLog.append(
							sdf.format(date)+"  メール送信エラー。"+error+"が発生しました。"+
							System.getProperty("line.separator"));
				}
			}catch(Exception e)	// メール送信エラー2
			{
				// Any exception thrown by mailStatusChange, the array copy or sendMail lands here
				// and is logged without its type, still stamped with the time the thread started.
				jTextAreaLog.append(sdf.format(date)+"  メール送信エラー。"+"Exceptionが発生しました。"+System.getProperty("line.separator"));
			}
		}
	}

	/**
	 * This method initializes jScrollPaneSendAddress	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPaneSendAddress() {
		//GridbagLayoutに登録しても可視化されないので、直接リサイズする 
		Dimension dim=new Dimension(300,80);
		// The size is forced directly because GridBagLayout alone does not give the scroll pane a
		// visible size; the 300x80 area fits several address lines.
		if (jScrollPaneSendAddress == null) {
			jScrollPaneSendAddress = new JScrollPane();
			jScrollPaneSendAddress.setMinimumSize(dim);
			jScrollPaneSendAddress.setPreferredSize(dim);
			jScrollPaneSendAddress.setViewportView(getJTextAreaSendAddress());
		}
		return jScrollPaneSendAddress;
	}

	/**
	 * This method initializes jTextAreaSendAddress	
	 * 	
	 * @return javax.swing.JTextArea	
	 */
	private JTextArea getJTextAreaSendAddress() {
		// Prefills one line per non-null address from the settings file, each ending with the
		// platform line separator; these lines become recipients only after the toggle button is
		// selected.
		if (jTextAreaSendAddress == null) {
			jTextAreaSendAddress = new JTextArea();
			if(ms!=null && ms.sendAddress!=null){
				for (int i = 0;i<ms.sendAddress.size();i++){
					if(ms.sendAddress.get(i)!=null)
						jTextAreaSendAddress.append(ms.sendAddress.get(i)+System.getProperty("line.separator"));
				}
			}
		}
		return jTextAreaSendAddress;
	}

	/**
	 * This method initializes jRadioButtonStartTLS	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getJRadioButtonStartTLS() {
		// Starts disabled and has no listener of its own; the AUTH listener and the toggle button
		// control whether it can be used.
		if (jRadioButtonStartTLS == null) {
			jRadioButtonStartTLS = new JRadioButton();
			jRadioButtonStartTLS.setEnabled(false);
			jRadioButtonStartTLS.setText("使用する");
		}
		return jRadioButtonStartTLS;
	}

	/**
	 * This method initializes jComboBoxSendTime	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getJComboBoxSendTime() {
		if (jComboBoxSendTime == null) {
			jComboBoxSendTime = new JComboBox<String>();
			// Adds the entries "0時" to "23時", so index 5 means 5 o'clock; the first entry added
			// becomes the selection, so the default is 0.
			for(int i=0;i<24;i++){
				jComboBoxSendTime.addItem(Integer.toString(i)+"時");
			}
		}
		return jComboBoxSendTime;
	}
	
	/**
	 * 日報の送信時刻を取得します。
	 * @return int 送信時刻
	 */
	public int getSendTime(){
		// Returns the selected hour from 0 to 23; JComboBox returns -1 only when nothing is
		// selected.
		return jComboBoxSendTime.getSelectedIndex();
	}
}
