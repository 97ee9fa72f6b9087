/*
 * Builds a read-only, scrollable text area inside a panel and uses it as a console. write appends
 * a line and moves the caret to the end so the view follows new output; clear empties it.
 * caretPoint must match the text length, so the area should change only through these two methods.
 */
package gui;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * コンソールを表すJTextAreaクラス
 */
public class ConsolePanelBuilder {

	/** TextAreaのあるPanel */
	private JPanel rootPanel;
	/** コンソール */
	private JTextArea console;
	/** CaretのPoint */
	private int caretPoint;



	/**
	 * ConsolePanelBuilderコンストラクタ
	 */
	public ConsolePanelBuilder() {
		build();
		// A width of 0 has no effect in GUIPanel's BorderLayout south slot, which stretches the
		// width; only the 370 height is used.
		this.rootPanel.setPreferredSize(new Dimension(0, 370));
	}

	/**
	 * 初期化処理
	 */
	private void build() {
		// コンソールパネルの初期化
		this.console = new JTextArea();
		this.console.setEditable(false);
		JScrollPane scroll = new JScrollPane(this.console, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		// ConsolePanelの初期化
		this.rootPanel = new JPanel();
		this.rootPanel.setLayout(new GridLayout(1, 1));
		this.rootPanel.add(scroll);
	}

	/**
	 * JPanelを取得する
	 * @return JPanel
	 */
	public JPanel getPanel() {
		return this.rootPanel;
	}

	/**
	 * コンソールに文字列を書きこむ
	 * @param str 書きこむ文字列
	 */
	public void write(String str){
		// 文字列を作成
		StringBuilder writer = new StringBuilder();
		// NullChecker treats null and whitespace-only text alike, so write(null) or write("  ")
		// adds only a newline.
		if (!NullChecker.isNull(str)) {
			writer.append(str);
		}
		writer.append("\n");

		// 文字列を書き込み
		this.console.append(writer.toString());

		// カーソルのPointを変更
		this.caretPoint += writer.length();
		// Example: write("abc") appends 4 characters, so caretPoint grows by 4 along with the
		// text. A caret past the end of the text would make setCaretPosition throw.
		this.console.setCaretPosition(this.caretPoint);
	}

	/**
	 * コンソールの表示をクリアする
	 */
	public void clear() {
		// Reset together with the text so that later writes keep the caret in range.
		this.caretPoint = 0;
		this.console.setText(null);
	}

}
