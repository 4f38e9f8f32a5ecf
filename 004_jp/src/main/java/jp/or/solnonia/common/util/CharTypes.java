package jp.or.solnonia.common.util;

import java.awt.Color;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文字列と数値・真偽値・日付・色の相互変換、テキスト処理の共通メソッド。
 */
public final class CharTypes {

	/** 日時の文字列形式 (例: 2026-01-30 00:00:00+0900) */
	private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ssZ";

	/** ファイル名に付ける日時の形式 */
	private static final String FILE_STAMP_PATTERN = "yyyy_MMdd_HHmmss";

	private static final Pattern tagPattern = Pattern.compile("<.+?>", Pattern.DOTALL);
	private static final Pattern lineBreakPattern = Pattern.compile("(<p>|<br>)", Pattern.DOTALL);
	private static final Pattern whitespacePattern = Pattern.compile("(\t|\r|\n| +)", Pattern.DOTALL);
	private static final Pattern rgbPattern = Pattern.compile("rgb\\((.*)\\)", Pattern.DOTALL);

	/** URI の中でそのまま使える文字 */
	private static final String URI_CHARS =
			"abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-._~:/?#[]@!$&'()*+,;=%";

	private CharTypes() {
	}

	//
	// 数値
	//

	/**
	 * 整数の文字列を整数に変換する。
	 * @return null や数値でない場合は -1
	 */
	public static int stringToInt(String value) {
		if (value == null) {
			return -1;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * 整数の文字列を64bit値に変換する。
	 * @return null や数値でない場合は -1
	 */
	public static long parseLong(String value) {
		if (value == null) {
			return -1;
		}
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * 文字列を float に変換する。
	 * @return null や数値でない場合は -1
	 */
	public static float parseFloat(String value) {
		if (value == null) {
			return -1;
		}
		try {
			return Float.parseFloat(value.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public static String intToString(int i) {
		return Integer.toString(i);
	}

	public static String longToString(long l) {
		return Long.toString(l);
	}

	//
	// 真偽値
	//

	public static String booleanToString(boolean b) {
		return (b) ? "true" : "false";
	}

	/**
	 * "true"(大文字小文字は区別しない)の場合のみ true。null は false。
	 */
	public static boolean stringToBoolean(String value) {
		if (value == null) {
			return false;
		}
		return value.trim().equalsIgnoreCase("true");
	}

	//
	// 日時
	//

	/**
	 * 日時を文字列にする (yyyy-MM-dd HH:mm:ssZ)。
	 */
	public static String formatDate(long millis) {
		return formatDate(new Date(millis));
	}

	/**
	 * 日時を文字列にする (yyyy-MM-dd HH:mm:ssZ)。null は空文字列。
	 */
	public static String formatDate(Date date) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.getDefault()).format(date);
	}

	/**
	 * formatDate の形式の文字列を日時(ms)に変換する。
	 * @return null や日時でない場合は -1
	 */
	public static long parseDate(String value) {
		if (value == null) {
			return -1;
		}
		try {
			return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.getDefault()).parse(value.trim()).getTime();
		} catch (ParseException e) {
			return -1;
		}
	}

	/**
	 * ファイル名に付ける日時の文字列 (yyyy_MMdd_HHmmss)。
	 */
	public static String formatTimestamp(Date date) {
		return new SimpleDateFormat(FILE_STAMP_PATTERN, Locale.getDefault()).format(date);
	}

	/**
	 * "EP:" で始まる数値で記述された日時(ms)を long 値に変換する。
	 * @return 該当しない場合は 0
	 */
	public static long parseTime(String value) {
		if (value == null || !value.startsWith("EP:")) {
			return 0;
		}
		String[] elements = value.split(":");
		if (elements.length < 2) {
			return 0;
		}
		long epoch = parseLong(elements[1]);
		if (epoch == -1) {
			return 0;
		}
		return epoch;
	}

	//
	// 色
	//

	/**
	 * 色を16進数の文字列(rrggbb)にする。
	 */
	public static String toColorString(Color color) {
		if (color == null) {
			return null;
		}
		String s = Integer.toHexString(color.getRGB());
		if (s.length() > 6) {
			return s.substring(2, 8);
		}
		return s;
	}

	/**
	 * 16進数の文字列(rrggbb)から色を作る。null や空文字列は null。
	 */
	public static Color toColor(String value) {
		if (value == null || value.equals("")) {
			return null;
		}
		try {
			Integer integer = Integer.decode("#" + value.trim());
			return new Color(integer.intValue(), false);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * rgb(r, g, b) 形式の文字列から色を作る。該当しない場合は null。
	 */
	public static Color parseColor(String value) {
		if (value == null) {
			return null;
		}
		Matcher matcher = rgbPattern.matcher(value);
		if (!matcher.find()) {
			return null;
		}
		String[] rgb = matcher.group(1).split(",");
		if (rgb.length < 3) {
			return null;
		}
		try {
			return new Color(Integer.parseInt(rgb[0].trim()),
					Integer.parseInt(rgb[1].trim()), Integer.parseInt(rgb[2].trim()));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * バイト列の並びを逆にする (r,g,b -> b,g,r)。
	 */
	public static byte[] swapChannels(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		byte[] swapped = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			swapped[i] = bytes[bytes.length - 1 - i];
		}
		return swapped;
	}

	/**
	 * b,g,r の順に並んだバイト列から色を作る。3バイトに満たない場合は null。
	 */
	public static Color toAwtColor(byte[] bgr) {
		if (bgr == null || bgr.length < 3) {
			return null;
		}
		return new Color(bgr[2] & 0xFF, bgr[1] & 0xFF, bgr[0] & 0xFF);
	}

	//
	// バイト列
	//

	/**
	 * バイト列を16進数文字列に変換する。
	 */
	public static String toHexString(byte[] raw) {
		if (raw == null) {
			return null;
		}
		StringBuilder buffer = new StringBuilder();
		for (byte b : raw) {
			String s = Integer.toHexString(b & 0xFF);
			if (s.length() == 1) {
				buffer.append("0");
			}
			buffer.append(s);
		}
		return buffer.toString();
	}

	/**
	 * 一定間隔でセパレータを挿入する。"abcdef", 2, ":" は "ab:cd:ef"。
	 * window が 0 以下の場合は各文字の前に挿入する。
	 */
	public static String format(String target, int window, String separator, boolean upperCase) {
		if (target == null) {
			return null;
		}
		StringBuilder buffer = new StringBuilder();
		int count = 0;
		for (int i = 0; i < target.length(); i++) {
			if (count >= window) {
				buffer.append(separator);
				count = 0;
			}
			buffer.append(target.charAt(i));
			count++;
		}
		return (upperCase) ? buffer.toString().toUpperCase() : buffer.toString();
	}

	//
	// テキスト
	//

	/**
	 * 互換文字を正規化(NFKC)し、前後の空白を除く。
	 */
	public static String normalize(String value) {
		if (value == null) {
			return null;
		}
		return Normalizer.normalize(value, Normalizer.Form.NFKC).trim();
	}

	/**
	 * words の全てが text に含まれているかどうか。
	 * caseSensitive が false の場合は大文字小文字を区別しない。
	 */
	public static boolean matchesKeywords(String text, String[] words, boolean caseSensitive) {
		return matchWords(text, words, true, caseSensitive);
	}

	/**
	 * words のいずれかが text に含まれているかどうか。
	 * caseSensitive が false の場合は大文字小文字を区別しない。
	 */
	public static boolean contains(String text, String[] words, boolean caseSensitive) {
		return matchWords(text, words, false, caseSensitive);
	}

	private static boolean matchWords(String text, String[] words, boolean all, boolean caseSensitive) {
		if (text == null || words == null) {
			return false;
		}
		String target = (caseSensitive) ? text : text.toLowerCase();
		for (String word : words) {
			if (word == null) {
				return false;
			}
			String w = (caseSensitive) ? word : word.toLowerCase();
			if (all) {
				if (!target.contains(w)) {
					return false;
				}
			} else {
				if (target.contains(w)) {
					return true;
				}
			}
		}
		return all;
	}

	/**
	 * 文字列の配列をセパレータで連結する。
	 */
	public static String join(String[] values, String separator) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			result.append(values[i]);
			if (i != values.length - 1) {
				result.append(separator);
			}
		}
		return result.toString();
	}

	/**
	 * セパレータ(正規表現ではない)で分割する。末尾の空要素も残す。
	 */
	public static String[] split(String source, String delim) {
		if (source == null) {
			return null;
		}
		List<String> values = new ArrayList<String>();
		int startIndex = 0;
		int separateIndex;
		while (-1 != (separateIndex = source.indexOf(delim, startIndex))) {
			values.add(source.substring(startIndex, separateIndex));
			startIndex = separateIndex + delim.length();
		}
		values.add(source.substring(startIndex));
		return values.toArray(new String[values.size()]);
	}

	/**
	 * 表示幅に収まるように切り詰める。全角文字は半角文字の2倍の幅とする。
	 * byWidth が真の場合は suffix の幅を差し引き、切り詰めたときに suffix を付ける。
	 */
	public static String truncate(String target, int maxWidth, String suffix, boolean byWidth) {
		if (target == null) {
			return null;
		}
		StringBuilder ret = new StringBuilder();
		int count = 0;
		if (suffix != null && byWidth) {
			maxWidth = maxWidth - displayWidth(suffix);
		}
		for (char c : target.toCharArray()) {
			boolean narrow = isNarrow(c);
			int w = (narrow) ? 1 : 2;
			if (count + w > maxWidth) {
				if (suffix != null && byWidth) {
					ret.append(suffix);
				}
				return ret.toString();
			}
			ret.append(c);
			count += w;
		}
		return ret.toString();
	}

	/**
	 * 文字列が8文字を超える場合は先頭8文字に切り詰めて末尾に suffix を加える。
	 * (maxWidth, byteAs1Char は使用しない)
	 */
	public static String truncateWithSuffix(String value, int maxWidth, String suffix, boolean byteAs1Char) {
		if (value == null) {
			return null;
		}
		if (value.length() > 8) {
			value = value.substring(0, 8) + suffix;
		}
		return value;
	}

	/**
	 * 全角文字を2、半角文字を1として数えた表示幅。
	 */
	public static int displayWidth(String target) {
		if (target == null) {
			return -1;
		}
		int count = 0;
		for (char c : target.toCharArray()) {
			count += isNarrow(c) ? 1 : 2;
		}
		return count;
	}

	/**
	 * 半角文字かどうか (ASCII、円記号、オーバーライン、半角カナ)。
	 */
	public static boolean isNarrow(char c) {
		if ((c > 0x7e && c != 0xa5 && c != 0x203e)
				&& !(c >= 0xff61 && c <= 0xff9f)) {
			return false;
		}
		return true;
	}

	/**
	 * 禁則文字の一覧に含まれるかどうか。'\0' は含まれないものとする。
	 */
	public static boolean isKinsokuChar(char c, char[] kinsokuChars) {
		if (c == '\0' || kinsokuChars == null) {
			return false;
		}
		for (char k : kinsokuChars) {
			if (c == k) {
				return true;
			}
		}
		return false;
	}

	/**
	 * HTML の特殊文字をエスケープし、改行を &lt;br&gt; にする。
	 */
	public static String textToHtml(String text) {
		if (text == null) {
			return null;
		}
		text = text.replaceAll("&", "&amp;");
		text = text.replaceAll(">", "&gt;");
		text = text.replaceAll("<", "&lt;");
		text = text.replaceAll("　", "&nbsp;");
		text = text.replaceAll("\\n", "<br>");
		return text;
	}

	/**
	 * HTML からテキストを取り出す。空白・改行を除いてから &lt;p&gt;, &lt;br&gt; を改行にし、
	 * タグを除いて実体参照を戻す。
	 */
	public static String toPlainText(String html) {
		return htmlToText(html, true);
	}

	/**
	 * HTML からテキストを取り出す。先頭の空白と改行を除き、空白は残す。
	 */
	public static String toPlainText(String html, boolean lastOnly) {
		if (html == null) {
			return null;
		}
		String trimmed = html.replaceFirst("^[\t\n\r ]+", "");
		return htmlToText(trimmed.replaceAll("\n", ""), false);
	}

	private static String htmlToText(String html, boolean removeWhitespace) {
		if (html == null) {
			return null;
		}
		String pp = (removeWhitespace) ? whitespacePattern.matcher(html).replaceAll("") : html;
		String processed = lineBreakPattern.matcher(pp).replaceAll("\n");
		String result = tagPattern.matcher(processed).replaceAll("");
		result = result.replaceAll("&gt;", ">");
		result = result.replaceAll("&lt;", "<");
		result = result.replaceAll("&nbsp;", " ");
		result = result.replaceAll("&amp;", "&");
		return result;
	}

	/**
	 * MIME タイプからパラメータを除いた基本タイプ ("text/html; charset=UTF-8" -> "text/html")。
	 */
	public static String getBaseType(String mimeType) {
		if (mimeType == null) {
			return null;
		}
		int idx = mimeType.indexOf(';');
		String base = (idx >= 0) ? mimeType.substring(0, idx) : mimeType;
		return base.trim().toLowerCase();
	}

	//
	// URL
	//

	/**
	 * URI に使えない文字(空白、非ASCII文字など)を UTF-8 で %xx にする。
	 * 予約文字と既存の %xx はそのまま残す。
	 */
	public static String encodeUri(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (URI_CHARS.indexOf(c) >= 0) {
				sb.append(c);
			} else {
				int cp = value.codePointAt(i);
				if (Character.isSupplementaryCodePoint(cp)) {
					i++;
				}
				for (byte b : new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8)) {
					sb.append('%');
					sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)));
					sb.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
				}
			}
		}
		return sb.toString();
	}

	/**
	 * URL のパラメータ値としてエンコードする (UTF-8、空白は '+')。
	 */
	public static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * URL デコードする (UTF-8)。失敗した場合は null。
	 */
	public static String decodeUri(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
