/*
 * Turns HtmlRenderer events into PowerPoint slide content through POI: text runs, line breaks,
 * bulleted or numbered list items, pictures and new slides. setup must run first to bind the
 * slideshow, slide, layout, placeholder and image base path, and it creates a slideshow and slide
 * when none are given. A stack of paragraphs holds the target paragraph. startList and
 * startListItem push onto it, endListItem and endList pop from it, and an aligned writeText pushes
 * and pops its own paragraph. Text goes into the shape PptxExporter.findPlaceholder returns for
 * the configured placeholder on the current slide.
 */
package jp.or.solnonia.common.util.serializers.pptx;

import java.awt.Dimension;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.util.CharTypes;
import jp.or.solnonia.common.util.ObjectStack;
import jp.or.solnonia.common.util.html.HtmlRenderer;
import jp.or.solnonia.common.util.html.HtmlStyle;
import jp.or.solnonia.common.util.html.ListType;
import jp.or.solnonia.common.util.html.TextAlignment;
import jp.or.solnonia.common.util.serializers.PptxExporter;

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

public final class PptxSerializer extends HtmlRenderer {


	/**
	 * Base path that image URLs are resolved against. Pictures are added only when this path
	 * exists.
	 */
	private String               imagePath = null;
	private XMLSlideShow         slideShow = null;
	private XSLFSlideLayout      layout    = null;
	private XSLFSlide            slide     = null;
	private Placeholder          placeholder = Placeholder.CONTENT;
    /**
     * The top entry is the paragraph that new runs go into. peek gives null when the stack is
     * empty, which writeText and newPage rely on.
     */
    private ObjectStack          paragraphs = new ObjectStack();

	public final XSLFSlide getSlide() {
		return slide;
	}

	/**
	 * Clears the paragraph stack, so each setup starts with no current paragraph.
	 */
	public final void setup(final XMLSlideShow ss, final XSLFSlide slide, final XSLFSlideLayout layout, final Placeholder placeholderId, final String imagePath, final String title) {
		this.slideShow = ss;
		this.layout= layout;
		this.slide = slide;
		this.imagePath = imagePath;
		this.placeholder  = placeholderId;
		paragraphs.reset();

		if (slideShow == null) {
			slideShow = new XMLSlideShow();
			AppEnvironment.logDebug("XMLSlideShow was null then newly created one.", 1);
		}
		if (this.slide == null) {
			slideShow.getSlideMasters();
			this.slide = slideShow.createSlide(this.layout);
			AppEnvironment.logDebug("XMLSlideShow was null then newly created one.", 1);
		}
	}

	@Override
	public final void writeText(final String value) {
		final HtmlStyle style = currentStyle();

		// True only when the style has no list type.
		final boolean outsideList = (style.listType == ListType.NONE);

		// Text with an alignment outside a list gets its own paragraph, which is pushed here and
		// popped at the end. Each aligned fragment therefore lands in a separate paragraph and
		// leaves the stack as it found it.
		if ( !(style.alignment == TextAlignment.None) && outsideList) {
			final XSLFTextShape sh = PptxExporter.findPlaceholder(this.slide, this.placeholder);
			final XSLFTextParagraph p = sh.addNewTextParagraph();
			paragraphs.push(p);

			applyAlignment(p);
		}

		// With nothing on the stack, an unbulleted paragraph is pushed and stays there as the base
		// for later text.
		if (paragraphs.peek() == null) {
			XSLFTextParagraph p;
			final XSLFTextShape sh = PptxExporter.findPlaceholder(this.slide, this.placeholder);
			if ((p=sh.addNewTextParagraph()) != null) {
				p.setBullet(false);
				paragraphs.push(p);
				AppEnvironment.logDebug("Created paragraph: current is null.", 1);
			} else {
				AppEnvironment.logDebug("Fatal Error: creation of paragraph failed.", 1);
			}
		}

		final XSLFTextParagraph p = (XSLFTextParagraph) paragraphs.peek();
		// Bullet, indent, spacing and left margin are reset to zero on every write outside a list,
		// clearing list formatting left on the reused paragraph.
		if (outsideList) {
			p.setBullet(false);
			p.setIndentLevel(0);
			p.setIndent(0.0);
			p.setSpaceAfter(0.0);
			p.setSpaceBefore(0.0);
			p.setLeftMargin(0.0);
		}

		final XSLFTextRun r = p.addNewTextRun();

		// Link runs get only their text and address; bold, italic, color and font are not applied
		// to them. Spaces in the href become %20.
		if (style.isLink && style.linkHref != null) {

			final String link = style.linkHref.replace(" ", "%20");
			final XSLFHyperlink hyperlink = r.createHyperlink();

			r.setText(value);
			hyperlink.setAddress(link);
		} else {

			r.setBold(style.bold);
			r.setItalic(style.italic);
			if (style.underline)
				r.setUnderlined(true);

			// Only the foreground color is applied. A background color alone changes nothing here.
			if (style.color != null || style.backgroundColor != null) {
				if (style.color != null) {
					AppEnvironment.logDebug("font col set:"+CharTypes.toColorString(style.color), 1);
					r.setFontColor(style.color);
				}
			}
			if (style.fontFamily != null) {
				r.setFontFamily(style.fontFamily);
			}

			r.setText(value);
		}
		if ( !(style.alignment == TextAlignment.None) && outsideList) {
			paragraphs.pop();
		}
	}

	/**
	 * Sets LEFT, RIGHT or CENTER for those three alignments and leaves the paragraph alone for any
	 * other value or inside a list.
	 */
	private void applyAlignment(final XSLFTextParagraph p) {
		final HtmlStyle style = currentStyle();

		if (style != null) {
			if (style.listType == ListType.NONE) {
				final TextAlignment align = style.alignment;
				AppEnvironment.logDebug("paragraph align: "+style.alignment, 1);
				if (align == TextAlignment.Left) {
					p.setTextAlign(TextParagraph.TextAlign.LEFT);
				} else if (align == TextAlignment.Right) {
					p.setTextAlign(TextParagraph.TextAlign.RIGHT);
				} else if (align == TextAlignment.Center) {
					p.setTextAlign(TextParagraph.TextAlign.CENTER);
				}
			}
		}
	}

	@Override
	public final void flushLine() {}


	@Override
	public final void writeLineBreak() {
		// Adds the break to the current paragraph and turns its bullet off. With an empty stack
		// nothing happens.
		final XSLFTextParagraph current = (XSLFTextParagraph) paragraphs.peek();
		if (current != null) {
			current.setBullet(false);
			current.addLineBreak();
		}
	}

	@Override
	public final void startParagraph() {
		// Moves the current paragraph, if any, back to indent level 0.
		final XSLFTextParagraph current = (XSLFTextParagraph) paragraphs.peek();
		if (current != null) {
			current.setIndentLevel(0);
		}
	}

	@Override
	public final void endParagraph() {
	}

	/**
	 * Pushes a paragraph that stays below the item paragraphs until endList pops it.
	 */
	@Override
	public final void startList() {
		if (this.slide == null)
			return;

		final XSLFTextShape sh = PptxExporter.findPlaceholder(this.slide, this.placeholder);
		final XSLFTextParagraph p = sh.addNewTextParagraph();
		paragraphs.push(p);

	}

	/**
	 * After popping the paragraph pushed by startList, the bullet is cleared on the paragraph
	 * that is now current, so text after the list is not bulleted.
	 */
	@Override
	public final void endList() {
		currentStyle();

		if (this.slide == null)
			return;
		paragraphs.pop();
		final XSLFTextParagraph current = (XSLFTextParagraph) paragraphs.peek();
		if (current != null) {
			current.setBullet(false);
		}

	}

	/**
	 * Each item gets a new bulleted paragraph. ORDERED uses "1." numbering and ALPHABETIC uses
	 * "(a)" numbering, both starting at 1. Other list types keep the plain bullet.
	 */
	@Override
	public final void startListItem() {

		final HtmlStyle style = currentStyle();

		// listLevel is 1-based, so level 1 maps to indent level 0 and level 2 to indent level 1.
		// The pushed paragraph stays current until endListItem pops it.
		final XSLFTextShape sh = PptxExporter.findPlaceholder(this.slide, this.placeholder);
		final XSLFTextParagraph p = sh.addNewTextParagraph();
		paragraphs.push(p);
		if (p!=null) {
			p.setBullet(true);

			if (style.listType == ListType.ORDERED) {
				p.setBulletAutoNumber(AutoNumberingScheme.arabicPeriod, 1);
			} else if (style.listType == ListType.ALPHABETIC) {
				p.setBulletAutoNumber(AutoNumberingScheme.alphaLcParenBoth, 1);
			}

			p.setIndentLevel(style.listLevel - 1);
		}


	}

	@Override
	public final void endListItem() {
		// Pops the item paragraph, so the paragraph pushed by startList is current again.
		paragraphs.pop();
	}

	/**
	 * Runs only when imagePath exists. The url is resolved against it, and the style is parsed
	 * only when the resolved file exists. "200px" gives a width of 200 with height -1, and "50%"
	 * gives a scale of 0.5. A style that fails to parse, or any other style, leaves null and -1,
	 * and addPicture is called in every case that passes the first check.
	 */
	@Override
	public final void writeImage(final String url, final String style, final String alt) {
		if (this.imagePath != null) {
			if (FileHelper.fileExists(this.imagePath)) {
				Dimension direct_spec = null;
				float scale = -1f;

				final String path = FileHelper.resolvePath(imagePath, url);
				AppEnvironment.logDebug("Image abs-path: "+path, 1);

				if (FileHelper.fileExists(path)) {
					if (style!=null) {
						if (style.endsWith("px")) {
							try {
								final int size = Integer.parseInt(style.replace("px", ""));
								direct_spec = new Dimension(size, -1);

								AppEnvironment.logDebug("Specific img width direction:" + size + "(pixel)", 1);
							} catch (final Exception e) {}
						} else if (style.endsWith("%")) {
							try {
								final float size = (Integer.parseInt(style.replace("%", "")))/100.0f;
								scale = size;

								AppEnvironment.logDebug("Specific img width direction (slide-width relative):" + -1 + "(percent)", 1);
							} catch (final Exception e) {}
						}
					}
				}

				PptxExporter.addPicture(slideShow, slide, path, direct_spec, scale, alt);
			}
		}
	}

	@Override
	public final void newPage() {

		currentStyle();

		slide = slideShow.createSlide(layout);

		XSLFTextShape sh;

		if ((sh = PptxExporter.findPlaceholder(slide, Placeholder.TITLE)) != null) {
			slide.removeShape(sh);
		}
		if ((sh = PptxExporter.findPlaceholder(slide, Placeholder.CONTENT)) != null) {
			sh.clearText();

			final XSLFTextParagraph p = sh.addNewTextParagraph();
			// The new paragraph becomes current. Open entries on the stack are replaced by it, so
			// later pops stay paired and text stays on the new slide.
			int depth = 0;
			while (this.paragraphs.peek() != null) {
				this.paragraphs.pop();
				depth++;
			}
			// Pushes the paragraph once per popped entry and at least once. For example, depth 3
			// gives three pushes, and depth 0 gives one push because the do-while runs before the
			// test.
			do {
				this.paragraphs.push(p);
			} while (--depth > 0);
			this.applyAlignment(p);
		}
	}

}
