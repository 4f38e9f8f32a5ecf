/*
 * Produces a standalone HTML tree view by filling a template file with the root node's title and
 * its JSON data. nameOf reads treeviews/htmltree/tv_vis.html under the normalized system Ajax
 * library path. It returns the filled text, or null when the root or its user object is null.
 * setContext is the hook that resetCounters calls after the base settings are read. It reads the
 * TreeHTML, IMG and Heading options from the settings Shell and moves the shell's current
 * directory as it goes.
 */
package jp.or.solnonia.common.util.serializers;

import ex.swing.uiparts.javafx.TWMJFXHTMLEditorPane;

import jp.or.solnonia.common.exception.ConfigException;
import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.shell.basic.Shell;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;
import jp.or.solnonia.common.util.format.JsonExporter;

public final 
class HtmlTreeSerializer extends TreeTextSerializer {

	private static TWMUIMessageShell productSiteMessage = 
			AppEnvironment.getSettings().getAlphaStore().findShell("/Main/Desktop/MenuBar/Help/ProductSite/");
	
	public
	HtmlTreeSerializer(){
		super();
		super.reset();
	}
	
	@Override
	final
	public
	void reset(){
		super.reset();
	}
	
	/**
	 * このクラス独自のSettingパラメータをここで読み込む。
	 */
	@Override
	public final 
	void setContext(Shell config){
		try {
			// Each changeDirectory here uses an absolute path, so the shell is left at
			// /MediaSpecific/TreeHTML/Heading. A ConfigException stops the remaining reads and is
			// only printed.
			config.changeDirectory("/MediaSpecific/TreeHTML");
			
			boolean embedStyleSheet = config.getBoolAttribute(".", null, "EmbedStyleSheet");
			String styleSheetPath = config.getText("StyleSheetPath");
			boolean useTemplate = config.getBoolAttribute(".", null, "UseTemplate");
			String templatePath = config.getText("./TemplatePath");
			String tplBodyStr = config.getText("./TemplatePath/ToBeReplacedToBodyStr");
			String tplIndexStr = config.getText("./TemplatePath/ToBeReplacedToIndexStr");
			
			//子のIMGディレクトリ
			config.changeDirectory("/MediaSpecific/TreeHTML/IMG");
			boolean embedImageThumb = config.getBoolAttribute(".", null, "EmbedImageThumb");
			int createImgThumbMinTh = config.getIntValue(".", "CreateImgThumbMinTh");
			
			//見出し等付近
			config.changeDirectory("/MediaSpecific/TreeHTML/Heading");
			boolean changeHeading = config.getBoolAttribute(".", null, "HeadingOption");
			int headingLevel = config.getIntValue(".", "HeadingLevelStartsFrom");
			
			
		} catch (ConfigException e) {
			//この例外は本当に発生しないのか？
			e.printStackTrace();
		}		
	}
	
	/**
	 * 引数のツリーオブジェクトからHTML文字列を生成します。
	 * 
	 * @param root　　処理対象のルートノード
	 * @return　　　　HTML文字列を返す
	 */
	
	@Override
	public final 
	String nameOf(TWMUIViewTreeElemIntf root) {
		String url = productSiteMessage.getValue("https://vendor.example/products/s4s/treeviews/", "URL");

		String jsList = TWMJFXHTMLEditorPane.getSystemAjaxLibPath();
		String treeViewPath = FileHelper.normalizePath(jsList);
		String filePath = treeViewPath + "treeviews/htmltree/tv_vis.html";
		String retval = null;
		String baseStr = FileHelper.readFile(filePath);
		String titleStr;
		if(root != null){
			TWMNode data = (TWMNode)root.getUserObject();
			if(data != null && (data instanceof TWMNode)){
				String jsonStr = JsonExporter.toJson(data);
				// A node named "Plan" yields the title "Plan"; a null name yields "NO TITLE".
				if((titleStr = data.getName()) != null){
					retval = baseStr.replace("$TV_TITLE$", titleStr);
				}else{
					retval = baseStr.replace("$TV_TITLE$", "NO TITLE");
				}
				// String.replace swaps every occurrence of the placeholder literally, so the JSON
				// is inserted as it is, with no regex escaping.
				retval = retval.replace("_TVMJSONDATA_", jsonStr);
			}			
		}
		return(retval);
	}
	
}
