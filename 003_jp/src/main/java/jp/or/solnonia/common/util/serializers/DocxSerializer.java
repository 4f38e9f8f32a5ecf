/*
 * Exports a tree of view elements to a Word .docx file using Apache POI. setContext reads the
 * stylesheet path and the image thumbnail settings from a shell's configuration tree. nameOf then
 * loads that stylesheet as the base document, lays out the tree starting at level 0, and writes
 * the result to the inherited output path. During layout, acceptNode turns each node into a styled
 * title paragraph followed by body text, a hyperlink or an image; plain text goes to addBodyText
 * and other text goes to a shared ParagraphWriter. Images are first added inline and then moved
 * into an anchored drawing built from an XML snippet, with ids drawn from a static counter that
 * all instances share.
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

import jp.or.solnonia.common.exception.ConfigException;
import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.system.shell.basic.Shell;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.tree.TreeOperations;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.util.CharTypes;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;
import jp.or.solnonia.common.util.serializers.docx.ParagraphWriter;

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
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTUnderline;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STUnderline;

/**
 * Holds per-export state in fields (document, imageSize, paragraphWriter), so one instance builds
 * one document at a time; saveDocument replaces the document on every call.
 */
public final class DocxSerializer extends TreeTextSerializer
{
    private boolean ready = false;
    private String styleSheetPath = null;
    /**
     * When true, acceptNode scales any image wider than thumbMinWidth down to that width.
     */
    private boolean embedImageThumb = false;
    /**
     * Stays 0 unless the configuration supplies a value other than -1.
     */
    private int thumbMinWidth = 0;
    private XWPFDocument document = null;
    private XWPFWordExtractor wordExtractor = null;

    /**
     * Size of the current node's image, set in acceptNode and read by addBodyText and addPicture;
     * addBodyText reads it only when imgDibPath is non-null, and acceptNode leaves imgDibPath null
     * whenever this is null.
     */
    private Dimension imageSize = new Dimension();

    private TWMTreeViewComponent treeView = null;

    /**
     * A single writer is reused for every node, so prepare must be called before each write.
     */
    private ParagraphWriter paragraphWriter = new ParagraphWriter();

    /**
     * Static, so drawing ids keep rising across documents and instances; createAnchor
     * pre-increments it, which makes the first anchor's counter value 2.
     */
    private static int drawingId = 1;

    /**
     * Returns the EmbedImageThumb flag that setContext loaded.
     */
    public final boolean parseConfig()
    {
        return embedImageThumb;
    }

    public final int getThumbMinWidth()
    {
        return thumbMinWidth;
    }

    /**
     * Null until the first export, then the document most recently built by saveDocument.
     */
    public final XWPFDocument getDocument()
    {
        return document;
    }

    /**
     * The inherited source URL, which acceptNode also uses to rebase file links.
     */
    public final String getSource()
    {
        return this.sourceUrl;
    }

    /**
     * Running reset here gives a new instance the same inherited starting state it has before an
     * export.
     */
    public DocxSerializer()
    {
        reset();
    }

    @Override
    public final void reset()
    {
        super.reset();
    }

    /**
     * Reads the DOCX settings from the shell's tree: StyleSheetPath under /MediaSpecific/Docx,
     * then EmbedImageThumb and CreateImgThumbMinTh under its IMG child.
     */
    @Override
    public final void setContext(Shell shell)
    {
        try {
            String styleSheetPath = AppEnvironment.getSystemConfigHome()
                    + "templates/docx/style/default.docx";

            shell.changeDirectory(
                    "/MediaSpecific/Docx");

            AppEnvironment.logDebug(shell.getCwdPath(), 1);

            shell.printNode(".");
            // The shell value replaces the field; if it is null, saveDocument builds a blank
            // document without a template.
            this.styleSheetPath = styleSheetPath = shell
                    .getText("StyleSheetPath");

            AppEnvironment.logDebug(
                    "****** StyleSheetPath=[" + this.styleSheetPath + "]",
                    1);

            // The reads below use "." and so refer to this IMG node, not the Docx node.
            shell.changeDirectory(
                    "/MediaSpecific/Docx/IMG");

            this.embedImageThumb = shell.getBoolAttribute(".", null,
                    "EmbedImageThumb");
            // -1 works as a "not given" marker, so thumbMinWidth keeps its previous value (0 by
            // default) when getIntValue returns -1.
            int thMinWidth = -1;
            thMinWidth = shell.getIntValue(".",
                    "CreateImgThumbMinTh");
            if (thMinWidth != -1) {
                this.thumbMinWidth = thMinWidth;
            }
        } catch (ConfigException e) {
            // Settings already read before the exception stay set; any later ones keep their
            // earlier values.
            e.printStackTrace();
            return;
        }
    }

    /**
     * Performs the whole export; the value returned from saveDocument is always null.
     */
    @Override
    public final String nameOf(TWMUIViewTreeElemIntf source)
    {
        return saveDocument(source);
    }

    /**
     * Builds the document from the template, runs layout over the tree and writes the file to
     * outputPath. It is synchronized because document and imageSize are shared fields.
     */
    private synchronized String saveDocument(TWMUIViewTreeElemIntf source)
    {

        this.dedupOnly = true;

        // A configured path that does not exist or does not end in ".docx" is swapped for the
        // default template; for example, "style.dotx" falls back to default.docx.
        if (this.styleSheetPath != null) {
            if (!FileHelper.fileExists(this.styleSheetPath)
                    || !this.styleSheetPath.endsWith(".docx")) {
                this.styleSheetPath = AppEnvironment.getSystemConfigHome()
                        + "templates/docx/style/default.docx";
                AppEnvironment.logDebug(
                        "!! styleSheetPath is not valid. use default.("
                                + this.styleSheetPath + ")",
                        1);
            }
            if (FileHelper.fileExists(this.styleSheetPath)) {
                AppEnvironment.logDebug(" loading stylesheet("
                        + this.styleSheetPath + ")", 1);
                FileInputStream in = null;
                try {
                    in = new FileInputStream(this.styleSheetPath);
                    // acceptNode reads styles and numbering from this document, so the template
                    // decides each level's look and indent.
                    this.document = new XWPFDocument(in);
                } catch (IOException e) {
                    AppEnvironment.logDebug("Failed to load style: "
                            + this.styleSheetPath, 1);
                    // If the template cannot be read, export goes on with a blank document instead
                    // of failing.
                    this.document = new XWPFDocument();
                    e.printStackTrace();
                }
            } else {
                AppEnvironment.logDebug("!! styleSheetPath is not valid. null style."
                        + "(" + this.styleSheetPath + ")",
                        1);
                this.document = new XWPFDocument();
            }
        } else {
            this.document = new XWPFDocument();
        }

        this.wordExtractor = new XWPFWordExtractor(this.document);

        // The document must already exist here, because layout from the parent class drives the
        // node writing into it, starting at indent level 0.
        layout(source, 0);
        FileOutputStream outFile = null;
        try {
            // The output file is opened only after layout. If opening fails, a localized error is
            // shown and nothing is written.
            outFile = new FileOutputStream(this.outputPath);
        } catch (FileNotFoundException e) {
            TWMUIMessageShell msg = AppEnvironment.getSettings().getAlphaStore()
                    .findShell("/Messages/File/Save");
            AppEnvironment.showError(
                    String.format(msg.localize("ファイルの保存に失敗しました。(%s)",
                            "Errors/ExportFailedNoFileTypeDesc"),
                            e.getLocalizedMessage()),
                    msg.localize("エクスポート失敗", "Errors/ExportFailed/Title"));
            e.printStackTrace();
            return null;
        }
        try {
            // outFile is non-null on this path because the open failure returned earlier; it is
            // closed in the finally block even if write throws.
            this.document.write(outFile);
            outFile.flush();
        } catch (IOException e) {
            TWMUIMessageShell msg = AppEnvironment.getSettings().getAlphaStore()
                    .findShell("/Messages/File/Save");
            AppEnvironment.showError(
                    String.format(msg.localize("ファイルの保存に失敗しました。(%s)",
                            "Errors/ExportFailedNoFileTypeDesc"),
                            e.getLocalizedMessage()),
                    msg.localize("エクスポート失敗", "Errors/ExportFailed/Title"));
            e.printStackTrace();
        } finally {
            try {
                outFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The result is always null, whether or not writing succeeded.
        return null;
    }

    /**
     * Writes one node into the document. It returns true only when comment-tree output is off and
     * the node is checked, in which case nothing is written; every other path returns false.
     */
    @Override
    public final boolean acceptNode(TWMUIViewTreeElemIntf source, int indentLevel)
    {
        if (!super.outputCommentTree
                && source.isChecked()) {
            return true;
        }
        indentFor(indentLevel);
        TWMNode node = (TWMNode) source.getUserObject();

        String nodeTTL = null;
        String nodeValue = null;
        nodeTTL = node.getName();
        nodeValue = node.getText();


        // A raw node is a directory flagged as content body: its text joins the last paragraph
        // instead of starting a new one, and it gets no level style.
        boolean isRawNode = false;
        if (node.isDirectory()) {
            DataDirNode dirNode = (DataDirNode) node;
            // Directories marked to be ignored write nothing at all.
            if (dirNode.isIgnoreInSerialize()) {
                return false;
            }

            isRawNode = dirNode.isTreatAsContentBody();
        }

        if (super.outputTaskInfo) {
            nodeValue = TreeTextSerializer.prependNodePrefix(nodeValue, node);
        }


        // A URL link takes priority; the file link, and any image it names, is examined only when
        // there is no URL link.
        String hrefUrlAttr = DataDirNode.getUrlLink(node);
        String hrefLink = hrefUrlAttr;
        String imgDibAttr = null;
        String imgDibPath = null;

        if (hrefUrlAttr == null) {
            String targetOriginal = DataDirNode
                    .getFileLink(node);
            imgDibAttr = targetOriginal;

            // When the document is exported under a different encoded path, the file link is
            // rebased from sourceUrl to outputUrl.
            if (this.sourceUrl != null && this.outputUrl != null
                    && !this.sourceUrl.equals(this.outputUrl)) {
                imgDibAttr = DataDirNode.resolveLinkPath(node,
                        this.sourceUrl,
                        this.outputUrl);
            }

            // The fragment is removed before the image check, so a link such as "pic.png#top" is
            // tested as "pic.png".
            String imgDibAttrUp = FileHelper.stripFragment(imgDibAttr);
            hrefLink = imgDibAttrUp;
            if (FileHelper.isImageFile(imgDibAttrUp)) {

                // The image file is resolved from the original, not rebased, link against
                // sourcePath; if its size can't be read, the image is dropped.
                if (this.sourcePath != null) {
                    imgDibPath = TreeOperations
                            .resolveFilePath(this.sourcePath, targetOriginal);
                    this.imageSize = FileHelper.getImageDimension(imgDibPath);
                    if (this.imageSize == null)
                        imgDibPath = null;
                } else {
                    this.imageSize = null;
                    imgDibPath = null;
                }

                // shrink the image to the thumbnail width, keeping its aspect ratio
                if (this.embedImageThumb && this.imageSize != null) {
                    // Example: with thumbMinWidth 200 and an 800x600 image, the ratio is 0.25,
                    // giving 200x150. Images already at or under the limit keep their size.
                    if (this.thumbMinWidth < this.imageSize.width) {
                        float ratio = ((float) this.thumbMinWidth)
                                / this.imageSize.width;
                        this.imageSize.height = (int) (this.imageSize.height
                                * ratio);
                        this.imageSize.width = this.thumbMinWidth;
                    }
                }
            }
        }

        String quoted = null;
        // The link target, URL or fragment-free file path, is passed on as the text that body
        // writers turn into a hyperlink.
        if (hrefLink != null && !hrefLink.equals("")) {
            quoted = hrefLink;
            Matcher.quoteReplacement(hrefLink);
        }
        // A raw node reuses the last paragraph when one exists; every other node gets a new
        // paragraph.
        XWPFParagraph par = this.document.getParagraphs().isEmpty() ? null : this.document.getLastParagraph();
        if (!isRawNode || par == null) {
            par = this.document.createParagraph();
        }
        XWPFRun body = null;
        super.visitedNodes.add((TWMNode) source.getUserObject());
        String STYLE = null;

        // Style names go by level and are capped, so a node at level 12 uses the same style as
        // level 9.
        int styleLevel = indentLevel;
        if (indentLevel > 9) {
            styleLevel = 9;
        }
        if (!isRawNode) {
            STYLE = CharTypes.intToString(styleLevel);
            par.setStyle(STYLE);
        }

        // The title becomes its own run. For a raw node it starts after a carriage return, because
        // it follows text already in the paragraph.
        if (nodeTTL != null && !nodeTTL.equals("")) {
            String quotedTTL = nodeTTL;
            body = par.createRun();
            if (isRawNode) {
                body.addCarriageReturn();
            }
            body.setText(quotedTTL);
            AppEnvironment.logDebug("TTL=[" + quotedTTL + "]",
                    1);

            // The root title is centered at 14 pt and followed by a carriage return.
            if (indentLevel == 0) {
                par.setAlignment(ParagraphAlignment.CENTER);
                body.setFontSize(14);
                body.addCarriageReturn();
            }
        }

        // indent of the numbering level that the paragraph style refers to
        BigInteger left = null;
        BigInteger lIndent = null;
        XWPFStyles xwpfStyles = this.document.getStyles();
        CTDecimalNumber numId = null;
        if (xwpfStyles != null) {
            XWPFStyle style = xwpfStyles
                    .getStyle(par.getStyle());
            if (style != null && style.getCTStyle().getPPr() != null
                    && style.getCTStyle().getPPr().getNumPr() != null) {
                numId = style.getCTStyle().getPPr().getNumPr().getNumId();
            }
        }
        // Style level n reads level n-1 of the style's abstract numbering, and its left indent is
        // divided by 4; for example, a left of 840 gives an indent of 210. Level 0 never gets an
        // indent, and neither does a style without numbering.
        if (numId != null && !numId.isNil()) {
            XWPFAbstractNum genericNum = this.document.getNumbering()
                    .getAbstractNum(numId.getVal());
            if (genericNum != null && styleLevel > 0) {
                CTLvl lvl = genericNum.getCTAbstractNum()
                        .getLvlArray(styleLevel - 1);
                if (lvl != null) {
                    left = (BigInteger) lvl.getPPr().getInd().getLeft();
                    lIndent = left.divide(new BigInteger("4"));
                }
            }
        }

        if (nodeValue != null && !nodeValue.equals("")) {
            // Plain text goes through addBodyText, with the raw flag telling it to reuse the last
            // paragraph.
            if (node.isPlainText()) {
                addBodyText(nodeValue, isRawNode, lIndent, null, imgDibPath,
                        quoted);
            } else {
                // For rich text, a raw node gets a new paragraph only when the document has none;
                // other nodes always get one before the writer runs.
                if (isRawNode) {
                    if (this.document.getParagraphs().isEmpty()) {
                        this.document.createParagraph();
                        AppEnvironment.logDebug("Created new paragraph.", 1);
                    }
                } else {
                    this.document.createParagraph();
                    AppEnvironment.logDebug("Created new paragraph.", 1);
                }
                this.paragraphWriter.prepare(this, isRawNode, lIndent, null,
                        imgDibPath, quoted);
                this.paragraphWriter.write(nodeValue);
            }
        } else {
            // A node with no body text refreshes its parent element and may still produce an image
            // paragraph.
            AppEnvironment.logDebug("NO BODY.", 1);
            TWMUIViewTreeElemIntf parentSource = source.getParentElem();
            if (parentSource != null) {
                TWMUIViewTreeElemIntf parent = parentSource;
                parent.refresh();

                if (imgDibPath != null) {
                    // The image paragraph takes the numbering indent as its left indent, with any
                    // hanging indent cleared.
                    XWPFParagraph paragraph = document.createParagraph();
                    CTPPr ppr = paragraph.getCTP().addNewPPr();
                    if (ppr != null && lIndent != null) {
                        AppEnvironment.logDebug("------ ", 1);
                        CTInd indent = ppr.addNewInd();
                        indent.setHanging(null);
                        indent.setLeft(lIndent);
                    }
                    body = paragraph.createRun();

                    addPicture(body, imgDibPath, this.imageSize, true);

                    if (this.imageSize != null) {
                        AppEnvironment.logDebug("*** picsize=(w,h)=("
                                + this.imageSize.width
                                + "," + this.imageSize.height + ")",
                                1);
                    }
                }


                // body is the image run, or else the title run, so a break follows whichever was
                // written last. A node with neither title nor image gets nothing.
                if (body != null) {
                    body.addBreak();
                }


            }
        }

        return false;
    }

    /**
     * Places the picture with the default alignment, which addPictureWithAlign turns into
     * centered, with line breaks before and after it.
     */
    private static void addPicture(XWPFRun run, String imgDibPath,
            Dimension size,
            boolean needBreak)
    {
        String align = null;
        addPictureWithAlign(run, imgDibPath, size, true, align);

    }

    /**
     * Adds an image file to the run inline, then tries to move it into an anchored drawing aligned
     * left, right or center. Files with an unlisted extension are skipped without any output.
     */
    public static void addPictureWithAlign(XWPFRun run, String imgDibPath,
            Dimension size,
            boolean needBreak, String align)
    {
        AppEnvironment.logDebug("***** imgLink=" + imgDibPath, 1);
        int docFileType = -1;
        // Lower-casing makes the extension test case-insensitive; for example, "PHOTO.JPG" matches
        // as JPEG.
        String imgUc = imgDibPath.toLowerCase();
        if (imgUc.endsWith(".emf")) {
            docFileType = XWPFDocument.PICTURE_TYPE_EMF;
        } else if (imgUc.endsWith(".wmf")) {
            docFileType = XWPFDocument.PICTURE_TYPE_WMF;
        } else if (imgUc.endsWith(".pict")) {
            docFileType = XWPFDocument.PICTURE_TYPE_PICT;
        } else if (imgUc.endsWith(".jpeg") || imgUc.endsWith(".jpg")) {
            docFileType = XWPFDocument.PICTURE_TYPE_JPEG;
        } else if (imgUc.endsWith(".png")) {
            docFileType = XWPFDocument.PICTURE_TYPE_PNG;
        } else if (imgUc.endsWith(".dib")) {
            docFileType = XWPFDocument.PICTURE_TYPE_DIB;
        } else if (imgUc.endsWith(".gif")) {
            docFileType = XWPFDocument.PICTURE_TYPE_GIF;
        } else if (imgUc.endsWith(".tiff")) {
            docFileType = XWPFDocument.PICTURE_TYPE_TIFF;
        } else if (imgUc.endsWith(".eps")) {
            docFileType = XWPFDocument.PICTURE_TYPE_EPS;
        } else if (imgUc.endsWith(".bmp")) {
            docFileType = XWPFDocument.PICTURE_TYPE_BMP;
        } else if (imgUc.endsWith(".wpg")) {
            docFileType = XWPFDocument.PICTURE_TYPE_WPG;
        } else {
            docFileType = -1;
        }

        if (docFileType != -1) {
            try {
                AppEnvironment.logDebug("********* adding picture." + imgDibPath,
                        1);
                if (needBreak) {
                    run.addBreak();
                }
                // The stream is closed in finally once addPicture has read it, even when
                // addPicture throws.
                FileInputStream fis = new FileInputStream(new File(imgDibPath));
                String imgName = FileHelper.getFileName(imgDibPath);
                try {
                    run.addPicture(fis,
                            docFileType,
                            imgName,
                            Units.toEMU(size.width),
                            Units.toEMU(size.height));
                } finally {
                    fis.close();
                }

                // replace the inline drawing with an anchored one
                CTDrawing drawing;
                try {
                    // This works on the drawing addPicture just created. Any failure here is
                    // caught, so the picture stays inline instead of being lost.
                    drawing = run.getCTR().getDrawingArray(0);
                    CTGraphicalObject graphicalobject = drawing
                            .getInlineArray(0).getGraphic();

                    CTAnchor anchor = null;
                    HorizontalAlign horiPos = HorizontalAlign.none;
                    RelativeFrom relFrom = RelativeFrom.margin;
                    int wrapMode = WrapMode.TIGHT;
                    // Example: a null or "none" align becomes "center". An unrecognised value such
                    // as "top" keeps horiPos none, which createAnchor then renders as
                    // margin-relative center alignment with tight wrapping.
                    if (align == null || align.equals("none")) {
                        align = "center";
                    }
                    switch (align) {
                    case "left":
                        horiPos = HorizontalAlign.left;
                        break;
                    case "right":
                        horiPos = HorizontalAlign.right;
                        break;
                    case "center":
                        horiPos = HorizontalAlign.center;
                        // Center wraps text above and below and is measured from the page; left
                        // and right wrap tightly and are measured from the margin. The
                        // fall-through into default has no effect.
                        wrapMode = WrapMode.TOP_AND_BOTTOM;
                        relFrom = RelativeFrom.page;
                    default:
                        break;
                    }

                    // The width and height are converted with Units.toEMU, the unit the drawing
                    // extent uses.
                    anchor = createAnchor(graphicalobject, imgName,
                            Units.toEMU(size.width), Units.toEMU(size.height),
                            horiPos,
                            relFrom,
                            wrapMode, 0, 0);

                    // The inline drawing is replaced only when an anchor was built; createAnchor
                    // returns null for center, so centered pictures stay inline.
                    if (anchor != null) {
                        drawing.setAnchorArray(new CTAnchor[] { anchor });
                        drawing.removeInline(0);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The trailing break keeps text that follows off the picture's line.
                if (needBreak) {
                    run.addBreak();
                }
            } catch (InvalidFormatException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends a hyperlink to the paragraph, labeled with label and pointing at uri through an
     * external relationship of the document's package.
     */
    public static void addHyperlink(String uri, String label,
            XWPFParagraph paragraph,
            boolean isUnderline)
    {

        try {
            // Registering the URI as an external relationship gives the id that the hyperlink
            // element uses to reference it.
            String id = paragraph.getDocument()
                    .getPackagePart()
                    .addExternalRelationship(uri, XWPFRelation.HYPERLINK
                            .getRelation())
                    .getId();

            CTHyperlink cthyperLink = paragraph.getCTP().addNewHyperlink();
            cthyperLink.setId(id);

            CTText ctText = CTText.Factory.newInstance();

            ctText.setStringValue(label);
            CTR ctR = CTR.Factory.newInstance();
            ctR.setTArray(new CTText[] { ctText });

            // The label is always styled blue with a single underline.
            CTRPr rpr = ctR.addNewRPr();
            CTColor color = CTColor.Factory.newInstance();
            color.setVal("0000FF");
            rpr.setColorArray(new CTColor[] { color });
            CTUnderline u = rpr.addNewU();
            u.setVal(STUnderline.SINGLE);

            cthyperLink.setRArray(new CTR[] { ctR });
        } catch (Exception e) {
            // If building the hyperlink fails, the label is still written as plain text so it
            // isn't lost.
            XWPFRun run = paragraph.createRun();
            paragraph.addRun(run);
            run.setText(label);
            e.printStackTrace();
        }
    }


    /**
     * Writes plain text line by line into a paragraph, after an optional picture. needPageBreak,
     * which is the caller's raw flag, makes it reuse the last paragraph.
     */
    private void addBodyText(String nodeValue, boolean needPageBreak,
            BigInteger currentIndent,
            BigInteger hanging,
            String imgDibPath, String quoted)
    {


        XWPFParagraph paragraph;
        paragraph = document.getParagraphs().isEmpty() ? null : document.getLastParagraph();
        if (!needPageBreak || paragraph == null) {
            paragraph = document.createParagraph();
        }
        // A left indent is set only when the caller derived one from the numbering style.
        CTPPr ppr = paragraph.getCTP().addNewPPr();
        if (ppr != null && currentIndent != null) {
            AppEnvironment.logDebug("------ ", 1);
            CTInd indent = ppr.addNewInd();
            indent.setHanging(null);
            indent.setLeft(currentIndent);
        }
        // The first run holds the picture; each text line then gets a run of its own.
        XWPFRun body = paragraph.createRun();
        if (imgDibPath != null) {
            AppEnvironment.logDebug("*** picsize=(w,h)=(" + this.imageSize.width
                    + "," + this.imageSize.height + ")", 1);
            addPicture(body, imgDibPath, this.imageSize, true);
        }

        int blankCount = 0;

        for (String line : CharTypes.split(nodeValue, "\n")) {
            body = paragraph.createRun();

            // The counter counts consecutive empty lines and resets on any line with text.
            if (line.equals("")) {
                blankCount++;
            } else {
                blankCount = 0;
            }
            // In a line that contains quoted, that part is written as a hyperlink whose target and
            // label are both quoted, between the text before and after it.
            if (quoted != null && line.contains(quoted)) {
                // Only the first occurrence is linked. For example, "see X now" with quoted "X"
                // becomes the run "see ", a hyperlink "X", and the run " now".
                final int at = line.indexOf(quoted);
                body.setText(line.substring(0, at));
                addHyperlink(quoted, quoted, paragraph, false);
                body = paragraph.createRun();
                body.setText(line.substring(at + quoted.length()));
            } else {
                body.setText(line);
            }

            // two blank lines in a row become a page break
            if (this.rePageWith3CR == true && blankCount == 2) {
                // Example: the lines "a", "", "", "b" put a page break after the second empty
                // line. Because the counter resets, four empty lines in a row give two page
                // breaks.
                body.addBreak(BreakType.PAGE);
                AppEnvironment.logDebug("Added Page Break.", 1);
                blankCount = 0;
            } else {
                body.addBreak();
            }
        }
    }

    /**
     * Returns the width and height, in pixels, left for content on the page described by the
     * body's section properties. It returns null when the document, its section properties or its
     * page size are missing; absent margins count as 0.
     */
    public static Dimension getContentArea(XWPFDocument doc,
            boolean isPortrait)
    {
        if (doc != null) {

            CTSectPr sectPr = doc.getDocument().getBody().getSectPr();

            if (sectPr == null) {
                return null;
            }
            CTPageSz pageSize = sectPr.getPgSz();

            if (pageSize == null) {
                return null;
            }

            CTPageMar pageMar = sectPr.getPgMar();

            // page values are given in twips (1/20 pt)
            double ml = 0, mr = 0, mt = 0, mb = 0, gutter = 0;
            if (pageMar != null) {
                // Example: a 1440-twip margin is 72 pt, which Units.pointsToPixel turns into 96
                // px.
                ml = ((BigInteger) pageMar.getLeft()).doubleValue() / 20;
                ml = Units.pointsToPixel(ml);

                mr = ((BigInteger) pageMar.getRight()).doubleValue() / 20;
                mr = Units.pointsToPixel(mr);

                mt = ((BigInteger) pageMar.getTop()).doubleValue() / 20;
                mt = Units.pointsToPixel(mt);

                mb = ((BigInteger) pageMar.getBottom()).doubleValue() / 20;
                mb = Units.pointsToPixel(mb);

                gutter = ((BigInteger) pageMar.getGutter()).doubleValue() / 20;
                gutter = Units.pointsToPixel(gutter);
            }

            double pageWidth = ((BigInteger) sectPr.getPgSz().getW()).doubleValue() / 20;
            pageWidth = Units.pointsToPixel(pageWidth);

            double pageHeight = ((BigInteger) sectPr.getPgSz().getH()).doubleValue() / 20;
            pageHeight = Units.pointsToPixel(pageHeight);

            double x1 = 0;
            double y1 = 0;

            // The width subtracts the left and right margins and the gutter; the height subtracts
            // the top and bottom margins and the gutter. For example, an 11906-twip page with two
            // 1440-twip margins gives about 793.7 - 192 = 601 px.
            double w = pageWidth - ml - mr - gutter;
            double lnH = pageHeight - mt - mb - gutter;

            return new Dimension((int) w, (int) lnH);
        }
        return null;
    }

    /**
     * Builds a wp:anchor element as an XML string, parses it, and attaches the graphic taken from
     * the inline drawing. x and y are the extent values in EMU.
     */
    private static CTAnchor createAnchor(CTGraphicalObject graphicalobject,
            String descr, int x,
            int y, HorizontalAlign horiPos, RelativeFrom relFrom,
            int wrapMode, int behindDoc,
            int allowOverlap)
    {
        CTAnchor anchor = null;

        // A "none" alignment or origin is written out as center and page.
        String align = horiPos.name();
        String refFrom = relFrom.name();
        if (align.equals("none")) {
            align = HorizontalAlign.center.name();
        }

        if (refFrom.equals("none")) {
            refFrom = RelativeFrom.page.name();
        }

        String basis = "<wp:anchor xmlns:wp=\"http://schemas.openxmlformats" +
                ".org/draw" + "ingml/2006/wordprocessingDrawing\" ";
        // The centered form uses simplePos and has no positionH or positionV. The other forms
        // place the image horizontally by align relative to refFrom and vertically at the top of
        // the line.
        if (horiPos == HorizontalAlign.center) {
            basis += "simplePos=\"1\" relativeHeight=\"0\" " +
                    "behindDoc=\"0\" locked=\"0\" layoutInCell=\"1\" allowOver" +
                    "lap=\"0\"" +
                    "><wp:simplePos x=\"0\" y=\"0\"/>";
        } else {
            basis += "simplePos=\"0\" relativeHeight=\"0\" " +
                    "behindDoc=\"0\" locked=\"0\" layoutInCell=\"1\" allowOver" +
                    "lap=\"0\"" +
                    "><wp:simplePos x=\"0\" y=\"0\"/>" +
                    "<wp:positionH relativeFrom=\"" + refFrom + "\">";
        }

        AppEnvironment.logDebug("Image align: " + align, 1);
        AppEnvironment.logDebug("Image pos relative from: " + refFrom, 1);

        String snippet = basis;
        if (align.equals("none")) {
            snippet = basis + "<wp:posOffset>0" +
                    "</wp:posOffset>";
        } else if (horiPos != HorizontalAlign.center) {
            snippet = basis + "<wp:align>" + align + "" +
                    "</wp:align>";
        }

        if (horiPos != HorizontalAlign.center) {
            snippet += "</wp:positionH>" +
                    "<wp:positionV relativeFrom=\"line\">" +
                    "<wp:align>top</wp:align>" +
                    "</wp:positionV>";
        }

        snippet += "<wp:extent cx=\"" + x + "\"" +
                " cy=\"" + y + "\"/>" +
                "<wp:effectExtent l=\"0\" t=\"0\" r=\"0\" b=\"0\"/>";

        // Tight wrapping uses a fixed rectangular wrap polygon. Top-and-bottom wrapping and no
        // wrapping use the single elements below.
        if (wrapMode == WrapMode.TIGHT) {
            snippet += "<wp:wrapTight wrapText=\"bothSides\"><wp:wrapPolygon " +
                    "edited=\"0\"><wp:start x=\"0\" y=\"0\"/><wp:lineTo x=\"0\" " +
                    "y=\"21600\"/><wp:lineTo x=\"21600\" y=\"21600\"/><wp:lineTo" +
                    " x=\"21600\" y=\"0\"/><wp:lineTo x=\"0\" y=\"0\"/></wp:wrapP" +
                    "olygon></wp:wrapTight>";
        } else if (wrapMode == WrapMode.TOP_AND_BOTTOM) {
            snippet += "<wp:wrapTopAndBottom/>";
        } else {
            snippet += "<wp:wrapNone/>";
        }

        // Each anchor takes a fresh value from the shared static counter for its docPr id.
        String docPrId = CharTypes.intToString(++drawingId);

        snippet += "<wp:docPr id=\"" + docPrId + "\" name=\"Drawing 0\" descr=\"" + descr
                + "\"/><wp:cNvGraphicFramePr/></wp:anchor>";


        try {
            AppEnvironment.logDebug(snippet, 1);
            // If parsing fails, the anchor stays null and the caller keeps the inline drawing.
            anchor = CTDrawing.Factory.parse(snippet).getAnchorArray(0);
            anchor.setGraphic(graphicalobject);
        } catch (XmlException e) {
            AppEnvironment.logDebug("Failed to parse: Image align: " + align
                    + ", (x,y)=(0"
                    + ",0" + ")", 1);
            AppEnvironment.logDebug(
                    "Failed to parse: Image pos relative from: " + refFrom,
                    1);
            AppEnvironment.logDebug(snippet, 1);
            e.printStackTrace();
        }

        // For center the parsed anchor is dropped, so a centered picture keeps its inline
        // placement.
        if (horiPos == HorizontalAlign.center) {
            anchor = null;
        }
        return anchor;
    }

}
