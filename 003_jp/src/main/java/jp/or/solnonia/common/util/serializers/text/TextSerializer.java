/*
 * Collects the rendering events of the HtmlRenderer base as plain text in a StringBuilder. begin
 * sets up the output buffer, base indent and line formatter from the serializer context; render
 * creates the buffer if begin was skipped. Text outside list items goes straight to the output.
 * Inside a list item it is gathered separately and, when the item ends, the formatter lays it out
 * from the list type, indent, nesting level and item index. Each open list keeps its next index on
 * a stack.
 */
package jp.or.solnonia.common.util.serializers.text;

import jp.or.solnonia.common.util.LineFormatter;
import jp.or.solnonia.common.util.ObjectStack;
import jp.or.solnonia.common.util.html.HtmlRenderer;
import jp.or.solnonia.common.util.html.HtmlStyle;
import jp.or.solnonia.common.util.serializers.PlainTextSerializer;

/**
 * PlainTextSerializerのためのイベントListener.
 */
public final class TextSerializer extends HtmlRenderer {

	private PlainTextSerializer context = null;
	private StringBuilder output = null;
	/**
	 * Holds one Integer per open list: the index the next item will get, starting at 0.
	 */
	private ObjectStack indexStack = new ObjectStack();

	/**
	 * Text of the current list item; each startListItem replaces it.
	 */
	private StringBuilder listBuffer = null;

	private LineFormatter wrapper = null;
	private int indent = 0;

	// ------------------------------------------------------------------
	// Accessor
	// ------------------------------------------------------------------

	public final String getText() {
		return this.output.toString();
	}

	// ------------------------------------------------------------------
	// Lifecycle
	// ------------------------------------------------------------------

	public final void begin(final PlainTextSerializer context, final int indent) {

		this.context = context;
		this.indent = indent;

		this.wrapper = context.getLineFormatter();
		this.output = new StringBuilder();
	}

	private void ensureWrapper() {
		if (this.wrapper == null) {
			this.wrapper = new LineFormatter();
			this.wrapper.configure(' ', 1, 30);
		}
	}

	public final void configureLine(final char fill, final int align, final int width) {

		this.ensureWrapper();
		this.wrapper.configure(fill, align, width);
	}

	// ------------------------------------------------------------------
	// Serialize implementation
	// ------------------------------------------------------------------

	@Override
	public void writeText(String text) {

		final StringBuilder buf = new StringBuilder();
		final HtmlStyle style = this.currentStyle();
		buf.append(text);

		if (style.isLink) {
			final String href = style.linkHref;
			// The target is shown after the text unless the two are equal, e.g. text "Home" with
			// href "top.html" gives "Home(top.html)".
			if (href != null && !href.equals(text)) {
				buf.append("(").append(href).append(")");
			}
		}

		this.appendOutput(buf.toString());
	}

	@Override
	public void flushLine() {
		// Writes straight to the output, even inside a list item.
		this.output.append("\n");
	}

	@Override
	public void writeLineBreak() {
		this.appendOutput("\n");
	}

	@Override
	public void startParagraph() {
	}

	@Override
	public void endParagraph() {
		this.appendOutput("\n");
	}

	@Override
	public void startList() {
		this.indexStack.push(Integer.valueOf(0));
	}

	@Override
	public void endList() {
		this.indexStack.pop();
		this.appendOutput("\n");
	}

	@Override
	public void startListItem() {
		this.listBuffer = new StringBuilder();
	}

	@Override
	public void endListItem() {

		// The number of items already ended in this list, so the first item gets 0.
		final int index = ((Integer) (this.indexStack.peek())).intValue();

		this.ensureWrapper();
		this.output.append(this.wrapper.format(this.currentStyle().listType,
				this.listBuffer.toString(), this.indent,
				this.currentStyle().listLevel, null, index));
		this.output.append("\n");

		// Replaces the top entry with the next index, e.g. after the third item (index 2) the top
		// becomes 3.
		int val = index;
		val++;

		this.indexStack.pop();
		this.indexStack.push(Integer.valueOf(val));
	}

	@Override
	public void writeImage(String src, String width, String align) {
		// NO process for image output on plain-text
		return;
	}

	@Override
	public void newPage() {
		this.appendOutput("\n\n\n");
	}

	private void appendOutput(String text) {

		HtmlStyle style;
		// With no current style, the text is dropped.
		if ((style = this.currentStyle()) == null)
			return;

		if (style.inListItem) {
			this.listBuffer.append(text);
		} else {
			this.output.append(text);
		}
	}

  // ------------------------------------------------------------------
  // Lifecycle
  // ------------------------------------------------------------------

  @Override
  public void render(final String html) {

    // Lets rendering run and getText work even when begin was not called.
    if (this.output == null) {
      this.output = new StringBuilder();
    }
    super.render(html);
  }
}
