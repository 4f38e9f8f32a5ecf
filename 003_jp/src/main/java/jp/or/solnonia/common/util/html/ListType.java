package jp.or.solnonia.common.util.html;

/**
 * Kind of the list around the text (HtmlStyle.listType): UNORDERED for ul, ORDERED for ol,
 * ALPHABETIC for an ordered list counted a, b, c.
 */
public final class ListType {
	public static final int NONE = 0;
	public static final int UNORDERED = 1;
	public static final int ORDERED = 2;
	public static final int ALPHABETIC = 3;

	private ListType() {
	}
}
