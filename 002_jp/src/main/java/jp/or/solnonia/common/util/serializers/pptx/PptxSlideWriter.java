/*
 * Writes rendered HTML-like content (text, lists, images and page breaks) onto PowerPoint slides
 * through Apache POI. initialize must run first: it binds the slide show, slide, layout, target
 * placeholder and image base path, and creates the show or slide when given null. Text goes into
 * paragraphs of the target placeholder, which are tracked on a stack. startList and startListItem
 * push new paragraphs, endList and endListItem pop them, and writeText appends runs to whichever
 * paragraph is on top. startNewPage moves output to a new slide built from the same layout and
 * rebinds the stack to it.
 */
package jp.or.solnonia.common.util.serializers.pptx;

import java.awt.Dimension;
import java.util.List;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.util.DebugStack;
import jp.or.solnonia.common.util.TextUtils;
import jp.or.solnonia.common.util.html.AbstractHtmlRenderer;
import jp.or.solnonia.common.util.html.Alignment;
import jp.or.solnonia.common.util.html.ElementType;
import jp.or.solnonia.common.util.html.TextStyle;
import jp.or.solnonia.common.util.serializers.PptxSerializer;

import org.apache.poi.sl.usermodel.AutoNumberingScheme;
import org.apache.poi.sl.usermodel.Placeholder;
import org.apache.poi.sl.usermodel.TextParagraph;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFHyperlink;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFSlideLayout;
import org.apache.poi.xslf.usermodel.XSLFTextParagraph;
import org.apache.poi.xslf.usermodel.XSLFTextRun;
import org.apache.poi.xslf.usermodel.XSLFTextShape;
import org.apache.poi.xssf.usermodel.XSSFTextParagraph;

public final class PptxSlideWriter extends AbstractHtmlRenderer {
    /**
     * Image paths are resolved against this path. writeImage does nothing while it is null or
     * points to nothing that exists.
     */
    private String basePath;
    private String titleText;
    private String note;
    private XMLSlideShow slideShow;
    private XSLFSlideLayout layout;
    private List slideMasters;
    private XSLFSlide slide;
    private Placeholder placeholder;
    private XSSFTextParagraph paragraph;
    /**
     * Stack of open paragraphs. Runs, line breaks and indent changes go to its top, and a null
     * peek is treated as an empty stack.
     */
    private DebugStack paragraphs;

    public PptxSlideWriter() {
        this.basePath = null;
        this.titleText = null;
        this.note = null;
        this.slideShow = null;
        this.layout = null;
        this.slideMasters = null;
        this.slide = null;
        this.placeholder = Placeholder.CONTENT;
        this.paragraph = null;
        this.paragraphs = new DebugStack();
    }

    public final XSLFSlide getSlide() {
        return this.slide;
    }

    public final void initialize(final XMLSlideShow slideShow, final XSLFSlide slide, final XSLFSlideLayout layout, final Placeholder placeholder, final String basePath, final String titleText) {
        this.slideShow = slideShow;
        this.layout = layout;
        this.slide = slide;
        this.basePath = basePath;
        this.titleText = titleText;
        this.placeholder = placeholder;
        // Clearing the stack means a reused writer starts with no paragraph open.
        this.paragraphs.clear();
        if (this.slideShow == null) {
            this.slideShow = new XMLSlideShow();
            AppEnvironment.logDebugAt("XMLSlideShow was null then newly created one.", 1);
        }
        // When no slide is given, a new one is added to the show using the given layout.
        if (this.slide == null) {
            this.slideMasters = this.slideShow.getSlideMasters();
            this.slide = this.slideShow.createSlide(this.layout);
            AppEnvironment.logDebugAt("XMLSlideShow was null then newly created one.", 1);
        }
    }

    @Override
    public final void writeText(final String text) {
        final TextStyle currentStyle = this.currentStyle();
        final boolean b = currentStyle.listType == ElementType.LIST_ITEM;
        // An aligned list-item style gets its own paragraph, pushed here with the alignment
        // applied and popped at the end of the method. This keeps the alignment on this run's
        // paragraph only.
        if (currentStyle.alignment != Alignment.DEFAULT && b) {
            final XSLFTextParagraph addNewTextParagraph = PptxSerializer.findPlaceholder(this.slide, this.placeholder).addNewTextParagraph();
            this.paragraphs.push(addNewTextParagraph);
            this.applyAlignment(addNewTextParagraph);
        }
        // When no paragraph is open, a non-bulleted one is created and pushed. It stays on the
        // stack, so later text outside any list is added to that same paragraph.
        if (this.paragraphs.peek() == null) {
            final XSLFTextParagraph addNewTextParagraph2 = PptxSerializer.findPlaceholder(this.slide, this.placeholder).addNewTextParagraph();
            if (addNewTextParagraph2 != null) {
                addNewTextParagraph2.setBullet(false);
                this.paragraphs.push(addNewTextParagraph2);
                AppEnvironment.logDebugAt("Created paragraph: current is null.", 1);
            }
            else {
                AppEnvironment.logDebugAt("Fatal Error: creation of paragraph failed.", 1);
            }
        }
        final XSLFTextParagraph xslfTextParagraph = (XSLFTextParagraph)this.paragraphs.peek();
        // For list-item styles, the paragraph's bullet is turned off and its indent level, indent,
        // spacing and left margin are reset to zero before the run is added.
        if (b) {
            xslfTextParagraph.setBullet(false);
            xslfTextParagraph.setIndentLevel(0);
            xslfTextParagraph.setIndent(0.0);
            xslfTextParagraph.setSpaceAfter(0.0);
            xslfTextParagraph.setSpaceBefore(0.0);
            xslfTextParagraph.setLeftMargin(0.0);
        }
        final XSLFTextRun addNewTextRun = xslfTextParagraph.addNewTextRun();
        // A link run gets only its text and address, with spaces in the href encoded: "my
        // file.html" becomes "my%20file.html". Bold, italic, colour and font are not applied to
        // link runs.
        if (currentStyle.inLink && currentStyle.linkHref != null) {
            final String replace = currentStyle.linkHref.replace(" ", "%20");
            final XSLFHyperlink hyperlink = addNewTextRun.createHyperlink();
            addNewTextRun.setText(text);
            hyperlink.setAddress(replace);
        }
        else {
            addNewTextRun.setBold(currentStyle.bold);
            addNewTextRun.setItalic(currentStyle.italic);
            if (currentStyle.underline) {
                addNewTextRun.setUnderlined(true);
            }
            // Only the foreground colour is set on the run; a background colour on its own changes
            // nothing.
            if (currentStyle.color != null || currentStyle.backgroundColor != null) {
                if (currentStyle.color != null) {
                    AppEnvironment.logDebugAt("font col set:" + TextUtils.toHexColor(currentStyle.color), 1);
                    addNewTextRun.setFontColor(currentStyle.color);
                }
            }
            if (currentStyle.fontFamily != null) {
                addNewTextRun.setFontFamily(currentStyle.fontFamily);
            }
            addNewTextRun.setText(text);
        }
        // Pops the paragraph pushed earlier under the same condition, which keeps the stack
        // balanced.
        if (currentStyle.alignment != Alignment.DEFAULT && b) {
            this.paragraphs.pop();
        }
    }

    /**
     * For list-item styles, sets left, right or centre alignment by looking up alignIndex at
     * alignment - 1. With no current style or another list type, the paragraph is left unchanged.
     */
    private void applyAlignment(final XSLFTextParagraph xslfTextParagraph) {
        final TextStyle currentStyle = this.currentStyle();
        if (currentStyle == null) {
            return;
        }
        if (currentStyle.listType == ElementType.LIST_ITEM) {
            final int n = currentStyle.alignment;
            AppEnvironment.logDebugAt("paragraph align: " + currentStyle.alignment, 1);
            switch (PptxEnumOrdinalMap.alignIndex[n - 1]) {
                case 1: {
                    xslfTextParagraph.setTextAlign(TextParagraph.TextAlign.LEFT);
                    break;
                }
                case 2: {
                    xslfTextParagraph.setTextAlign(TextParagraph.TextAlign.RIGHT);
                    break;
                }
                case 3: {
                    xslfTextParagraph.setTextAlign(TextParagraph.TextAlign.CENTER);
                    break;
                }
            }
        }
    }

    @Override
    public final void finish() {
    }

    @Override
    public final void writeLineBreak() {
        // Adds the break inside the top paragraph and turns its bullet off. If the stack is empty,
        // the break is dropped.
        final XSLFTextParagraph xslfTextParagraph = (XSLFTextParagraph)this.paragraphs.peek();
        if (xslfTextParagraph != null) {
            xslfTextParagraph.setBullet(false);
            xslfTextParagraph.addLineBreak();
        }
    }

    @Override
    public final void startParagraph() {
        // Only resets the top paragraph's indent level; no new paragraph is created, and
        // endParagraph does nothing.
        final XSLFTextParagraph xslfTextParagraph = (XSLFTextParagraph)this.paragraphs.peek();
        if (xslfTextParagraph != null) {
            xslfTextParagraph.setIndentLevel(0);
        }
    }

    @Override
    public final void endParagraph() {
    }

    @Override
    public final void startList() {
        // Pushes a paragraph that stays open for the whole list until endList pops it, so each
        // startList needs exactly one endList. Without a slide, both methods do nothing.
        if (this.slide == null) {
            return;
        }
        final XSLFTextParagraph addNewTextParagraph = PptxSerializer.findPlaceholder(this.slide, this.placeholder).addNewTextParagraph();
        this.paragraphs.push(addNewTextParagraph);
    }

    @Override
    public final void endList() {
        final TextStyle currentStyle = this.currentStyle();
        if (this.slide == null) {
            return;
        }
        // After the list's paragraph is popped, the paragraph below it, if any, has its bullet
        // turned off.
        this.paragraphs.pop();
        final XSLFTextParagraph xslfTextParagraph = (XSLFTextParagraph)this.paragraphs.peek();
        if (xslfTextParagraph != null) {
            xslfTextParagraph.setBullet(false);
        }
    }

    @Override
    public final void startListItem() {
        final TextStyle currentStyle = this.currentStyle();
        // Each item gets its own bulleted paragraph on top of the stack, which endListItem pops.
        final XSLFTextParagraph addNewTextParagraph = PptxSerializer.findPlaceholder(this.slide, this.placeholder).addNewTextParagraph();
        this.paragraphs.push(addNewTextParagraph);
        if (addNewTextParagraph != null) {
            addNewTextParagraph.setBullet(true);
            // The entry at listType - 1 chooses the marker. Entry 2 gives arabic numbers with a
            // period and entry 3 gives lowercase letters in parentheses, both starting at 1. Any
            // other entry keeps a plain bullet.
            switch (PptxEnumOrdinalMap.typeIndex[currentStyle.listType - 1]) {
                case 2: {
                    addNewTextParagraph.setBulletAutoNumber(AutoNumberingScheme.arabicPeriod, 1);
                    break;
                }
                case 3: {
                    addNewTextParagraph.setBulletAutoNumber(AutoNumberingScheme.alphaLcParenBoth, 1);
                    break;
                }
            }
            // A listDepth of 1 gives indent level 0, and a listDepth of 2 gives level 1.
            addNewTextParagraph.setIndentLevel(currentStyle.listDepth - 1);
        }
    }

    @Override
    public final void endListItem() {
        // Must pair with the push in startListItem; an unpaired call pops the paragraph of the
        // enclosing list.
        this.paragraphs.pop();
    }

    @Override
    public final void writeImage(final String s, final String str, final String s2) {
        if (this.basePath == null) {
            return;
        }
        if (!FileUtils.exists2(this.basePath)) {
            return;
        }
        // s is resolved against the base path and passed to addImage even when the resolved file
        // is missing. In that case the width hint is not read.
        final String resolvePath = FileUtils.resolvePath(this.basePath, s);
        Dimension dimension = null;
        float n = -1.0f;
        AppEnvironment.logDebugAt("Image abs-path: " + resolvePath, 1);
        if (FileUtils.exists2(resolvePath)) {
            // Two width-hint forms are read: "300px" gives a Dimension 300 wide with height -1,
            // and "50%" gives a fraction of 0.5. Any other text, or a number that fails to parse,
            // leaves dimension null and the fraction at -1.
            if (str != null) {
                if (str.endsWith("px")) {
                    try {
                        final int n2 = Integer.parseInt(str.replace("px", ""));
                        dimension = new Dimension(n2, -1);
                        AppEnvironment.logDebugAt("Specific img width direction:" + n2 + "(pixel)", 1);
                    }
                    catch (Exception ex) {}
                }
                else if (str.endsWith("%")) {
                    try {
                        final int n3 = Integer.parseInt(str.replace("%", ""));
                        n = n3 / 100.0f;
                        AppEnvironment.logDebugAt("Specific img width direction (slide-width relative):" + -1 + "(percent)", 1);
                    }
                    catch (Exception ex2) {}
                }
            }
        }
        PptxSerializer.addImage(this.slideShow, this.slide, resolvePath, dimension, n, s2);
    }

    @Override
    public final void startNewPage() {
        final TextStyle currentStyle = this.currentStyle();
        // The new slide reuses the layout from initialize. Open entries on the stack are replaced
        // by the new paragraph, so later pops stay paired and text stays on the new slide.
        this.slide = this.slideShow.createSlide(this.layout);
        // The new slide keeps no title shape, and its content placeholder is emptied before a
        // single new paragraph is added.
        final XSLFTextShape placeholder = PptxSerializer.findPlaceholder(this.slide, Placeholder.TITLE);
        if (placeholder != null) {
            this.slide.removeShape(placeholder);
        }
        // If the layout has no content placeholder, the stack is left unchanged and still holds
        // the previous slide's paragraphs.
        final XSLFTextShape placeholder2 = PptxSerializer.findPlaceholder(this.slide, Placeholder.CONTENT);
        if (placeholder2 != null) {
            placeholder2.clearText();
            final XSLFTextParagraph addNewTextParagraph = placeholder2.addNewTextParagraph();
            // The loop counts the open entries while popping them, then pushes the new paragraph
            // that many times. Because a do-while runs at least once, 3 open entries give 3 pushes
            // and an empty stack gives 1.
            int depth = 0;
            while (this.paragraphs.peek() != null) {
                this.paragraphs.pop();
                depth++;
            }
            do {
                this.paragraphs.push(addNewTextParagraph);
            } while (--depth > 0);
            this.applyAlignment(addNewTextParagraph);
        }
    }
}
