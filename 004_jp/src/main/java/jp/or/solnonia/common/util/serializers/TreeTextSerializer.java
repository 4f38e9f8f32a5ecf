/*
 * Serializes a view tree into indented plain text with section headings, wrapped body text, an
 * optional index and resolved cross-references. loadSettings stores a settings tree in a Shell,
 * and resetCounters reads indentation, wrap width, index depth, labels, footer and filtering from
 * it before calling the overridable setContext hook. serialize runs the inherited layout walk,
 * whose per-node hooks acceptNode and onNodeExit append to output and indexBuffer and record
 * visitedNodes. It then appends the footer, turns each _LNK[id][label] marker into a reference or
 * drops it, and puts the index where the _INDEX[] marker stands. Only reset(), which the
 * constructor calls, clears output and indexBuffer.
 */
package jp.or.solnonia.common.util.serializers;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.or.solnonia.common.exception.ConfigException;
import jp.or.solnonia.common.exception.DuplicateNodeException;
import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.shell.basic.Shell;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.ui.interfaces.TWMUIElemMapIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.layout.FilterMode;
import jp.or.solnonia.common.ui.layout.TreeLayout;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.ui.tree.TreeViewElement;
import jp.or.solnonia.common.util.CharTypes;
import jp.or.solnonia.common.util.SectionFormatter;
import jp.or.solnonia.common.util.TextWrapper;
import jp.or.solnonia.common.util.format.base.BaseExportFormat;
import jp.or.solnonia.common.util.serializers.handler.TreeSerializerHandler;
import jp.or.solnonia.common.util.serializers.text.TextSerializer;
import jp.or.solnonia.common.util.treemodel.AttributeMap;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.NodeLink;
import jp.or.solnonia.common.util.treemodel.TaskInfo;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;
import jp.or.solnonia.common.util.xml.TreeXmlFile;

public 
class TreeTextSerializer extends TreeLayout 
implements TreeSerializerHandler {
	/**
	 * Raw text built by acceptNode. It still holds the _LNK and _INDEX[] markers until serialize
	 * replaces them.
	 */
	protected StringBuilder output = null;
	/**
	 * Heading lines of nodes with 0 < level < indexDepth, plus the blank lines that onNodeExit
	 * adds between groups.
	 */
	protected StringBuilder indexBuffer = null;
	
	protected char indentChar = ' ';
	protected int charsPerIndent = 2;
	/**
	 * Ten slots, allocated by reset() and filled from the Section/Title children named "0" to "9";
	 * the array is passed to formatNode.
	 */
	protected String sectionTitles[] = null;

	/**
	 * Total line width including indentation; acceptNode wraps body text at wordWrap minus the
	 * indent length.
	 */
	protected int wordWrap = 80;
	protected String footer = null;

	protected boolean outputIndex = true;			
	protected boolean outputCommentTree = false;	
	protected boolean outputTaskInfo = false;		
	protected boolean rePageWith3CR = false;		
	protected boolean indexOnly = false;			

	protected SectionFormatter formatter = new SectionFormatter();
	private TextSerializer referenceFormatter = null;

	protected boolean extraSpacing = false;
	protected String sourcePath = null, outputPath = null;
	protected String sourceUrl = null, outputUrl = null;
	
	protected boolean sectionNumbering = true;
	protected boolean keepSectionTitles = true; 
	
	private TWMNode root = null;
	/**
	 * After resetCounters this is the configured IndexDepth plus one, or 5 when the configured
	 * value is negative.
	 */
	protected int indexDepth = 5;
	private Shell config = null;

	private TextWrapper lineWrapper = null;
	
	/**
	 * 改行コードを決定する。
	 */
	private static String lineSeparator = null;
	static {
		// If reading the property throws, CRLF is used; serialize converts every "\n" to this
		// separator as its final step.
		try{
			lineSeparator = System.getProperty("line.separator");
		}catch(Exception e){
			lineSeparator = "\r\n";
		}
	}

	/**
	 * Nodes emitted during the current serialize; links whose target is not in this set are
	 * removed from the text.
	 */
	protected Set<TWMNode> visitedNodes = new HashSet<>();
	/**
	 * These defaults are used unless the settings hold a label under the current language code.
	 */
	protected String indexLabel = "Index";
	protected String referenceLabel = "Ref";

	public final 
	boolean isRePageWith3CR()
	{
		return rePageWith3CR;
	}
	
	public final 
	SectionFormatter getFormatter()
	{
		return formatter;
	}

	public final 
	void setIndexOnly(boolean indexOnly) {
		this.indexOnly = indexOnly;
	}

	public final 
	String getOutput() {
		// Returns the raw accumulated text without the footer, link resolution or index insertion;
		// those happen only in serialize.
		return this.output.toString();
	}
	
	/**
	 * 設定ツリーのルートノードを受け取り、設定を読み込む。
	 */
	@Override
	public final 
	boolean loadSettings(TWMNode root) {
		
		// The Shell is created on first use and then reused, so later calls only re-root it.
		if(config == null){
			config = new Shell();
		}
		// A leaf root is rejected with false and nothing changes. Any other root is cast to
		// DataDirNode and read through resetCounters, whose result is returned.
		if(!root.isLeaf()){
			DataDirNode rootDir  = (DataDirNode)root;
			this.root = root;
			this.config.setRoot(rootDir);
			this.config.reset();
			return(resetCounters());
		}
		return(false);
	}//accept

	@Override
	public final 
	boolean reloadSettings() {
		// Re-reads every setting from the tree that is already loaded; returns false if
		// loadSettings never succeeded.
		return( resetCounters() );
	}
	
	/**
	 * このクラスが使用するカウンターを含めて起動時の変数は
	 * ここで初期化する。
	 * これを呼ぶのは acceptやisEnabledのどちらの処理系からもこの処理は行う
	 */
	
	private boolean resetCounters()
	{
		boolean retval = false;
		AppEnvironment.logDebug(" parse config...", 1);
		// Runs only after loadSettings has stored a directory root; otherwise it returns false
		// without touching any field. Reads are relative to the shell's current directory, so the
		// changeDirectory steps must stay in this order.
		if( config!=null && root!=null && root.isDirectory() ){
			try {
				// ルートディレクトリ検索
				this.config.changeDirectory("/");
				if(AppEnvironment.getDebugLevel() > 0){
					this.config.printCwdListing();
				}
				String tplName = config.getValue("TemplateName");
				AppEnvironment.logDebug("TemplateName = "+tplName, 1);
				
				// パラメーターを改めて読み込み
				this.config.changeDirectory("/General");
				
				// Without CharsPerIndent the previous value is kept, which is 2 on a new instance.
				if(config.exists("CharsPerIndent")){
					String cpt = config.getValue("CharsPerIndent");
					this.charsPerIndent = CharTypes.stringToInt(cpt);
					AppEnvironment.logDebug("CharsPerIndent="+this.charsPerIndent, 1);
				}
				this.outputIndex = config.getBoolAttribute(".", null, "OutputIndex");

				this.indexDepth = this.config.getIntValue(".", "IndexDepth");
				AppEnvironment.logDebug("IndexDepth="+this.indexDepth, 1);
				// Example: IndexDepth 2 becomes 3, so index entries cover levels 1 and 2; -1 gives
				// 5, covering levels 1 to 4.
				if(this.indexDepth < 0){
					this.indexDepth = 5;
				}else{
					this.indexDepth++;			//カレントディレクトリをカウントに加える
				}
				this.sectionNumbering = 
					config.getBoolAttribute(".", null, "AutoSectionNumbering");
				AppEnvironment.logDebug("### Section Numbering:"+this.sectionNumbering, 1);
				
				this.outputCommentTree = 
							config.getBoolAttribute(".", null, "OutputCommentTree");
				AppEnvironment.logDebug("### Output Comment Tree:"+this.outputCommentTree, 1);
				
				this.outputTaskInfo =
							config.getBoolAttribute(".", null, "OutputTaskInfo");
				AppEnvironment.logDebug("### Output TaskInfo:"+this.outputTaskInfo, 1);
				
				this.rePageWith3CR =
							config.getBoolAttribute(".", null, "RePageWith3CR");

				if(AppEnvironment.getDebugLevel() > 0){
					this.config.printCwdListing();
				}
				if(config.exists("IndentChar") && (config.getValue("IndentChar") != null)){
					String indentStr = config.getValue("IndentChar");
					//複数文字の場合は改行を取り除く
					if(indentStr.length() > 1){
						indentStr = indentStr.replaceAll("\n", "");
					}
					AppEnvironment.logDebug("indentStr.length="+indentStr.length(), 1);
					if(indentStr.length() != 0){
						indentChar = indentStr.charAt(0);
					}else{
						this.indentChar = ' ';
					}
					AppEnvironment.logDebug("indentChar=["+indentChar+"]", 1);
				}else{
					this.indentChar = ' ';
				}
			
				if(config.exists("WordWrap") && (config.getValue("WordWrap") != null)){
					String wwStr = config.getValue("WordWrap");
					this.wordWrap = CharTypes.stringToInt(wwStr);
					AppEnvironment.logDebug("WordWrap="+this.wordWrap, 1);
				}
				// When the language code starts with "ja", CJKWordWrap overrides WordWrap.
				if(AppEnvironment.getLanguage().startsWith("ja") 
						&& config.exists("CJKWordWrap") && (config.getValue("CJKWordWrap") != null)){
					String wwStr = config.getValue("CJKWordWrap");
				
					this.wordWrap = CharTypes.stringToInt(wwStr);
					AppEnvironment.logDebug("CJKWordWrap="+this.wordWrap, 1);
				}
				// Titles and HTML bodies share this formatter, so it is set up once from the settings.
				formatter.configure(this.indentChar, this.charsPerIndent, this.wordWrap);
			
				String indexPath = "/General/Index/Label/" + AppEnvironment.getLanguage();
				if(config.exists(indexPath)){
					this.indexLabel = config.getText(indexPath);
				}

				String refPath = "/Misc/Reference/Label/" + AppEnvironment.getLanguage();
				if(config.exists(refPath)){
					this.referenceLabel = config.getText(refPath);
				}

				// This path is resolved from /General, so it reads /Section/Title. Slots with no
				// matching child keep the null set by reset().
				if(config.exists("../Section/Title")){
					this.config.changeDirectory("../Section/Title");
					DataDirNode parent = this.config.getCurrentDir();
					TWMNode type;
					for(int i = 0; i < 10; i++){
						if((type = parent.getChildByName(Integer.toString(i))) != null){
							sectionTitles[i] = type.getText();
							AppEnvironment.logDebug("TP["+i+"]=" + sectionTitles[i], 1);
						}
					}
				}
			
				config.exists("../NotSection/Itemization");
			
				this.config.printCwd();
				String footerPath = "/Footer/" + AppEnvironment.getLanguage();
				if (config.exists(footerPath)) {
					this.footer = this.config.getText(footerPath);
				}
			
				// The Filtering directory is created if missing so that the changeDirectory below
				// succeeds; a DuplicateNodeException is only printed.
				if (!config.exists("/General/Filtering")) {
					try {
						this.config.resolveDirectory("/General/Filtering", true);
					} catch (DuplicateNodeException e) {
						e.printStackTrace();
					}
				}
				this.config.changeDirectory("/General/Filtering");
				this.config.printCwd();
				boolean depthFilteringEnabled = this.config.getBoolAttribute(".", null, "DepthFiltering");
				AppEnvironment.logDebug("DepthFiltering=" + depthFilteringEnabled, 1);
			
				if (depthFilteringEnabled) {
					// フィルタ処理オン
					this.filterMode = FilterMode.FilterByStyleCtxConditions;
				}else{
					//render the tree unconditionally
					this.filterMode = FilterMode.NoFilter;
				}
			
				// The hook runs last, after all base fields are set, and nothing here reads the
				// shell after it, so overrides may move the current directory.
				setContext(this.config);
			
				retval = true;
			} catch (ConfigException e) {
				e.printStackTrace();
			}
		}
		return(retval);
	}
	
	/**
	 * ＜オーバーライド可＞
	 * このインスタンスが追加したいデータ検索が Shell内で必要になった場合、
	 * overrideします。
	 */
	public
	void setContext(Shell config){
		
	}
	
	/**
	 * ＜直接的な用途＞
	 * 引数のツリーオブジェクトからテキスト文字列を生成します。
	 * このTreeTextSerializerオブジェクトを単独クラスとして使用した場合にこのメソッドでテキスト生成を
	 * 行います。他のクラスが継承した場合でもテキスト生成が必要な場合はこのメソッドを実行して
	 * テキスト処理を行うことができます。
	 * 
	 * @param root　　処理対象のルートノード
	 * @return　　　　テキスト文字列を返す
	 */
	
	public synchronized
	String serialize(TWMUIViewTreeElemIntf root){
		boolean dedupOnlyMode = true;
		this.dedupOnly = dedupOnlyMode;
		// Cleared so that link resolution reflects only the nodes emitted by this walk.
		this.visitedNodes.clear();
		layout(root, 0);
		// output is copied, not cleared; only reset() empties it.
		StringBuilder retval = new StringBuilder(this.output.toString());
		
		//フッタを出力
		if(this.footer != null){
			retval.append(this.footer);
		}
		
		String str = retval.toString();
		// Group 1 is a non-empty id and group 2 is a label that may be empty; "_LNK[n12][(next)]"
		// gives id "n12" and label "(next)".
		Pattern lnkPat = Pattern.compile("_LNK\\[(.+?)\\]\\[(.*?)\\]");
		Matcher lnkMat;
		// Markers are resolved only when the draw context has a "Main" binding, whose props map
		// ids to nodes; otherwise they stay in the text.
		TWMUIElemMapIntf context = this.drawContext.getBinding("Main");
		if(context != null){
			Map objMap = context.getProps();
			// Each pass replaces the first remaining marker and rescans the updated string, so the
			// loop ends when no marker is left.
			for(lnkMat = lnkPat.matcher(str); lnkMat.find(); lnkMat = lnkPat.matcher(str)){
				String id = lnkMat.group(1);
				String label = lnkMat.group(2);
				TWMNode target;
				String refStr = null;
				target = (TWMNode)objMap.get(id);
				AppEnvironment.logDebug("_lnk id=" + id + ", label=" + label, 1);
				if(target != null){
					if(this.visitedNodes.contains(target)){
						String sectionHead = null;
						TWMUIViewTreeElemIntf uiNode = 
								(TWMUIViewTreeElemIntf)target.getViewElement();
						sectionHead = uiNode.getLabel();
						AppEnvironment.logDebug("sectionHead="+sectionHead, 1);
						if(sectionHead == null){
							sectionHead = "";
						}
						// Example: with referenceLabel "Ref", section head "1.2", target name
						// "Setup" and label "(next)", the non-ja form is "[Ref]-> [1.2
						// Setup](next)".
						if(AppEnvironment.getLanguage().equals("ja")){
							refStr = "[" + this.referenceLabel + "]→ 「" + sectionHead + " "
									+ target.getName() + "」"
									+ label ;
						}else{
							refStr = "[" + this.referenceLabel + "]-> [" + sectionHead + " "
									+ target.getName() + "]"
									+ label ;						
						}

						// quoteReplacement keeps "$" and "\" in names literal.
						str = lnkMat.replaceFirst(Matcher.quoteReplacement(refStr));
						AppEnvironment.logDebug("embeded ref:["+refStr+"]", 1);
					}else{
						//リンク先が出力されていなければリンク情報をカットして捨てる。
						str = lnkMat.replaceFirst("");
					}
				}else{
					//リンク先は存在しないので無視
					str = lnkMat.replaceFirst("");
				}
			}
		}	
		String indexBufStr = "";
		// The index gets the label and a blank line in front and two newlines after. When
		// outputIndex is off, the marker is replaced by an empty string.
		if(this.outputIndex){
			this.indexBuffer.insert(0, this.indexLabel+"\n\n");
			this.indexBuffer.append("\n\n");
			indexBufStr = this.indexBuffer.toString();
		}
		str = str.replaceFirst("_INDEX\\[\\]", Matcher.quoteReplacement(indexBufStr));
		// This runs last so that the footer, references and index also receive the platform line
		// separator.
		str = str.replaceAll("\n", TreeTextSerializer.lineSeparator);
		return(str);
	}
	
	public TreeTextSerializer(){
		reset();
	}
		
	/**
	 * 出力バッファ等を初期化する。構築時にも呼ばれる。
	 */
	
	@Override
	public
	void reset(){
		// TreeLayout state is reset first, then the buffers are replaced with new empty ones.
		super.reset();
		this.output = null;
		this.output = new StringBuilder();

		this.indexBuffer = new StringBuilder();
		sectionTitles = new String[10];
		// resetCounters sets filterMode again from DepthFiltering when settings are reloaded.
		this.filterMode = FilterMode.NoFilter;//reset..フィルタを非動作にする。

		if(this.visitedNodes == null){
			this.visitedNodes = new HashSet<TWMNode>();
		}else{
			this.visitedNodes.clear();
		}
		
		if(this.lineWrapper != null){
			this.lineWrapper.reset();
		}
		// Every instance passes this test, so each reset creates a fresh TextSerializer for
		// non-plain bodies.
		if(this instanceof TreeTextSerializer){
			referenceFormatter = new TextSerializer();
		}
	}
	
	
	/**
	 * このクラス固有の処理を実装
	 */
	@Override
	public boolean acceptNode(TWMUIViewTreeElemIntf elem, int level) {
		String indent = indentFor(level);
		TWMNode data = (TWMNode)elem.getUserObject();
		//チェック済み要素はコメントツリーを出力しない場合ここで終了
		if(!this.outputCommentTree && elem.isChecked()){
			return(true);
		}

		String strFnc = data.getName();
		String des = data.getText();

		//各種チェック(このクラス独自の出力オプションの処理)
		if(data.isDirectory()){
			DataDirNode dataDir = (DataDirNode)data;
			// Directories marked to be ignored are also left out of visitedNodes.
			if(dataDir.isIgnoreInSerialize()){
				return(false);		//シリアライズを無視
			}
		}

		//出力済みノードを登録
		this.visitedNodes.add((TWMNode)elem.getUserObject());
		
		//このノードのセクション印字とインデックスへの追加
		if(strFnc != null && !strFnc.equals("")){
			String sectionText = 
				formatter.formatNode(strFnc, data, level, sectionTitles, 
							pathStack, this.sectionNumbering, this.keepSectionTitles, this.indexOnly);	
			this.output.append( sectionText+"\n\n");
			// Only levels 1 to indexDepth-1 enter the index; the root at level 0 never does.
			if(level < this.indexDepth && level > 0){
				//レベルが深いノードはインデックスに追加しない
				indexBuffer.append(sectionText + "\n");
			}			
		}else{
			//名前が無い場合は単に行変更を出力して次へ
			this.output.append("\n");
		}
		String contentText = null;
		//本文ノードを一括出力
		if(this.outputTaskInfo){
			// The task summary is prepended before the indexOnly check, so it appears only when
			// the body itself is output.
			des = prependNodePrefix(des, data);
		}
		contentText = des;
		if(contentText != null && !contentText.equals("") && !this.indexOnly){
		
			if(data.isPlainText()){
				//ATOMNODEの本文はそのまま出力
			}else{
				//複合ノードの本文をTextSerializerで変換する。
				referenceFormatter.initialize(this, level);
				referenceFormatter.render(contentText);
				contentText = referenceFormatter.getOutput();
			}
			if(this.lineWrapper == null){
				this.lineWrapper = new TextWrapper();
			}else{
				this.lineWrapper.reset();
			}
			
			// Example: wordWrap 80, charsPerIndent 2 and level 3 give a six-character indent and
			// 74 columns for text.
			int restWidth = this.wordWrap - indent.length();
			this.lineWrapper.setTextWithWidth(contentText, restWidth);
			this.lineWrapper.setIndent(indent, 1);
			this.lineWrapper.initKinsokuChars();
			this.lineWrapper.wrap();
			this.output.append(this.lineWrapper.getWrappedText() + "\n");
			this.output.append("\n");
		}

		// The _INDEX[] marker follows the level-0 node's heading and body, and serialize fills
		// only its first occurrence.
		if(level <= 0){
			this.output.append("_INDEX[]\n");
		}
		NodeLink[] lnkList = data.getLinks();
		AttributeMap an;
		String lbl;
		if(lnkList != null){
			String refStr;
			for(NodeLink lnk:lnkList){
				an = lnk.getAttributes();
				TWMNode tgt;
				// With a draw context that has a "Main" element map, targets are looked up in that
				// map. Otherwise the link's own target is used.
				TWMUIElemMapIntf mainMap = (drawContext != null) ? drawContext.getBinding("Main") : null;
				if(mainMap != null){
					tgt = lnk.findLinkTarget(mainMap.getProps());
				}else{
					tgt = lnk.getLinkTarget();
				}
				if(tgt != null){
					refStr = tgt.getName();
					lbl = "";
					if(an != null){
						lbl = an.getValue("Label");
						String aDir = an.getValue("ArrowDir");
						if(lbl != null && !lbl.equals("")){
							lbl = "(" + lbl + ")";
						}else{
							lbl = "";
						}
					}
					// Example: target id "n5" with Label "next" gives "_LNK[n5][(next)]"; without
					// a label it gives "_LNK[n5][]".
					refStr = "_LNK[" + tgt.getId() +"][" + lbl + "]";
					this.output.append(indent + refStr + "\n");
				}
				// A blank line follows every link, including links whose target is not found.
				this.output.append("\n");
			}
		}
		return(false);
	}
	
	@Override
	final
	public boolean acceptChild(TWMUIViewTreeElemIntf child, int level) {
		//何もしない
		return(false);
	}
	
	public final
	String indentFor(int level){
		StringBuilder retval = new StringBuilder();
		// Example: charsPerIndent 2, indentChar '-' and level 3 give "------"; level 0 or below
		// gives an empty string.
		int nChars = this.charsPerIndent * level;
		for(int i = 0; i < nChars; i++){
			retval.append(this.indentChar);
		}
		return(retval.toString());
	}	

	public final void setOutputIndex(boolean outputIndex) {
		this.outputIndex = outputIndex;
	}	
	
	@Override
	/**
	 * ＜TreeSerializerHandler I/F の実装＞
	 * 単独のテキストシリアライザとして使用された場合のエントリーになる。
	 * テキスト生成処理自体は serialize()が本体となる
	 */
	public 
	String nameOf(TWMUIViewTreeElemIntf root) {
		// The handler entry point returns the fully resolved text of serialize.
		return(serialize(root));
	}

	@Override
	public final 
	Shell getConfig() {
		return config;
	}

	@Override
	public final 
	void setSourcePath(String srcPath) {
		this.sourcePath = srcPath;
		// A null path leaves the previous sourceUrl in place; otherwise the parent directory path
		// is stored.
		if(this.sourcePath != null){
			this.sourceUrl = FileHelper.getParentPath(sourcePath);
		}
	}

	@Override
	public final 
	void setOutputPath(String destPath) {
		this.outputPath = destPath;
		if(destPath != null){
			this.outputUrl = FileHelper.getParentPath(destPath);	//親ディレクトリを取得
		}
	}

	public static String prependNodePrefix(String contentText,
										TWMNode node) {
		TaskInfo pref;
		// Content is returned unchanged when the node has no TaskInfo. Null or empty content
		// yields the summary alone, and no separator is inserted between summary and content.
		if((pref = TaskInfo.fromNode(node)) == null){
			return(contentText);
		}
		String prefStr = pref.buildSummary();
		if(!node.isPlainText()){
			prefStr = CharTypes.textToHtml(prefStr);
		}
		if(contentText == null || contentText.equals("")){
			contentText = prefStr;
		}else{
			contentText = prefStr + contentText;			
		}
		
		return(contentText);
	}
	
	public final
	void enableSectionNumbering(boolean sectionNumbering){
		this.sectionNumbering = true;
	}

	public final
	void disableKeepSectionTitles(boolean keepSectionTitles){
		this.keepSectionTitles = false;
	}
	
	/**
	 * ＜バインド用途＞
	 * ノード管理画面などでのクリップボードコピー用に使用します
	 * @param srcRoot		ツリービューに読み込むルートノード
	 * @param pickedRef		serialize処理の開始ノード(nullの場合はsrcRoot)
	 * @return			テキスト文字列(失敗時はnull)
	 */
	public static
	String copyAsText(TWMNode srcRoot, TWMNode pickedRef)
	{
		// A new serializer is built for each call. Null is returned when the default text template
		// is absent, or when an exception occurs during loading or serialization; the exception is
		// printed.
		TreeTextSerializer textSerializer = new TreeTextSerializer();
		String templateName = BaseExportFormat.getTemplatePath("txt") + "/serializeTemplate_default.s4s";
		String xmlData = null;
		AppEnvironment.logDebug("*** Copy with text formatting..." + templateName, 1);
		if(FileHelper.fileExists(templateName)){
			try {
				textSerializer.loadSettings(TreeXmlFile.readFile(templateName));
				
				textSerializer.enableSectionNumbering(true);
				textSerializer.setOutputIndex(true);
				// Set after loadSettings(), because resetCounters() would overwrite it.
				textSerializer.indexDepth = 3;
				
				TWMTreeViewComponent tv = new TWMTreeViewComponent();
				tv.setBindNodeState(srcRoot, false);
				textSerializer.setContext(tv.mapController);
				// A null pickedRef makes serialization start at srcRoot's view element.
				if(pickedRef == null){
					pickedRef = srcRoot;
				}
				xmlData = textSerializer.serialize((TWMUIViewTreeElemIntf)pickedRef.getViewElement());
			} catch (Exception e) {
				e.printStackTrace();
			}//	try
		}//fileExists
		return(xmlData);
	}

	@Override
	public 
	void onNodeExit(TWMUIViewTreeElemIntf elem, int level) {
		// Adds a blank line to the index after a node whose visible-child array is non-null and
		// whose children fall inside indexDepth. With indexDepth 3, a level-1 node adds one and a
		// level-2 node does not.
		if(this.outputIndex){
			TreeViewElement node = (TreeViewElement)elem;
			TWMUIViewTreeElemIntf[] cList = node.getVisibleChildArray(false, false, false, true);
			//子ノードがあれば改行を追加
			if(cList != null && this.indexDepth > (level + 1)){
				this.indexBuffer.append("\n");
			}
		}		
	}
}
