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

import jp.or.solnonia.common.error.ConfigException;
import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.shell.Shell;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.nav.ConfigSource;
import jp.or.solnonia.common.ui.tree.TreeEditor;
import jp.or.solnonia.common.util.StringUtil;
import jp.or.solnonia.common.util.node.ArrowLink;
import jp.or.solnonia.common.util.node.AttributeMap;
import jp.or.solnonia.common.util.node.TwmDataDirNode;
import jp.or.solnonia.common.util.node.view.Labeled;
import jp.or.solnonia.common.util.serializers.ppt.PptSlideWriter;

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
public final class PptxExporter extends PlainTextSerializer {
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
	private PptSlideWriter subtitleWriter = new PptSlideWriter();

	/**
	 * Constructor.
	 */
	public PptxExporter() {
		// Defaults are applied through reset() so a new exporter starts in the same state as one
		// that has been reset.
		reset();
	}

	/**
	 * Reset internal vars.
	 */
	@Override
	public final void reset() {
		super.reset();
		// Item numbering is off by default for slides; reset() turns it off after the superclass
		// defaults are set.
		setNumberItems(false);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void accepts(Shell shell) {
		try {
			String cpPath = AppEnv.getSystemConfigHome() + "templates/pptx/style/default.pptx";
			shell.resolveDirectoryStrict("/MediaSpecific/Pptx");
			AppEnv.logAtLevel(shell.getAbsolutePath(), 1);
			shell.printNode(".");
			styleSheetPath = shell.getNodeValue("StyleSheetPath");
			AppEnv.logAtLevel("****** StyleSheetPath=[" + styleSheetPath + "]", 1);

			shell.resolveDirectoryStrict("/MediaSpecific/Pptx/IMG");
			embedImageThumb = shell.hasAttribute(".", null, "EmbedImageThumb");
			// -1 is read as "attribute not set", which keeps the previous thumbMinWidth (0 on a
			// fresh instance).
			int inVal = -1;
			inVal = shell.getAttributeInt(".", "CreateImgThumbMinTh");
			if (inVal != -1) {
				thumbMinWidth = inVal;
			}
		} catch (ConfigException connfigException) {
			connfigException.printStackTrace();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String resolveUrl(ConfigSource nav) {
		lineFormatter.configure(indentChar, charsPerIndent, wordWrapWidth);
		return writePresentation(nav);
	}
	
	/**
	 * Write pptx file.
	 * 
	 * @param nav the config navigator.
	 * @return always null.
	 */
	private synchronized String writePresentation(ConfigSource nav) {
		rendering = true;
		// A configured template is used only if it exists and ends in ".pptx"; otherwise the
		// default template path is tried.
		if (styleSheetPath != null) {
			if (!FileUtils.exists2(styleSheetPath) || !styleSheetPath.endsWith(".pptx")) {
				styleSheetPath = AppEnv.getSystemConfigHome() + "templates/pptx/style/default.pptx";
				AppEnv.logAtLevel("!! styleSheetPath is not valid. use default.(" + styleSheetPath + ")", 1);
			}
			// If even the default template is missing, an empty slide show with the library's own
			// masters is used instead.
			if (FileUtils.exists2(styleSheetPath)) {
				AppEnv.logAtLevel(" loading stylesheet(" + styleSheetPath + ")", 1);
				try {
					FileInputStream fis = new FileInputStream(styleSheetPath);
					this.slideShow = new XMLSlideShow(fis);
					
					List<XSLFSlideMaster> masters = this.slideShow.getSlideMasters();
					for (XSLFSlideMaster master : masters) {
						for (XSLFSlideLayout layout : master.getSlideLayouts()) {
							SlideLayout type = layout.getType();
							AppEnv.logAtLevel(" pptx layout type= " + type.name(), 1);
						}
					}
					
					slideMasters = slideShow.getSlideMasters();
					
				} catch (IOException iOException) {
					AppEnv.logAtLevel("Failed to load style: " + styleSheetPath, 1);
					iOException.printStackTrace();
				}
			} else {
				AppEnv.logAtLevel("!! styleSheetPath is not valid. null style.(" + styleSheetPath + ")", 1);
				this.slideShow = new XMLSlideShow();
				slideMasters = slideShow.getSlideMasters();
			}
		} else {
			this.slideShow = new XMLSlideShow();
			slideMasters = slideShow.getSlideMasters();
		}
		// The slide show and its masters must be loaded before rendering, because writeNode adds
		// slides to slideShow and reads slideMasters.
		renderNode(nav, 0);
		// Write the output to a file
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(this.outputPath);
		} catch (FileNotFoundException fileNotFoundException) {
			MessageBundle messageBundle = AppEnv.getUiResources().getMessages().getBundle("/Messages/File/Save");
			String desc1 = messageBundle.getMessage("ファイルの保存に失敗しました。(%s)", "Errors/ExportFailedNoFileTypeDesc");
			String errTitle = messageBundle.getMessage("エクスポート失敗", "Errors/ExportFailed/Title");
			AppEnv.showErrorDialog(String.format(desc1, fileNotFoundException.getLocalizedMessage()), errTitle);
			fileNotFoundException.printStackTrace();
			// If the output file cannot be opened, nothing is written; the error dialog is the
			// only result.
			return null;
		}
		try {
			this.slideShow.write(out);
			out.flush();
			out.close();
		} catch (IOException err) {
			MessageBundle messageBundle = AppEnv.getUiResources().getMessages().getBundle("/Messages/File/Save");
			String desc1 = messageBundle.getMessage("ファイルの保存に失敗しました。(%s)", "Errors/ExportFailedNoFileTypeDesc");
			String errTitle = messageBundle.getMessage("エクスポート失敗", "Errors/ExportFailed/Title");
			AppEnv.showErrorDialog(String.format(desc1, err.getLocalizedMessage()), errTitle);
			err.printStackTrace();
		}
		// The result is always null; the presentation goes to outputPath.
		return null;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean writeNode(ConfigSource nav, int depth) {
		// When skipHidden is false, a hidden node returns true here without producing a slide.
		if (!skipHidden && nav.isHidden()) {
			return true;
		}
		String indent = this.makeIndent(depth);
		Labeled tn = (Labeled) nav.getNode();
		String noName = tn.getTitle();
		String body = tn.getBody();
		
		String plainCode = null;
		// Merged directory nodes produce no slide and no link lines.
		if (tn.isDirNode() && ((TwmDataDirNode) tn).isMerged()) {
			return false;
		}
		if (useNodePrefix == true) {
			body = withNodePrefix(body, tn);
		}
		String fileUrl = TwmDataDirNode.getFileUrl(tn);
		boolean isImageFile = false;
		String picPath = null;
		// Without a file URL, the original URL is used, rebased when source and target paths
		// differ and stripped of its fragment.
		if (fileUrl == null) {
			String oriFileUrl = TwmDataDirNode.getOriginalUrl(tn);
			fileUrl = oriFileUrl;
			if (this.sourcePath != null && this.targetPath != null && !this.sourcePath.equals(this.targetPath)) {
				fileUrl = TwmDataDirNode.rebaseUrl(tn, this.sourcePath, this.targetPath);
			}
			fileUrl = FileUtils.stripFragment(fileUrl);
			isImageFile = FileUtils.isImageFile(fileUrl);
			if (isImageFile) {
				if (this.baseDir != null) {
					picPath = TreeEditor.resolveName(this.baseDir, oriFileUrl);
					this.pictureDim = FileUtils.getImageSize(picPath);
				} else {
					this.pictureDim = null;
				}
				if (embedImageThumb && this.pictureDim != null) {
					// Thumbnails scale to thumbMinWidth and keep the aspect ratio, e.g. 1600x900
					// with a limit of 400 gives ratio 0.25, so 400x225.
					if (thumbMinWidth < this.pictureDim.width) {
						float wr = (float) thumbMinWidth / this.pictureDim.width;
						this.pictureDim.height = (int) (this.pictureDim.height * wr);
						this.pictureDim.width = thumbMinWidth;
						AppEnv.logAtLevel(
								"Thumbnailize enabled with min-width = " + thumbMinWidth + " (w,h)=(" + this.pictureDim.width + "," + this.pictureDim.height + ")", 1);
					}
				}
			}
		}
		// A non-empty URL is escaped so it can be used literally as both a regex pattern and a
		// replacement string.
		if (!(fileUrl == null || fileUrl.equals(""))) {
			fileUrl = Pattern.quote(fileUrl);
			fileUrl = Matcher.quoteReplacement(fileUrl);
		}
		switch (depth) {
			case 0:
				// Depth 0 is the cover slide, taken from the TITLE layout of the first master;
				// slideMasters must hold at least one master.
				this.currentLayout = ((XSLFSlideMaster) slideMasters.get(0)).getLayout(SlideLayout.TITLE);
				this.currentSlide = this.slideShow.createSlide(this.currentLayout);
				XSLFTextShape titleTypeShape = findPlaceholder(this.currentSlide, Placeholder.CENTERED_TITLE);
				// A template without the required placeholder stops this node and shows a dialog
				// instead of writing a partial slide.
				if (titleTypeShape == null) {
					AppEnv.showErrorDialog("Slide Master does not have 'CENTERED_TITLE' placeholder.", "Error");
					return false;
				}
				titleTypeShape.clearText();
				titleTypeShape.setText(noName);
				AppEnv.logAtLevel(" *** pptx write: ttl=" + noName + ", depth=" + depth, 1);
				XSLFTextShape subtitleTypeShape = findPlaceholder(this.currentSlide, Placeholder.SUBTITLE);
				if (subtitleTypeShape == null) {
					AppEnv.showErrorDialog("Slide Master does not have 'SUBTITLE' placeholder.", "Error");
					return false;
				} else if (body == null || body.trim().equals("")) {
					this.currentSlide.removeShape(subtitleTypeShape);
				} else if (tn.isPlainBody() == true) {
					subtitleTypeShape.clearText();
					subtitleTypeShape.setText(body);
				} else {
					subtitleTypeShape.clearText();
					String value = TwmDataDirNode.getOriginalUrl(tn);
					subtitleWriter.init(this.slideShow, this.currentSlide, this.currentLayout, subtitleTypeShape.getTextType(), this.sourcePath, value);
					subtitleWriter.write(body);
					// The writer may add slides, so currentSlide follows the last slide it wrote.
					this.currentSlide = subtitleWriter.getCurrentSlide();
				}
				
				// The layout's footer is rebuilt as an auto shape on the current slide, copying
				// its anchor, placeholder type and text runs.
				XSLFTextShape footerPh = findShape(this.currentLayout.getPlaceholders(), Placeholder.FOOTER);
				if (footerPh != null) {
					AppEnv.logAtLevel("Footer: [" + footerPh.getText() + "]", 1);
					XSLFAutoShape autoShape = this.currentSlide.createAutoShape();
					autoShape.setTextPlaceholder(footerPh.getTextPlaceholder());
					autoShape.setAnchor(footerPh.getAnchor());
					
					XSLFTextParagraph tp = autoShape.addNewTextParagraph();
					footerPh.forEach(new ParagraphCopier(this, tp));
				}
				break;
			default:
				// TEXT is preferred for deeper nodes; TITLE_AND_CONTENT is the fallback when the
				// master lacks it.
				this.currentLayout = ((XSLFSlideMaster) slideMasters.get(0)).getLayout(SlideLayout.TEXT);
				if (this.currentLayout == null) {
					this.currentLayout = ((XSLFSlideMaster) slideMasters.get(0)).getLayout(SlideLayout.TITLE_AND_CONTENT);
				}
				
				noName = lineFormatter.format(noName, tn, depth, this.pageTitles, this.wrapLines, this.autoSectionNumbering, this.numberItems, this.suppressBody);
				noName = StringUtil.normalize(noName);
				// Plain bodies go through writeBody, which adds the node's image and splits
				// sections; others use the slide writer and no image.
				if (tn.isPlainBody() == true) {
					writeBody(tn, noName, body, picPath, true);
				} else {
					this.currentSlide = createSlide(this.slideShow, this.currentLayout, this.sourcePath, tn, noName, body, false, this.rePageWith3CR, this.subtitleWriter);
				}
				AppEnv.logAtLevel(" *** pptx write: ttl=" + noName + ", depth=" + depth, 1);
				break;
		}
		this.visitedNodes.add((Labeled) nav.getNode());
		ArrowLink[] arrows = tn.getArrowLinks();
		if (arrows != null) {
			for (ArrowLink arrow : arrows) {
				AttributeMap attr = arrow.getAttributes();
				Labeled targetNode = null;
				if (this.mainAttributes != null) {
					targetNode = arrow.resolveTarget(this.mainAttributes.getEntry("Main").getValue());
				} else {
					targetNode = arrow.getTarget();
				}
				if (targetNode != null) {
					String label = "";
					if (attr != null) {
						String labelValue = attr.get("Label");
						String ardirValue = attr.get("ArrowDir");
						if (labelValue != null && !labelValue.equals("")) {
							label = "(" + labelValue + ")";
						} else {
							label = "";
						}
					}
					// Links are written to the text output, not to slides, e.g. id "n12" with
					// label "see" gives "_LNK[n12][(see)]".
					plainCode = "_LNK[" + targetNode.getId() + "][" + label + "]";
					this.output.append(indent + plainCode + '\n');
				}
				// A blank line follows every arrow, even one whose target did not resolve.
				this.output.append("\n");
			}
		}
		// Always false; merged nodes also return false.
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
		// The extension must not be null; unknown extensions give null, and "pic" maps to PICT.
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
	 * @param dim1         the rescaled image size.
	 * @param resizeRatio the resize ratio.
	 * @param align the align.
	 */
	public static void addPicture(final XMLSlideShow slideShow, final XSLFSlide slide, String path, Dimension dim1, float resizeRatio, String align) {
		if (slideShow != null && slide != null && path != null) {
			String filePath = path;
			String extension = FileUtils.getExtension(path);
			if (extension == null) {
				return;
			}
			try {
				// The whole image file is read into memory and embedded in the presentation.
				PictureData pictureData = slideShow.addPicture(IOUtils.toByteArray(new FileInputStream(filePath)), toPictureType(extension));
				XSLFPictureShape picture = slide.createPicture(pictureData);
				
				Dimension slideDim = slideShow.getPageSize();
				int slideWidth = slideDim.width;
				int slideHeight = slideDim.height;
				
				// Margins are 5% of the width at each side and 10% of the height above; on a
				// 960x540 slide, 48 and 54.
				int gapLeft = (int) ((0.1f * slideWidth) / 2);
				int gapTop = (int) ((0.2f * slideHeight) / 2);
				
				Dimension imageDim = FileUtils.getImageSize(filePath);
				int imageWidth = imageDim.width;
				int imageHeight = imageDim.height;
				float resizeRatio2 = 1.0f;
				// With no size, or a negative ratio, wide images fit 90% of the slide width and
				// tall ones 80% of its height.
				if (dim1 == null || resizeRatio < 0) {
					if (imageWidth > imageHeight) {
						resizeRatio2 = (0.90f * slideWidth) / imageWidth;
					} else {
						resizeRatio2 = (0.80f * slideHeight) / imageHeight;
					}
					AppEnv.logAtLevel("Standard pic-e resizeRatio=" + resizeRatio2, 1);
				}
				// A positive ratio overrides that fit as a share of 90% of the slide width, e.g.
				// 0.5 on a 960 slide puts a 1920 px image at 432 px.
				if (resizeRatio > 0) {
					resizeRatio2 = (0.9f * slideWidth * resizeRatio) / imageWidth;
					AppEnv.logAtLevel("Slide-width relative pic-e resizeRatio=" + resizeRatio2, 1);
				}
				int resizedWidth = 0;
				int resizedHeight = 0;
				// An explicit size wins over any ratio; the ratio then only affects logging.
				if (dim1 != null) {
					resizedWidth = dim1.width;
					if (dim1.height < 0) {
						// Negative height keeps the aspect ratio.
						resizedHeight = (int) (imageHeight * ((float) resizedWidth / imageWidth));
					} else {
						resizedHeight = dim1.height;
					}
				} else {
					resizedWidth = (int) (imageWidth * resizeRatio2);
					resizedHeight = (int) (imageHeight * resizeRatio2);
				}
				// The top edge is 2.4 times the top gap, e.g. 54 * 2.4 = 129.6, truncated to 129.
				int top = (int) (gapTop * 2.4f);
				// An image that would overrun the bottom is rescaled from its original size to fit
				// between top and slideHeight - gapTop, e.g. 540 - 129 - 54 = 357.
				if (top + resizedHeight > slideHeight) {
					int height = slideHeight - top - gapTop;
					float rr3 = (float) height / imageHeight;
					resizedWidth = (int) (imageWidth * rr3);
					resizedHeight = (int) (imageHeight * rr3);
				}
				// Centred by default; unknown align values keep this.
				int left = (slideWidth - resizedWidth) / 2;
				if (align != null) {
					AppEnv.logAtLevel("Image align=" + align, 1);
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
					AppEnv.logAtLevel("No Image align.", 1);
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
	 */
	private static void addImageForNode(XMLSlideShow slideShow, XSLFSlide slide, Labeled tn, String sourcePath) {
		String fileUrl = TwmDataDirNode.getOriginalUrl(tn);
		if (fileUrl != null && FileUtils.isImageFile(fileUrl)) {
			fileUrl = FileUtils.resolvePath(sourcePath, fileUrl);
			// A negative ratio selects the standard fit in addPicture.
			addPicture(slideShow, slide, fileUrl, null, -10f, null);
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
		// The first shape with a matching type wins.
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
	 * @return slide.
	 */
	private static XSLFSlide createSlide(XMLSlideShow slideShow, XSLFSlideLayout layout, String sourcePath, Labeled tn, String ttl, String body, boolean withImage,
			boolean rePage) {
		return createSlide(slideShow, layout, sourcePath, tn, ttl, body, withImage, rePage, null);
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
	 * @return slide.
	 */
	private static XSLFSlide createSlide(XMLSlideShow slideShow, XSLFSlideLayout layout, String sourcePath, Labeled tn, String ttl, String body, boolean withImage,
			boolean rePage, PptSlideWriter subtitleWriter) {
		XSLFSlide slide = slideShow.createSlide(layout);
		XSLFTextShape titleShape = findPlaceholder(slide, Placeholder.TITLE);
		XSLFTextShape contentShape = findPlaceholder(slide, Placeholder.CONTENT);
		// If either placeholder is missing, the slide is returned as created, with no title or
		// body.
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
		if (withImage == true) {
			addImageForNode(slideShow, slide, tn, sourcePath);
		}
		// An empty body removes the content placeholder rather than leaving its prompt visible.
		if (body == null || body.trim().equals("")) {
			slide.removeShape(contentShape);
		} else {
			contentShape.clearText();
			if (tn.isPlainBody() == true || subtitleWriter == null) {
				contentShape.setText(body);
			} else {
				String value = TwmDataDirNode.getOriginalUrl(tn);
				subtitleWriter.init(slideShow, slide, layout, contentShape.getTextType(), sourcePath, value);
				subtitleWriter.write(body);
				subtitleWriter.setRePage(rePage);
				slide = subtitleWriter.getCurrentSlide();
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
	private void writeBody(Labeled tn, String ttl, String body, String picPath, boolean delImage) {
		// Splitting happens only with rePageWith3CR and a non-empty body; otherwise one slide
		// carries the body and the node's image.
		if (body == null || body.equals("") == true || this.rePageWith3CR == false) {
			AppEnv.logAtLevel("wrote non-body section: " + ttl, 1);
			this.currentSlide = createSlide(this.slideShow, this.currentLayout, this.sourcePath, tn, ttl, body, true, this.rePageWith3CR);
			return;
		}
		int pix = 1;
		// Sections are separated by three newlines, i.e. two blank lines.
		String[] sections = body.split("\n\n\n");
		int total = sections.length;
		
		// The picture counts as a page, so two sections plus a picture give "(1/3)" for the image,
		// then "(2/3)" and "(3/3)".
		if (picPath != null) {
			total++;
		}
		for (String section : sections) {
			String ttlX = ttl;
			if (total > 1) {
				ttlX = ttl + " (" + pix + "/" + total + ")";
			}
			// The image gets its own slide before the first section; clearing delImage keeps it to
			// one.
			if (picPath != null && delImage == true) {
				this.currentSlide = createSlide(this.slideShow, this.currentLayout, this.sourcePath, tn, ttlX, "", true, this.rePageWith3CR);
				pix++;
				delImage = false;
				if (total > 1) {
					ttlX = ttl + " (" + pix + "/" + total + ")";
				}
			}
			this.currentSlide = createSlide(this.slideShow, this.currentLayout, this.sourcePath, tn, ttlX, section, false, this.rePageWith3CR);
			pix++;
		}
	}
}
