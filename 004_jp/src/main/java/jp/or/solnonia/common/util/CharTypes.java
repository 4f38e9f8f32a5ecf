/*
 * Provides static string helpers: colours to and from hex and rgb() text, byte reversal, number,
 * epoch and date parsing with fallback values (-1, 0 or null), HTML to and from text,
 * display-width truncation where full-width characters count 2, URI percent-encoding, keyword
 * matching and literal splitting. The date formats and regexes are built once in the static
 * initializer and shared by all callers.
 */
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

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.timeline.CalendarDate;

/**
 * 文字列操作に関する共通のメソッドを集めたクラス
 *
 */
public final class CharTypes {
	
	// 日時出力用フォーマット
	private static SimpleDateFormat dateTimeFormat = null;
	private static SimpleDateFormat minuteFormat = null;
	private static SimpleDateFormat fileStampFormat = null;

	private static Pattern tagPattern = null;
	private static Pattern whitespacePattern = null;
	private static Pattern lineBreakPattern = null;
	private static Pattern entityPattern = null;
	private static Pattern rgbPattern = null;
	private static Pattern slashPairPattern = null;

	// URIの中でそのまま使える文字
	private static final String URI_CHARS =
			"abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-._~:/?#[]@!$&'()*+,;=%";
	
	static {
		 if (dateTimeFormat == null) {
			 // The formats take the default locale once, at class initialization.
			 Locale current = Locale.getDefault();
			 // Z writes the zone as a numeric offset such as +0900; parseDateTime expects the same
			 // shape.
			 dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", current);
		 }
		 if (fileStampFormat == null) {
			 Locale current = Locale.getDefault();
			 fileStampFormat = new SimpleDateFormat("yyyy_MMdd_HHmmss", current);
		 }
		 if (minuteFormat == null) {
			 Locale current = Locale.getDefault();
			 minuteFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", current);
		 }
		 if (tagPattern == null) {
			 // The reluctant .+? ends each match at the first '>', and DOTALL lets a tag span line
			 // breaks.
			 tagPattern = Pattern.compile("<.+?>", Pattern.DOTALL);
		 }
		
		 if (lineBreakPattern == null) {
			 lineBreakPattern = Pattern.compile("(<p>|<br>)", Pattern.DOTALL);
		 }
		 
		 if (whitespacePattern == null) {
			 // Matches one tab, CR or LF, or a run of spaces.
			 whitespacePattern = Pattern.compile("(\t|\r|\n| +)", Pattern.DOTALL);
		 }
		 if (entityPattern == null) {
			 entityPattern = Pattern.compile("&.*?;", Pattern.DOTALL);
		 }
		 if (rgbPattern == null) {
			 // The greedy group captures up to the last ')'.
			 rgbPattern = Pattern.compile("rgb\\((.*)\\)", Pattern.DOTALL);
		 }
		 if (slashPairPattern == null) {
			// Group 1 covers the whole alternation. For "text/plain; x" it is "text/plain".
			slashPairPattern = Pattern.compile("((\\w+/\\w+)|(\\w/\\w)(;|\t| ))", Pattern.DOTALL); 
		 }
	}
	
	/**
	 * Color型の値を16進数の文字列に書き換える
	 * @param color
	 * @return
	 */
	public static String toColorString(Color color) {
		
		if (color == null)
			return null;

		// getRGB puts alpha in the top byte. Opaque red 0xFFFF0000 gives "ffff0000", and
		// substring(2, 8) returns "ff0000". Shorter strings come from alpha 0, such as 0x00123456
		// giving "123456", and are returned unpadded.
		String s = Integer.toHexString(color.getRGB());
		if (s.length() > 6) {
			return s.substring(2, 8);
		}
		return s;
	}
	
	/**
	 * 16進数でRGBを表す文字列から色を作成する
	 * @param string
	 * @return
	 */
	public static Color toColor(String string) {
		
		if (string == null || string.equals(""))
			return null;

		// The '#' prefix makes decode read hex: "ff0000" gives 16711680, which is red. Bad text
		// throws NumberFormatException here. hasAlpha is false, so the top byte is ignored.
		Integer integer = Integer.decode("#" + string);
		return new Color(integer.intValue(), false);
	}
	
	/**
	 * rgb(125, 125, 125)などのRGB形式の文字列から色を作成する
	 * @param string
	 * @return
	 */
	public static Color parseColor(String string) {

		// string must not be null. The result of find is not checked; when nothing matched,
		// group(1) throws, and the catch returns null.
		Matcher matcher = rgbPattern.matcher(string);
		matcher.find();
		String rgbline = null;
		try {
			rgbline = matcher.group(1);
		} catch (Exception e) {
			return null;
		}

		if (rgbline != null) {
			// Parts after the third are ignored: "rgb(1, 2, 3, 4)" gives (1, 2, 3). Values outside
			// 0 to 255 make Color throw, and the catch returns null.
			String[] rgb = rgbline.split(",");
			if (rgb.length < 3) return null;

			try {
				return new Color(Integer.parseInt(rgb[0].trim()),
						Integer.parseInt(rgb[1].trim()), Integer.parseInt(rgb[2].trim()));
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}
	
	/**
	 * バイト列の並びを逆にする (r,g,b -> b,g,r)
	 * @param bytes
	 * @return
	 */
	public static byte[] swapChannels(byte[] bytes) {
		if (bytes == null) return null;

		byte[] swapped = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			// Reverses the whole array, not 3-byte groups: [r, g, b] becomes [b, g, r], and 4
			// bytes are reversed end to end.
			swapped[i] = bytes[bytes.length - 1 - i];
		}
		return swapped;
	}

	/**
	 * b,g,rの順に並んだバイト列から色を作成する（3バイトに満たない場合はnull）
	 * @param bgr
	 * @return
	 */
	public static Color toAwtColor(byte[] bgr) {
		if (bgr == null || bgr.length < 3) return null;

		// & 0xFF maps a signed byte to 0 to 255; bytes after index 2 are ignored.
		return new Color(bgr[2] & 0xFF, bgr[1] & 0xFF, bgr[0] & 0xFF);
	}
	
	/**
	 * バイト列を16進数文字列に変換する
	 * @param raw
	 * @return
	 */
	public static String toHexString(byte[] raw) {

		// 生のバイトの内容を示す文字列を簡単に作るためのユーティリティ・コード
		StringBuilder buffer = new StringBuilder();
		for (byte b : raw) {
			// Masking stops sign extension: byte -1 gives "ff", not "ffffffff". A single digit
			// gets a leading "0".
			String s = Integer.toHexString(b & 0xFF);
			if (s.length() == 1)
				buffer.append("0");
			buffer.append(s);
		}
		return buffer.toString();
	}
	
	/**
	 * 整数を文字列に変換する
	 * @param i
	 * @return
	 */
	public static String intToString(int i) {
		String ret = null;
		try {
			ret = Integer.toString(i);
		} catch (Exception e) {
		}
		return ret;
	}
	
	/**
	 * longを文字列に変換する
	 * @param l
	 * @return
	 */
	public static String longToString(long l) {
		String ret = null;
		try {
			ret = Long.toString(l);
		} catch (Exception e) {
		}
		return ret;
	}
	
	/**
	 * booleanを文字列に変換する
	 * @param b
	 * @return
	 */
	public static String booleanToString(boolean b) {
		return (b) ? "true" : "false";
	}
	
	/**
	 * 整数の文字列を整数に変換する
	 * @param intValue
	 * @return
	 */
	public static int parseIntOrZero(String intValue) {

		if (intValue == null)
			return 0;
		// null gives 0, but non-numeric text throws NumberFormatException, unlike stringToInt.
		return new Integer(intValue).intValue();
	}

	/**
	 * 整数の文字列を整数に変換する
	 * @param intValue
	 * @return 整数あるいは、NumberFormatExceptionの時
	 *         は-1を返す
	 */
	public static int stringToInt(String intValue) {
		
		// The input "-1" also returns -1, the same value as a failure.
		int ret = -1;
		
		if (intValue == null)
			return -1;
		try {
			ret = new Integer(intValue).intValue();
		} catch (NumberFormatException e) {
		}
		return ret;
	}

	/**
	 * 整数の文字列を64bit値に変換する
	 * @param longValue
	 * @return longValueがnullあるいは、数値でないときは
	 * -1が返される
	 */
	public static long parseLong(String longValue) {

		if (longValue == null)
			return -1;
		long ret = -1;
		try {
			ret = new Long(longValue).longValue();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * "EP:"で始まる数値として記述されたタイムスタンプをlong値に変換する
	 * @param value
	 * @return
	 */
	public static long parseTime(String value) {
		if (value == null)
			return 0;

		// "EP:12345" splits to ["EP", "12345"] and gives 12345. "EP:" splits to one element
		// because the trailing empty string is dropped, and gives 0. "EP:-1" also gives 0 because
		// -1 is parseLong's failure value.
		if (value.startsWith("EP:")) {
			String[] elements = value.split(":");
			if (elements == null || elements.length < 2)
				return 0;
			long epoch = parseLong(elements[1]);
			if (epoch == -1)
				return 0;
			return epoch;
		}
		return 0;
	}
	
	public static String formatEpochValue(long value) {
		String v = longToString(value);
		if (v == null) return null;
		
		// parseTime reads this form back, except that -1 comes back as 0.
		return "EP:" + v;
	}
	

	/**
	 * String型のパラメータをfloatに変換する
	 * @param floatValue
	 * @return floatValueが数値でないときは -1 が返される
	 */
	public static float parseFloat(String floatValue) {

		float ret = -1;
		
		try {
			// A non-numeric string leaves -1, which is also a valid parsed value.
			ret = new Float(floatValue).floatValue();
		} catch (NumberFormatException e) {
			AppEnvironment.logDebug(e.toString(), 1);
		}

		return ret;
	}
	
	/**
	 * DateをStringに変換する
	 * @param date
	 * @return
	 */
	public static String formatDate(Date date) {
		if (date == null) return "";
		String formatedDate = null;
		try {
			// A null date gives "", while a formatting exception gives null.
			formatedDate = dateTimeFormat.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return formatedDate;
	}
	
	/**
	 * DateをStringに変換する
	 * @param date
	 * @return
	 */
	public static String formatTimestamp(Date date) {
		// There is no null check here. The pattern joins the parts with underscores and uses no
		// colons.
		return fileStampFormat.format(date);
	}
	
	public static Date parseMinute(String source) {
		try {
			return minuteFormat.parse(source);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * String型のパラメータを日付型に変換する
	 * @param dateTimeValue
	 * @return dateTimeValueがnullあるいは、日付値に
	 * 変換できない文字列の時は null が返される
	 */
	public static Date parseDateTime(String dateTimeValue) {

		if (dateTimeValue == null)
			return null;
		try {
			// DateFormat.parse reads from the start of the string and can leave trailing text
			// unread.
			return dateTimeFormat.parse(dateTimeValue);
		} catch (ParseException e) {
			return null;
		}
	}

	public static CalendarDate parseDate(String cellValue) {
		if (cellValue == null)
			return null;
		Date date = parseDateTime(cellValue);
		if (date == null)
			return null;
		return new CalendarDate(date);
	}

	/**
	 * 文字列をbooleanに変換する
	 * @param booleanValue
	 * @return booleanValueが"true"（大文字小文字は区別しない）
	 * の場合はtrueを返す。
	 * 該当しない場合やnullの場合はfalseを返す。
	 */
	public static boolean stringToBoolean(String booleanValue) {

		if (booleanValue == null)
			return false;
		if (booleanValue.equalsIgnoreCase("true"))
			return true;
		else
			return false;
	}
	
	/**
	 * 文字列が8文字を超える場合は先頭8文字に切り詰めて
	 * 末尾にsuffixを加える
	 * @param value 対象文字列
	 * @param maxWidth 未使用
	 * @param suffix 最後に連結するsuffix
	 * @param byteAs1Char 未使用
	 * @return 処理後の文字列
	 */
	public static String truncateWithSuffix(String value, int maxWidth, String suffix, boolean byteAs1Char) {
		if (value == null) return null;

		try {
			// The limit is fixed at 8 characters; maxWidth and byteAs1Char are not read. Example:
			// "abcdefghij" with "..." gives "abcdefgh...".
			if (value.length() > 8) {
				value = value.substring(0, 8) + suffix;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 処理した文字列を返却
		return value;
	}

	/**
	 * 文字列中の記述からhtmlタグを取り除いて返す
	 * 
	 * @param html
	 * @return
	 */
	public static String toPlainText(String html) {
		
		return htmlToText(html, true);
	}
	
	/**
	 * reveseEscapeがtrueの場合は空白・改行を除去してから、
	 * 改行タグを改行に変換し、タグを除去して実体参照を戻す
	 */
	private static String htmlToText(String html, boolean reveseEscape) {
		if (html == null) return null;
		
		// With reveseEscape true, all tabs, line breaks and space runs are removed, so "a b"
		// becomes "ab".
		String pp = (reveseEscape) ? whitespacePattern.matcher(html).replaceAll("") : html;
		// <p> and <br> turn into line breaks before tagPattern runs, since it would otherwise
		// strip them. Only these exact lowercase forms match.
		String processed = lineBreakPattern.matcher(pp).replaceAll("\n");
		
		Matcher matcher = tagPattern.matcher(processed);
		String result = matcher.replaceAll("");
		
		result = result.replaceAll("&gt;", ">");
		result = result.replaceAll("&lt;", "<");
		result = result.replaceAll("&nbsp;", " ");
		// &amp; is decoded last so that "&amp;lt;" ends as the text "&lt;" rather than "<".
		result = result.replaceAll("&amp;", "&");
		return result;
	}
	
	/**
	 * 文字列の左側の空白を除去して文字列を返す
	 * @param source
	 * @return
	 */
	public static String trimLeading(String source) {
		StringBuilder builder = new StringBuilder();
		if (source == null) return null;
		
		boolean reached = false;
		// Only tab, LF, CR and space are skipped, and everything after the first other character
		// is kept.
		for (char c : source.toCharArray()) {
			if (!reached) {
				boolean ignore = false;
				switch (c) {
				case 0x09:                ignore = true; break;	// 0x09 -> horizontal tab
				case 0x0A:                ignore = true; break;	// 0x0A -> line feed
				case 0x0D:                ignore = true; break;	// 0x0D -> carriage return
				case 0x20:                ignore = true; break;
				}
				if (ignore) continue;
				reached = true;
			}
			builder.append(c);
		}
		return builder.toString();
	}
	
	/**
	 * 互換文字を正規化(NFKC)し、前後の空白を除いて返す
	 * @param value
	 * @return
	 */
	public static String normalize(String value) {
		if (value == null) return null;

		// NFKC maps compatibility forms, for example full-width letters to ASCII and half-width
		// katakana to full-width. trim then removes characters up to U+0020.
		return Normalizer.normalize(value, Normalizer.Form.NFKC).trim();
	}
	
	/**
	 * 文字列の配列を指定したセパレータで連結して返す
	 * @param values
	 * @param separator
	 * @return
	 */
	public static String join(String[] values, String separator) {
		
		String result = "";
		// Example: {"a", "b"} with "," gives "a,b". An empty array gives "", and a null element is
		// appended as "null".
		for (int i = 0; i < values.length; i++) {
			result += values[i];
			if (i != values.length - 1) {
				result += separator;
			}
		}
		
		return result;
	}
	
	/**
	 * 文字列を指定した表示幅に収まるようにカットする
	 * このとき、半角文字と全角の文字の表示サイズはダブ
	 * ルバイトの文字を半角にした場合に比例するものとして扱う
	 * @param target 対象文字列
	 * @param maxWidth 最大の表示幅
	 * @param suffix 最後に連結するsuffix
	 * @param byteAs1Char バイト文字を1文字とカウントするかどうか
	 * @return 処理後の文字列
	 */
	public static String truncate(String target, int maxWidth,
			String suffix, boolean byteAs1Char) {
		StringBuilder ret = new StringBuilder();
		if (target == null) return null;
		
		int count = 0;
		
		// suffixで指定された分を引く
		if (suffix != null && byteAs1Char) {
			// The suffix is reserved and appended only when byteAs1Char is true; otherwise it
			// never appears.
			maxWidth = maxWidth - displayWidth(suffix);
		}
		
		for (char c : target.toCharArray()) {
			// Full-width characters count 2 and half-width ones 1. A character that would pass
			// maxWidth is dropped, and the text ends there.
			boolean isHalf = isHalfWidth(c);
			if (!isHalf) {
				// 全角文字なら2幅とカウントする
				if (count + 2 > maxWidth) {
					if (suffix != null && byteAs1Char) {
						ret.append(suffix);
					}
					return ret.toString();
				}
			}
			if (count + 1 > maxWidth) {
				// カウントがオーバーしたのでここで中止
				if (suffix != null && byteAs1Char) {
					ret.append(suffix);
				}
				return ret.toString();
			}
			ret.append(c);
			count += (isHalf) ? 1: 2;
		}
		
		return ret.toString();
	}

	/**
	 * 半角文字と全角文字の長さの比率を1:2に置き換えた
	 * 際の文字列の幅（長さ）を計算する
	 * @param target
	 * @return
	 */
	public static int displayWidth(String target) {
		// null gives -1 rather than 0.
		if (target == null) return -1;
		
		int count = 0;
		for (char c: target.toCharArray()) {
			boolean isHalf = isHalfWidth(c);
			if (isHalf) {
				count++;
			} else {
				count+=2;
			}
		}
		return count;
	}
	
	/**
	 * 指定した文字が半角文字かどうかを調べる
	 * @param c
	 * @return
	 */
	public static boolean isHalfWidth(char c) {
		// Half-width means up to 0x7E, plus 0xA5, 0x203E and the range U+FF61 to U+FF9F. Every
		// other character, including accented Latin letters, counts as 2.
		if ((c > 0x7e && c != 0xa5 && c != 0x203e)
			&& !(c >= 0xff61 && c <= 0xff9f)) {
			return false;
		}
		return true;
	}

	/**
	 * URIに使えない文字（空白、非ASCII文字など）をUTF-8で%xxにする
	 * 予約文字と既存の%xxはそのまま残す
	 * @param value 対象の文字列
	 * @return エンコード後の文字列
	 */
	public static String encodeUri(String value) {
		if (value == null) return null;

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// '%' is in URI_CHARS, so an existing "%20" passes through unchanged, and so does a
			// lone '%'.
			if (URI_CHARS.indexOf(c) >= 0) {
				sb.append(c);
			} else {
				// codePointAt joins a surrogate pair, and i++ skips its low half. Example: "é"
				// becomes UTF-8 C3 A9, written "%C3%A9", and a space becomes "%20".
				int cp = value.codePointAt(i);
				if (Character.isSupplementaryCodePoint(cp)) {
					i++;
				}
				for (byte b : new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8)) {
					sb.append('%');
					// & 0xF after the shift drops the sign bits of a negative byte.
					sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)));
					sb.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
				}
			}
		}
		return sb.toString();
	}

	/**
	 * URLエンコードを行う
	 * @param value エンコード対象の文字列
	 * @return エンコード後の文字列
	 */
	public static String encodeParam(String value) {
		try {
			// URLEncoder uses form encoding, so a space becomes "+", unlike the "%20" from
			// encodeUri.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * URLデコードを行う
	 * @param value デコード対象の文字列
	 * @return デコード後の文字列
	 */
	public static String decodeUri(String value) {
		try {

			// '+' decodes to a space. A malformed % sequence throws IllegalArgumentException, and
			// the second catch returns the input unchanged.
			return URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			if (AppEnvironment.getDebugLevel() > 1)
				e.printStackTrace();
			return value;
		} catch (Exception e) {
			if (AppEnvironment.getDebugLevel() > 1)
				e.printStackTrace();
			// URLデコードに失敗したらそのまま返す
			return value;
		}
	}
	
	/**
	 * 配列中に指定した値が含まれるかどうかを判定する。
	 * @param target ターゲット（'\0'の場合はfalseを返す）
	 * @param array 配列
	 * @return
	 */
	public static boolean isKinsokuChar(char target, char[] array) {
		// '\0' never matches, even when it is in the array.
		if (target == '\0') return false;
		if (array == null) return false;
		
		for (char el : array) {
			if (target == el) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 指定した文字列の配列の全ての要素が指定された
	 * 文字列に含まれているかどうかを調べる
	 * caseSensitiveがfalseの場合は大文字小文字を区別しない
	 * @param target 検索を行う文字列
	 * @param values 判定対象の文字列の配列
	 * @return targetにvaluesの全て要素が含まれているかどうか
	 */
	public static final boolean matchesKeywords(String target, String[] values, boolean caseSensitive) {
		return matchStrings(target, values, true, caseSensitive);
	}

	/**
	 * 指定した文字列の配列のいずれかの要素が指定された
	 * 文字列に含まれているかどうかを調べる
	 * 大文字小文字は区別しない
	 * @param target 検索を行う文字列
	 * @param values 判定対象の文字列の配列
	 * @return targetにvaluesのいずれかの要素が含まれているかどうか
	 */
	public static final boolean contains(String target, String[] values, boolean caseSensitive) {
		// caseSensitive is not passed on, so matching is always case-insensitive here.
		return matchStrings(target, values, false, false);
	}
	
	/**
	 * 指定した文字列の配列の要素が指定された文字列に含
	 * まれているかどうかを調べる
	 * caseSensitiveがfalseの場合は大文字小文字を区別しない
	 * @param target 検索を行う文字列
	 * @param values 判定対象の文字列の配列
	 * @param strict true である場合は全ての文字列が含
	 *               まれていること、falseである場合は
	 *               いずれかが含まれていること
	 * @return 判定結果
	 */
	private static boolean matchStrings(String target, String [] values, boolean strict, boolean caseSensitive) {

		// A null target or any null element reaches false in both modes. An empty values array
		// returns strict: true for "all", false for "any".
		for (String element : values) {
			if (target == null || element == null) return false;
			// caseSensitive true compares case-sensitively; false lowercases both sides.
			String compareTarget = (caseSensitive) ? target : target.toLowerCase();
			String compareElement = (caseSensitive) ? element : element.toLowerCase();
			
			if (strict) {
				if (!compareTarget.contains(compareElement)) return false;
			} else {
				if (compareTarget.contains(compareElement)) return true;
			}
		}
		return strict;
	}

	/**
	 * 一定間隔で指定した文字列のセパレータを挿入する
	 * @param target 挿入先文字列
	 * @param window ウィンドウ（セパレータを挿入する位置の間隔）
	 * @param separator セパレータとなる文字列
	 * @param upperCase 大文字に変換するかどうか
	 * @return
	 */
	public static String format(String target, int window, String separator, boolean upperCase) {
		if (target == null) return null;

		StringBuilder buffer = new StringBuilder();
		int count = 0;
		for (int i = 0; i < target.length(); i++) {
			// Example: "abcdef" with window 2 and "-" gives "ab-cd-ef", with no trailing
			// separator.
			if (count >= window) {
				buffer.append(separator);
				count = 0;
			}
			buffer.append(target.charAt(i));
			count++;
		}
		
		return (upperCase) ? buffer.toString().toUpperCase() : buffer.toString();
	}
	
	/**
	 * 文字列をセパレータ直前で分割して文字列の配列として返す
	 * 例： "a,b", "," => ["a", "b"]
	 * @param source
	 * @param delim
	 * @return
	 */
	public static final String[] split(String source, String delim) {
		if (source == null) return null;
		
        List<String> values = new ArrayList<String>();

        int startIndex = 0;
        int separateIndex = 0;
        // indexOf matches delim literally, not as a regex, and empty pieces are kept: "a,,b" gives
        // ["a", "", "b"], and "a," gives ["a", ""].
        while (-1 != (separateIndex = source.indexOf(delim, startIndex))) {
            values.add(source.substring(startIndex, separateIndex));
            startIndex = separateIndex + delim.length();
        }
        // With no delimiter found, the whole source is returned as the only element.
        if (values.isEmpty()) {
        	return new String[]{source};
        }
        values.add(source.substring(startIndex, source.length()));
        return (String[])values.toArray(new String[1]);
	}
	
	/**
	 * HTMLからテキストを抽出する
	 * @param html
	 * @param lastOnly
	 * @return
	 */
	public static final String toPlainText(String html, boolean lastOnly) {
		if (html == null) return null;
		
		// lastOnly is not read. Leading whitespace and every LF are removed, then htmlToText runs
		// without whitespace removal, so spaces, tabs and CR are kept.
		String trimed = trimLeading(html);
		String buff = trimed.replaceAll("\n", "");
		return htmlToText(buff, false);
	}
	
	/**
	 * HTMLの特殊文字をエスケープし、改行を<br>に変換する
	 * @param text
	 * @return
	 */
	public static final String textToHtml(String text) {
		if (text == null) return null;
		
		// & is escaped first; otherwise the & in the later &gt; and &lt; would be escaped again.
		// The ideographic space U+3000 becomes &nbsp;.
		text = text.replaceAll("&", "&amp;");
		text = text.replaceAll(">", "&gt;");
		text = text.replaceAll("<", "&lt;");
		text = text.replaceAll("　", "&nbsp;");
		// Only LF becomes <br>; a CR is left in place.
		text = text.replaceAll("\\n", "<br>");
		return text;
	}
	
	/**
	 * 「語/語」の形式に一致する最初の部分を返し、
	 * 一致しなければnullを返す
	 * @param value
	 * @return
	 */
	public static final String getBaseType(String value) {
		if (value == null) return null;
		Matcher matcher = slashPairPattern.matcher(value);
		if (!matcher.find()) return null;
		
		return matcher.group(1);
	}

	/**
	 * \Q\Eでくくられた文字列を取り出して返す
	 * @param value
	 * @return
	 */
	public static final String unquoteLiteral(String value) {
		if (value == null) return null;
		// Example: "\Qa.b\E" gives "a.b". The markers are removed only when they appear at both
		// ends.
		if (value.startsWith("\\Q") && value.endsWith("\\E")) {
			return value.substring(2, value.length() - 2);
		}
		return value;
	}
	

}
