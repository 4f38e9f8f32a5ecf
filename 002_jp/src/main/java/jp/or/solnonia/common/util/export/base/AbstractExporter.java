/*
 * Base for exporters. It holds the tree view, output path, serializer and listener set, and
 * subclasses supply the serializer, extension and display name. loadTemplate fills the serializer
 * from the user template, else the default template file, else a minimal built-in tree, and then
 * tells listeners through notifyConfigLoaded. export serializes the selected node or the root
 * after calling each listener's onBeforeUseConfig, then writes the text as UTF-8 unless binary is
 * set. saveTemplate writes a modified style to the user template path, which only loadTemplate
 * sets, so loadTemplate must run first.
 */
package jp.or.solnonia.common.util.export.base;

import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.SwingUtilities;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.core.config.style.TextStyle;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.errors.MarkerException;
import jp.or.solnonia.common.errors.ValidationException;
import jp.or.solnonia.common.ui.tree.NodeListener;
import jp.or.solnonia.common.ui.tree.TreeNode;
import jp.or.solnonia.common.ui.tree.TreeView;
import jp.or.solnonia.common.util.export.api.Exporter;
import jp.or.solnonia.common.util.freemind.LayoutState;
import jp.or.solnonia.common.util.node.DataDirNode;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;
import jp.or.solnonia.common.util.serializers.output.TextSink;

public abstract class AbstractExporter implements Exporter {

	//********************************************************************************************
	//
	//    Fields
	//
	//********************************************************************************************

	private TreeView	config		= null;
	private String		exportPath	= null;
	private NodeLinkApi	templateTree = null;
	private TreeNode	settings	= null;
	/**
	 * Set by subclass initialize. loadTemplate and export check it for null, but saveTemplate and
	 * notifyConfigLoaded call it directly, so it must be set before either of them runs.
	 */
	protected TextSink	serializer	= null;
	private String		defaultTemplatePath = null;
	/**
	 * Set only by loadTemplate; while it is null, saveTemplate writes nothing.
	 */
	private String		userTemplatePath	= null;
	/**
	 * Suffix of the user template file name, giving serializeTemplate_UserDefault.s4s.
	 */
	private String		userTemplateName	= "UserDefault";
	private String		templateLabel	= null;
	/**
	 * Raw set of NodeListener, created on the first addConfigSynchronizer call. As a HashSet it
	 * drops duplicates and keeps no defined call order.
	 */
	private Set			synchronizers = null;
	/**
	 * The subclass extension names the template folder, for example templates/xlsx.
	 */
	@Override
	abstract public String getExtension();
	
	
	/**
	 * Subclasses whose output is not text set this to true; export then skips the UTF-8 write.
	 */
	protected boolean	binary			= false;
	
	//********************************************************************************************
	//
	//    Accessors
	//
	//********************************************************************************************

	@Override
	public final TextSink getSerializer() {
		// Returns the live serializer, so callers see whatever later template loads or exports put
		// into it.
		return this.serializer;
	}

	//********************************************************************************************
	//
	//    Public methods
	//
	//********************************************************************************************

	/**
	 *[PUBLIC]
	 */
	@Override
	public void initialize() {
	}
	
	/**
	 * Gives the template folder for one format. For example, "csv" yields "<home>templates/csv",
	 * and a null config home or extension yields null.
	 */
	public static String resolveTemplatePath(String extension) {
		
		String baseDir = AppEnvironment.getSystemConfigHome();
		if (baseDir == null || extension == null) {
			AppEnvironment.logDebugAt(" !! Can't get system config home dir. Abort.", 1);
			return null;
		}
		
		return baseDir + "templates/" + extension;
	}
	
	/**
	 *[PUBLIC]
	 */
	@Override
	public final void loadTemplate() {
		
		// Without a config home, it returns before any template or listener work, and the
		// serializer stays as it is.
		String baseDir = AppEnvironment.getSystemConfigHome();
		if (baseDir == null) {
			AppEnvironment.logDebugAt(" !! Can't get system config home dir. Abort.", 1);
			return;
		}
		
		// デフォルトのテンプレートを読み込む
		this.defaultTemplatePath = baseDir + "templates/" + this.getExtension() + "/serializeTemplate_default.s4s";
		
		// ユーザ定義のテンプレートを読み込む(存在すれば)
		String pathPrefix = defaultTemplatePath;
		
		// Cuts the default path at its last underscore to get the shared prefix.
		// "<home>templates/csv/serializeTemplate_default.s4s" becomes
		// "<home>templates/csv/serializeTemplate", so the user file is "..._UserDefault.s4s".
		if (pathPrefix != null) {
			int pos = pathPrefix.lastIndexOf("_");
			if (pos != -1 && pathPrefix.length() > pos) {
				pathPrefix = pathPrefix.substring(0, pos);
			} else {
				pathPrefix = null;
			}
		}
		
		this.userTemplatePath = pathPrefix + "_" + userTemplateName + ".s4s";
				
		AppEnvironment.logDebugAt("default template = " + this.defaultTemplatePath, 1);
		AppEnvironment.logDebugAt("user template = " + this.userTemplatePath, 1);
		AppEnvironment.logDebugAt("template path prefix= " + this.defaultTemplatePath, 1);
		
		
		
		// The user template wins whenever its file exists. The default file is tried only when the
		// user file is absent, not when reading it fails.
		if (FileUtils.exists2(this.userTemplatePath)) {
			try {
				NodeLinkApi tree = LayoutState.readTree(this.userTemplatePath);
				if (this.serializer != null) {
					// Clears the serializer's current block before loading the user tree; the
					// default branch below loads without this step.
					this.serializer.startBlock();
					this.serializer.load(tree);
					AppEnvironment.logDebugAt("Loaded user template. (" + this.userTemplatePath + ")", 1);
					// On success it returns here, and listeners hear of it later through
					// notifyConfigLoaded on the Swing event thread.
					SwingUtilities.invokeLater(new UserTemplateNotifier(this));
					return;
				} else {
					AppEnvironment.logDebugAt("!! Failed loading user template. (" + this.userTemplatePath + ")", 1);
				}
			} catch (Exception e) {
				// A failed read drops through to the built-in minimal template below, not to the
				// default file.
				e.printStackTrace();
			}
		} else {
			// userTemplateが無い場合は、defaultTemplateを使うので、
			if (FileUtils.exists2(this.defaultTemplatePath)) {
				try {
					NodeLinkApi tree = LayoutState.readTree(this.defaultTemplatePath);
					if (this.serializer != null) {
						this.serializer.load(tree);
						AppEnvironment.logDebugAt("Loaded default template. (" + this.defaultTemplatePath + ")", 1);
						SwingUtilities.invokeLater(new DefaultTemplateNotifier(this));
						return;
					} else {
						AppEnvironment.logDebugAt("!! Failed loading default template. (" + this.defaultTemplatePath + ")", 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// With neither file present, it falls through to the built-in template.
				AppEnvironment.logDebugAt("!! Failed loading default/user template. (" + this.defaultTemplatePath + ")", 1);
			}
		} // else
		// テンプレートを読み込めなかった場合は、「/General」と「/MediaSpecific」だけをもつテンプレートを使う

		if (this.serializer != null) {

			// テンプレートツリーを生成
			DataDirNode tree = new DataDirNode("SelializeTemplate");
			// Builds a minimal tree from a fresh TextStyle. reset creates its starting
			// directories, then /General and /MediaSpecific are resolved and TemplateName is set
			// to Default.
			TextStyle style = new TextStyle();
			style.setRootDir(tree);
			style.reset();	// 初期ディレクトリを生成
			// Validation or marker errors are only printed, and the partly built tree is still
			// loaded below.
			try {
				style.resolveDirectory("/General");
				style.setValue("TemplateName", "Default");
				style.resolveDirectory("/MediaSpecific");
			} catch (ValidationException e) {
				e.printStackTrace();
			} catch (MarkerException e) {
				e.printStackTrace();
			}
			this.serializer.load(tree);
			AppEnvironment.logDebugAt("Loaded default template. (" + this.defaultTemplatePath + ")", 1);
			SwingUtilities.invokeLater(new FallbackTemplateNotifier(this));
		} else {
			AppEnvironment.logDebugAt("!! Failed loading default template. (" + this.defaultTemplatePath + ")", 1);
		}
		// Reached only when no template file was loaded; it runs the listeners at once on the
		// calling thread.
		this.notifyConfigLoaded();
	}
	
	@Override
	public final void saveTemplate() {
		// Makes sure the format's template folder exists before the style is saved into it; only a
		// successful creation is logged.
		String path = resolveTemplatePath(getExtension());
		if (
			path != null &&
				! FileUtils.exists2(path)
			) 
		{
			boolean b = FileUtils.makeDirs(path);
			if (b) {
				AppEnvironment.logDebugAt("## Created " + getExtension() + " template directory.", 1);
			}
		}

		// serializerのTextStyleが存在し、かつ変更が行われていればユーザ定義テンプレートに保存する
		TextStyle style = this.serializer.getTextStyle();
		// Saves only a modified style, and only after loadTemplate has set the user path; it
		// writes to the user template file, not the default one.
		if (style == null || ! style.isModified() || userTemplatePath == null) {
			return;
		}
	
		style.saveToFile(this.userTemplatePath);

	}
	
	/**
	 * Hands the serializer's current style to each listener's onFinishLoadingConfig and does
	 * nothing when there are no listeners. It reads the style before that check, so the serializer
	 * must be non-null. The three notifier runnables call this too.
	 */
	public final void notifyConfigLoaded() {
		TextStyle style = this.serializer.getTextStyle();
		if (this.synchronizers == null || this.synchronizers.isEmpty() ) {
			return;
		}
		
		AppEnvironment.logDebugAt(" ## call ConfigSynchronizer::onFinishLoadingConfig(shell)", 1);
		
		for (
			Iterator iter = this.synchronizers.iterator();
			iter.hasNext();
		) {
			NodeListener n = (NodeListener) iter.next();
			n.onFinishLoadingConfig(style);
		}
		return;
	}

	/**
	 *[PUBLIC]Configにしたがって、ファイルへ、エクスポートする
	 *
	 */
	@Override
	public void export() throws FileNotFoundException {
	
		// Each early return here, for no config, no selected or root node, or no serializer,
		// leaves the serializer untouched.
		if ( this.config == null ) {
			// Treeがセットされてない場合、何もしない
			return;
		}

		// A selected node limits the export to that subtree; with no selection, the whole tree
		// from the root is exported.
		TreeNode rootNode = this.config.getSelectedNode();
		if (rootNode == null) {
			// 選択されたノードがない場合
			rootNode = this.config.getRootNode();
		}		
		if (rootNode == null) {
			// ルートノードがない場合
			return;
		}
		
		if (this.serializer == null) {
			return;
		}

		// Restarts the block, so the title is the first text added.
		this.serializer.startBlock();
		this.serializer.addText(this.config.getTitle());
		
		// シリアライズの事前設定
		TextStyle style = this.serializer.getTextStyle();
		// Listeners can adjust the style through onBeforeUseConfig before anything is serialized.
		if (this.synchronizers != null && ! this.synchronizers.isEmpty()) {
			AppEnvironment.logDebugAt(" ## call ConfigSynchronizer::onBeforeUseConfig(shell)", 1);
	
			for (
				Iterator iter = this.synchronizers.iterator();
				iter.hasNext();
			) {
				NodeListener n = (NodeListener) iter.next();
				n.onBeforeUseConfig(style);
			}
			
			this.serializer.hasBullet();
		}
		
		// シリアライズ実行
		String document;
		AppEnvironment.logDebugAt("serializing...", 1);
		// This check comes after the title and listener calls, so with a null path those stay in
		// the serializer and no file is written.
		if (this.exportPath == null) {
			AppEnvironment.logDebugAt("export path is NULL.", 1);
			return;
		}
		this.serializer.addRun(	this.exportPath);
		this.serializer.addText(this.config.getNotes());
		// The path and notes are added before serialize turns the node tree into the document
		// string.
		document = this.serializer.serialize(rootNode);
		
		// ファイルに保存
		AppEnvironment.logDebugAt("exporting :" + this.exportPath, 1);
		// Binary formats get no write here; text formats are saved as UTF-8 at exportPath exactly
		// as given.
		if ( ! this.binary) {
			FileUtils.writeUtf8File( this.exportPath, document);
		}
		AppEnvironment.logDebugAt("Done.:" + this.exportPath, 1);
		
	}
	
	
	//********************************************************************************************
	//
	//    Internal data setup
	//
	//********************************************************************************************

	/**
	 *[PUBLIC]
	 */
	@Override
	public final void setConfig(TreeView config) {
		// export reads the title, notes and selected or root node from this view when it runs, not
		// when the view is set here.
		this.config = config;
	}

	/**
	 *[PUBLIC]
	 */
	@Override
	public final void setExportPath(String path) {
		// No extension is added, so the caller supplies the full file name; a null path makes
		// export stop before it serializes.
		this.exportPath = path;
	}

	
	@Override
	public final boolean addConfigSynchronizer(NodeListener sync) {
		// Creates the set on first use; add returns false for a listener already present, as
		// judged by equals and hashCode.
		if (this.synchronizers == null) {
			this.synchronizers = new HashSet();
		}
		boolean b = this.synchronizers.add(sync);
		AppEnvironment.logDebugAt("** add config synchronizer.", 1);
		return b;
	}

}
