/*
 * Builds an HTML tree view page by reading a template file from the system Ajax library directory
 * and substituting the root map node's title and JSON form into its placeholders. applyConfig
 * reads settings under /MediaSpecific/TreeHTML and its IMG and Heading children. The base class's
 * configuration pass calls it last. export returns null when the root, or the node it wraps, is
 * null.
 */
package jp.or.solnonia.common.util.serializers;

import ex.swing.uiparts.javafx.TWMJFXHTMLEditorPane;

import jp.or.solnonia.common.exception.PreferenceException;
import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.core.file.PathUtil;
import jp.or.solnonia.common.shell.Shell;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.util.freemind.JsonExporter;
import jp.or.solnonia.common.util.search.node.MapNode;

public final class HtmlTreeSerializer extends TextTreeSerializer {
	/**
	 * Help menu bundle for the product site; export sets its link on every call.
	 */
	private static MessageBundle productSiteItem = Logger.getContext()
		.getResources().getBundle("/Main/Desktop/MenuBar/Help/ProductSite/");

	private boolean embedStyleSheet = false;
	private String  styleSheetPath = null;
	private boolean useTemplate    = false;
	private String  templatePath   = null;
	private String  templateBodyPlaceholder  = null;
	private String  templateIndexPlaceholder = null;
	private boolean embedImageThumb = false;
	private int imgThumbMinSize = 0;

	private boolean headingOption = false;
	private int headingLevelStart = 1;

	/**
	 * The superclass constructor has already run reset; this second call replaces the buffers
	 * again and leaves the instance in the same empty state.
	 */
	public HtmlTreeSerializer(){
		super();
		super.reset();
	}
	@Override
	public final void reset() {
		super.reset();
	}
	@Override
	public final void applyConfig(Shell configReader){
		try {
			// Each changeDirectory moves the reader's working directory, so the relative names
			// that follow resolve against /MediaSpecific/TreeHTML, then IMG, then Heading.
			configReader.changeDirectory("/MediaSpecific/TreeHTML");

			this.embedStyleSheet =
					configReader.checkAttribute(".", null, "EmbedStyleSheet");
			this.styleSheetPath = configReader.getNodeValue("StyleSheetPath");

			this.useTemplate =
					configReader.checkAttribute(".", null, "UseTemplate");
			this.templatePath = configReader.getNodeValue("./TemplatePath");
			this.templateBodyPlaceholder =
					configReader.getNodeValue("./TemplatePath/ToBeReplacedToBodyStr");
			this.templateIndexPlaceholder =
					configReader.getNodeValue("./TemplatePath/ToBeReplacedToIndexStr");

			configReader.changeDirectory("/MediaSpecific/TreeHTML/IMG");
			this.embedImageThumb =
					configReader.checkAttribute(".", null, "EmbedImageThumb");
			// A result of -1 counts as not set and keeps the current threshold, which is 0 by
			// default.
			int imgThumbMinSize =
					configReader.getIntAttribute(".", "CreateImgThumbMinTh");
			if(imgThumbMinSize != -1){
				this.imgThumbMinSize = imgThumbMinSize;
			}

			configReader.changeDirectory("/MediaSpecific/TreeHTML/Heading");
			this.headingOption  =
					configReader.checkAttribute(".", null, "HeadingOption");
			int headingLevelStart =
					configReader.getIntAttribute(".", "HeadingLevelStartsFrom");
			// A configured 2 makes headingLevelStart 2, while -1 keeps the default of 1.
			if(headingLevelStart !=-1){
				this.headingLevelStart = headingLevelStart;
			}

		} catch (PreferenceException e) {
			// A PreferenceException stops the remaining reads, so later fields keep their previous
			// values; the error is only printed.
			e.printStackTrace();
		}
	}
	@Override
	public final String export(GraphNode root){
		GraphNode cmdGNode = root;

		productSiteItem.setLink("https://vendor.example/products/s4s/treeviews/", "URL");

		String religLibPath = TWMJFXHTMLEditorPane.getSystemAjaxLibPath();
		// The template is tv_vis.html under the treeviews/htmltree subdirectory of the Ajax
		// library path.
		String libDir = PathUtil.toDirPath(religLibPath) + "treeviews/htmltree";
		String tvHslPath = libDir + "/tv_vis.html";

		String result = null;
		// The template is read before the root is checked, so it is loaded even when export
		// returns null.
		String tvHsl = PathUtil.readText(tvHslPath);
		if(cmdGNode != null){

			MapNode cmdMNode =(MapNode)cmdGNode.getNode();
			// The cast requires the node payload to be a MapNode, so this check only excludes
			// null.
			if(cmdMNode != null && cmdMNode instanceof MapNode){
				String json = JsonExporter.toJson(cmdMNode);
				String title = cmdMNode.getTitle();
				if(title != null){
					// String.replace substitutes every $TV_TITLE$ occurrence, using NO TITLE when
					// the node has no title.
					tvHsl = tvHsl.replace("$TV_TITLE$",title);
				} else {
					tvHsl = tvHsl.replace("$TV_TITLE$","NO TITLE");
				}

				// The node's JSON replaces every _TVMJSONDATA_ marker, and that string is the
				// result.
				result = tvHsl.replace("_TVMJSONDATA_", json);
			}
		}
		return result;
	}
}
