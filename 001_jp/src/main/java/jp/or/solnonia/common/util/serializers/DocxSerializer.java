/*
 * Exports a GraphNode tree to a Word .docx file through Apache POI. attach reads the style-sheet
 * path and thumbnail settings from the shell's preference tree. serialize then loads that
 * template, or a blank document, walks the tree and writes the result to the target file. During
 * the walk, shouldVisit turns each node into a title paragraph styled by nesting depth, an
 * optional picture resolved from the node's label, and a body written either by appendText or by
 * the BodyWriter. The document and imageSize fields carry state between these steps, and the
 * static drawing-id counter is shared by every instance.
 */
package jp.or.solnonia.common.util.serializers;

import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.shell.Shell;
import jp.or.solnonia.common.core.files.PathUtil;
import jp.or.solnonia.common.exceptions.PreferenceException;
import jp.or.solnonia.common.ui.drawing.ContentNode;
import jp.or.solnonia.common.ui.drawing.TreeEditor;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;
import jp.or.solnonia.common.util.TextUtils;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.nodes.MapNode;
import jp.or.solnonia.common.util.serializers.docx.BodyWriter;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.util.Units;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.BreakType;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.XWPFAbstractNum;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRelation;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFStyle;
import org.apache.poi.xwpf.usermodel.XWPFStyles;
import org.apache.xmlbeans.XmlException;
import org.openxmlformats.schemas.drawingml.x2006.main.CTGraphicalObject;
import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.CTAnchor;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTColor;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDecimalNumber;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDrawing;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHyperlink;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTInd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTLvl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPageMar;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPageSz;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTR;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSectPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTText;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STUnderline;

/**
 * Per-export state lives in fields set by attach and writeDocument. Without a prior attach,
 * styleSheetPath stays null and embedImageThumb false, so serialize builds on a blank document and
 * never scales pictures.
 */
public final class DocxSerializer extends TextTreeSerializer {

    private boolean ready;
    private String styleSheetPath;
    private boolean embedImageThumb;
    /**
     * Width that thumbnails are scaled down to, in the units PathUtil.getImageSize reports; 0
     * until attach reads a value.
     */
    private int thumbMinWidth;
    /**
     * Document being built; writeDocument replaces it on every call, and getDocument exposes it.
     */
    private XWPFDocument document;
    private XWPFWordExtractor extractor;
    /**
     * Size of the current node's picture. shouldVisit sets it, and appendText reads it again for
     * the same node; it is null when no size could be measured.
     */
    private Dimension imageSize;
    private TreeViewPanel imageSource;
    private BodyWriter bodyWriter;
    /**
     * Static, so it is shared by all instances and never reset; createAnchor pre-increments it, so
     * the first anchor takes id value 2 and ids keep rising across exports.
     */
    private static int drawingIdCounter = 1;

    public final boolean isEmbedImageThumb() {
        return this.embedImageThumb;
    }

    public final int getThumbMinWidth() {
        return this.thumbMinWidth;
    }

    public final XWPFDocument getDocument() {
        return this.document;
    }

    /**
     * Returns sourceKey, the key that shouldVisit compares with targetKey when choosing a
     * translated label.
     */
    public final String getLabel() {
        return this.sourceKey;
    }

    /**
     * Starts with no style sheet, no thumbnails and an empty size; reset runs last, so the
     * superclass reset also runs for a new instance.
     */
    public DocxSerializer() {
        this.ready = false;
        this.styleSheetPath = null;
        this.embedImageThumb = false;
        this.thumbMinWidth = 0;
        this.document = null;
        this.extractor = null;
        this.imageSize = new Dimension();
        this.imageSource = null;
        this.bodyWriter = new BodyWriter();
        reset();
    }

    @Override
    public final void reset() {
        super.reset();
    }

    @Override
    public final void attach(Shell shell) {
        try {
            String defaultStyleSheetPath = String.valueOf(String.valueOf(Logger.getHomeDirectory())).concat("templates/docx/style/default.docx");
            shell.changeDirectory("/MediaSpecific/Docx");
            String leaf = shell.getCwd();
            Logger.log(leaf, 1);
            shell.printNode(".");
            this.styleSheetPath = shell.getNodeValue("StyleSheetPath");
            String message = "****** StyleSheetPath=[" + this.styleSheetPath + "]";
            Logger.log(message, 1);
            shell.changeDirectory("/MediaSpecific/Docx/IMG");
            this.embedImageThumb = shell.checkAttribute(".", null, "EmbedImageThumb");
            int i = shell.getIntAttribute(".", "CreateImgThumbMinTh");
            if (i != -1)
                this.thumbMinWidth = i;
        } catch (PreferenceException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final String serialize(GraphNode graphNode) {
        return writeDocument(graphNode);
    }

    /**
     * Synchronized on this instance, so two exports through one serializer cannot interleave their
     * use of the document and extractor fields.
     */
    private synchronized String writeDocument(GraphNode root) {
        this.writing = true;
        // A set path that is missing or does not end in .docx is replaced by default.docx under
        // the home directory. If that file is also missing, an empty document is used, and a null
        // path skips the template entirely.
        if (this.styleSheetPath != null) {
            if ((!PathUtil.exists(this.styleSheetPath))
                    || (!this.styleSheetPath.endsWith(".docx"))) {
                this.styleSheetPath = String.valueOf(String.valueOf(Logger.getHomeDirectory())).concat("templates/docx/style/default.docx");
                Logger.log("!! styleSheetPath is not valid. use default.(" + this.styleSheetPath + ")", 1);
            }
            if (PathUtil.exists(this.styleSheetPath)) {
                Logger.log(" loading stylesheet(" + this.styleSheetPath + ")", 1);
                // A template that fails to load falls back to an empty document and the export
                // goes on.
                try {
                    FileInputStream fis = new FileInputStream(this.styleSheetPath);
                    this.document = new XWPFDocument(fis);
                } catch (IOException e) {
                    Logger.log("Failed to load style: " + this.styleSheetPath, 1);
                    this.document = new XWPFDocument();
                    e.printStackTrace();
                }
            } else {
                Logger.log("!! styleSheetPath is not valid. null style.(" + this.styleSheetPath + ")", 1);
                this.document = new XWPFDocument();
            }
        } else {
            this.document = new XWPFDocument();
        }
        this.extractor = new XWPFWordExtractor(this.document);
        // traverse starts at depth 0; the document must exist first because shouldVisit writes
        // into it.
        traverse(root, 0);

        FileOutputStream out = null;
        // If the target cannot be opened, the error is shown through the save-message bundle and
        // the method returns before writing anything.
        try {
            out = new FileOutputStream(this.target);
        } catch (FileNotFoundException e) {
            MessageBundle mb = Logger.getInstance().getResources().getBundle("/Messages/File/Save");
            Logger.showError(String.format(mb.getMessage("\u30d5\u30a1\u30a4\u30eb\u306e\u4fdd\u5b58\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002(%s)", "Errors/ExportFailedNoFileTypeDesc"), new Object[] {e.getLocalizedMessage()}), mb.getMessage("\u30a8\u30af\u30b9\u30dd\u30fc\u30c8\u5931\u6557", "Errors/ExportFailed/Title"));
            e.printStackTrace();
            return null;
        }
        // A failed write shows the same error; the finally block closes the stream on both paths.
        try {
            this.document.write(out);
            out.flush();
            out.close();
        } catch (IOException e) {
            MessageBundle mb = Logger.getInstance().getResources().getBundle("/Messages/File/Save");
            Logger.showError(String.format(mb.getMessage("\u30d5\u30a1\u30a4\u30eb\u306e\u4fdd\u5b58\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002(%s)", "Errors/ExportFailedNoFileTypeDesc"), new Object[] {e.getLocalizedMessage()}), mb.getMessage("\u30a8\u30af\u30b9\u30dd\u30fc\u30c8\u5931\u6557", "Errors/ExportFailed/Title"));
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public final boolean shouldVisit(GraphNode gnode, int nestDepth) {
        boolean visitChildren = true;
        if ((!this.outputCommentTree) && (gnode.isComment())) {
            return visitChildren;
        }
        passesDepthFilter(nestDepth);
        MapNode mnode = (MapNode)gnode.getUserObject();
        String str4 = mnode.getTitle();
        String strTextNode = mnode.getText();
        String strLabel4Search = null;
        String imgLink = null;
        boolean kludgeChoosePageAndPlace = false;
        // Content nodes are left out. Other data-model nodes can request ChoosePageAndPlace, which
        // makes steps 3 and 4 reuse the document's last paragraph.
        if (mnode.isDataModel()) {
            DataModelTree dmnode = (DataModelTree)mnode;
            if (dmnode.isContentNode()) {
                return false;
            }
            kludgeChoosePageAndPlace = dmnode.isChoosePageAndPlace();
        }
        // With task info on, the body text is replaced by withSectionNumber's result before
        // anything else uses it.
        if (this.outputTaskInfo) {
            strTextNode = withSectionNumber(strTextNode, mnode);
        }
        // 1. get the image label and picture file from the node.
        String strImgLinkLabel = DataModelTree.getLinkLabel(mnode);
        // Only a node without a link label is checked for a picture. The label is translated when
        // sourceKey and targetKey differ, but the file path is still resolved from the
        // untranslated natural label.
        if (strImgLinkLabel == null) {
            String naturalLabel = DataModelTree.getNaturalLabel(mnode);
            String label = naturalLabel;
            if (this.sourceKey != null && this.targetKey != null && (!this.sourceKey.equals(this.targetKey))) {
                label = DataModelTree.getTranslatedLabel(mnode, this.sourceKey, this.targetKey);
            }
            strImgLinkLabel = PathUtil.normalizePath(label);
            boolean imgExists = PathUtil.isImageFile(strImgLinkLabel);
            if (imgExists) {
                String filePath = null;
                // Clearing imageSize first means a size from an earlier node is never reused;
                // without a source it stays null, and no picture is added.
                this.imageSize = null;
                if (this.source != null) {
                    filePath = TreeEditor.resolveImagePath(this.source, naturalLabel);
                    this.imageSize = PathUtil.getImageSize(filePath);
                }
                // Scaling keeps the aspect ratio. An 800x600 image with thumbMinWidth 200 gives
                // ratio 0.25 and becomes 200x150. Images no wider than thumbMinWidth keep their
                // size.
                if ((this.embedImageThumb) && (this.imageSize != null) && (this.thumbMinWidth < this.imageSize.width)) {
                    float ratio = (float) this.thumbMinWidth / this.imageSize.width;
                    this.imageSize.height = ((int)(this.imageSize.height * ratio));
                    this.imageSize.width = this.thumbMinWidth;
                }
                // imgLink is set only when a size is known, because addPicture needs both width
                // and height.
                if (this.imageSize != null)
                    imgLink = filePath;
            }
        }
        // 2. quoted form of the label, used to search the body text.
        if (strImgLinkLabel != null && (!strImgLinkLabel.equals(""))) {
            // The search label is kept in regex-quoted form; appendText passes it through
            // TextUtils.unquoteLiteral before matching lines.
            strLabel4Search = Pattern.quote(strImgLinkLabel);
            Matcher.quoteReplacement(strImgLinkLabel);
        }
        // 3. write the title paragraph.
        XWPFParagraph lastParagraph = (kludgeChoosePageAndPlace) ? this.document.getLastParagraph() : null;
        if ((!kludgeChoosePageAndPlace) || (lastParagraph == null)) {
            lastParagraph = this.document.createParagraph();
        }
        XWPFRun run = null;

        // The node is recorded before anything is written, so nodes without a body are recorded
        // too; skipped comment nodes and content nodes are not.
        this.processedNodes.add((MapNode)gnode.getUserObject());

        // The style id follows nesting depth, capped at 9, so depth 12 gets the same style as
        // depth 9. A reused ChoosePageAndPlace paragraph keeps its own style.
        int winstyle = nestDepth;
        if (nestDepth > 9) {
            winstyle = 9;
        }

        if (!kludgeChoosePageAndPlace)
            lastParagraph.setStyle(TextUtils.intToString(winstyle));
        // A null or empty title writes no run, so run can still be null further down.
        if (str4 != null) {
            if (!str4.equals("")) {
                String str4Escaped = str4;
                run = lastParagraph.createRun();
                // The carriage return before the text sets the title apart from what the reused
                // paragraph already holds.
                if (kludgeChoosePageAndPlace) run.addCarriageReturn();
                run.setText(str4Escaped);
                Logger.log("TTL=[" + str4Escaped + "]", 1);

                // The root title at depth 0 is centred at 14 points and ends with a carriage
                // return.
                if (nestDepth == 0) {
                    lastParagraph.setAlignment(ParagraphAlignment.CENTER);
                    run.setFontSize(14);
                    run.addCarriageReturn();
                }
            }
        }

        // The indent is read through the style that was just set from winstyle. It is null for a
        // numbered style at depth 0, and the indent blocks below then leave the indent unset.
        BigInteger indentCount = getIndentLeft(lastParagraph, winstyle);

        // A node without body text still gets its picture, in its own paragraph, but only when it
        // has a parent, so the root never reaches addImage here.
        if (strTextNode == null || strTextNode.equals("")) {
            Logger.log("NO BODY.", 1);
            GraphNode parentNode = gnode.getParentNode();
            // The parent must be a ContentNode, or the cast throws.
            if (parentNode != null) {
                ((ContentNode)parentNode).isFolded();
                if (imgLink != null) {
                    XWPFParagraph imgParagraph = this.document.createParagraph();
                    // The picture paragraph gets a fresh pPr, its hanging indent is cleared and
                    // its left indent is set to the computed value.
                    CTPPr ppr = imgParagraph.getCTP().addNewPPr();
                    if ((ppr != null) && (indentCount != null)) {
                        Logger.log("------ ", 1);

                        CTInd indent = ppr.addNewInd();
                        indent.setHanging(null);
                        indent.setLeft(indentCount);
                    }
                    XWPFRun pictureRun = imgParagraph.createRun();
                    run = pictureRun;
                    // addImage places the picture centred and inline, with a line break before and
                    // after it.
                    addImage(pictureRun, imgLink, this.imageSize, true);
                    if (this.imageSize != null)
                        Logger.log("*** picsize=(w,h)=(" + this.imageSize.width + "," + this.imageSize.height + ")", 1);
                }

                // The break follows the picture run, or the title run when there is no picture.
                if (run != null) run.addBreak();
            }
            return false;
        }

        // omitFirstLine nodes go through appendText. Every other node makes sure a paragraph
        // exists and then hands its body to the BodyWriter.
        boolean omitFirstLine = mnode.isOmitFirstLine();
        if (omitFirstLine) {
            appendText(strTextNode, kludgeChoosePageAndPlace, indentCount, null, imgLink, strLabel4Search);
        } else {
            if (strTextNode != null && (!strTextNode.equals(""))) {
                // With ChoosePageAndPlace, a paragraph is created only when the document has none;
                // otherwise a new one is always started.
                if (kludgeChoosePageAndPlace) {
                    XWPFParagraph prev = this.document.getLastParagraph();
                    if (prev == null) {
                        this.document.createParagraph();
                        Logger.log("Created new paragraph.", 1);
                    }
                } else {
                    this.document.createParagraph();
                    Logger.log("Created new paragraph.", 1);
                }
                // begin receives this serializer and the same arguments appendText would get;
                // write then takes the whole body text.
                this.bodyWriter.begin(this, kludgeChoosePageAndPlace, indentCount, null, imgLink, strLabel4Search);
                this.bodyWriter.write(strTextNode);
            }
        }

        return false;
    }

    // Left indent for the paragraph, taken from its numbering level or its style and divided by four.
    private BigInteger getIndentLeft(XWPFParagraph paragraph, int level) {
        CTDecimalNumber numId = null;
        BigInteger indent = null;
        XWPFStyles styles = this.document.getStyles();
        XWPFStyle style;
        if (styles != null && (style = styles.getStyle(paragraph.getStyle())) != null
                && style.getCTStyle().getPPr() != null
                && style.getCTStyle().getPPr().getNumPr() != null) {
            numId = style.getCTStyle().getPPr().getNumPr().getNumId();
        }
        // When the style carries a numbering id, the result comes from that numbering alone. Level
        // 0 or a missing abstract numbering yields null, and the style's own indent is never
        // consulted. Level n reads entry n-1, so a left indent of 720 there gives 180.
        if (numId != null && !numId.isNil()) {
            XWPFAbstractNum abstractNum = this.document.getNumbering().getAbstractNum(numId.getVal());
            CTLvl lvl;
            if (abstractNum != null && level > 0 && (lvl = abstractNum.getCTAbstractNum().getLvlArray(level - 1)) != null) {
                indent = lvl.getPPr().getInd().getLeft().divide(new BigInteger("4"));
            }
            return indent;
        }
        // Without numbering, a style lacking any link in the pPr/ind chain yields 0 rather than
        // null.
        XWPFStyle paragraphStyle;
        if (styles == null || (paragraphStyle = styles.getStyle(paragraph.getStyle())) == null
                || paragraphStyle.getCTStyle() == null
                || paragraphStyle.getCTStyle().getPPr() == null
                || paragraphStyle.getCTStyle().getPPr().getInd() == null) {
            return new BigInteger("0");
        }
        return paragraphStyle.getCTStyle().getPPr().getInd().getLeft().divide(new BigInteger("4"));
    }

    /**
     * Always passes true and a null alignment, so the picture ends up centred, stays inline and is
     * framed by line breaks.
     */
    private static void addImage(XWPFRun pictureRun, String imgLink, Dimension pictureSize, boolean paragraphSingle) {
        addImageAligned(pictureRun, imgLink, pictureSize, true, null);
    }

    /**
     * The file extension picks the picture type handed to addPicture. Any other extension adds
     * nothing, not even the breaks.
     */
    public static void addImageAligned(XWPFRun pictureRun, String imgLink, Dimension pictureSize, boolean paragraphSingle, String align) {
        Logger.log("***** imgLink=" + imgLink, 1);
        int bodyType = -1;
        String natLabelLower = imgLink.toLowerCase();
        if (imgLink.endsWith(".emf")) {
            bodyType = 2;
        } else if (natLabelLower.endsWith(".wmf")) {
            bodyType = 3;
        } else if (natLabelLower.endsWith(".pict")) {
            bodyType = 4;
        } else if ((natLabelLower.endsWith(".jpeg")) || (natLabelLower.endsWith(".jpg"))) {
            bodyType = 5;
        } else if (natLabelLower.endsWith(".png")) {
            bodyType = 6;
        } else if (natLabelLower.endsWith(".dib")) {
            bodyType = 7;
        } else if (natLabelLower.endsWith(".gif")) {
            bodyType = 8;
        } else if (natLabelLower.endsWith(".tiff")) {
            bodyType = 9;
        } else if (natLabelLower.endsWith(".eps")) {
            bodyType = 10;
        } else if (natLabelLower.endsWith(".bmp")) {
            bodyType = 11;
        } else if (natLabelLower.endsWith(".wpg")) {
            bodyType = 12;
        }
        if (bodyType != -1) {

            try {
                Logger.log("********* adding picture." + imgLink, 1);
                if (paragraphSingle) {
                    pictureRun.addBreak();
                }
                FileInputStream is = new FileInputStream(new File(imgLink));
                String filename = PathUtil.getFileName(imgLink);
                try {
                    // Size is converted with Units.toEMU, so 100x50 becomes 1270000x635000. The
                    // input stream is closed even when addPicture throws.
                    pictureRun.addPicture(is, bodyType, filename, Units.toEMU(pictureSize.width), Units.toEMU(pictureSize.height));
                } finally {
                    is.close();
                }
                try {
                    // addPicture leaves an inline drawing in the run, and its graphic is reused
                    // for the anchor. A failure in this block only prints the trace and leaves the
                    // inline picture in place.
                    CTR ctr = pictureRun.getCTR();
                    CTDrawing drawing = ctr.getDrawingArray(0);

                    CTGraphicalObject graphicalobject = drawing.getInlineArray(0).getGraphic();

                    ImageAlign imgalign = ImageAlign.none;
                    RelativeFrom rel = RelativeFrom.margin;
                    int wrapId = WrapMode.TIGHT;
                    // null and "none" both mean centre. Centre uses top-and-bottom wrap relative
                    // to the page, while left and right use tight wrap relative to the margin. Any
                    // other value keeps none, margin and tight, which createAnchor writes as a
                    // floating anchor aligned to the centre.
                    if ((align == null) || (align.equals("none"))) {
                        align = "center";
                    }

                    switch (align) {
                    case "left":
                        imgalign = ImageAlign.left;
                        break;
                    case "right":
                        imgalign = ImageAlign.right;
                        break;
                    case "center":
                        imgalign = ImageAlign.center;
                        wrapId = WrapMode.TOP_AND_BOTTOM;
                        rel = RelativeFrom.page;
                        break;
                    default:
                        break;
                    }

                    CTAnchor anchor = createAnchor(graphicalobject, filename, Units.toEMU(pictureSize.width), Units.toEMU(pictureSize.height), imgalign, rel, wrapId, 0, 0);

                    // The anchor replaces the inline drawing only when one was built; centred
                    // pictures get null back and stay inline.
                    if (anchor != null) {
                        drawing.setAnchorArray(new CTAnchor[] {anchor});
                        drawing.removeInline(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (paragraphSingle) {
                    pictureRun.addBreak();
                }
            }
            catch (InvalidFormatException e)
            {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers url as an external hyperlink relationship and writes one blue, single-underlined
     * run holding text inside the link. On any exception the text is added as a plain run instead,
     * so it still appears. With carriageReturnRequired, a break run follows on both paths.
     */
    public static void addHyperlink(String url, String text, XWPFParagraph paragraph, boolean carriageReturnRequired) {
        try {
            String id = paragraph.getDocument().getPackagePart()
                    .addExternalRelationship(url, XWPFRelation.HYPERLINK.getRelation()).getId();

            CTHyperlink cLink = paragraph.getCTP().addNewHyperlink();
            cLink.setId(id);

            CTText ctText = CTText.Factory.newInstance();
            ctText.setStringValue(text);
            CTR ctr = CTR.Factory.newInstance();
            ctr.setTArray(new CTText[] { ctText });

            CTRPr rpr = ctr.addNewRPr();
            CTColor color = CTColor.Factory.newInstance();
            color.setVal("0000FF");
            rpr.setColor(color);

            CTRPr rpr1 = rpr;
            rpr1.addNewU().setVal(STUnderline.SINGLE);

            cLink.setRArray(new CTR[] { ctr });

            if (carriageReturnRequired) {
                XWPFRun run = paragraph.createRun();
                run.addBreak();
            }
        } catch (Exception e) {
            XWPFRun run = paragraph.createRun();
            paragraph.addRun(run);
            run.setText(text);
            if (carriageReturnRequired) {
                run.addBreak();
            }
            e.printStackTrace();
        }
    }

    /**
     * Writes the body line by line into one paragraph, reusing the last paragraph when pagesep3CR
     * is set. A picture, if any, comes first and is sized from imageSize, which shouldVisit set
     * for the same node.
     */
    private void appendText(String textAreaContent, boolean pagesep3CR, BigInteger indentCount, BigInteger neg, String strImgLink, String strLabel4Search) {
        XWPFParagraph paragraph = null;
        paragraph = (pagesep3CR) ? this.document.getLastParagraph() : null;
        if ((!pagesep3CR) || (paragraph == null))
            paragraph = this.document.createParagraph();

        CTPPr ppr = paragraph.getCTP().addNewPPr();
        if ((ppr != null) && (indentCount != null)) {
            Logger.log("------ ", 1);

            CTInd indent = ppr.addNewInd();
            indent.setHanging(null);
            indent.setLeft(indentCount);
        }

        XWPFRun run = paragraph.createRun();

        if (strImgLink != null) {
            Logger.log("*** picsize=(w,h)=(" + this.imageSize.width + "," + this.imageSize.height + ")", 1);
            addImage(run, strImgLink, this.imageSize, true);
        }

        int blankLineCountSerial = 0;
        // Each line gets its own run, followed by a line break. With rePageWith3CR, the second
        // blank line in a row gets a page break instead and the count restarts. For example, lines
        // a, "", "", b give a, break, break, page break, b, break.
        String[] lineArray = TextUtils.splitString(textAreaContent, "\n");
        for (String line : lineArray) {
            run = paragraph.createRun();
            if (line.equals("")) {
                blankLineCountSerial++;
            } else {
                blankLineCountSerial = 0;
            }
            strLabel4Search = TextUtils.unquoteLiteral(strLabel4Search);
            // A line that contains the label is replaced whole by a hyperlink whose URL and text
            // are the label. The line's own run gets no text, only the break below.
            if ((strLabel4Search != null) && (line.contains(strLabel4Search))) {
                addHyperlink(strLabel4Search, strLabel4Search, paragraph, true);
            } else {
                run.setText(line);
            }

            // two blank lines in a row start a new page
            if ((this.rePageWith3CR) && (blankLineCountSerial == 2)) {
                run.addBreak(BreakType.PAGE);
                Logger.log("Added Page Break.", 1);
                blankLineCountSerial = 0;
            } else {
                run.addBreak();
            }
        }
    }

    /**
     * Returns the usable page area in pixels: page size minus margins and gutter. Example: width
     * 12240 with left and right margins of 1440 and a gutter of 0 gives 816 - 96 - 96 = 624.
     * Returns null when the document, its section properties or its page size is missing.
     */
    public static Dimension getPageSize(XWPFDocument document, boolean isLandscape) {
        Dimension pageDim = null;
        if (document != null)
        {
            CTSectPr section = document.getDocument().getBody().getSectPr();
            if (section == null) {
                return null;
            }
            CTPageSz pageSize = section.getPgSz();
            if (pageSize == null) {
                return null;
            }

            double pageWidth = 0;double pageHeight = 0;

            CTPageMar margin = section.getPgMar();
            double marginTop = 0;double marginBottom = 0;double marginRight = 0;double marginLeft = 0;
            double marginGutter = 0;
            if (margin != null)
            {
                // page margins are given in twentieths of a point
                marginLeft = Units.pointsToPixel(margin.getLeft().doubleValue() / 20.0D);
                marginRight = Units.pointsToPixel(margin.getRight().doubleValue() / 20.0D);
                marginTop = Units.pointsToPixel(margin.getHeader().doubleValue() / 20.0D);
                marginBottom = Units.pointsToPixel(margin.getBottom().doubleValue() / 20.0D);
                marginGutter = Units.pointsToPixel(margin.getGutter().doubleValue() / 20.0D);
            }
            pageWidth = Units.pointsToPixel(pageSize.getW().doubleValue() / 20.0D) - marginLeft - marginRight - marginGutter;
            pageHeight = Units.pointsToPixel(pageSize.getH().doubleValue() / 20.0D) - marginTop - marginBottom - marginGutter;

            pageDim = new Dimension((int)pageWidth, (int)pageHeight);
        }
        return pageDim;
    }

    private static String escapeXmlAttribute(String value) {
        if (value == null) {
            return null;
        }
        // "&" is replaced first so the entities added after it are not escaped again: a&"b becomes
        // a&amp;&quot;b. Null stays null.
        return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // Builds a floating anchor for the picture; centered pictures stay inline, so null is returned for them.
    private static CTAnchor createAnchor(CTGraphicalObject obj, String altTxt, int cx, int cy, ImageAlign imgalign, RelativeFrom anchorFrom, int wrapMode, int hmargin, int vmargin)
    {
        CTAnchor anchor = null;
        // The anchor is assembled as XML text and parsed. The element order follows the wp:anchor
        // sequence: simplePos, positionH, positionV, extent, effectExtent, wrap, docPr,
        // cNvGraphicFramePr.
        String simplePos = "<wp:anchor xmlns:wp=\"http://schemas.openxmlformats.org/drawingml/2006/wordprocessingDrawing\" ";

        String alignStr = imgalign.name();
        String anchorFromStr = anchorFrom.name();
        if (alignStr.equals("none")) {
            alignStr = ImageAlign.center.name();
        }
        if (anchorFromStr.equals("none")) {
            anchorFromStr = RelativeFrom.page.name();
        }
        // A centred picture sets simplePos to 1 and writes no positionH or positionV. Every other
        // alignment opens positionH relative to anchorFromStr.
        if (imgalign == ImageAlign.center) {
            simplePos = simplePos + "simplePos=\"1\" relativeHeight=\"0\" behindDoc=\"0\" locked=\"0\" layoutInCell=\"1\" allowOverlap=\"0\"><wp:simplePos x=\"0\" y=\"0\"/>";
        } else {
            simplePos = simplePos + "simplePos=\"0\" relativeHeight=\"0\" behindDoc=\"0\" locked=\"0\" layoutInCell=\"1\" allowOverlap=\"0\"><wp:simplePos x=\"0\" y=\"0\"/><wp:positionH relativeFrom=\"" + anchorFromStr + "\">";
        }
        Logger.log("Image align: " + alignStr, 1);
        Logger.log("Image pos relative from: " + anchorFromStr, 1);

        if (alignStr.equals("none")) {
            simplePos = simplePos + "<wp:posOffset>" + hmargin + "</wp:posOffset>";
        }
        else if (imgalign != ImageAlign.center) {
            simplePos = simplePos + "<wp:align>" + alignStr + "</wp:align>";
        }

        if (imgalign != ImageAlign.center)
        {
            simplePos = simplePos + "</wp:positionH>";
            // Non-centre anchors are aligned vertically to the top of the line.
            simplePos = simplePos + "<wp:positionV relativeFrom=\"line\"><wp:align>top</wp:align></wp:positionV>";
        }

        simplePos = simplePos + "<wp:extent cx=\"" + cx + "\" cy=\"" + cy + "\"/>";

        simplePos = simplePos + "<wp:effectExtent l=\"0\" t=\"0\" r=\"0\" b=\"0\"/>";
        // Any wrap mode other than TIGHT or TOP_AND_BOTTOM gives wrapNone. The tight polygon is a
        // closed rectangle with corners at 0 and 21600.
        if (wrapMode == WrapMode.TIGHT) {
            simplePos = simplePos + "<wp:wrapTight wrapText=\"bothSides\"><wp:wrapPolygon edited=\"0\"><wp:start x=\"0\" y=\"0\"/><wp:lineTo x=\"0\" y=\"21600\"/><wp:lineTo x=\"21600\" y=\"21600\"/><wp:lineTo x=\"21600\" y=\"0\"/><wp:lineTo x=\"0\" y=\"0\"/></wp:wrapPolygon></wp:wrapTight>";
        }
        else if (wrapMode == WrapMode.TOP_AND_BOTTOM) {
            simplePos = simplePos + "<wp:wrapTopAndBottom/>";
        }
        else {
            simplePos = simplePos + "<wp:wrapNone/>";
        }

        String drawingId = TextUtils.intToString(++drawingIdCounter);
        // Each anchor takes the next docPr id from the counter and the name "Drawing 0"; the file
        // name, escaped, becomes the description.
        simplePos = simplePos + "<wp:docPr id=\"" + drawingId + "\" name=\"Drawing 0\" descr=\"" + escapeXmlAttribute(altTxt) + "\"/><wp:cNvGraphicFramePr/></wp:anchor>";
        try
        {
            Logger.log(simplePos, 1);
            // The text is parsed as a CTDrawing so that getAnchorArray(0) can pull out the anchor,
            // and the inline picture's graphic is then attached to it. A parse failure is logged
            // and leaves anchor null.
            CTDrawing drawing = CTDrawing.Factory.parse(simplePos);
            anchor = drawing.getAnchorArray(0);
            anchor.setGraphic(obj);
        }
        catch (XmlException e)
        {
            Logger.log("Failed to parse: Image align: " + alignStr + ", (x,y)=(" + hmargin + "," + vmargin + ")", 1);
            Logger.log("Failed to parse: Image pos relative from: " + anchorFromStr, 1);
            Logger.log(simplePos, 1);
            e.printStackTrace();
        }
        if (imgalign == ImageAlign.center) {
            anchor = null;
        }
        return anchor;
    }
}
