/*
 * Replaces matches of a search string one at a time in a StringBuilder copy of a source string,
 * and the caller decides per match whether to replace it. The expected order is setSource,
 * setSearchText and setReplacement, then alternating findNext and replaceCurrent, and finally
 * getResult. matchIndex carries the position between these calls.
 */
package jp.or.solnonia.common.util;

public final class StringReplacer {
	private String source = null;
	private StringBuilder buffer = null;
	private String searchText = null;
	private String replacement = null;
	/**
	 * -1 means no search has started or the last findNext found nothing; the next findNext then
	 * searches from the beginning.
	 */
	private int matchIndex = -1;

	/**
	 * コンストラクタ。
	 */
	public StringReplacer() {
		reset();
	}

	/**
	 * 内部変数を初期化する。
	 */
	public final void reset() {
		// searchText and replacement survive reset, so only a new source is needed for the next
		// run.
		buffer = null;
		source = null;
		matchIndex = -1;
	}

	/**
	 * 次の一致位置を参照する。
	 * @return 一致位置の添字。-1の場合は該当なし。
	 */
	public final int findNext() {
		if ((buffer == null) || (replacement == null) || (searchText == null)) {
			return -1;
		}
		if (matchIndex != -1) {
			// Searching from the end of the current match keeps matches from overlapping it.
			matchIndex = buffer.indexOf(searchText, matchIndex + searchText.length());
		} else {
			matchIndex = buffer.indexOf(searchText);
		}
		return matchIndex;
	}

	/**
	 * 現在の一致位置で置換処理を実行する。
	 * @return 常に -1。
	 */
	public final int replaceCurrent() {
		if ((buffer == null) || (replacement == null) || (searchText == null)) {
			return -1;
		}
		// Needs a match from findNext first: with matchIndex -1 the start passed to replace is
		// negative and StringBuilder throws.
		buffer.replace(matchIndex, matchIndex + searchText.length(), replacement);
		// Shifting by the length difference makes the next search start right after the inserted
		// text: for "aXbX" with "X" to "YY", the match at 1 gives "aYYbX", matchIndex 2, and
		// findNext then finds 4.
		matchIndex += replacement.length() - searchText.length();
		return -1;
	}

	/**
	 * 処理結果。内部バッファを文字列に変換して返す。
	 * @return 処理後の文字列。
	 */
	public final String getResult() {
		// Requires setSource first, since buffer is null after reset.
		return buffer.toString();
	}

	/**
	 * 処理対象文字列を設定する。内部bufferに変換して保持する。
	 * @param source 処理対象文字列。
	 */
  	public final void setSource(final String source) {
		this.source = source;
		// matchIndex is not touched here; calling reset first makes the next findNext start from
		// the beginning.
		buffer = new StringBuilder(this.source);
	}
  	/**
  	 * 検索対象文字列を設定する。
  	 * @param searchStr 検索文字列。
  	 */
	public final void setSearchText(final String searchStr) {
		searchText = searchStr;
	}
	/**
	 * 置換文字列を設定する。
	 * @param replace 置換文字列。
	 */
	public final void setReplacement(final String replace) {
		replacement = replace;
	}
}
