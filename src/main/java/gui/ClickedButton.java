/*
 * Turns a ClickedButton.Type into a test on a Swing MouseEvent, combining SwingUtilities button
 * checks with the click count for the double types.
 */
package gui;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * ボタンのクリックの種類をまとめたクラス
 */
public final class ClickedButton {

	/**
	 * ボタン列挙子
	 */
	public enum Type {
		/** マウス右クリック */
		RIGHT,
		/** マウス左クリック */
		LEFT,
		/** マウス右ダブルクリック */
		RIGHT_DOUBLE,
		/** マウス左ダブルクリック */
		LEFT_DOUBLE
	}



	/**
	 * 押されたクリックをチェック
	 * @param type 比較対象のボタン
	 * @param e マウスイベント
	 * @return 比較対象とマウスイベントの対象が等しいか
	 */
	public static boolean checkClickedType(Type type, MouseEvent e) {
		boolean result = false;

		switch(type) {
			case RIGHT:
				result = SwingUtilities.isRightMouseButton(e);
				break;
			case LEFT:
				result = SwingUtilities.isLeftMouseButton(e);
				break;
			case RIGHT_DOUBLE:
				// Any count of 2 or more matches, so a triple click also counts as double; the
				// plain RIGHT and LEFT cases ignore the count and match double clicks too.
				result = SwingUtilities.isRightMouseButton(e) && e.getClickCount() >= 2;
				break;
			case LEFT_DOUBLE:
				result = SwingUtilities.isLeftMouseButton(e) && e.getClickCount() >= 2;
				break;
		}

		return result;
	}

}
