package gui;

/**
 * 文字列をnullチェックするクラス
 */
public final class NullChecker {

	/**
	 * Nullチェック
	 * @param str 文字列
	 * @return nullか判断した真偽値
	 */
	public static boolean isNull(String str) {
		// Whitespace-only strings count as null too, so "  " is treated the same as null.
		return str == null || str.trim().isEmpty();
	}

}
