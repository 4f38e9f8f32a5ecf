/*
 * Runs a stepwise find-and-replace over a StringBuilder copy of the text given to setText:
 * findNext locates each occurrence of the search text, and replaceCurrent may substitute it before
 * the next search. matchIndex and searchFrom carry the position between calls, and getText returns
 * the edited result. setText must come first, because builder is null until then.
 */
package jp.or.solnonia.common.util;

public final class ReplaceCursor {
	private String text = null;
	private StringBuilder builder = null;
	private String searchText = null;
	private String replacementText = null;
	private int matchIndex = -1;
	private int searchFrom = 0;

	public ReplaceCursor() {
		reset();
	}

	public void reset() {
		builder = null;
		text = null;
		matchIndex = -1;
	}

	public int findNext() {
		// 前提条件
		if (builder == null || replacementText == null || searchText == null) {
			return -1;
		}

		// The search resumes after the last match, or after its replacement, so overlapping
		// matches are not found.
		if (matchIndex != -1) {
			matchIndex = builder.indexOf(searchText, searchFrom);
		} else {
			matchIndex = builder.indexOf(searchText);
		}
		searchFrom = matchIndex + searchText.length();

		return matchIndex;
	}

	/**
	 * Needs a current match from findNext: with matchIndex at -1, StringBuilder.replace throws.
	 */
	public int replaceCurrent() {
		// 前提条件
		if (builder == null || replacementText == null || searchText == null) {
			return -1;
		}

		builder.replace(matchIndex, matchIndex + searchText.length(), replacementText);
		searchFrom = matchIndex + replacementText.length();

		return -1;
	}

	public String getText() {
		return builder.toString();
	}

	public void setText(String text) {
		this.text = text;
		builder = new StringBuilder(this.text);
	}

	public void setSearchText(String text) {
		this.searchText = text;
	}

	public void setReplacementText(String text) {
		this.replacementText = text;
	}
}
