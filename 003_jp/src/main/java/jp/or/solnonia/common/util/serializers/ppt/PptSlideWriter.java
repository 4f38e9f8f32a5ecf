/*
 * Turns the rendering events of the HtmlRenderer base into text paragraphs, runs and pictures on
 * PowerPoint slides through Apache POI. init must run first: it binds the slide show, the slide,
 * the layout and the target placeholder, and creates the slide show or the slide when either is
 * null. A stack of paragraphs tracks where text goes. Lists and list items push new paragraphs
 * into the placeholder and their end events pop them, while writeText appends runs to the top
 * paragraph and creates one when the stack is empty. newPage starts a slide from the same layout
 * and moves every open stack entry onto it.
 */
package jp.or.solnonia.common.util.serializers.ppt;

import java.awt.Dimension;
import java.util.List;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.util.ObjectStack;
import jp.or.solnonia.common.util.StringUtil;
import jp.or.solnonia.common.util.html.HtmlRenderer;
import jp.or.solnonia.common.util.html.HtmlStyle;
import jp.or.solnonia.common.util.html.ListType;
import jp.or.solnonia.common.util.html.TextAlignment;
import jp.or.solnonia.common.util.serializers.PptxExporter;

import org.apache.poi.sl.usermodel.AutoNumberingScheme;
import org.apache.poi.sl.usermodel.Placeholder;
import org.apache.poi.sl.usermodel.TextParagraph.TextAlign;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFHyperlink;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFSlideLayout;
import org.apache.poi.xslf.usermodel.XSLFTextParagraph;
import org.apache.poi.xslf.usermodel.XSLFTextRun;
import org.apache.poi.xslf.usermodel.XSLFTextShape;
import org.apache.poi.xssf.usermodel.XSSFTextParagraph;

/**
 * PPT(PowerPoint)書き出しopener
 * 
*/
public final class PptSlideWriter extends HtmlRenderer {

	/**
	 * writeImage resolves image sources against this directory and writes no image at all when it
	 * is null or does not exist.
	 */
	private String basePath = null;
	private String sourceName = null;
	private String title = null;

	/**
	 * newPage creates every later slide from this show and slideLayout, so init must have set them
	 * before the first page break.
	 */
	private XMLSlideShow slideShow = null;
	private XSLFSlideLayout slideLayout = null;
	@SuppressWarnings("rawtypes")
	private List masters = null;

	/**
	 * The slide that receives text and pictures; newPage replaces it.
	 */
	private XSLFSlide currentSlide = null;
	/**
	 * The placeholder whose text body gets all new paragraphs; init overrides this default.
	 */
	private Placeholder placeholder = Placeholder.CONTENT;
	private XSSFTextParagraph currentRun = null;

	/**
	 * The top entry is the paragraph that text runs are added to. The code treats a null peek as
	 * an empty stack.
	 */
	private ObjectStack paragraphStack = new ObjectStack();

	// ------------------------------------------------------------------
	// Accessor
	// ------------------------------------------------------------------

	public final XSLFSlide getCurrentSlide() {
		return this.currentSlide;
	}

	// ------------------------------------------------------------------
	// Init PPT Slide
	// ------------------------------------------------------------------

	/**
	 * 初期化
	 */
	public final void init(
			final XMLSlideShow slideShow,
			final XSLFSlide currentSlide,
			final XSLFSlideLayout layout,
			final Placeholder placeholder,
			final String basePath,
			final String sourceName) {

		this.slideShow = slideShow;
		this.slideLayout = layout;
		this.currentSlide = currentSlide;
		this.basePath = basePath;
		this.sourceName = sourceName;
		this.placeholder = placeholder;
		// Clearing here keeps paragraphs that belong to an earlier slide from receiving text.
		this.paragraphStack.clear();

		if (this.slideShow == null) {
			this.slideShow = new XMLSlideShow();
			AppEnv.logAtLevel("XMLSlideShow was null then newly created one.",
					1);
		}

		if (this.currentSlide == null) {
			this.masters = this.slideShow.getSlideMasters();
			this.currentSlide = this.slideShow.createSlide(this.slideLayout);

			AppEnv.logAtLevel("XMLSlideShow was null then newly created one.",
					1);
		}
	}

	// ------------------------------------------------------------------
	// Serialize implementation
	// ------------------------------------------------------------------

	@Override
	public void writeText(final String text) {

		final HtmlStyle style = this.currentStyle();
		// Plain means the text is outside any list; list paragraphs keep their bullet and indent
		// settings.
		final boolean isPlain = (style.listType == ListType.NONE) ? true : false;
		XSLFTextParagraph paragraph = null;

		// Aligned plain text gets its own paragraph for this call only; it is popped at the end of
		// the method, so the alignment does not carry over to later text.
		if (style.alignment != TextAlignment.None) {
			if (isPlain) {
				paragraph = PptxExporter.findPlaceholder(this.currentSlide,
						this.placeholder).addNewTextParagraph();
				this.paragraphStack.push(paragraph);
				this.applyAlignment(paragraph);
			}
		}

		// This fallback paragraph has no bullet and stays on the stack, so later text outside any
		// structure goes into it.
		if (this.paragraphStack.peek() == null) {

			paragraph = PptxExporter.findPlaceholder(this.currentSlide,
					this.placeholder).addNewTextParagraph();

			if (paragraph != null) {
				paragraph.setBullet(false);
				this.paragraphStack.push(paragraph);

				AppEnv.logAtLevel("Created paragraph: current is null.",
						1);
			} else {
				AppEnv.logAtLevel("Fatal Error: creation of paragraph failed.",
						1);
			}
		}

		paragraph = (XSLFTextParagraph) this.paragraphStack.peek();

		// Clears bullet, indent, spacing and margin that the paragraph may have been given
		// earlier.
		if (isPlain) {
			paragraph.setBullet(false);
			paragraph.setIndentLevel(0);
			paragraph.setIndent(0.0);
			paragraph.setSpaceAfter(0.0);
			paragraph.setSpaceBefore(0.0);
			paragraph.setLeftMargin(0.0);
		}

		final XSLFTextRun run = paragraph.addNewTextRun();
		String linkUrl = null;

		// Link runs get only the text and the hyperlink; bold, italic, underline, colour and font
		// from the style are not applied to them.
		if (style.isLink && style.linkHref != null) {

			// URL中の空白をエスケープする
			linkUrl = style.linkHref.replace(" ", "%20");

			final XSLFHyperlink hyperLink = run.createHyperlink();
			run.setText(text);
			hyperLink.setAddress(linkUrl);

		} else {
			run.setBold(style.bold);
			run.setItalic(style.italic);
			if (style.underline) {
				run.setUnderlined(true);
			}

			// Only the foreground colour is set on the run; a background colour alone changes
			// nothing.
			if (style.color != null || style.backgroundColor != null) {
				if (style.color != null) {
					AppEnv.logAtLevel("font col set:"
							+ StringUtil.colorToString(style.color), 1);
					run.setFontColor(style.color);
				}
			}

			if (style.fontFamily != null) {
				run.setFontFamily(style.fontFamily);
			}

			run.setText(text);
		}

		// Pops the single-use paragraph pushed at the start of the method for aligned plain text.
		if (style.alignment != TextAlignment.None) {
			if (isPlain) {
				this.paragraphStack.pop();
			}
		}
	}

	/**
	 * Leaves the paragraph unchanged when there is no style or the text is inside a list. Any
	 * alignment other than Left, Right or Center keeps the paragraph's default.
	 */
	private void applyAlignment(final XSLFTextParagraph paragraph) {

		final HtmlStyle style = this.currentStyle();
		if (style == null)
			return;

		if (style.listType != ListType.NONE)
			return;

		final TextAlignment alignment = style.alignment;
		AppEnv.logAtLevel("paragraph align: " + style.alignment,
				1);

		switch (alignment) {
		case Left:
			paragraph.setTextAlign(TextAlign.LEFT);
			break;
		case Right:
			paragraph.setTextAlign(TextAlign.RIGHT);
			break;
		case Center:
			paragraph.setTextAlign(TextAlign.CENTER);
			break;
		}
	}

	/**
	 * Nothing to do here, since line structure comes from paragraphs and line breaks.
	 */
	@Override
	public void flushLine() {
	}

	/**
	 * Adds a break inside the current paragraph; with an empty stack the break is dropped.
	 */
	@Override
	public void writeLineBreak() {
		final XSLFTextParagraph paragraph = (XSLFTextParagraph) this.paragraphStack
				.peek();

		if (paragraph != null) {
			paragraph.setBullet(false);
			paragraph.addLineBreak();
		}
	}

	/**
	 * No paragraph is created here; the current one only has its indent level reset to 0.
	 */
	@Override
	public void startParagraph() {
		XSLFTextParagraph paragraph = null;

		paragraph = (XSLFTextParagraph) this.paragraphStack.peek();
		if (paragraph != null) {
			paragraph.setIndentLevel(0);
		}
	}

	@Override
	public void endParagraph() {
	}

	@Override
	public void startList() {

		XSLFTextParagraph paragraph = null;
		if (this.currentSlide == null)
			return;

		// The list's own paragraph sits under its items' paragraphs, and endList pops it.
		paragraph = PptxExporter.findPlaceholder(this.currentSlide,
				this.placeholder).addNewTextParagraph();
		this.paragraphStack.push(paragraph);
	}

	@Override
	public void endList() {
		final HtmlStyle style = this.currentStyle();

		if (this.currentSlide == null)
			return;

		// After the list paragraph is popped, the one below it becomes current and loses its
		// bullet, so text after the list is not bulleted.
		this.paragraphStack.pop();
		final XSLFTextParagraph paragraph = (XSLFTextParagraph) this.paragraphStack
				.peek();

		if (paragraph != null) {
			paragraph.setBullet(false);
		}
	}

	@Override
	public void startListItem() {
		final HtmlStyle style = this.currentStyle();

		// Each item gets a fresh paragraph, which endListItem pops.
		final XSLFTextParagraph paragraph = PptxExporter.findPlaceholder(this.currentSlide,
				this.placeholder).addNewTextParagraph();

		this.paragraphStack.push(paragraph);

		if (paragraph != null) {

			paragraph.setBullet(true);

			// BULLET keeps the default bullet; DECIMAL numbers as "1." and LOWER_ALPHA as "(a)",
			// both starting at 1. Other types keep a plain bullet.
			switch (style.listType) {
			case BULLET:
				break;
			case DECIMAL:
				paragraph.setBulletAutoNumber(AutoNumberingScheme.arabicPeriod, 1);
				break;
			case LOWER_ALPHA:
				paragraph.setBulletAutoNumber(AutoNumberingScheme.alphaLcParenBoth, 1);
				break;
			}

			// listLevel is 1-based, so a top-level item gets indent level 0 and a level-2 nested
			// item gets 1.
			paragraph.setIndentLevel(style.listLevel - 1);
		}
	}

	@Override
	public void endListItem() {
		this.paragraphStack.pop();
	}

	@Override
	public void writeImage(final String src, final String width, final String align) {

		int width1 = -1;
		float width2 = -1f;
		if (this.basePath == null || !FileUtils.exists2(this.basePath))
			return;

		String absPath = FileUtils.resolvePath(this.basePath, src);
		AppEnv.logAtLevel("Image abs-path: " + absPath, 1);

		Dimension imgWidth = null;
		// 幅指定は画像ファイルが存在する場合のみ解釈する
		if (FileUtils.exists2(absPath) && width != null) {
			if (width.endsWith("px")) {
				try {
					width1 = Integer.parseInt(width.replace("px", ""));
					imgWidth = new Dimension(width1, -1);

					AppEnv.logAtLevel("Specific img width direction:" + width1
							+ "(pixel)", 1);
				} catch (final Exception e) {
				}

			} else if (width.endsWith("%")) {
				try {
					width2 = Integer.parseInt(width.replace("%", "")) / 100f;

					AppEnv.logAtLevel("Specific img width direction (slide-width relative):"
							+ width1 + "(percent)", 1);
				} catch (final Exception e) {
				}
			}
		}

		// Either imgWidth or width2 carries the width; null and -1 mean that none was given.
		PptxExporter.addPicture(this.slideShow, this.currentSlide, absPath, imgWidth, width2, align);
	}

	@Override
	public void newPage() {
		XSLFTextShape titleShape = null;
		XSLFTextShape contentShape = null;
		XSLFTextParagraph paragraph = null;
		final HtmlStyle style = this.currentStyle();

		this.currentSlide = this.slideShow.createSlide(this.slideLayout);

		// The title placeholder is removed, so the new slide holds only content.
		titleShape = PptxExporter.findPlaceholder(this.currentSlide, Placeholder.TITLE);
		if (titleShape != null) {
			this.currentSlide.removeShape(titleShape);
		}

		contentShape = PptxExporter.findPlaceholder(this.currentSlide, Placeholder.CONTENT);
		if (contentShape != null) {
			// Clears the layout's sample text before the first paragraph is added. When the slide
			// has no content placeholder, the stack is left as it is.
			contentShape.clearText();
			paragraph = contentShape.addNewTextParagraph();
			// The new paragraph replaces the open entries on the stack, so later pops stay paired
			// and text is written to the new slide.
			int depth = 0;
			// Counting the open entries lets each one be replaced by the same new paragraph. For
			// example, with a list and an item open, depth is 2 and the paragraph is pushed twice,
			// so the later endListItem and endList each pop one entry.
			while (this.paragraphStack.peek() != null) {
				this.paragraphStack.pop();
				depth++;
			}
			// The do-while pushes at least once, so an empty stack (depth 0) still ends with the
			// new paragraph on top.
			do {
				this.paragraphStack.push(paragraph);
			} while (--depth > 0);
			this.applyAlignment(paragraph);
		}
	}
}
