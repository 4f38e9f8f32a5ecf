/*
 * Turns HtmlRenderer events into plain text held in a StringBuilder. Text goes to output directly,
 * or to a pending buffer while the style says it is inside a list item. endListItem formats the
 * pending text into one line with a SectionFormatter, using the count on top of the counters
 * stack, which holds one count per open list. initialize sets the formatter and level, and
 * getOutput returns what the last render produced.
 */
package jp.or.solnonia.common.util.serializers.text;

import jp.or.solnonia.common.util.ObjectStack;
import jp.or.solnonia.common.util.SectionFormatter;
import jp.or.solnonia.common.util.html.HtmlRenderer;
import jp.or.solnonia.common.util.html.HtmlStyle;
import jp.or.solnonia.common.util.serializers.TreeTextSerializer;

public final class TextSerializer extends HtmlRenderer {

	public final String getOutput() {
		return output.toString();
	}

	public final void initialize(final TreeTextSerializer treeTextSerializer, final int level) {
		this.level = level;
		this.formatter = treeTextSerializer.getFormatter();

		this.output = new StringBuilder();
	}

	/**
	 * Each render starts a fresh buffer, so getOutput returns the text of the last render only.
	 */
	@Override
	public final void render(final String v) {
		this.output = new StringBuilder();
		super.render(v);
	}

	private StringBuilder output = null;
	private ObjectStack counters = new ObjectStack();

	private StringBuilder pending = null;

	private SectionFormatter formatter = null;
	private int level = 0;

	/**
	 * When no formatter was set by initialize, a default one configured with ' ', 1 and 30 is
	 * created.
	 */
	private void ensureFormatter() {
		if (formatter == null) {
			formatter = new SectionFormatter();
			formatter.configure(' ', 1, 30);
		}
	}
	public final void addPadding(final char charcode, final int level, final int maxlen) {
		ensureFormatter();
		formatter.configure(charcode, level, maxlen);
	}

	@Override
	public final void writeText(final String value) {
		final HtmlStyle style = currentStyle();

		final StringBuilder base = new StringBuilder();
		base.append(value);
		// Adds the href in parentheses unless it equals the text. For example, "Docs" linking to
		// "a.html" gives "Docs(a.html)".
		if (style != null && style.isLink && style.linkHref != null) {
			final String link = style.linkHref;
			if (link!=null && !link.equals(value)) {
				base.append( "(" + link + ")");
			}
		}
		appendOutput(base.toString());
	}
	/**
	 * Bypasses appendOutput, so the newline goes straight to output even inside a list item.
	 */
	@Override
	public final void flushLine() {
		output.append("\n");
	}
	@Override
	public final void writeLineBreak() {
		appendOutput("\n");
	}
	@Override
	public final void startParagraph() {}
	@Override
	public final void endParagraph() {
		appendOutput("\n");
	}
	@Override
	public final void startList() {
		counters.push(0);
	}
	@Override
	public final void endList() {
		counters.pop();

		appendOutput("\n");
	}
	@Override
	public final void startListItem() {
		pending = new StringBuilder();
	}

	@Override
	public final void endListItem() {

		// The count starts at 0 from startList, so the first item is formatted with 0 and the next
		// with 1. The top of the stack is then replaced by current + 1.
		final int current = (Integer) counters.peek();

		ensureFormatter();
		final String line = formatter.formatTitleLine(currentStyle().listType, pending.toString(), this.level, currentStyle().listLevel, null, current);
		output.append(line);
		output.append("\n");
		counters.pop();
		counters.push(current + 1);
	}

	@Override
	public final void writeImage(final String url, final String style, final String alt) {
	}

	/**
	 * Marks a page change with three newlines, which go to pending inside a list item.
	 */
	@Override
	public final void newPage() {
		appendOutput("\n\n\n");
	}

	/**
	 * Text is dropped when there is no current style. Inside a list item it goes to pending, which
	 * endListItem formats.
	 */
	private void appendOutput(final String v) {
		final HtmlStyle style =  currentStyle();
		if (style == null)
			return;

		if (style.inListItem) {
			pending.append(v);
		} else {
			output.append(v);
		}
	}

}
