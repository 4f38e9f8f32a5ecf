/*
 * Builds a PowerPoint file with Apache POI from a tree of view elements. setContext reads the
 * template path and thumbnail settings, so it must run before nameOf for them to apply. nameOf
 * calls writePresentation, which opens the template (or an empty slide show), calls layout on the
 * root and saves to outputPath. acceptNode makes a title slide for a depth-0 element and
 * title-and-content slides for deeper ones, splitting plain bodies through writeBody. The slide
 * show, its masters, the current slide and layout, and the per-node picture size are shared
 * between these calls.
 */
package jp.or.solnonia.common.util.serializers;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.or.solnonia.common.exception.ConfigException;
import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.system.shell.basic.Shell;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.tree.TreeOperations;
import jp.or.solnonia.common.util.CharTypes;
import jp.or.solnonia.common.util.treemodel.NodeLink;
import jp.or.solnonia.common.util.treemodel.AttributeMap;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;
import jp.or.solnonia.common.util.serializers.pptx.PptxSerializer;

import org.apache.poi.sl.usermodel.PictureData;
import org.apache.poi.sl.usermodel.PictureData.PictureType;
import org.apache.poi.sl.usermodel.Placeholder;
import org.apache.poi.util.IOUtils;
import org.apache.poi.xslf.usermodel.SlideLayout;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFAutoShape;
import org.apache.poi.xslf.usermodel.XSLFPictureShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFSlideLayout;
import org.apache.poi.xslf.usermodel.XSLFSlideMaster;
import org.apache.poi.xslf.usermodel.XSLFTextParagraph;
import org.apache.poi.xslf.usermodel.XSLFTextShape;

/**
 * <p>
 * Pptx exporter class.
 * </p>
 *
 */
public final class PptxExporter extends TreeTextSerializer {
	/** init flag. */
	private boolean initialized = false;
	/** Path of style-sheet template pptx. */
	private String styleSheetPath = null;
	/** Embed thumbnail image file. */
	private boolean embedImageThumb = false;
	/** Width limit for thumbnail images. */
	private int thumbMinWidth = 0;
	/** slide show. */
	private XMLSlideShow slideShow = null;
	/** Image size. */
	private Dimension pictureDim = new Dimension();
	/** Current slide object. */
	private XSLFSlide currentSlide = null;
	/** Current slide layout. */
	private XSLFSlideLayout currentLayout = null;
	/** Master slides. */
	private List slideMasters = null;
	/** Sub-title slides writer. */
	private PptxSerializer subtitleWriter = new PptxSerializer();

	/**
	 * Constructor.
	 */
	public PptxExporter() {
		// Runs the same reset used between exports, so its settings are in place before first use.
		reset();
	}

	/**
	 * Reset internal vars.
	 */
	@Override
	public final void reset() {
		// The base reset runs first, and the section-title setting below is applied on top of it.
		super.reset();
		disableKeepSectionTitles(false);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setContext(Shell shell) {
		// A ConfigException anywhere below leaves every setting not yet read at its previous
		// value, since the catch only prints the trace.
		try {
			String cpPath = AppEnvironment.getSystemConfigHome() + "templates/pptx/style/default.pptx";
			shell.changeDirectory("/MediaSpecific/Pptx");
			AppEnvironment.logDebug(shell.getCwdPath(), 1);
			shell.printNode(".");
			// May leave styleSheetPath null, in which case writePresentation starts from an empty
			// slide show instead of a template.
			styleSheetPath = shell.getText("StyleSheetPath");
			AppEnvironment.logDebug("****** StyleSheetPath=[" + styleSheetPath + "]", 1);

			shell.changeDirectory("/MediaSpecific/Pptx/IMG");
			embedImageThumb = shell.getBoolAttribute(".", null, "EmbedImageThumb");
			// -1 is the not-configured marker: thumbMinWidth keeps its current value (0 initially)
			// unless a different integer is read.
			int inVal = -1;
			inVal = shell.getIntValue(".", "CreateImgThumbMinTh");
			if (inVal != -1) {
				thumbMinWidth = inVal;
			}
		} catch (ConfigException configException) {
			configException.printStackTrace();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String nameOf(TWMUIViewTreeElemIntf root) {
		// The returned name is always null, because writePresentation returns null on every path;
		// the result is the file written as a side effect.
		formatter.configure(indentChar, charsPerIndent, wordWrap);
		return writePresentation(root);
	}
	
	/**
	 * Write pptx file.
	 * 
	 * @param root the root element of the exported tree.
	 * @return always null.
	 */
	private synchronized String writePresentation(TWMUIViewTreeElemIntf root) {
		dedupOnly = true;
		// Three outcomes: a usable template is loaded; a null path gives an empty slide show; an
		// unusable path falls back to the default template under the config home, or to an empty
		// slide show when that is missing too.
		if (styleSheetPath != null) {
			if (!FileHelper.fileExists(styleSheetPath) || !styleSheetPath.endsWith(".pptx")) {
				styleSheetPath = AppEnvironment.getSystemConfigHome() + "templates/pptx/style/default.pptx";
				AppEnvironment.logDebug("!! styleSheetPath is not valid. use default.(" + styleSheetPath + ")", 1);
			}
			// Checked again because the default template substituted above may itself be absent.
			if (FileHelper.fileExists(styleSheetPath)) {
				AppEnvironment.logDebug(" loading stylesheet(" + styleSheetPath + ")", 1);
				try (FileInputStream fis = new FileInputStream(styleSheetPath)) {
					this.slideShow = new XMLSlideShow(fis);
					
					// This loop only logs the layout types each master offers; nothing is kept
					// from it.
					List<XSLFSlideMaster> masters = this.slideShow.getSlideMasters();
					for (XSLFSlideMaster master : masters) {
						for (XSLFSlideLayout layout : master.getSlideLayouts()) {
							SlideLayout type = layout.getType();
							AppEnvironment.logDebug(" pptx layout type= " + type.name(), 1);
						}
					}
					
					slideMasters = slideShow.getSlideMasters();
					
				} catch (IOException iOException) {
					AppEnvironment.logDebug("Failed to load style: " + styleSheetPath, 1);
					iOException.printStackTrace();
					this.slideShow = new XMLSlideShow();
					slideMasters = slideShow.getSlideMasters();
				}
			} else {
				AppEnvironment.logDebug("!! styleSheetPath is not valid. null style.(" + styleSheetPath + ")", 1);
				this.slideShow = new XMLSlideShow();
				slideMasters = slideShow.getSlideMasters();
			}
		} else {
			this.slideShow = new XMLSlideShow();
			slideMasters = slideShow.getSlideMasters();
		}
		// All slides are created here, before the output stream is opened, so a failure to open
		// the file discards the built presentation.
		layout(root, 0);
		// Write the output to a file
		FileOutputStream out = null;
		// An output path that cannot be opened shows the localized save error and returns without
		// writing anything.
		try {
			out = new FileOutputStream(this.outputPath);
		} catch (FileNotFoundException fileNotFoundException) {
			TWMUIMessageShell messageBundle = AppEnvironment.getSettings().getAlphaStore().findShell("/Messages/File/Save");
			String desc1 = messageBundle.localize("ファイルの保存に失敗しました。(%s)", "Errors/ExportFailedNoFileTypeDesc");
			String errTitle = messageBundle.localize("エクスポート失敗", "Errors/ExportFailed/Title");
			AppEnvironment.showError(String.format(desc1, fileNotFoundException.getLocalizedMessage()), errTitle);
			fileNotFoundException.printStackTrace();
			return null;
		}
		// On a write failure the error is shown and the stream is closed quietly; the partly
		// written file is not removed here.
		try {
			this.slideShow.write(out);
			out.flush();
			out.close();
		} catch (IOException err) {
			TWMUIMessageShell messageBundle = AppEnvironment.getSettings().getAlphaStore().findShell("/Messages/File/Save");
			String desc1 = messageBundle.localize("ファイルの保存に失敗しました。(%s)", "Errors/ExportFailedNoFileTypeDesc");
			String errTitle = messageBundle.localize("エクスポート失敗", "Errors/ExportFailed/Title");
			AppEnvironment.showError(String.format(desc1, err.getLocalizedMessage()), errTitle);
			err.printStackTrace();
			IOUtils.closeQuietly(out);
		}
		return null;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean acceptNode(TWMUIViewTreeElemIntf elem, int depth) {
		// When comment-tree output is off, checked elements are skipped: no slide is made and true
		// is returned, unlike the false returned for every handled node.
		if (!outputCommentTree && elem.isChecked()) {
			return true;
		}
		String indent = this.indentFor(depth);
		TWMNode tn = (TWMNode) elem.getUserObject();
		String title = tn.getName();
		String body = tn.getText();
		
		String plainCode = null;
		// Directories flagged to be ignored in serialization produce nothing.
		if (tn.isDirectory() && ((DataDirNode) tn).isIgnoreInSerialize()) {
			return false;
		}
		if (outputTaskInfo == true) {
			body = prependNodePrefix(body, tn);
		}
		// A URL link takes precedence; only when there is none is the file link examined, so image
		// handling applies to file links only.
		String fileUrl = DataDirNode.getUrlLink(tn);
		boolean isImageFile = false;
		String picPath = null;
		if (fileUrl == null) {
			String oriFileUrl = DataDirNode.getFileLink(tn);
			fileUrl = oriFileUrl;
			// When the source and output locations differ, the link is rewritten from the source
			// URL to the output URL; the unrewritten link stays in oriFileUrl for locating the
			// image on disk.
			if (this.sourceUrl != null && this.outputUrl != null && !this.sourceUrl.equals(this.outputUrl)) {
				fileUrl = DataDirNode.resolveLinkPath(tn, this.sourceUrl, this.outputUrl);
			}
			fileUrl = FileHelper.stripFragment(fileUrl);
			isImageFile = FileHelper.isImageFile(fileUrl);
			if (isImageFile) {
				// pictureDim is overwritten for each image node and set to null when no source
				// path is known, which turns off thumbnail sizing for that node.
				if (this.sourcePath != null) {
					picPath = TreeOperations.resolveFilePath(this.sourcePath, oriFileUrl);
					this.pictureDim = FileHelper.getImageDimension(picPath);
				} else {
					this.pictureDim = null;
				}
				if (embedImageThumb && this.pictureDim != null) {
					// Only images wider than thumbMinWidth are shrunk, keeping the aspect ratio: a
					// 1200x800 image with thumbMinWidth 300 gives wr 0.25, height 200 and width
					// 300. Narrower images keep their own size.
					if (thumbMinWidth < this.pictureDim.width) {
						float wr = (float) thumbMinWidth / this.pictureDim.width;
						this.pictureDim.height = (int) (this.pictureDim.height * wr);
						this.pictureDim.width = thumbMinWidth;
						AppEnvironment.logDebug(
								"Thumbnailize enabled with min-width = " + thumbMinWidth + " (w,h)=(" + this.pictureDim.width + "," + this.pictureDim.height + ")", 1);
					}
				}
			}
		}
		if (!(fileUrl == null || fileUrl.equals(""))) {
			fileUrl = Pattern.quote(fileUrl);
			fileUrl = Matcher.quoteReplacement(fileUrl);
		}
		// Depth 0 is the root, rendered as a title slide; every other depth gets a
		// title-and-content style slide.
		switch (depth) {
			case 0:
				// Layouts are always taken from the first slide master.
				this.currentLayout = ((XSLFSlideMaster) slideMasters.get(0)).getLayout(SlideLayout.TITLE);
				this.currentSlide = this.slideShow.createSlide(this.currentLayout);
				// A template without a centered title or subtitle placeholder shows an error and
				// returns false; the slide created just above stays in the presentation.
				XSLFTextShape titleTypeShape = findPlaceholder(this.currentSlide, Placeholder.CENTERED_TITLE);
				if (titleTypeShape == null) {
					AppEnvironment.showError("Slide Master does not have 'CENTERED_TITLE' placeholder.", "Error");
					return false;
				}
				titleTypeShape.clearText();
				titleTypeShape.setText(title);
				AppEnvironment.logDebug(" *** pptx write: ttl=" + title + ", depth=" + depth, 1);
				XSLFTextShape subtitleTypeShape = findPlaceholder(this.currentSlide, Placeholder.SUBTITLE);
				if (subtitleTypeShape == null) {
					AppEnvironment.showError("Slide Master does not have 'SUBTITLE' placeholder.", "Error");
					return false;
				} else if (body == null || body.trim().equals("")) {
					this.currentSlide.removeShape(subtitleTypeShape);
				} else if (tn.isPlainText() == true) {
					subtitleTypeShape.clearText();
					subtitleTypeShape.setText(body);
				} else {
					// Non-plain bodies are rendered by the shared subtitleWriter, set up against
					// the current slide; the slide it reports afterwards becomes the current
					// slide.
					subtitleTypeShape.clearText();
					String value = DataDirNode.getFileLink(tn);
					subtitleWriter.setup(this.slideShow, this.currentSlide, this.currentLayout, subtitleTypeShape.getTextType(), this.sourceUrl, value);
					subtitleWriter.render(body);
					this.currentSlide = subtitleWriter.getSlide();
				}
				
				// The footer is looked up on the layout, not the slide: a new auto shape with the
				// same placeholder type and anchor is added, and the runs of every footer
				// paragraph are copied into its single paragraph, so the layout's footer text
				// appears on the title slide.
				XSLFTextShape footerPh = findShape(this.currentLayout.getPlaceholders(), Placeholder.FOOTER);
				if (footerPh != null) {
					AppEnvironment.logDebug("Footer: [" + footerPh.getText() + "]", 1);
					XSLFAutoShape autoShape = this.currentSlide.createAutoShape();
					autoShape.setTextPlaceholder(footerPh.getTextPlaceholder());
					autoShape.setAnchor(footerPh.getAnchor());
					
					XSLFTextParagraph tp = autoShape.addNewTextParagraph();
					footerPh.forEach(new ParagraphCopier(this, tp));
				}
				break;
			default:
				// The TEXT layout is preferred, with TITLE_AND_CONTENT as the fallback when the
				// first master lacks it.
				this.currentLayout = ((XSLFSlideMaster) slideMasters.get(0)).getLayout(SlideLayout.TEXT);
				if (this.currentLayout == null) {
					this.currentLayout = ((XSLFSlideMaster) slideMasters.get(0)).getLayout(SlideLayout.TITLE_AND_CONTENT);
				}
				
				// The formatter builds the displayed title from the numbering and path state, then
				// its characters are normalized.
				title = formatter.formatNode(title, tn, depth, this.sectionTitles, this.pathStack, this.sectionNumbering, this.keepSectionTitles, this.indexOnly);
				title = CharTypes.normalize(title);
				// Plain-text nodes go through writeBody, which also places the linked picture;
				// other nodes are rendered by subtitleWriter with no picture added.
				if (tn.isPlainText() == true) {
					writeBody(tn, title, body, picPath, true);
				} else {
					this.currentSlide = createSlide(this.slideShow, this.currentLayout, this.sourceUrl, tn, title, body, false, this.rePageWith3CR, this.subtitleWriter, null);
				}
				AppEnvironment.logDebug(" *** pptx write: ttl=" + title + ", depth=" + depth, 1);
				break;
		}
		// A node is recorded as visited only after its slides are made; the early returns above
		// never reach this.
		this.visitedNodes.add((TWMNode) elem.getUserObject());
		NodeLink[] arrows = tn.getLinks();
		if (arrows != null) {
			for (NodeLink arrow : arrows) {
				AttributeMap attr = arrow.getAttributes();
				TWMNode targetNode = null;
				// With a draw context the target is looked up in the properties of its "Main"
				// binding; otherwise the link's own target is used.
				if (this.drawContext != null) {
					targetNode = arrow.findLinkTarget(this.drawContext.getBinding("Main").getProps());
				} else {
					targetNode = arrow.getLinkTarget();
				}
				if (targetNode != null) {
					String label = "";
					if (attr != null) {
						String labelValue = attr.getValue("Label");
						String ardirValue = attr.getValue("ArrowDir");
						if (labelValue != null && !labelValue.equals("")) {
							label = "(" + labelValue + ")";
						} else {
							label = "";
						}
					}
					// Links go to the text output buffer, not to the slides: a target with id 42
					// and label "next" appends "_LNK[42][(next)]" at the depth's indent, while an
					// empty or missing label gives "_LNK[42][]".
					plainCode = "_LNK[" + targetNode.getId() + "][" + label + "]";
					this.output.append(indent + plainCode + '\n');
				}
				// A blank line follows every link, including ones whose target could not be found.
				this.output.append("\n");
			}
		}
		// Every node that reaches this point returns false.
		return false;
	}
	
	/**
	 * Convert an image extension to a picture type.
	 * 
	 * @param type image extension.
	 * @return picture type, or null if unsupported.
	 */
	private static PictureType toPictureType(String type) {
		PictureType pictureType = null;
		// Matching ignores case, so "PNG" and "png" both give PNG; "pic" maps to PICT, and any
		// other extension gives null, which addPicture passes on unchanged.
		switch (type.toLowerCase()) {
			case "png":
				pictureType = PictureType.PNG;
				break;
			case "gif":
				pictureType = PictureType.GIF;
				break;
			case "jpg":
			case "jpeg":
				pictureType = PictureType.JPEG;
				break;
			case "bmp":
				pictureType = PictureType.BMP;
				break;
			case "tif":
			case "tiff":
				pictureType = PictureType.TIFF;
				break;
			case "wmf":
				pictureType = PictureType.WMF;
				break;
			case "pic":
				pictureType = PictureType.PICT;
				break;
			default:
				pictureType = null;
		}
		return pictureType;
	}
	
	/**
	 * Add picture.
	 * 
	 * @param slideShow the slideshow.
	 * @param slide      the slide.
	 * @param path the file path.
	 * @param size         the rescaled image size.
	 * @param resizeRatio the resize ratio.
	 * @param align the align.
	 */
	public static void addPicture(final XMLSlideShow slideShow, final XSLFSlide slide, String path, Dimension size, float resizeRatio, String align) {
		// A null slide show, slide or path adds nothing, and neither does a path without an
		// extension.
		if (slideShow != null && slide != null && path != null) {
			String filePath = path;
			String extension = FileHelper.getExtension(path);
			if (extension == null) {
				return;
			}
			try {
				PictureData pictureData;
				try (FileInputStream imageIn = new FileInputStream(filePath)) {
					// The whole image file is read into memory and registered with the slide show
					// before the picture shape is created.
					pictureData = slideShow.addPicture(IOUtils.toByteArray(imageIn), toPictureType(extension));
				}
				XSLFPictureShape picture = slide.createPicture(pictureData);
				
				// Margins: gapLeft is 5% of the slide width and gapTop 10% of the slide height; on
				// a 720x540 page these are 36 and 54, and the picture top computed below becomes
				// 129.
				Dimension slideDim = slideShow.getPageSize();
				int slideWidth = slideDim.width;
				int slideHeight = slideDim.height;
				
				int gapLeft = (int) ((0.1f * slideWidth) / 2);
				int gapTop = (int) ((0.2f * slideHeight) / 2);
				
				Dimension imageDim = FileHelper.getImageDimension(filePath);
				int imageWidth = imageDim.width;
				int imageHeight = imageDim.height;
				float resizeRatio2 = 1.0f;
				// With no size or a negative ratio, the image is fitted to 90% of the slide width
				// if landscape, else to 80% of the slide height; for example, a 1000x500 image on
				// a 720-wide slide gets 0.648.
				if (size == null || resizeRatio < 0) {
					if (imageWidth > imageHeight) {
						resizeRatio2 = (0.90f * slideWidth) / imageWidth;
					} else {
						resizeRatio2 = (0.80f * slideHeight) / imageHeight;
					}
					AppEnvironment.logDebug("Standard pic-e resizeRatio=" + resizeRatio2, 1);
				}
				// A positive ratio is a fraction of 90% of the slide width: ratio 0.5 on a
				// 720-wide slide makes the image 324 wide whatever its own width.
				if (resizeRatio > 0) {
					resizeRatio2 = (0.9f * slideWidth * resizeRatio) / imageWidth;
					AppEnvironment.logDebug("Slide-width relative pic-e resizeRatio=" + resizeRatio2, 1);
				}
				int resizedWidth = 0;
				int resizedHeight = 0;
				// An explicit size overrides any ratio; resizeRatio2 only matters when size is
				// null.
				if (size != null) {
					resizedWidth = size.width;
					if (size.height < 0) {
						// Negative height keeps the aspect ratio.
						resizedHeight = (int) (imageHeight * ((float) resizedWidth / imageWidth));
					} else {
						resizedHeight = size.height;
					}
				} else {
					resizedWidth = (int) (imageWidth * resizeRatio2);
					resizedHeight = (int) (imageHeight * resizeRatio2);
				}
				int top = (int) (gapTop * 2.4f);
				// A picture that would run past the bottom is refitted, keeping its aspect ratio,
				// to the height between top and one gapTop above the bottom (540-129-54 = 357 on a
				// 540-high page); this also replaces an explicit width.
				if (top + resizedHeight > slideHeight) {
					int height = slideHeight - top - gapTop;
					float fitRatio = (float) height / imageHeight;
					resizedWidth = (int) (imageWidth * fitRatio);
					resizedHeight = (int) (imageHeight * fitRatio);
				}
				// Centered by default; "left" and "right" keep a gapLeft margin, and any other
				// align value leaves the picture centered.
				int left = (slideWidth - resizedWidth) / 2;
				if (align != null) {
					AppEnvironment.logDebug("Image align=" + align, 1);
					switch (align.trim()) {
						case "left":
							left = gapLeft;
							break;
						case "right":
							left = (slideWidth - gapLeft) - resizedWidth;
							break;
						case "center":
							left = (slideWidth - resizedWidth) / 2;
							break;
						default:
							break;
					}
				} else {
					AppEnvironment.logDebug("No Image align.", 1);
				}
				
				Rectangle rectangle2D = new Rectangle(left, top, resizedWidth, resizedHeight);
				picture.setAnchor(rectangle2D);
			} catch (IOException iOException) {
				iOException.printStackTrace();
			}
		}
	}
	
	/**
	 * Add the picture linked from a node.
	 * 
	 * @param slideShow slideShow.
	 * @param slide      slide.
	 * @param tn the target tree node.
	 * @param sourcePath source path (to resolve relative asset links).
	 * @param size the thumbnail size, or null.
	 */
	private static void addImageForNode(XMLSlideShow slideShow, XSLFSlide slide, TWMNode tn, String sourcePath, Dimension size) {
		String fileUrl = DataDirNode.getFileLink(tn);
		// Only file links that name an image are used, resolved against sourcePath.
		if (fileUrl != null && FileHelper.isImageFile(fileUrl)) {
			fileUrl = FileHelper.resolvePath(sourcePath, fileUrl);
			// A thumbnail size is used as given; without one, the negative ratio selects the
			// standard fit in addPicture.
			addPicture(slideShow, slide, fileUrl, size, -10f, null);
		}
	}
	
	/**
	 * Find slide placeholder.
	 *
	 * @param slide the slide.
	 * @param placeholderType the placeholder type.
	 * @return the place holder object.
	 */
	public static XSLFTextShape findPlaceholder(XSLFSlide slide, Placeholder placeholderType) {
		// Only the slide's own placeholders are searched, not those of its layout.
		XSLFTextShape[] shapes = slide.getPlaceholders();
		return findShape(shapes, placeholderType);
	}
	
	/**
	 * Find place holder shape.
	 * 
	 * @param shapes the shape.
	 * @param placeholderType the place holder type.
	 * @return the text shape.
	 */
	private static XSLFTextShape findShape(XSLFTextShape[] shapes, Placeholder placeholderType) {
		// The first match wins; null is returned when no shape has that type, and callers test for
		// it.
		for (XSLFTextShape shape : shapes) {
			if (shape.getTextType() == placeholderType) {
				return shape;
			}
		}
		return null;
	}
	
	/**
	 * Create slide.
	 * 
	 * @param slideShow slide show.
	 * @param layout layout.
	 * @param sourcePath source path (to resolve relative asset links).
	 * @param tn the tree node.
	 * @param ttl the slide title.
	 * @param body the slide body.
	 * @param withImage whether to add the node's image.
	 * @param rePage re-paging flag.
	 * @param size the thumbnail size of the node's image, or null.
	 * @return slide.
	 */
	private static XSLFSlide createSlide(XMLSlideShow slideShow, XSLFSlideLayout layout, String sourcePath, TWMNode tn, String ttl, String body, boolean withImage,
			boolean rePage, Dimension size) {
		// Passing no subtitleWriter means every body goes in as plain text.
		return createSlide(slideShow, layout, sourcePath, tn, ttl, body, withImage, rePage, null, size);
	}
	
	/**
	 * Create slide.
	 * 
	 * @param slideShow slide show.
	 * @param layout layout.
	 * @param sourcePath source path (to resolve relative asset links).
	 * @param tn the tree node.
	 * @param ttl the slide title.
	 * @param body the slide body.
	 * @param withImage whether to add the node's image.
	 * @param rePage re-paging flag.
	 * @param subtitleWriter sub-title writer.
	 * @param size the thumbnail size of the node's image, or null.
	 * @return slide.
	 */
	private static XSLFSlide createSlide(XMLSlideShow slideShow, XSLFSlideLayout layout, String sourcePath, TWMNode tn, String ttl, String body, boolean withImage,
			boolean rePage, PptxSerializer subtitleWriter, Dimension size) {
		// The slide is added to the show before the placeholders are checked, so a layout missing
		// either one still leaves an empty slide in the presentation.
		XSLFSlide slide = slideShow.createSlide(layout);
		XSLFTextShape titleShape = findPlaceholder(slide, Placeholder.TITLE);
		XSLFTextShape contentShape = findPlaceholder(slide, Placeholder.CONTENT);
		if (titleShape == null || contentShape == null) {
			return slide;
		}
		// The upper of the two placeholders takes the title.
		if (titleShape.getAnchor().getCenterY() > contentShape.getAnchor().getCenterY()) {
			XSLFTextShape tmp = titleShape;
			titleShape = contentShape;
			contentShape = tmp;
		}
		titleShape.clearText();
		titleShape.setText(ttl);
		// When requested, the node's image goes on this same slide; the body handling below does
		// not depend on it.
		if (withImage == true) {
			addImageForNode(slideShow, slide, tn, sourcePath, size);
		}
		// A blank body removes the content placeholder, leaving the title and any picture.
		if (body == null || body.trim().equals("")) {
			slide.removeShape(contentShape);
		} else {
			contentShape.clearText();
			if (tn.isPlainText() == true || subtitleWriter == null) {
				contentShape.setText(body);
			} else {
				String value = DataDirNode.getFileLink(tn);
				subtitleWriter.setup(slideShow, slide, layout, contentShape.getTextType(), sourcePath, value);
				// The re-page flag is passed on so the writer's own page breaking follows the
				// exporter setting.
				subtitleWriter.setPageBreakEnabled(rePage);
				subtitleWriter.render(body);
				// The writer may report a different slide from the one created here, and that one
				// is returned.
				slide = subtitleWriter.getSlide();
			}
		}
		return slide;
	}
	
	/**
	 * Write body content.
	 * 
	 * @param tn the tree node.
	 * @param ttl the content title.
	 * @param body the content body.
	 * @param picPath the picture path.
	 * @param delImage whether to put the picture on its own slide first.
	 */
	private void writeBody(TWMNode tn, String ttl, String body, String picPath, boolean delImage) {
		// Without a body, or with re-paging off, one slide holds the title, the picture and the
		// whole body; the thumbnail size is used only when thumbnails are on and a picture path
		// was resolved.
		if (body == null || body.equals("") == true || this.rePageWith3CR == false) {
			AppEnvironment.logDebug("wrote non-body section: " + ttl, 1);
			this.currentSlide = createSlide(this.slideShow, this.currentLayout, this.sourceUrl, tn, ttl, body, true, this.rePageWith3CR, (embedImageThumb && picPath != null) ? this.pictureDim : null);
			return;
		}
		int pix = 1;
		// Each run of three newlines starts a new slide: body "a\n\n\nb" with a picture gives
		// total 3, so the picture slide is "T (1/3)", then "T (2/3)" holds a and "T (3/3)" holds
		// b. split drops trailing empty pieces, so three trailing newlines add no empty slide.
		String[] sections = body.split("\n\n\n");
		int total = sections.length;
		
		if (picPath != null) {
			total++;
		}
		for (String section : sections) {
			String ttlX = ttl;
			if (total > 1) {
				ttlX = ttl + " (" + pix + "/" + total + ")";
			}
			// The picture gets a slide of its own only once, before the first section; delImage is
			// cleared so later sections skip it, and the counter moves on.
			if (picPath != null && delImage == true) {
				this.currentSlide = createSlide(this.slideShow, this.currentLayout, this.sourceUrl, tn, ttlX, "", true, this.rePageWith3CR, embedImageThumb ? this.pictureDim : null);
				pix++;
				delImage = false;
				if (total > 1) {
					ttlX = ttl + " (" + pix + "/" + total + ")";
				}
			}
			// Section slides carry no picture and, having no subtitle writer, always take their
			// text as plain text.
			this.currentSlide = createSlide(this.slideShow, this.currentLayout, this.sourceUrl, tn, ttlX, section, false, this.rePageWith3CR, null);
			pix++;
		}
	}
}
