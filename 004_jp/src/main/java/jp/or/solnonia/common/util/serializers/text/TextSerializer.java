package jp.or.solnonia.common.util.serializers.text;

import jp.or.solnonia.common.util.ObjectStack;
import jp.or.solnonia.common.util.SectionFormatter;
import jp.or.solnonia.common.util.markup.MarkupSerializer;
import jp.or.solnonia.common.util.markup.TextStyle;
import jp.or.solnonia.common.util.serializers.TreeTextSerializer;

/**
 * Renders markup as plain text. Text inside a list item is buffered in pending and written as one
 * formatted line when the item ends.
 */
public final class TextSerializer extends MarkupSerializer {

	public final String getOutput() {
		return output.toString();
	}

	public final void initialize(final TreeTextSerializer treeTextSerializer, final int level) {
		this.level = level;
		this.formatter = treeTextSerializer.getFormatter();

		this.output = new StringBuilder();
	}

	/**
	 * Each parse starts a fresh buffer, so getOutput returns the text of the last parse only.
	 */
	@Override
	public final void parse(final String v) {
		this.output = new StringBuilder();
		super.parse(v);
	}

	private StringBuilder output = null;
	private ObjectStack counters = new ObjectStack();

	private StringBuilder pending = null;

	private SectionFormatter formatter = null;
	private int level = 0;

	/**
	 * Used when initialize supplied no formatter.
	 */
	private void ensureFormatter() {
		if (formatter == null) {
			formatter = new SectionFormatter();
			formatter.configure(' ', 1, 30);
		}
	}
	public final void addPadding(final char charcode, final int level, final int maxlen) {
		ensureFormatter();
		formatter.configure(' ', 1, 80);
	}

	@Override
	public final void onText(final String value) {
		final TextStyle tw = currentStyle();

		final StringBuilder base = new StringBuilder();
		base.append(value);
		if (tw.isLink && tw.linkUrl != null) {
			final String link = tw.linkUrl;
			if (link!=null && !link.equals(value)) {
				base.append( "(" + link + ")");
			}
		}
		writeText(base.toString());
	}
	/**
	 * Bypasses writeText, so the newline goes straight to output even inside a list item.
	 */
	@Override
	public final void onHardBreak() {
		output.append("\n");
	}
	@Override
	public final void onLineBreak() {
		writeText("\n");
	}
	@Override
	public final void onParagraphStart() {}
	@Override
	public final void onParagraphEnd() {
		writeText("\n");
	}
	@Override
	public final void onListStart() {
		// One counter per nesting level, starting at 0. The first item is formatted with 0, the
		// second with 1, and so on.
		counters.push(0);
	}
	@Override
	public final void onListEnd() {
		counters.pop();

		writeText("\n");
	}
	@Override
	public final void onListItemStart() {
		pending = new StringBuilder();
	}

	@Override
	public final void onListItemEnd() {

		final int current = (Integer) counters.peek();

		ensureFormatter();
		final String line = formatter.formatTitleLine(currentStyle().listType, pending.toString(), this.level, currentStyle().listLevel, null, current);
		output.append(line);
		output.append("\n");
		counters.pop();
		counters.push(current + 1);
	}

	@Override
	public final void onImage(final String url, final String style, final String alt) {
	}

	@Override
	public final void onPageBreak() {
		writeText("\n\n\n");
	}

	/**
	 * Text is dropped when there is no current style.
	 */
	private void writeText(final String v) {
		final TextStyle tw =  currentStyle();
		if (tw == null)
			return;

		if (tw.inListItem) {
			pending.append(v);
		} else {
			output.append(v);
		}
	}

}
