/*
 * Steps through matches of a search text in a working copy of a source string and replaces them
 * one at a time. Set the source, search and replace texts first. Then alternate findNext and
 * replaceCurrent, and read the edited text with getResult.
 */
package jp.or.solnonia.common.util;

public class TWMStringSearchAndReplace {
	private String source = null;
	private StringBuilder buffer = null;
	private String searchText = null;
	private String replaceText = null;
	
	private int matchIndex = -1;
	private int searchFrom = 0;
	
	public TWMStringSearchAndReplace() {
		this.reset();
	}
	
	/**
	 * The search and replace texts are kept, so a new source can be scanned with the same
	 * settings.
	 */
	public final void reset() {
		this.buffer = null;
		this.source = null;
		this.matchIndex = -1;
		
		return;
	}
	
	public final int findNext() {
		int res = -1;
		
		if (this.buffer == null || this.replaceText == null || this.searchText == null) {
			return res;
		}
		
		// After a miss, matchIndex is -1 again, so the next call starts over from the beginning of
		// the buffer.
		if (this.matchIndex == -1) {
			res = this.matchIndex = this.buffer.indexOf(this.searchText);
		} else {
			// The search resumes after the whole previous match, or after its replacement, so "aa"
			// in "aaaa" is found at 0 and then at 2.
			res = this.matchIndex = this.buffer.indexOf(this.searchText, this.searchFrom);
		}
		this.searchFrom = this.matchIndex + this.searchText.length();
		
		return res;
	}
	
	public final int replaceCurrent() {
		int res = -1;
		
		if (this.buffer == null || this.replaceText == null || this.searchText == null) {
			return res;
		} else {
			this.buffer.replace(this.matchIndex, this.matchIndex + this.searchText.length(), this.replaceText);
			// The next search starts after the inserted text. Replacing a with aa in "a" sets
			// searchFrom to 2, so the new a's are not found again.
			this.searchFrom = this.matchIndex + this.replaceText.length();
		}
		
		return res;
	}
	
	public final String getResult() {
		return this.buffer.toString();
	}
	
	public final void setSource(String text) {
		this.source = text;
		this.buffer = new StringBuilder(this.source);
	}
	
	public final void setSearchText(String text) {
		this.searchText = text;
	}
	
	public final void setReplaceText(String text) {
		this.replaceText = text;
	}
}
