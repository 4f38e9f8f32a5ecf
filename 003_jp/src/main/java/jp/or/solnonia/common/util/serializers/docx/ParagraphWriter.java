package jp.or.solnonia.common.util.serializers.docx;

import java.awt.Dimension;
import java.math.BigInteger;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.util.html.HtmlRenderer;
import jp.or.solnonia.common.util.html.HtmlStyle;
import jp.or.solnonia.common.util.html.ListType;
import jp.or.solnonia.common.util.serializers.DocxSerializer;

import org.apache.poi.xwpf.usermodel.BreakType;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.UnderlinePatterns;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTInd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr;

/**
 * Word(docx)書き出し: HTML本文を段落に書き込む
 *
 * DocxSerializer creates the paragraph for a node body, then calls prepare and write. The body
 * text goes into that last paragraph; HTML paragraphs and list items open new ones with the same
 * indent.
 */
public final class ParagraphWriter extends HtmlRenderer {

	/** Left indent of one list level, in twips. */
	private static final int LIST_INDENT = 360;

	private DocxSerializer owner = null;
	private XWPFDocument document = null;
	private XWPFParagraph paragraph = null;
	private boolean rawNode = false;
	private BigInteger indent = null;
	private BigInteger hanging = null;
	private String imagePath = null;
	private String linkText = null;
	private int[] itemNumbers = new int[10];

	// ------------------------------------------------------------------
	// Init
	// ------------------------------------------------------------------

	/**
	 * 書き込み先の初期化
	 *
	 * @param owner the serializer whose document receives the text
	 * @param rawNode true when the body continues the previous paragraph
	 * @param indent left indent of the numbering level (null keeps the style's indent)
	 * @param hanging hanging indent (null clears it)
	 * @param imagePath picture of the node's file link, put before the text (or null)
	 * @param linkText node link; text containing it is written as a hyperlink (or null)
	 */
	public final void prepare(
			final DocxSerializer owner,
			final boolean rawNode,
			final BigInteger indent,
			final BigInteger hanging,
			final String imagePath,
			final String linkText) {
		this.owner = owner;
		this.document = owner.getDocument();
		this.rawNode = rawNode;
		this.indent = indent;
		this.hanging = hanging;
		this.imagePath = imagePath;
		this.linkText = linkText;
		this.paragraph = null;
		for (int i = 0; i < this.itemNumbers.length; i++) {
			this.itemNumbers[i] = 0;
		}
	}

	/**
	 * HTML本文を書き込む
	 *
	 * @param html node body
	 */
	public final void write(final String html) {
		if (this.document == null) {
			return;
		}
		if (this.document.getParagraphs().isEmpty()) {
			this.document.createParagraph();
		}
		this.paragraph = this.document.getLastParagraph();
		applyIndent(this.paragraph, 0);

		if (this.imagePath != null) {
			final XWPFRun run = this.paragraph.createRun();
			DocxSerializer.addPictureWithAlign(run, this.imagePath,
					thumbnailSize(FileHelper.getImageDimension(this.imagePath)), true, null);
		}

		setPageBreakEnabled(this.owner.isRePageWith3CR());
		render(html);
	}

	// ------------------------------------------------------------------
	// Serialize implementation
	// ------------------------------------------------------------------

	@Override
	public void writeText(final String text) {
		final HtmlStyle style = this.currentStyle();

		// A run holding the node's own link becomes a hyperlink, as in the plain-text body.
		if (style.isLink && style.linkHref != null) {
			DocxSerializer.addHyperlink(style.linkHref.replace(" ", "%20"), text, this.paragraph, true);
			return;
		}
		if (this.linkText != null && text.contains(this.linkText)) {
			final int at = text.indexOf(this.linkText);
			if (at > 0) {
				writeText(text.substring(0, at));
			}
			DocxSerializer.addHyperlink(this.linkText, this.linkText, this.paragraph, false);
			final String rest = text.substring(at + this.linkText.length());
			if (!rest.isEmpty() && !this.linkText.isEmpty()) {
				writeText(rest);
			}
			return;
		}

		final XWPFRun run = this.paragraph.createRun();
		run.setBold(style.bold);
		run.setItalic(style.italic);
		if (style.underline) {
			run.setUnderline(UnderlinePatterns.SINGLE);
		}
		if (style.color != null) {
			run.setColor(String.format("%02X%02X%02X", style.color.getRed(),
					style.color.getGreen(), style.color.getBlue()));
		}
		if (style.fontFamily != null) {
			run.setFontFamily(style.fontFamily);
		}
		run.setText(text);
	}

	@Override
	public void flushLine() {
	}

	@Override
	public void writeLineBreak() {
		this.paragraph.createRun().addBreak();
	}

	@Override
	public void startParagraph() {
		openParagraph(0);
		applyAlignment();
	}

	@Override
	public void endParagraph() {
	}

	@Override
	public void startList() {
	}

	@Override
	public void endList() {
		final int level = this.currentStyle().listLevel;
		// A list that ends restarts the numbering of its level.
		if (level >= 0 && level < this.itemNumbers.length) {
			this.itemNumbers[level] = 0;
		}
	}

	@Override
	public void startListItem() {
		final HtmlStyle style = this.currentStyle();
		final int level = Math.min(Math.max(style.listLevel, 1), this.itemNumbers.length - 1);

		openParagraph(level);

		final String mark;
		if (style.listType == ListType.ORDERED) {
			mark = (++this.itemNumbers[level]) + ". ";
		} else if (style.listType == ListType.ALPHABETIC) {
			mark = (char) ('a' + (this.itemNumbers[level]++ % 26)) + ". ";
		} else {
			mark = "・";
		}
		this.paragraph.createRun().setText(mark);
	}

	@Override
	public void endListItem() {
	}

	/**
	 * Pictures are looked up beside the map when the path is relative. The width may be given in
	 * pixels ("120px") or as a share of the page's text width ("50%"); the height keeps the
	 * picture's proportions.
	 */
	@Override
	public void writeImage(final String src, final String width, final String align) {
		String path = src;
		final String base = this.owner.getSource();
		if (!FileHelper.isAbsolutePath(path) && base != null) {
			path = FileHelper.resolvePath(base, path);
		}
		AppEnvironment.logDebug("Image abs-path: " + path, 1);
		if (!FileHelper.fileExists(path)) {
			return;
		}

		Dimension size = FileHelper.getImageDimension(path);
		if (size == null) {
			return;
		}
		size = new Dimension(size);
		int newWidth = -1;
		if (width != null) {
			try {
				if (width.endsWith("px")) {
					newWidth = Integer.parseInt(width.replace("px", "").trim());
				} else if (width.endsWith("%")) {
					final Dimension area = DocxSerializer.getContentArea(this.document, true);
					if (area != null) {
						newWidth = area.width * Integer.parseInt(width.replace("%", "").trim()) / 100;
					}
				}
			} catch (final NumberFormatException e) {
				newWidth = -1;
			}
		}
		if (newWidth > 0 && size.width > 0) {
			size.height = size.height * newWidth / size.width;
			size.width = newWidth;
		} else {
			size = thumbnailSize(size);
		}

		final XWPFRun run = this.paragraph.createRun();
		DocxSerializer.addPictureWithAlign(run, path, size, false, align);
	}

	@Override
	public void newPage() {
		this.paragraph.createRun().addBreak(BreakType.PAGE);
	}

	// ------------------------------------------------------------------
	// Helpers
	// ------------------------------------------------------------------

	/**
	 * A new paragraph is opened unless the current one is still empty, so the first HTML
	 * paragraph of a body goes into the paragraph DocxSerializer created for it.
	 */
	private void openParagraph(final int listLevel) {
		if (!this.paragraph.getRuns().isEmpty() || this.paragraph.getCTP().sizeOfHyperlinkArray() > 0) {
			this.paragraph = this.document.createParagraph();
		}
		applyIndent(this.paragraph, listLevel);
	}

	private void applyIndent(final XWPFParagraph target, final int listLevel) {
		if (this.indent == null && listLevel == 0) {
			return;
		}
		BigInteger left = (this.indent != null) ? this.indent : BigInteger.ZERO;
		left = left.add(BigInteger.valueOf((long) LIST_INDENT * listLevel));

		CTPPr ppr = target.getCTP().getPPr();
		if (ppr == null) {
			ppr = target.getCTP().addNewPPr();
		}
		final CTInd ind = ppr.isSetInd() ? ppr.getInd() : ppr.addNewInd();
		ind.setHanging(this.hanging);
		ind.setLeft(left);
	}

	private void applyAlignment() {
		final HtmlStyle style = this.currentStyle();
		if (style == null || this.rawNode) {
			return;
		}
		switch (style.alignment) {
		case Left:
			this.paragraph.setAlignment(ParagraphAlignment.LEFT);
			break;
		case Right:
			this.paragraph.setAlignment(ParagraphAlignment.RIGHT);
			break;
		case Center:
			this.paragraph.setAlignment(ParagraphAlignment.CENTER);
			break;
		default:
			break;
		}
	}

	/**
	 * With thumbnails on, a picture wider than the configured width is shrunk to it, keeping its
	 * proportions (as DocxSerializer does for the node's own picture).
	 */
	private Dimension thumbnailSize(final Dimension size) {
		if (size == null) {
			return new Dimension(0, 0);
		}
		final Dimension result = new Dimension(size);
		final int thumbWidth = this.owner.getThumbMinWidth();
		if (this.owner.parseConfig() && thumbWidth > 0 && thumbWidth < result.width) {
			result.height = result.height * thumbWidth / result.width;
			result.width = thumbWidth;
		}
		return result;
	}
}
