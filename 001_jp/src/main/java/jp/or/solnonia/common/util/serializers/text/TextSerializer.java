/*
 * Turns structured-writer events into plain text held in a StringBuilder. start binds the tree
 * serializer, the nesting level and that serializer's text formatter, and resets the output. Text
 * inside a list item collects in pending between beginItem and writeItem. writeItem formats it
 * with the top of a counter stack that pushCounter and popCounter bracket. append2 sends text to
 * the pending item or to the output, going by the current style's buffered flag.
 */
package jp.or.solnonia.common.util.serializers.text;

import jp.or.solnonia.common.util.Stack;
import jp.or.solnonia.common.util.SectionFormatter;
import jp.or.solnonia.common.util.html.ItemStyle;
import jp.or.solnonia.common.util.writer.StructuredWriter;
import jp.or.solnonia.common.util.serializers.TextTreeSerializer;

public final class TextSerializer extends StructuredWriter
{
	private TextTreeSerializer context = null;
	private StringBuilder output = null;
	/**
	 * Each entry counts the items written at one list depth, so writeItem needs a matching
	 * pushCounter first.
	 */
	private Stack counters = new Stack(); // stack of numbers
	
	private java.lang.StringBuilder pending = null; // pending text
	
	private SectionFormatter formatter = null;
	
	private int level = 0;
	
	public final String getOutput()
	{
		return output.toString();
	}
	
	public final void start(TextTreeSerializer c, int l)
	{
		this.context = c;
		this.level = l;
		this.formatter = c.getTextFormatter();
		
		this.output = new StringBuilder();
	}
	
	private void ensureFormatter()
	{
		if (this.formatter == null) {
			this.formatter = new SectionFormatter();
			this.formatter.configure(' ', 1, 30);
		}
	}
	
	// the requested padding is ignored; a fixed width is always used
	public final void setPadding(char c, int lp, int rp)
	{
		ensureFormatter();
		this.formatter.configure(' ', 1, 80);
	}
	
	@Override
	public final void writeName(String text)
	{
		ItemStyle s = currentStyle();
		StringBuilder b;
		b = new StringBuilder();
		b.append(text);
		
		String lab;
		if (s.showLabel) {
			lab = s.label;
			// The label is added only when it is set and differs from the text, so text "Intro"
			// with label "I" gives "Intro(I)".
			if (lab != null && !lab.equals(text)) {
				b.append("(" + lab + ")");
			}
		}
		append2(b.toString());
	}
	
	@Override
	public final void writeNewLine()
	{
		this.output.append("\n");
	}
	
	@Override
	public final void endLine()
	{
		append2("\n");
	}
	
	@Override
	public final void skipBlock()
	{
		// nothing
	}
	
	@Override
	public final void writeBreak()
	{
		append2("\n");
	}
	
	@Override
	public final void pushCounter()
	{
		this.counters.push(Integer.valueOf(0));
	}
	
	@Override
	public final void popCounter()
	{
		this.counters.pop();
		append2("\n");
	}
	
	@Override
	public final void beginItem()
	{
		this.pending = new StringBuilder();
	}
	
	@Override
	public final void writeItem()
	{
		int cn = ((Integer)this.counters.peek()).intValue();
		ensureFormatter();
		this.output.append(this.formatter.format(this.currentStyle().listType, this.pending.toString(), this.level, this.currentStyle().listMarker, null, cn));
		this.output.append("\n");
		
		++cn;
		this.counters.pop();
		this.counters.push(Integer.valueOf(cn));
	}
	
	@Override
	public final void writeMeta(String name, String content, String scheme)
	{
		// nothing
	}
	
	@Override
	public final void writeSectionBreak()
	{
		append2("\n\n\n");
	}

	// goes to the pending item text while an item is buffered, else straight to the output
	private void append2(String text)
	{
		ItemStyle s;
		
		s = currentStyle();
		if (s == null) {
			// With no current style, the text is dropped.
			return;
		}
		
		if (s.buffered) {
			// This needs beginItem to have created pending first.
			this.pending.append(text);
		} else {
			this.output.append(text);
		}
	}
	
	@Override
	public final void begin(String elemString)
	{
		// Any output built since start is discarded here.
		this.output = new StringBuilder();
		super.begin(elemString);
	}
	
}
