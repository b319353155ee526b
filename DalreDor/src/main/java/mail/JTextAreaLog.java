/*
 * Provides a text area that users cannot edit, used to show mail-sending results.
 */
package mail;

import javax.swing.JTextArea;

/**
 * メール送信結果を表示するログ領域
 */
public class JTextAreaLog extends JTextArea {
	private static final long serialVersionUID = 1L;

	/**
	 * 編集不可のログ領域を作成します。
	 */
	public JTextAreaLog() {
		super();
		setEditable(false);
	}
}
