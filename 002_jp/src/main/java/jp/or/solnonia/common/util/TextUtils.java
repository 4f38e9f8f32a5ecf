/*
 * Static helpers that convert colors, numbers, IDs and dates to and from strings, clean and escape
 * HTML-like text, measure and cut text by display width, and match or split strings. The static
 * initializer builds the formatters and regex patterns once, and every call shares them. Width
 * logic goes through isHalfWidth, which counts ASCII, halfwidth katakana, the yen sign and the
 * overline as one unit and any other char as two.
 */
package jp.or.solnonia.common.util;

import java.awt.Color;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.timeline.CalendarDate;

public final class TextUtils {

	private static SimpleDateFormat isoFormat = null;
	private static SimpleDateFormat slashFormat = null;
	private static SimpleDateFormat fileStampFormat = null;

	private static Pattern tagPattern = null;
	private static Pattern whitespacePattern = null;
	private static Pattern lineBreakPattern = null;
	private static Pattern entityPattern = null;
	private static Pattern rgbPattern = null;
	private static Pattern mediaTypePattern = null;

	static {
		// All three formats use the JVM default locale read at class load, and parseIsoDate reads
		// back the same pattern that formatDateTime writes.
		if (isoFormat == null) {
			Locale locale = Locale.getDefault();
			isoFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", locale);
		}

		if (fileStampFormat == null) {
			Locale locale = Locale.getDefault();
			fileStampFormat = new SimpleDateFormat("yyyy_MMdd_HHmmss", locale);
		}

		if (slashFormat == null) {
			Locale locale = Locale.getDefault();
			slashFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", locale);
		}

		if (tagPattern == null) {
			// The reluctant match with DOTALL removes each tag on its own, even across lines,
			// instead of one match running from the first '<' to the last '>'.
			tagPattern = Pattern.compile("<.+?>", Pattern.DOTALL);
		}

		if (lineBreakPattern == null) {
			// Only the exact lowercase <p> and <br> match here; <br/> or <p class=x> are left to
			// tagPattern and vanish without a newline.
			lineBreakPattern = Pattern.compile("(<p>|<br>)", Pattern.DOTALL);
		}

		if (whitespacePattern == null) {
			whitespacePattern = Pattern.compile("(\t|\r|\n| +)", Pattern.DOTALL);
		}

		if (entityPattern == null) {
			entityPattern = Pattern.compile("&.*?;", Pattern.DOTALL);
		}

		if (rgbPattern == null) {
			rgbPattern = Pattern.compile("rgb\\((.*)\\)", Pattern.DOTALL);
		}

		if (mediaTypePattern == null) {
			// text/plain; charset=UTF-8
			// MIME-Type expression
			mediaTypePattern = Pattern.compile("((\\w+/\\w+)|(\\w/\\w)(;|\t| ))", Pattern.DOTALL);
		}
	}

	public static String toHexColor(Color color) {

		if (color == null) return null;

		// getRGB keeps alpha in the top byte, so an opaque color gives eight digits and the
		// substring keeps RRGGBB: opaque red is "ffff0000", which becomes "ff0000".
		String color_code = Integer.toHexString(color.getRGB());
		if (color_code.length() > 6) {
			color_code = color_code.substring(2, 8);
		}

		return color_code;
	}

	public static Color parseHexColor(String colorCode) {

		if (colorCode == null || colorCode.equals("")) return null;

		// Expects hex digits without '#': "ff0000" decodes to 0xFF0000, and hasAlpha false makes
		// the color opaque. Non-hex input throws NumberFormatException.
		Integer i = Integer.decode("#" + colorCode);
		Color color = new Color(i.intValue(), false);

		return color;
	}

	public static Color parseRgbColor(String colorCode) {

		// e.g. rgb(102, 102, 102)

		String rgbValues = null;

		Color color;

		// With no match, group(1) throws and the method returns null. "rgb(102, 102, 102)" gives
		// three trimmed parts and a gray; parts after the third are ignored, and a value outside
		// 0-255 makes Color throw, which also gives null.
		Matcher matcher = rgbPattern.matcher(colorCode);
		matcher.find();

		try {
			rgbValues = matcher.group(1);
		} catch (Exception ex) {
			return null;
		}

		if (rgbValues != null) {

			String[] rgbArray = rgbValues.split(",");
			if (rgbArray.length < 3) return null;

			try {
				int r = Integer.parseInt(rgbArray[0].trim());
				int g = Integer.parseInt(rgbArray[1].trim());
				int b = Integer.parseInt(rgbArray[2].trim());
				color = new Color(r, g, b);
				return color;
			} catch (Exception ex) {
				return null;
			}

		} else {
			return null;
		}
	}

	/**
	 * returns hex string from byte array
	 */
	public static String toHex(byte[] bytes) {

		StringBuilder sb = new StringBuilder();
		String hex;

		for (byte b : bytes) {
			// Masking turns the signed byte into 0-255, so -1 gives "ff" rather than "ffffffff"; a
			// single digit is zero-padded, so 10 gives "0a".
			hex = Integer.toHexString(b & 0x00ff);
			if (hex.length() == 1) {
				sb.append("0");
			}
			sb.append(hex);
		}

		return sb.toString();
	}

	public static String intToString(int value) {
		String ret;
		try {
			ret = Integer.toString(value);
		} catch (Exception ex) {
			ret = null;
		}
		return ret;
	}

	public static String longToString(long value) {
		String ret = null;
		try {
			ret = Long.toString(value);
		} catch (Exception ex) {
		}
		return ret;
	}

	public static String booleanToString(boolean value) {
		return value ? "true" : "false";
	}

	public static int parseInt(String input) {
		if (input == null) return 0;
		// A non-numeric string throws NumberFormatException here; only null maps to 0.
		int value = new Integer(input);
		return value;
	}

	/**
	 * Both null and unparsable input give -1, so the input "-1" looks the same as a failure.
	 */
	public static int parseIntOrMinusOne(String input) {
		if (input == null) return -1;
		int value = -1;

		try {
			value = new Integer(input);
		} catch (NumberFormatException ex) {
		}
		return value;
	}

	public static long parseLong(String input) {
		if (input == null) return -1;

		long value = -1;

		try {
			value = new Long(input);
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
		}
		return value;
	}

	/**
	 * Only input starting with "EP:" yields an ID: "EP:123" splits into {"EP","123"} and gives
	 * 123. "EP:" alone splits into one element and gives 0; a non-numeric part also gives 0.
	 */
	public static long parseEpId(String input) {

		if (input == null) return 0;

		if (input.startsWith("EP:")) {
			String[] array = input.split(":");
			if (array == null || array.length < 2) return 0;

			long id = parseLong(array[1]);
			if (id == -1) {
				return 0;
			} else {
				return id;
			}

		} else {
			return 0;
		}
	}

	public static String toEpString(long id) {

		String encode = longToString(id);
		if (encode == null) return null;

		return "EP:" + encode;
	}

	/**
	 * An unparsable number gives -1 and is logged at debug level 1.
	 */
	public static float parseFloat(String input) {
		float value = -1;

		try {
			value = new Float(input);
		} catch (NumberFormatException ex) {
			AppEnvironment.logDebugAt(ex.toString(), 1);
		}
		return value;
	}


	public static String formatDateTime(Date date) {

		if (date == null) {
			return "";
		}

		String dateStr = null;

		try {
			dateStr = isoFormat.format(date);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return dateStr;
	}

	public static String formatFileStamp(Date date) {
		return fileStampFormat.format(date);
	}

	public static Date parseSlashDate(String value) {
		Date date;

		try {
			date = slashFormat.parse(value);
		} catch (ParseException ex) {
			ex.printStackTrace();
			return null;
		}

		return date;
	}

	private static Date parseIsoDate(String value) {
		Date date;

		if (value == null) return null;

		try {
			date = isoFormat.parse(value);
		} catch (ParseException ex) {
			return null;
		}

		return date;
	}

	public static CalendarDate toDateValue(String value) {

		if (value == null) return null;

		Date date;

		date = parseIsoDate(value);

		// 失敗
		if (date == null) return null;

		return new CalendarDate(date);
	}

	public static boolean parseBoolean(String input) {

		// null の場合は false
		if (input == null) return false;

		if (input.equalsIgnoreCase("true")) {
			return true;
		} else {
			return false;
		}
	}

	public static String truncateText(String text, int length, String ellipsis, boolean truncateHalfChar) {

		if (text == null) {
			return null;
		}

		try {

			// Length counts chars, and the ellipsis is added on top: ("abcdef", 3, "...") gives
			// "abc...". A negative length throws inside the try, and the text comes back
			// unchanged.
			if (text.length() > length) {
				text = text.substring(0, length) + ellipsis;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return text;
	}

	public static String stripHtml(String value) {
		return stripTags(value, true);
	}

	/**
	 * Order matters. Whitespace goes before <p>/<br> become newlines, so those newlines survive.
	 * Breaks are converted before tags are stripped. Entities are decoded after that, so a decoded
	 * "<" is not taken for a tag. &amp; goes last, so "&amp;lt;" ends as "&lt;".
	 */
	private static String stripTags(String value, boolean stripLineReturns) {

		if (value == null) {
			return null;
		}

		Matcher m;

		// Tabs, CR, LF and each run of spaces are deleted, not collapsed, so "a b" becomes "ab".
		if (stripLineReturns) {
			m = whitespacePattern.matcher(value);
			value = m.replaceAll("");
		}

		m = lineBreakPattern.matcher(value);
		value = m.replaceAll("\n");

		m = tagPattern.matcher(value);
		value = m.replaceAll("");

		value = value.replaceAll("&gt;", ">");
		value = value.replaceAll("&lt;", "<");
		value = value.replaceAll("&nbsp;", " ");
		value = value.replaceAll("&amp;", "&");

		return value;
	}

	public static String trimLeadingWhitespace(String value) {

		StringBuilder sb = new StringBuilder();

		if (value == null) {
			return null;
		}

		boolean space = true;

		// Only whitespace before the first other char is skipped; once space turns false, every
		// later char is kept, whitespace included.
		for (char c : value.toCharArray()) {

			if (space) {
				switch (c) {
				case ' ':
				case '\n':
				case '\r':
				case '\t':
					continue;
				default:
					space = false;
				}
			}

			sb.append(c);
		}

		return sb.toString();
	}

	public static String join(String[] ary, String separator) {

		String ret = "";

		for (int i = 0; i < ary.length; i++) {
			ret = ret + ary[i];
			if (i != ary.length - 1) {
				ret = ret + separator;
			}
		}

		return ret;
	}

	public static String truncateWidth(String text, int widthWant, String suffix, boolean halfCharTruncate) {
		StringBuilder sb = new StringBuilder();
		int countWidth = 0;
		boolean isHalfChar = false;

		if (text == null) {
			return null;
		}

		// The suffix width is reserved up front, and the suffix is added only when the text is
		// cut. For ("abcdef", 4, "..", true), widthWant drops to 2, 'a' and 'b' fit, and 'c' would
		// need a third unit, so the result is "ab..".
		if (suffix != null && halfCharTruncate) {
			widthWant = widthWant - byteWidth(suffix);
		}

		for (int i = 0, len = text.length(); i < len; i++) {

			char c = text.charAt(i);

			isHalfChar = isHalfWidth(c);

			// A wide char needs two free units, so it never fills the last single unit of the
			// width.
			if (!isHalfChar) {
				if (countWidth + 2 > widthWant) {
					if (suffix != null && halfCharTruncate) {
						sb.append(suffix);
					}
					return sb.toString();
				}
			}

			if (countWidth + 1 > widthWant) {
				if (suffix != null && halfCharTruncate) {
					sb.append(suffix);
				}
				return sb.toString();
			}

			sb.append(c);

			if (isHalfChar) {
				countWidth++;
			} else {
				countWidth += 2;
			}
		}

		return sb.toString();
	}

	public static int byteWidth(String text) {
		int length = 0;

		// Counts display units by the isHalfWidth rule, not encoded bytes; null gives -1.
		if (text == null) return -1;

		for (char c : text.toCharArray()) {
			if (isHalfWidth(c)) {
				length++;
			} else {
				length+=2;
			}
		}

		return length;
	}

	/**
	 * Check whether given character is width of one byte.
	 *
	 * @param c Checked character.
	 * @return Return true when character is single byte, otherwise return false.
	 */
	public static boolean isHalfWidth(char c) {
		// This range takes every char up to '~', controls such as '\n' included; accented Latin
		// letters such as 'é' fall through and count as wide.
		if (c <= '~') {
			return true;
		} else if (c=='\u00A5' || c=='\u203E') {
			return true;
		} else if ('\uFF61'<=c && c<='\uFF9F') {
			// 半角カナ
			return true;
		} else {
			// Full-width or wide character.
			return false;
		}
	}

	public static String urlEncode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String urlDecode(String value) {

		try {
			// A malformed escape such as a trailing "%" throws IllegalArgumentException, which is
			// caught below, so "100%" comes back unchanged.
			return URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			if (AppEnvironment.getDebugLevel() > 1) ex.printStackTrace();
			return value;
		} catch (Exception ex) {
			if (AppEnvironment.getDebugLevel() > 1) ex.printStackTrace();
			return value;
		}
	}

	public static boolean containsChar(char inputChar, char[] charArray) {

		if (inputChar == '\0' || charArray == null) return false;

		for (char c : charArray) {
			if (inputChar == c) {
				return true;
			}
		}

		return false;
	}

	public final static boolean containsAll(String text, String[] querys, boolean ignoreCase) {
		return matchesAll(text, querys, true, ignoreCase);
	}

	public final static boolean containsAny(String text, String[] querys, boolean ignoreCase) {
		return matchesAll(text, querys, false, ignoreCase);
	}

	private static boolean matchesAll(String text, String[] querys, final boolean REQUIRED_ALL, boolean ignoreCase) {

		// A null text or null query returns false in either mode. An empty query array skips the
		// loop and returns REQUIRED_ALL: true for containsAll, false for containsAny.
		for (String query : querys) {

			if (text == null || query == null) return false;

			if (!ignoreCase) {
				text = text.toLowerCase();
				query = query.toLowerCase();
			}

			if (REQUIRED_ALL) {
				if (!text.contains(query)) {
					return false;
				}
			} else {
				if (text.contains(query)) {
					return true;
				}
			}
		}

		return REQUIRED_ALL;
	}

	public static String insertEvery(String text, int every, String tail, boolean makeUppercase) {

		char c;

		if (text == null) {
			return null;
		}

		StringBuilder sb = new StringBuilder();
		int length = text.length();
		int count = 0;

		// The tail goes between groups, not after the last one: ("abcdef", 2, "-") gives
		// "ab-cd-ef". Uppercasing runs after the tails are inserted, so a tail is uppercased too.
		for (int i = 0; i < length; i++) {
			if (count >= every) {
				sb.append(tail);
				count = 0;
			}
			c = text.charAt(i);
			sb.append(c);
			count++;
		}

		if (makeUppercase) {
			return sb.toString().toUpperCase();
		} else {
			return sb.toString();
		}
	}

	public final static String[] split(String text, String separator) {

		int offset = 0;
		int markedOffset;

		if (text == null) {
			return null;
		}

		List<String> list = new ArrayList<String>();

		// The separator is matched literally, not as a regex, and trailing empty pieces are kept:
		// "a,,b," split on "," gives {"a","","b",""}.
		while ((markedOffset = text.indexOf(separator, offset)) != -1) {
			list.add(text.substring(offset, markedOffset));
			offset = markedOffset + separator.length();
		}

		if (list.isEmpty()) return new String[] {text};

		list.add(text.substring(offset, text.length()));
		return list.toArray(new String[1]);
	}

	public final static String normalizeText(String value, boolean lineSeparate) {

		String tmpText;

		if (value == null) return null;

		// Newlines are deleted, so lines join with no space, before stripTags turns <p> and <br>
		// into new newlines. Other whitespace stays.
		tmpText = trimLeadingWhitespace(value);
		tmpText = tmpText.replaceAll("\n", "");
		value = stripTags(tmpText, false);

		return value;
	}

	public final static String escapeHtml(String value) {

		if (value == null) return null;

		// '&' is escaped first so the entities made next are not escaped again. U+3000 becomes
		// &nbsp;, and stripTags turns that into an ASCII space.
		value = value.replaceAll("&", "&amp;");
		value = value.replaceAll(">", "&gt;");
		value = value.replaceAll("<", "&lt;");
		value = value.replaceAll("\u3000", "&nbsp;");
		value = value.replaceAll("\\n", "<br>");

		return value;
	}


	// text/plain; charset=UTF-8 のような値から MIME type を抽出する
	public final static String extractMediaType(String value) {

		if (value == null) return null;

		Matcher matcher;
		String mediaType;

		matcher = mediaTypePattern.matcher(value);

		// Group 1 spans the whole alternation, so "text/plain; charset=UTF-8" gives "text/plain".
		// \w leaves out '-', so "application/x-www-form-urlencoded" gives "application/x".
		if (matcher.find()) {
			mediaType = matcher.group(1);
		} else {
			return null;
		}

		return mediaType;
	}
}
