/*
 * Wraps one string to a width by copying it char by char into a new buffer and inserting a
 * newline, plus an optional prefix, wherever a line would overflow; half-width chars count 1 and
 * others 2. Callers set the text and width with setTextWidth, may set a prefix and load the char
 * list, then call wrap and read getWrappedText. wrap also records firstBreakText, which is the
 * text before the first break plus the ellipsis.
 */
package jp.or.solnonia.common.util;

import jp.or.solnonia.common.core.AppEnvironment;

public final class TextWrapper {

	private String text;
	private String firstBreakText;
	private String linePrefix = null;
	private String ellipsis = "...";
	private int wrapWidth = 80;
	private boolean trimmed = false;
	private int widthCount = 0;
	private int charCount = 0;
	private String wrappedText;

	// width and char count at the first line break
	private int savedWidth = 0;
	private int savedCharCount = 0;

	private boolean firstLine = true;
	private int breakCount = -1;

	private boolean kinsokuFlag = false;

	private boolean prefixResult = true;

	private char[] kinsokuChars = null;

	private int lineCount = 0;

	private final String kinsokuList = "\u3002\u3001.,\uff1f\uff01?!\u2010\u30a0\u2013\u301c)\uff09]\uff5d\u3015\u3009\u300b\u300d\u300f\u3011\u3019\u3017\u301f\u2019\u201d\uff60\u00bb\u30fd\u30fe\u30fc\u30f3\u3093\u30a1\u30a3\u30a5\u30a7\u30a9\u30c3\u30e3\u30e5\u30e7\u30ee\u30f5\u30f6\u3041\u3043\u3045\u3047\u3049\u3063\u3083\u3085\u3087\u308e\u3095\u3096\u31f0\u31f1\u31f2\u31f3\u31f4\u31f5\u31f6\u31f7\u31f8\u31f9\u31fa\u31fb\u31fc\u31fd\u31fe\u31ff\u3005";

	private int mode = WrapLimits.MAX_LEVEL;

	public TextWrapper() {
		reset();
	}

	public void reset() {
		text = null;
		firstBreakText = null;
		linePrefix = null;
		ellipsis = "...";
		wrapWidth = 80;
		trimmed = false;
		widthCount = 0;
		charCount = 0;
		wrappedText = null;
		firstLine = true;
		breakCount = -1;
		kinsokuFlag = false;
		prefixResult = true;
		kinsokuChars = null;
		lineCount = 0;
	}

	public void setTextWidth(String text, int widthSize) {
		this.wrapWidth = widthSize;
		this.text = text;
	}

	/**
	 * The prefix is repeated repeatCount times; a null prefix keeps the current one.
	 */
	public void setLinePrefix(String prefix, int repeatCount) {

		if (prefix == null) return;

		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < repeatCount; i++) {
			sb.append(prefix);
		}

		this.linePrefix = sb.toString();
	}

	public String getWrappedText() {
		return wrappedText;
	}

	/**
	 * After this call, the first line gets no prefix; reset turns the prefix back on.
	 */
	public void disablePrefixResult(boolean flag) {
		this.prefixResult = false;
	}

	public void loadKinsokuChars() {
		kinsokuChars = kinsokuList.toCharArray();
	}

	public void wrap() {

		StringBuilder sb = new StringBuilder(200);

		boolean isHalfChar = false;
		boolean isSpecialChar = false;

		if (text == null) return;
		firstBreakText = null;
		breakCount = 0;
		widthCount = 0;
		charCount = 0;
		lineCount = 0;

		StringBuilder word = new StringBuilder(15);
		boolean nextbreak = false;

		int lineWidth = 0;	// 1行の文字幅
		// The prefix length is taken off the width, since wrapped lines start with the prefix.
		int wrapSize = wrapWidth - (this.linePrefix != null ? this.linePrefix.length() : 0);
		AppEnvironment.logDebugAt("WrapSize=" + wrapSize, 1);

		for (char c : this.text.toCharArray()) {

			isHalfChar = TextUtils.isHalfWidth(c);

			// The listed chars take effect only when the app language contains "JA"; otherwise
			// isSpecialChar stays false.
			if (kinsokuChars != null && AppEnvironment.getLang().toUpperCase().contains("JA")) {
				isSpecialChar = TextUtils.containsChar(c, kinsokuChars);
			}

			// 半角文字は単語に追加する
			if (nextbreak && (c == ' ' || c == '\n' || !isHalfChar)) {
				nextbreak = false;
			} else if (c != '\n' && c != ' ') {
				nextbreak = true;
			}

			// append to word or breaks
			if (nextbreak) {
				word.append(c);
			} else {
				word.delete(0, word.length());
			}

			// 全角文字で、かつ次の文字で行幅が上限を超える場合、改行する
			if (!isHalfChar && lineWidth + 4 > wrapSize) {
				if (breakCount == 0) {
					savedWidth = widthCount;
					savedCharCount = charCount;
					if (ellipsis != null) {
						firstBreakText = sb.toString() + ellipsis;
					} else {
						firstBreakText = sb.toString();
					}
				}
				// Inserting at length - 1 puts the newline before the last char already written,
				// so that char moves down with c and a listed char never starts a line.
				if (isSpecialChar) {
					if (this.linePrefix != null) {
						sb.insert(sb.length() - 1, "\n" + this.linePrefix);
					} else {
						sb.insert(sb.length() - 1, "\n");
					}
					AppEnvironment.logDebugAt("JPKinsoku!", 1);
				} else {
					sb.append("\n");
					if (this.linePrefix != null) {
						sb.append(this.linePrefix);
					}
				}
				lineCount++;
				sb.append(c);
				lineWidth = 2;
				breakCount++;
			}
			// 改行が必要な時は改行する
			else if (lineWidth > wrapSize) {
				if (breakCount == 0) {
					savedWidth = widthCount;
					savedCharCount = charCount;
					if (ellipsis != null) {
						firstBreakText = sb.toString() + ellipsis;
					} else {
						firstBreakText = sb.toString();
					}
				}

				if (c == '\n') {
					sb.append(c);
					if (this.linePrefix != null) {
						sb.append(this.linePrefix);
					}
					lineWidth = 0;
				} else {
					if (isSpecialChar) {
						if (this.linePrefix != null) {
							sb.insert(sb.length() - 1, "\n" + this.linePrefix);
						} else {
							sb.insert(sb.length() - 1, "\n");
						}

						lineWidth = 1;
						AppEnvironment.logDebugAt("JPKinsoku!", 1);
					} else {
						// 単語が切れる場合の修正
						if (nextbreak) {
							String prefix = this.linePrefix;
							if (this.linePrefix == null) {
								prefix = "";
							}
							// A word longer than wrapSize is cut where it stands; a shorter word
							// moves whole to the next line.
							if (word.length() > wrapSize) {
								AppEnvironment.logDebugAt("EN: currentWord.len > wrapSize [" + word.toString() + "]", 1);
								sb.append("\n" + prefix);
								lineWidth = 0;
								nextbreak = true;
								word.delete(0, word.length());
							} else {
								AppEnvironment.logDebugAt("EN: currentWord.len < wrapSize [" + word.toString() + "]", 1);
								// word already holds c, but sb does not yet, so the + 1 puts the
								// newline at the start of the word.
								sb.insert(sb.length() - word.length() + 1, "\n" + prefix);
								lineWidth = word.length() + 1;
								word.delete(0, word.length());
								nextbreak = false;
							}
						} else if (c != ' ') {
							sb.append("\n");
							if (this.linePrefix != null) {
								sb.append(this.linePrefix);
							}
							lineWidth = 1;
						}
					}
					lineCount++;
					sb.append(c);
				}
				breakCount++;
			} else {
				if (c == '\n') {
					sb.append(c);
					if (this.linePrefix != null) {
						sb.append(this.linePrefix);
					}
					// Set to -1 so that the += 1 below starts the new line at 0; the newline takes
					// no width.
					lineWidth = -1;
				} else {
					sb.append(c);
				}
				if (isHalfChar) {
					lineWidth += 1;
				} else {
					lineWidth += 2;
				}
			}

			// 半角文字は幅が1で、全角は2というだけのことか
			if (isHalfChar) {
				widthCount++;
				charCount++;
			} else {
				widthCount++;
				charCount += 2;
			}

			sb.charAt(sb.length() - 1);
		}

		if (this.linePrefix != null && this.prefixResult) {
			wrappedText = this.linePrefix + sb.toString();
		} else {
			wrappedText = sb.toString();
		}

		// When no break happens, firstBreakText is the whole wrapped text, without the ellipsis.
		if (firstBreakText == null) {
			firstBreakText = wrappedText;
		}
	}
}
