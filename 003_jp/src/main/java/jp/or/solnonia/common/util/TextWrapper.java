/*
 * Breaks text into lines no wider than a set width, counting each character as one unit when
 * StringUtil.isWide returns true and as two units otherwise. A prefix, if set, is added after each
 * inserted line break. Callers set the text and width, and optionally a prefix and the kinsoku
 * characters, then call wrap and read getResult. wrap builds the output in one pass and breaks
 * before a two-unit character, before the current word or, for kinsoku characters, before the
 * preceding character. It also records in truncated the text up to the first break, followed by
 * the ellipsis.
 */
package jp.or.solnonia.common.util;

import jp.or.solnonia.common.core.AppEnv;

/**
 * テキストの折り返し処理を行う。
 * ユーティリティクラス。
 */
public final class TextWrapper {
	private String text;
	private String result;
	/**
	 * Text up to the first break followed by the ellipsis; when wrap makes no break it equals
	 * result.
	 */
	private String truncated;
	private String linePrefix = null;
	private String ellipsis = "...";
	/**
	 * Line width in units, including the prefix length.
	 */
	private int width = 80;
	private boolean ignoreCase = false;
	private int columnWidth = 0;
	private int lineColumn = 0;
	/**
	 * These two hold columnWidth and lineColumn as they were at the first break.
	 */
	private int truncatedColumnWidth = 0;
	private int truncatedLineColumn = 0;
	private boolean wrapEnabled = true;

	/**
	 * -1 before wrap runs; wrap counts breaks from 0, so 0 marks the first break.
	 */
	private int breakCount = -1;
	private boolean enabled = false;
	private boolean appendPrefix = true;
	/**
	 * Stays null until initKinsoku, and kinsoku checks run only when it is set.
	 */
	private char[] kinsokuChars = null;
	private int lineBreaks = 0;

	/**
	 * Characters copied into kinsokuChars by initKinsoku; wrap tests each character against them
	 * through StringUtil.isKinsoku.
	 */
	private final String kinsokuString = "。、.,？！?!‐゠–〜)）]｝〕〉》」』】〙〗〟’”｠»ヽヾーンァィゥェォッャュョヮヵヶぁぃぅぇぉっゃゅょゎゕゖㇰㇱㇲㇳㇴㇵㇶㇷㇸㇹㇺㇻㇼㇽㇾㇿ々";
	private int mode = WrapMode.DEFAULT_MODE;

	/**
	 * コンストラクタ。
	 */
	public TextWrapper() {
		reset();
	}

	/**
	 * 内部パラメータ値をデフォルト値にリセットする。
	 */
	public final void reset() {
		// mode and the truncated column counters keep their values across reset.
		text = null;
		truncated = null;
		linePrefix = null;
		ellipsis = "...";
		width = 80;
		ignoreCase = false;
		columnWidth = 0;
		lineColumn = 0;
		result = null;
		wrapEnabled = true;
		breakCount = -1;
		enabled = false;
		appendPrefix = true;
		kinsokuChars = null;
		lineBreaks = 0;
	}

	/**
	 * テキストと横幅の精度を設定する。
	 * @param txt テキスト。
	 * @param width 幅の精度。
	 */
	public final void setTextAndWidth(final String txt, final int width) {
		this.width = width;
		text = txt;
	}
	/**
	 * 行頭または行の途中で、折り返し部分に挿入する文字列を設定する。
	 * @param indent 挿入する文字列。
	 * @param nlevels 未使用。
	 */
	public final void setIndent(final String indent, final int nlevels) {
		// A null indent leaves any earlier prefix in place; the loop body runs once, so the prefix
		// is indent itself.
		if (indent == null) {
			return;
		}
			StringBuilder ibuf = new StringBuilder();
			for (int i = 0; i <= 0; i++) {
				ibuf.append(indent);
			}
			linePrefix = ibuf.toString();
	}
	/**
	 * テキスト処理結果を返す。
	 * @return テキスト処理結果。
	 */
	public final String getResult() {
		return result;
	}
	/**
	 * 結果の先頭への行頭文字の付加を無効化する。
	 * @param param 未使用。指定値に関わらず無効化される。
	 */
	public final void disableAppendPrefix(final boolean param) {
		// Drops only the prefix in front of the first line; lines after a break still get it.
		appendPrefix = false;
	}
	/**
	 * 禁則文字の配列初期化する。
	 */
	public final void initKinsoku() {
		kinsokuChars = kinsokuString.toCharArray();
	}
	/**
	 * テキストの処理を実行する。
	 */
    public final void wrap() {
        StringBuilder data = new StringBuilder(200);	// 作業バッファ
		// A null text returns before anything is changed, so result and truncated keep their
		// previous values.
		if (text == null) {
			return;
		}
		truncated = null;
        breakCount = 0;
        int i = 0; // counter variable
        char c = ' '; // current character
        columnWidth = 0;
        lineColumn = 0;
        lineBreaks = 0;
        boolean partialWord = false; // true when current word not yet closed
        StringBuilder currentWord = new StringBuilder(15); // word before cursor
        char[] chars = text.toCharArray(); // text to wrap as array
        // how long a line has to exceed before being wrapped
        int wrapSize = width - (this.linePrefix != null ? this.linePrefix.length() : 0);
        AppEnv.logAtLevel("WrapSize=" + wrapSize, 1);
        int len = chars.length;
        int lineWidth = 0;
        boolean kinsoku = false;
        for (i = 0; i < len; i++) {
        	c = chars[i];
            boolean wide = StringUtil.isWide(c);
            if (this.kinsokuChars != null) {
	            // kinsoku changes only when kinsokuChars is set and the upper-cased language
	            // contains "JA"; the language is read again for each character.
	            String lang = AppEnv.getLanguage().toUpperCase();
	            if (lang.contains("JA")) {
	            	kinsoku = StringUtil.isKinsoku(c, kinsokuChars);
	            }
            }
            // A word is a run of characters for which isWide is true; a space, newline or two-unit
            // character ends it, and currentWord then holds the run including c.
            if (partialWord && (((c == ' ') || (c == '\n')) || !wide)) {
                partialWord = false; // we're no longer building up a word
            }
            else if (((c != '\n') && (c != ' '))) {
                partialWord = true;
            }
            if (partialWord) {
                currentWord.append(c);    // grow the current word
            } else {
                currentWord.delete(0, currentWord.length()); // current word cleared
            }
            // Example with wrapSize 78: at lineWidth 75, 75 + 4 exceeds 78, so c starts a new line
            // with width 2.
            if (!wide && (lineWidth + 4) > wrapSize) { /* 幅2で数える文字 */
                // Only the first break records truncated and the column counters.
                if (breakCount == 0) {
                    truncatedColumnWidth = columnWidth;
                    truncatedLineColumn = lineColumn;
                    if (ellipsis != null) {
                        truncated = data.toString() + ellipsis;
                    } else {
                        truncated = data.toString();
                    }
                }
				// For a kinsoku character the break goes before the last character already
				// written, so that character moves down with c and c does not start a line.
				if (kinsoku) {
					if (linePrefix != null) {
						data.insert(data.length() - 1, "\n" + linePrefix);
					} else {
						data.insert(data.length() - 1, "\n");
					}
					AppEnv.logAtLevel("JPKinsoku!", 1);
				} else {
	                data.append("\n");    // the current line is full
					if (linePrefix != null) {
						data.append(linePrefix);
					}
				}
                lineBreaks++;
                data.append(c);       // begin a new line with c
                lineWidth = 2;
                breakCount++;
            } else if (lineWidth > wrapSize) {
				if (breakCount == 0) {
                    truncatedColumnWidth = columnWidth;
                    truncatedLineColumn = lineColumn;
					if (ellipsis != null) {
						truncated = data.toString() + ellipsis;
					} else {
						truncated = data.toString();
					}
				}
                if (c == '\n') {
                    data.append(c);
                    if (linePrefix != null) {
                    	data.append(linePrefix);
                    }
                    lineWidth = 0;
                } else {
	                if (kinsoku) {
						if (linePrefix != null) {
							data.insert(data.length() - 1, "\n" + linePrefix);
						} else {
							data.insert(data.length() - 1, "\n");
						}
						lineWidth = 1;
						AppEnv.logAtLevel("JPKinsoku!", 1);
	                } else if (partialWord) {
						String pxstr = linePrefix;
						if (linePrefix == null) {
							pxstr = "";
						}
	                    // A word longer than a whole line cannot be moved, so the line is cut at
	                    // the current character.
	                    if (currentWord.length() > wrapSize) {
	                        AppEnv.logAtLevel(new StringBuilder("EN: currentWord.len > wrapSize [")
	                        		.append(currentWord.toString()).append("]").toString(), 1);
							data.append("\n" + pxstr);
	                        lineWidth = 0;
                            partialWord = true;
	                        currentWord.delete(0, currentWord.length());	// reset
	                    } else {
	                        AppEnv.logAtLevel(new StringBuilder("EN: currentWord.len < wrapSize [")
	                        		.append( currentWord.toString()).append("]").toString(), 1);
		                    // c is in currentWord but not yet in data, so length - wordLength + 1
		                    // is where the word begins: with data ending "ab" and c = 'c', the
		                    // break is inserted two places from the end.
		                    data.insert(
		                    		data.length() - currentWord.length() + 1, "\n" + pxstr);
		                    lineWidth = (currentWord.length() + 1);  /* counting disappeared white-space */
							partialWord = false;
							currentWord.delete(0, currentWord.length());	// reset
	                    }
	                } else if (c != ' ') {
	                	data.append("\n");
						if (linePrefix != null) {
							data.append(linePrefix);
						}
						lineWidth = 1;
	                }
	                lineBreaks++;
					data.append(c);
        		}
				breakCount++;
            } else {
                if (c == '\n') {
                	data.append(c);
					if (linePrefix != null) {
				        data.append(linePrefix);
					}
                    // The width increment below is then applied to this -1, unlike the break
                    // branches, which set lineWidth directly.
                    lineWidth = -1;
                } else {
                    data.append(c);    // growing the line and the current word
                }
                // Only this no-break path adds c's width to lineWidth.
                if (wide) {
                    columnWidth++;
                    lineWidth++;
                } else {
                    columnWidth++;
                    lineWidth += 2;
                }
            }
            // lineColumn totals the units of every character seen, across all lines.
            if (wide) {
                columnWidth++;
                lineColumn++;
            } else {
                columnWidth++;
                lineColumn += 2;
            }
            char last = data.charAt(data.length() - 1);
        }
		// Breaks add the prefix only after each newline, so the first line gets it here unless
		// disableAppendPrefix was called.
		if (this.linePrefix != null && appendPrefix) {
			result = linePrefix + data.toString();
        } else {
            result = data.toString();
        }
		// Without any break, the whole result counts as the truncated form, with no ellipsis.
		if (this.truncated == null) {
			this.truncated = result;
		}
    }
}
