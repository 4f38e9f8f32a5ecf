/*
 * Breaks a text into lines no wider than a column width. Characters that CharTypes.isHalfWidth
 * accepts count as one column, others as two, and an optional indent follows each break. Callers
 * set the text and width, optionally an indent, first-line indenting and the kinsoku list, then
 * call wrap and read getWrappedText; reset restores the defaults. wrap also records the first line
 * with an ellipsis, the total display width and the line and break counts. With the kinsoku list
 * loaded and a language containing JA, a break before a listed character is moved back by one
 * character.
 */
package jp.or.solnonia.common.util;

import jp.or.solnonia.common.system.AppEnvironment;

public final class TextWrapper
{
	private String text;        
	private String wrappedText;
    /**
     * Output up to the first overflow break, plus the ellipsis; it becomes the whole result when
     * no overflow occurs.
     */
    private String firstLine;
    private String indent = null;
    private String ellipsis = "...";
    private int width = 80;
    private int charCount = 0;
    /**
     * Total columns of the source characters, 1 or 2 each, not counting inserted breaks or
     * indents.
     */
    private int displayWidth = 0;
    /**
     * Lines reached by wrap; -1 before wrap runs.
     */
    private int lineIndex = -1;
    private boolean breakPending = false;
    private boolean indentFirstLine = true;
    /**
     * While null, kinsoku handling is off; initKinsokuChars fills it.
     */
    private char[] kinsokuChars = null;
    /**
     * Raised at width overflows, not at newlines taken from the text.
     */
    private int breakCount = 0;

    public TextWrapper()
    {
        int level = IntLevels.FOURTH;
        reset();
    }

    public final void reset()
    {
        this.text = null;
        this.firstLine = null;
        this.indent = null;
        this.ellipsis = "...";
        this.width = 80;
        this.charCount = 0;
        this.displayWidth = 0;
        this.wrappedText = null;
        this.lineIndex = -1;
        this.breakPending = false;
        this.indentFirstLine = true;
        this.kinsokuChars = null;
        this.breakCount = 0;        
    }

    public final void setTextWithWidth(String outputText, int wrapSize)
    {
        // The width includes the indent; the text is only stored until wrap is called.
        this.width = wrapSize;
        this.text = outputText;
    }

    public final void setIndent(String prefix, int repeat)
    {
        int i = 0;
        StringBuilder prefixBuf = null;


        // A null prefix keeps any earlier indent.
        if (prefix == null) return;

        // the prefix is appended once; repeat is not used
        prefixBuf = new StringBuilder();
        for (i = 0; i <= 0; ++i)
        {
            prefixBuf.append(prefix);
        }

        this.indent = prefixBuf.toString();
        return;
    }

    public final String getWrappedText()
    {
        return this.wrappedText;
    }

    public final void setIndentFirstLine(boolean doIndent)
    {
        this.indentFirstLine = doIndent;
        return;
    }

    public final void initKinsokuChars()
    {
        // Loads the characters that wrap keeps from opening a line; the check also needs the
        // language to contain JA.
        this.kinsokuChars = (new String("\u3002\u3001.,\uff1f\uff01?!\u2010\u30a0\u2013\u301c)\uff09]\uff5d\u3015\u3009\u300b\u300d\u300f\u3011\u3019\u3017\u301f\u2019\u201d\uff60\u00bb\u30fd\u30fe\u30fc\u30f3\u3093\u30a1\u30a3\u30a5\u30a7\u30a9\u30c3\u30e3\u30e5\u30e7\u30ee\u30f5\u30f6\u3041\u3043\u3045\u3047\u3049\u3063\u3083\u3085\u3087\u308e\u3095\u3096\u31f0\u31f1\u31f2\u31f3\u31f4\u31f5\u31f6\u31f7\u31f8\u31f9\u31fa\u31fb\u31fc\u31fd\u31fe\u31ff\u3005")).toCharArray();
        return;
    }

    public final void wrap()
    {
        StringBuilder dest = new StringBuilder (200);
        char[] src = null;
        char ch = 0;
        boolean halfWidth = false;
        boolean inWord = false;
        StringBuilder currentWord = new StringBuilder(15);
        int currentLineSize = 0;
        int wrapSize = 0;
        boolean kinsokuFound = false;

        // Without text, every earlier result stays as it was.
        if (this.text == null) return;

        this.firstLine = null;
        this.lineIndex = 0;
        this.charCount = 0;
        this.displayWidth = 0;
        this.breakCount = 0;

        // The indent's columns come off every line. Example: width 80 with a two-character indent
        // leaves 78.
        wrapSize = this.width - (this.indent != null ? this.indent.length() : 0);
        AppEnvironment.logDebug("WrapSize=" + wrapSize, 1);

        src = this.text.toCharArray();

        for (char sourceCh : src)
        {
            ch = sourceCh;
            halfWidth = CharTypes.isHalfWidth(ch);

            if (this.kinsokuChars != null)
            {
                // If the language check fails, kinsokuFound keeps its previous value.
                if (AppEnvironment.getLanguage().toUpperCase().contains("JA"))
                    kinsokuFound = CharTypes.isKinsokuChar(ch, this.kinsokuChars);
            }

            // A space or newline ends a word, and so does a two-column character met inside a
            // word; any other character starts or continues one.
            if (inWord && ((ch == ' ') || (ch == '\n')  || (halfWidth == false)))
                inWord = false;
            else if ((ch != '\n') && (ch != ' '))
                inWord = true;

            // currentWord includes ch, which is not yet in dest; the break placement below depends
            // on this.
            if (inWord)
                currentWord.append(ch);
            else
                currentWord.delete(0, currentWord.length());

            // A two-column character breaks when the line is within four columns of the limit.
            // Example: wrapSize 10 and currentLineSize 7 give 11 > 10, so the break is taken and
            // the new line starts at 2, the width of ch.
            if (!halfWidth && (currentLineSize + 4) > wrapSize)
            {
                // The first overflow captures the first line before any break is added.
                if (this.lineIndex == 0)
                {
                    if (this.ellipsis != null)
                        this.firstLine = dest.toString() + this.ellipsis;
                    else
                        this.firstLine = dest.toString();
                }

                if (kinsokuFound)
                {
                    if (this.indent != null)
                        dest.insert(dest.length()-1, "\n" + this.indent);
                    else
                        dest.insert(dest.length()-1, "\n");
                    AppEnvironment.logDebug("JPKinsoku!", 1);
                }
                else
                {
                    dest.append("\n");
                    if (this.indent != null) dest.append(this.indent);
                }

                ++this.breakCount;
                dest.append(ch);
                currentLineSize = 2;
                ++this.lineIndex;
            }
            else if (currentLineSize >= wrapSize)
            {
                // Only one-column characters reach here, since currentLineSize >= wrapSize already
                // makes currentLineSize + 4 > wrapSize.
                String embedStr = "";
                if (this.lineIndex == 0)
                {
                    if (this.ellipsis != null)
                        this.firstLine = dest.toString() + this.ellipsis;
                    else
                        this.firstLine = dest.toString();
                }

                // A newline from the text serves as the break itself, so none is added or counted.
                if (ch == '\n')
                {
                    dest.append(ch);
                    if (this.indent != null) dest.append(this.indent);
                    currentLineSize = 0;
                }
                else
                {
                    if (kinsokuFound)
                    {
                        if (this.indent != null)
                            dest.insert(dest.length()-1, "\n" + this.indent);
                        else
                            dest.insert(dest.length()-1, "\n");

                        currentLineSize = 1;
                        AppEnvironment.logDebug("JPKinsoku!", 1);
                    }
                    else if (inWord)
                    {
                        String spaces = this.indent;

                        if (this.indent == null) spaces = "";

                        // A word longer than a whole line cannot move down intact, so it is split
                        // here and ch starts the new line.
                        if (currentWord.length() > wrapSize)
                        {
                            AppEnvironment.logDebug ("EN: currentWord.len > wrapSize [" + currentWord.toString() + "]", 1);

                            embedStr = "\n" + spaces;
                            dest.append(embedStr);
                            currentLineSize = 1;
                            inWord = true;
                            currentWord.delete(0, currentWord.length());
                            // ch starts the new line, so it is the first character of the word there.
                            currentWord.append(ch);
                        }
                        else
                        {
                            AppEnvironment.logDebug("EN: currentWord.len < wrapSize " + "[" + currentWord.toString() + "]", 1);
                            embedStr = "\n" + spaces;
                            // dest holds all of the word except ch, so this index falls just
                            // before the word. Example: dest ends with "hell" and currentWord is
                            // "hello", so the break goes four characters from the end and the new
                            // line measures 5 once ch is appended.
                            dest.insert(dest.length() - currentWord.length() + 1, embedStr);
                            currentLineSize = currentWord.length();
                            currentWord.delete(0, currentWord.length());
                            inWord = false;
                        }
                    }
                    else if (ch != ' ')
                    {
                        // Breaks before ch; a space reaching this point gets no break and stays on
                        // the current line.
                        dest.append("\n");
                        if (this.indent != null) dest.append(this.indent);
                        currentLineSize = 1;
                    }

                    ++this.breakCount;
                    dest.append(ch);
                }
                ++this.lineIndex;
            }
            else   // normal case
            {
                if (ch == '\n')
                {
                    dest.append(ch);
                    if (this.indent != null) dest.append(this.indent);
                    // Starting the new line at -1 offsets the increment below for the newline
                    // itself.
                    currentLineSize = -1;
                }
                else
                    dest.append(ch);

                if (halfWidth)
                {
                    ++this.charCount;
                    ++currentLineSize;
                }
                else
                {
                    ++this.charCount;
                    currentLineSize += 2;
                }
            }


            if (halfWidth)
            {
                ++this.charCount;
                // Adds the source character's width whatever branch ran above.
                ++this.displayWidth;
            }
            else
            {
                ++this.charCount;
                this.displayWidth += 2;
            }

            ch = dest.charAt(dest.length()-1);
        }

        // The loop adds the indents after breaks, so indentFirstLine affects only the start of the
        // text.
        if (this.indent != null && this.indentFirstLine)
            this.wrappedText = this.indent + dest.toString();
        else
            this.wrappedText = dest.toString();

        // No overflow happened, so the first line is the whole result, without the ellipsis.
        if (this.firstLine == null)
            this.firstLine = this.wrappedText;
    }
}
