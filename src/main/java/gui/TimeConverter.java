package gui;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 時刻を文字列に変換するクラス
 */
public final class TimeConverter {

	/**
	 * 時刻をミリ秒までのローカル日時の文字列に変換する
	 * @param time 1970/01/01 00:00:00 UTCからの経過ミリ秒
	 * @return yyyy/MM/dd HH:mm:ss.SSS形式の文字列
	 */
	public static String convertToString(long time) {
		// This uses the JVM's default time zone. A new formatter is made per call because
		// SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date(time));
	}

}
