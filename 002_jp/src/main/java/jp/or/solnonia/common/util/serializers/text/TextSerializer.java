package jp.or.solnonia.common.util.serializers.text;

import jp.or.solnonia.common.util.DebugStack;
import jp.or.solnonia.common.util.OutlineFormatter;
import jp.or.solnonia.common.util.html.AbstractHtmlRenderer;
import jp.or.solnonia.common.util.html.TextStyle;
import jp.or.solnonia.common.util.serializers.DocumentWriter;

/**
 * A renderer implementation for rendering text/plain documents.
 */
public final class TextSerializer extends AbstractHtmlRenderer {
    /** The writer for the document */
    private DocumentWriter source = null;

    /** The output buffer for the document */
    private StringBuilder output = null;

    /** The number stack */
    private DebugStack numberStack = new DebugStack();

    /** The buffer for the current list item's contents */
    private StringBuilder cellBuffer = null;

    /** The formatter to use for output */
    private OutlineFormatter formatter = null;

    /** The current depth */
    private int depth = 0;

    /**
     * Only valid after start or render has created the buffer; before that output is null.
     */
    public final String getOutput() {
        return(output.toString());
    }

    // ------------------------------------------------------------------------
    // Setup and Initialization
    // ------------------------------------------------------------------------

    /**
     * Attach the document writer and depth, and reset the output.
     */
    public final void start(final DocumentWriter sourceArg, final int depthArg) {
        // sourceArg must not be null, since its formatter is read below. Calling start again
        // throws away any earlier output.
        source = sourceArg;
        depth = depthArg;
        // The writer may supply no formatter; ensureFormatter then builds a default one when it is
        // first needed.
        formatter = sourceArg.getFormatter();

        output = new StringBuilder();
    }

    // ------------------------------------------------------------------------

    /**
     * Ensure that there is a OutlineFormatter to use for output.
     */
    private void ensureFormatter() {
        // A formatter from the writer is kept as it is; defaults are only set on one built here.
        if(formatter == null) {
            formatter = new OutlineFormatter();
            // '\40' is the octal escape for a space character.
            formatter.configure('\40', 1, 30);
        }
    }

    // ------------------------------------------------------------------------

    /**
     * Configure the formatter with a fixed width; the arguments are not used.
     */
    public final void setWidth(final char fillerArg, final int tabSizeArg, final int proposedWidthArg) {
        // Needed first because the formatter may still be null when start gave none.
        ensureFormatter();
        formatter.configure('\40', 1, 80);
    }

    // ------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public final void writeText(final String textArg) {
        final TextStyle currentStyle = currentStyle();
        
		final StringBuilder linkResult = new StringBuilder();
		linkResult.append(textArg);

		// Append the link target when it differs from the text
		if(currentStyle.inLink) {
			final String ref = currentStyle.linkHref;
			// The target is added directly after the text, without a space: text "Home" with
			// target "index.html" gives "Home(index.html)". When the text is the target itself, it
			// is not repeated.
			if((ref != null) && !ref.equals(textArg)) {
				linkResult.append("(" + ref + ")");
			}
		}

        // Deliver Output
		emit(linkResult.toString());
    }

    // ------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public final void finish() {
        // Appends straight to the buffer, so the closing newline is written even inside a list
        // item or with no current style.
        output.append("\n");
    }

    // ------------------------------------------------------------------------

    /**
     * Insert a soft line-break in the output.
     */
    @Override
    public final void writeLineBreak() {
        emit("\n");
    }

    /**
     * Start a new paragraph.
     */
    @Override
    public final void startParagraph() {
        // Nothing to do.
    }

    /**
     * End a paragraph.
     */
    @Override
    public final void endParagraph() {
        emit("\n");
    }

    // ------------------------------------------------------------------------

    /**
     * Start a new list.
     */
    @Override
    public final void startList() {
        // Initialize a number of the current list.
        numberStack.push(0);
    }

    /**
     * End a list.
     */
    @Override
    public final void endList() {
        // Remove the current number from the stack.
        numberStack.pop();

        emit("\n");
    }

    /**
     * Start a new list item.
     */
    @Override
    public final void startListItem() {
        // A fresh buffer per item keeps the text of the previous item out of this one.
        cellBuffer = new StringBuilder();
    }

    /**
     * Finish the current list item.
     */
    @Override
    public final void endListItem() {
        // Get the current list number.
        int number = (Integer)numberStack.peek();

        // Ensure that we have a formatter to write to.
        ensureFormatter();

        // Format the list as needed and emit the text.
        output.append(formatter.formatTitle(currentStyle().listType, cellBuffer.toString(), depth, currentStyle().listDepth, null, number));
        // The item goes straight to output, not through emit, so the item buffer is never fed back
        // into itself.
        output.append("\n");

        // Increment the list number and push it back.
        number++;
        // Replaces the top counter with the next value: an item formatted with 2 leaves 3 for the
        // next item. Each nested list has its own counter, and the outer one resumes once endList
        // pops the inner one.
        numberStack.pop();
        numberStack.push(number);
    }

    // ------------------------------------------------------------------------

    /**
     * Emit an image resource tag.
     *
     * @param uriArg the path to the file to put
     * @param desc the alternative description
     * @param title the title string
     */
    @Override
    public final void writeImage(final String uriArg, final String desc, final String title) {
        // We Ignore Images for Text
    }

    // ------------------------------------------------------------------------

    /**
     * Add a start new page signal.
     */
    @Override
    public final void startNewPage() {
        // Plain text has no page break, so blank lines mark the new page.
        emit("\n\n\n");
    }

    // ------------------------------------------------------------------------

    /**
     * Emit a text string to the output streams.
     *
     * @param textString the text string to emit
     */
    private void emit(final String textString) {
        final TextStyle currentStyle = currentStyle();

        // Without a current style nothing is written.
        if(currentStyle == null) {
            return;
        }

        // Inside a list item the text goes to the item buffer.
        if(currentStyle.inListItem) {
            // Requires startListItem to have created the buffer.
            cellBuffer.append(textString);
            return;
        }


        // Write the string to the output stream.
        output.append(textString);
    }

    @Override
    public final void render(final String source) {
        // Keeps an existing buffer, so rendering again appends to earlier output.
        if (output == null) {
            output = new StringBuilder();
        }
        super.render(source);
    }

}
