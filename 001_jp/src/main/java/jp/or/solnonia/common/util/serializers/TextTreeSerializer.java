/*
 * Serializes a tree of graph nodes to plain text, with numbered section headings, indented and
 * word-wrapped bodies, an optional index and cross-reference lines. attach loads a configuration
 * tree into a Shell, and resetCounters reads the indent, wrap, index, numbering, label, footer and
 * filtering settings, then calls applyConfig so subclasses can read their own keys. serializeTree
 * runs the inherited traversal. The per-node overrides shouldVisit and afterChildren append
 * headings, bodies and _LNK placeholders to output and index lines to indexText. serializeTree
 * then resolves the placeholders against nodes written in that run and swaps the _INDEX[] marker
 * for the built index.
 */
package jp.or.solnonia.common.util.serializers;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.or.solnonia.common.exception.PreferenceException;
import jp.or.solnonia.common.exception.ShellException;
import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.core.file.PathUtil;
import jp.or.solnonia.common.shell.Shell;
import jp.or.solnonia.common.ui.model.ComponentModel;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.drawing.ContentNode;
import jp.or.solnonia.common.ui.node.FilterMode;
import jp.or.solnonia.common.ui.node.TreeRenderer;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;
import jp.or.solnonia.common.util.SectionFormatter;
import jp.or.solnonia.common.util.TextUtils;
import jp.or.solnonia.common.util.TextWrapper;
import jp.or.solnonia.common.util.freemind.TwmDocumentStore;
import jp.or.solnonia.common.util.search.AttributeMap;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.NodeLink;
import jp.or.solnonia.common.util.search.Reminder;
import jp.or.solnonia.common.util.search.node.MapNode;
import jp.or.solnonia.common.util.serializers.api.Serializer;
import jp.or.solnonia.common.util.serializers.text.TextSerializer;
import jp.or.solnonia.common.util.export.base.AbstractExporter;

public class TextTreeSerializer extends TreeRenderer implements Serializer {
	/**
	 * Holds the text appended by shouldVisit; reset replaces it with an empty buffer.
	 */
	protected StringBuilder output = null;
	/**
	 * Collects index lines during traversal; serializeTree adds the index label in front and two
	 * newlines after it before inserting it.
	 */
	protected StringBuilder indexText = null;
	/**
	 * The indent for depth d is charsPerIndent*d copies of indentChar, so depth 3 with the
	 * defaults gives 6 spaces.
	 */
	protected char indentChar = ' ';
	protected int charsPerIndent = 2;
	private String pendingText = "";

	/**
	 * Ten slots, indexed 0 to 9, filled from Section/Title children named by those digits and
	 * passed to formatSection.
	 */
	protected String[] sectionTitles = null;
	/**
	 * This is the total line width; each body is wrapped to this width minus its indent length.
	 */
	protected int wordWrapWidth = 80;
	protected String footer = null;
	protected boolean outputIndex = true;
	protected boolean outputCommentTree = false;
	protected boolean outputTaskInfo =  false;
	protected boolean rePageWith3CR = false;
	protected boolean noFormatting = false;
	public final boolean getRePageWith3CR(){
		return this.rePageWith3CR;
	}
	/**
	 * Formats section headings and receives the indent and wrap settings before each non-HTML body
	 * is serialized.
	 */
	protected SectionFormatter textFormatter =
			new SectionFormatter();

	/**
	 * Recreated by reset; converts non-HTML bodies before they are wrapped.
	 */
	private TextSerializer textSerializer = null;

	public final SectionFormatter getTextFormatter(){
		return this.textFormatter;
	}

	public final void setNoFormatting(boolean f){
		this.noFormatting = f;
	}

	public final String getOutput(){
		// Returns the raw accumulated text, without the footer, link resolution or index.
		return this.output.toString();
	}
	@Override
	public final boolean attach(MapNode source) {
		// A Shell is created only on the first attach; later attaches reuse it, reset to the new
		// tree.
		if(this.configReader != null){
		}else{
			this.configReader = new Shell();
		}
		// Hidden sources and sources that are not data models are rejected, and sourceTree stays
		// unchanged.
		if(source.isHidden() == true || !source.isDataModel()){
			return false;
		}
		// The source itself is the configuration: it becomes the reader's root before
		// resetCounters reads settings from it.
		DataModelTree sourceModel = (DataModelTree)source;
		this.sourceTree = source;
		this.configReader.setRoot(sourceModel);
		this.configReader.reset();
		return this.resetCounters();
	}

	@Override
	public final boolean execute() {
		// Re-reads the configuration from the attached source and returns false if nothing has
		// been attached.
		return this.resetCounters();
	}

	/**
	 * Returns false without changing anything when no reader or data-model source is attached. It
	 * also returns false after a PreferenceException, and settings read before the failure then
	 * stay applied.
	 */
	private boolean resetCounters(){
		Logger.log(" parse config...", 1);
		if(configReader != null && this.sourceTree != null && this.sourceTree.isDataModel()){
		}else{
			return false;
		}

		try {
			configReader.changeDirectory("/");

			if(Logger.getDebugLevel() >0){
				configReader.printDirectory();
			}
			Logger.log("TemplateName = " + configReader.getValue("TemplateName"), 1);
			configReader.changeDirectory("/General");

			if(configReader.exists("CharsPerIndent")){
				String charsPerIndentStr = configReader.getValue("CharsPerIndent");
				this.charsPerIndent = TextUtils.parseIntOrMinusOne(charsPerIndentStr);
				Logger.log("CharsPerIndent="+ this.charsPerIndent, 1);
			}

			this.outputIndex = configReader.checkAttribute(".", null, "OutputIndex");
			// IndexDepth n is stored as n+1, so headings at depths 1 to n enter the index (for
			// example, 2 covers depths 1 and 2). A negative value falls back to 5, which covers
			// depths 1 to 4.
			int indexDepth =  configReader.getIntAttribute(".", "IndexDepth");
			Logger.log("IndexDepth="+ indexDepth, 1);
			if(indexDepth < 0 ){
				this.indexDepth = 5;
			} else {
				this.indexDepth = indexDepth + 1;
			}
			this.autoSectionNumbering =
					configReader.checkAttribute(".", null, "AutoSectionNumbering");
			Logger.log("### Section Numbering:" + this.autoSectionNumbering, 1);

			this.outputCommentTree =
					configReader.checkAttribute(".", null, "OutputCommentTree");
			Logger.log("### Output Comment Tree:" + this.outputCommentTree, 1);

			this.outputTaskInfo =
					configReader.checkAttribute(".", null, "OutputTaskInfo");
			Logger.log("### Output TaskInfo:" + this.outputTaskInfo, 1);

			this.rePageWith3CR =
					configReader.checkAttribute(".", null, "RePageWith3CR");

			if(Logger.getDebugLevel() >0){
				configReader.printDirectory();
			}


			// Only the first character is used; longer values lose their newlines first, so a
			// value made only of two or more newlines falls back to a space.
			if(configReader.exists("IndentChar")){
				String idtChar = configReader.getValue("IndentChar");
				if(idtChar != null){
					String indentStr = configReader.getValue("IndentChar");
					if(indentStr.length() > 1){
						indentStr = indentStr.replaceAll("\n", "");
					}
					Logger.log("indentStr.length="+indentStr.length(), 1);
					if(indentStr.length() == 0){
						this.indentChar = ' ';
					}else{
						this.indentChar = indentStr.charAt(0);
					}
					Logger.log("indentChar=["+this.indentChar+"]", 1);
				}else{
					this.indentChar = ' ';
				}
			}else{
				this.indentChar = ' ';
			}
			if(configReader.exists("WordWrap")){
				String wordWrapValue = configReader.getValue("WordWrap");
				if(wordWrapValue  != null){
					this.wordWrapWidth = TextUtils.parseIntOrMinusOne(wordWrapValue);
					Logger.log("WordWrap="+this.wordWrapWidth, 1);
				}
			}
			// For languages starting with ja, CJKWordWrap overrides WordWrap because it is read
			// afterwards.
			if(Logger.getLanguage().startsWith("ja")){
				if(configReader.exists("CJKWordWrap")){
					String wordWrapValue = configReader.getValue("CJKWordWrap");
					if(wordWrapValue  != null){
						this.wordWrapWidth = TextUtils.parseIntOrMinusOne(wordWrapValue);
						Logger.log("CJKWordWrap=" + this.wordWrapWidth, 1);
					}
				}
			}





			// Labels and the footer are looked up per language code, for example
			// /General/Index/Label/en, and keep their defaults when absent; the footer defaults to
			// null.
			String indexLabelKey = "/General/Index/Label/" + Logger.getLanguage();

			if(configReader.exists(indexLabelKey)){
				this.indexLabel = configReader.getNodeValue(indexLabelKey);
			}
			String refLabelKey = "/Misc/Reference/Label/" + Logger.getLanguage();
			if(configReader.exists(refLabelKey)){
				this.referenceLabel =
						configReader.getNodeValue(refLabelKey);
			}
			// The relative path resolves against /General, and only children named 0 to 9 are
			// looked up.
			if(configReader.exists("../Section/Title")){
				configReader.changeDirectory("../Section/Title");
				DataModelTree currentDir = configReader.getCurrentDir();

				for(int i = 0 ; i < 10; i++){
					MapNode titleNode;
					if((titleNode = currentDir.findNode(Integer.toString(i))) != null){
						this.sectionTitles[i] = titleNode.getText();
						Logger.log("TP["+i+"]="+this.sectionTitles[i], 1);
					}
				}
			}
			configReader.exists("../NotSection/Itemization");

			configReader.printCwd();

			String footerKey = "/Footer/" + Logger.getLanguage();
			if(configReader.exists(footerKey)){
				this.footer = configReader.getNodeValue(footerKey);
			}

			// When /General/Filtering is missing, resolvePath is called with true before
			// changeDirectory enters it; a ShellException there is only printed.
			if (configReader.exists("/General/Filtering") == false) {
				try {
					configReader.resolvePath("/General/Filtering", true);

				} catch (ShellException e) {
					e.printStackTrace();
				}
			}
			configReader.changeDirectory("/General/Filtering");

			configReader.printCwd();
			boolean depthFlt =
					configReader.checkAttribute(".", null, "DepthFiltering");

			Logger.log("DepthFiltering=" + depthFlt, 1);
			if(depthFlt){
				this.filterMode = FilterMode.FilterByStyleCtxConditions;
			}else{
				this.filterMode = FilterMode.NoFilter;
			}

			// applyConfig runs last, with the reader left in /General/Filtering, so overrides such
			// as HtmlTreeSerializer's change to absolute directories first.
			applyConfig(configReader);

			return true;
		} catch (PreferenceException e) {
			e.printStackTrace();
			return false;
		}
	}
	public void applyConfig(Shell config) {
	}
	/**
	 * Synchronized on the instance, so two calls cannot interleave on the shared buffers and
	 * processedNodes.
	 */
	public final synchronized String serializeTree(GraphNode source){
		this.skipDuplicates = true;
		// The set is cleared so that link resolution below only sees nodes written in this run.
		this.processedNodes.clear();
		this.traverse(source, 0);
		// A copy is taken so that the footer is not appended to output itself.
		StringBuilder op = new StringBuilder(this.output.toString());
		if(this.footer != null){
			op.append(this.footer);
		}
		String text = op.toString();

		// Resolve "_LNK[id][label]" placeholders into references to sections already written.
		Pattern refPattern = Pattern.compile("_LNK\\[(.+?)\\]\\[(.*?)\\]");
		// Placeholders are resolved only when a view with a Main component exists; otherwise the
		// _LNK markers stay in the text.
		final ComponentModel skel =  view != null ? view.findComponent("Main") : null;
		if(skel != null){
			Map idNodeIdx = skel.getIdNodeMap();


			Matcher m = refPattern.matcher(text);
			// Each pass replaces the first remaining match and rebuilds the matcher on the changed
			// text, so every placeholder is replaced exactly once, possibly by an empty string.
			// For example, _LNK[n5][(see)] for a written node titled Setup under section head 2.1
			// becomes [Ref]-> [2.1 Setup](see) outside Japanese.
			while(m.find()){
				String refId = m.group(1);
				String refLabel = m.group(2);
				MapNode refNode = (MapNode)idNodeIdx.get(refId);
				Logger.log("_lnk id=" + refId + ", label=" + refLabel, 1);
				String refStr =  "";
				if(refNode != null){
					// Only nodes written in this run are referenced; links to any other node
					// become empty.
					if(this.processedNodes.contains(refNode)){
						GraphNode refNodehost = (GraphNode)refNode.getSection();
						String hostSectionLabel = refNodehost.getSectionHead();
						Logger.log("sectionHead=" +hostSectionLabel , 1);
						String keyword;
						if(hostSectionLabel == null){
							keyword = "";
						} else {
							keyword = hostSectionLabel ;
						}
						if(Logger.getLanguage().equals("ja")){
							refStr = "[" + referenceLabel + "]→ 「"
									+ keyword + " " + refNode.getTitle()
									+ "」" + refLabel;
						}else{
							refStr = "[" + referenceLabel + "]-> ["
									+ keyword + " " + refNode.getTitle()
									+ "]" + refLabel;
						}
						// quoteReplacement stops $ and backslashes in titles from being read as
						// group references.
						text = m.replaceFirst(Matcher.quoteReplacement(refStr));
						Logger.log("embeded ref:[" + refStr + "]", 1);

					}else{
						text = m.replaceFirst(refStr);
					}

				}else{
					text = m.replaceFirst(refStr);
				}
				m = refPattern.matcher(text);
			}
		}

		String indexOutput;

		if(this.outputIndex){
			// The label and the trailing newlines are added to indexText itself.
			indexText.insert(0, this.indexLabel+"\n\n");
			this.indexText.append("\n\n");
			indexOutput = this.indexText.toString();
		}else{
			indexOutput = "";
		}

		// Only the first _INDEX[] marker is replaced, and it is removed when the index is
		// disabled.
		text = text.replaceFirst("_INDEX\\[\\]", Matcher.quoteReplacement(indexOutput));

		// Newlines are converted last, so every earlier step can match on \n.
		text = text.replaceAll("\n", lineSeparator);

		return text;
	}
	public TextTreeSerializer(){
		this.reset();
	}

	@Override
	public void reset() {
		super.reset();
		this.output = null;
		this.output = new StringBuilder();
		this.indexText = new StringBuilder();
		this.sectionTitles = new String[10];
		this.filterMode = FilterMode.NoFilter;

		if(this.processedNodes == null){
			this.processedNodes = new HashSet();
		}else{
			processedNodes.clear();
		}
		if(this.wordWrapper != null){
			this.wordWrapper.reset();
		}
		if(this instanceof TextTreeSerializer){
			this.textSerializer = new TextSerializer();
		}
	}

	@Override
	public boolean shouldVisit(GraphNode node, int parentsCnt) {
		// The indent for this depth, applied to wrapped body lines and link lines.
		String pfixStr = this.passesDepthFilter(parentsCnt);
		MapNode targNode = (MapNode)node.getNode();

		// Hidden nodes produce no output and return true unless comment trees are enabled; empty
		// data-model nodes return false without output.
		if(!this.outputCommentTree){
			if(node.isHidden() == true){
				return true;
			}
		}

		String title = targNode.getTitle();
		String body = targNode.getBody();
		DataModelTree mapNode;
		if(targNode.isDataModel()){
			mapNode = (DataModelTree)targNode;
			if(mapNode.isEmpty()){
				return false;
			}
		}

		// Recorded before any output, so serializeTree can tell which link targets appear in the
		// text.
		this.processedNodes.add((MapNode)node.getNode());


		if(title != null && !title.equals("")){

				String sectionHead = this.textFormatter.formatSection(title,
					targNode, parentsCnt, sectionTitles, indexStack,
					this.autoSectionNumbering,
					this.numberedTitles,
					this.noFormatting);
			this.output.append(sectionHead+"\n\n");


			// Headings at depths 1 to indexDepth-1 are also copied into the index.
			if(parentsCnt < indexDepth && parentsCnt > 0){
				this.indexText.append(sectionHead+"\n");
			}
		} else {

			// An untitled node adds a single blank line instead of a heading.
			this.output.append("\n");
		}

		if(outputTaskInfo){
			// withSectionNumber puts the node's Reminder text in front of the body.
			body = withSectionNumber(body, targNode);
		}
		// HTML bodies skip TextSerializer but are still wrapped; with noFormatting set, the body
		// is not written at all.
		if(body != null  && !body.equals("") && ! this.noFormatting){
			if(targNode.isHtml()){
			}else{

				this.textFormatter.configure(this.indentChar, this.charsPerIndent,
						this.wordWrapWidth);
				this.textSerializer.init(this, parentsCnt);
				this.textSerializer.serialize(body);
				body = this.textSerializer.getResult();
			}

			// The wrapper is created once and reset for each later body.
			if(this.wordWrapper == null){
				this.wordWrapper = new TextWrapper();
			}else{
				this.wordWrapper.reset();
			}

			// The indent reduces the width: 80 columns at depth 2 with a two-space indent leaves
			// 76 for text.
			this.wordWrapper.setText(body, this.wordWrapWidth
					- pfixStr.length());
			this.wordWrapper.setIndent(pfixStr, 1);
			this.wordWrapper.wrap();
			this.wordWrapper.finish();
			this.output.append(wordWrapper.getResult() + "\n");

			this.output.append("\n");
		}
		// The node at depth 0 or below writes the _INDEX[] marker after its body; serializeTree
		// later puts the index there.
		if(parentsCnt <= 0){
			this.output.append("_INDEX[]\n");
		}
		NodeLink[] links = targNode.getLinks();
		if(links != null){
			for(final NodeLink l: links){


				AttributeMap attr = l.getContext();
				final MapNode targ;
				// The target is looked up in the Main component's id map when the view has one;
				// otherwise the link resolves it itself.
				if(view != null){
					final ComponentModel skel = view.findComponent("Main");
					targ = skel != null ? l.lookupTarget(skel.getIdNodeMap()) : l.resolveTarget();
				}else{
					targ = l.resolveTarget();
				}

				if(targ != null){
					String label = "";
					if(attr != null){
						label = attr.getValue("Label");
						attr.getValue("ArrowDir");
						// A non-empty Label becomes, for example, (see) and travels in the
						// placeholder's second bracket.
						if(label != null && !label.equals("") ){
							label = "("+label+")";
						}else{
							label = "";
						}
					}
					String refStr = "_LNK["+targ.getId()+"][" + label + "]";
					this.output.append(pfixStr +
						refStr+"\n");
				}
				// A blank line follows every link, including links whose target was not found.
				this.output.append("\n");
			}
		}
		return false;

	}
	@Override
	public final boolean shouldExpand(GraphNode node, int cnt){
		return false;
	}

	// Returns the indentation prefix for the given depth.
	public final String passesDepthFilter(int depth) {
		StringBuilder sb = new StringBuilder();

		// The indent length is charsPerIndent*depth, so depth 3 with the defaults gives 6; a zero
		// or negative product gives an empty prefix.
		int indentLen = this.charsPerIndent * depth;
		for(int i = 0 ; i < indentLen; i++){
			sb.append(this.indentChar);
		}
		return sb.toString();
	}
	public final void setOutputIndex(boolean enable){
		this.outputIndex = enable;
	}

	@Override
	public String export(GraphNode root) {
		String s = this.serializeTree(root);
		return s;
	}
	@Override
	public final Shell getConfigReader() {
		return this.configReader;
	}
	protected boolean overwrite = false;
	protected String source = null;
	protected String target = null;
	protected String sourceKey = null;
	protected String targetKey = null;

	@Override
	public final void setSource(String s){
		this.source = s;
		// Keys are normalized paths set only for non-null input, so passing null clears the path
		// but keeps the old key.
		if(s != null)this.sourceKey = PathUtil.normalize(s);
	}
	@Override
	public final void setTarget(String s){
		this.target = s;
		if(s != null)this.targetKey = PathUtil.normalize(s);
	}

	protected boolean autoSectionNumbering = true;
	protected boolean numberedTitles = true;
	private MapNode sourceTree = null;
	protected int indexDepth = 5;
	private Shell configReader = null;
	private TextWrapper wordWrapper = null;
	private static String lineSeparator = null;
	static {
		try{
		// Falls back to CRLF if reading the property throws, for example a SecurityException.
		lineSeparator = System.getProperty("line.separator");
		}catch(Exception e){
			lineSeparator = "\r\n";
		}
	}



	/**
	 * Filled by shouldVisit and read by serializeTree to decide whether a link target was written.
	 */
	protected Set processedNodes = new HashSet();

	protected String indexLabel = "Index";
	protected String referenceLabel = "Ref";

	public static String withSectionNumber(String body, MapNode node){
		// Returns body unchanged when the node has no Reminder. Otherwise it returns the Reminder
		// text, HTML-escaped for non-HTML nodes, followed by the body if the body is non-empty.
		Reminder stepText = Reminder.of(node);
		if( stepText == null){
			return body;
		}
		String value = stepText.getText();
		if(!node.isHtml()){
			value = TextUtils.escapeHtml(value);
		}
		if(body == null || body.equals("")){
		}else{
			value += body;
		}
		return value;
	}
	public final void enableSectionNumbering(boolean enable){

		this.autoSectionNumbering = enable;
	}
	public final void disableNumberedTitles(boolean disable){
		this.numberedTitles = !disable;
	}
	public static String formatAsText(MapNode node, MapNode converterNode) {

		// Returns null if the default txt template file is missing or any step throws. The
		// template document serves as the configuration tree for attach.
		String regekiTmpltPath =
				AbstractExporter.getTemplatePath("txt")
				+ "/serializeTemplate_default.s4s";
		String textOutput = null;
		Logger.log("*** Copy with text formatting..."+regekiTmpltPath, 1);
		if( PathUtil.exists(regekiTmpltPath)){
			TextTreeSerializer serializer = new TextTreeSerializer();

			try {
				MapNode regekiTmpltRoot = null;
				regekiTmpltRoot = TwmDocumentStore.loadDocument(regekiTmpltPath);
				serializer.attach(regekiTmpltRoot);

				serializer.enableSectionNumbering(true);
				serializer.setOutputIndex(true);
				// Set after attach so it overrides the template's IndexDepth; 3 puts headings at
				// depths 1 and 2 into the index.
				serializer.indexDepth = 3;

				// A fresh TreeViewPanel loads the node, so its model supplies the Main component
				// used to resolve links.
				TreeViewPanel view = new TreeViewPanel();
				view.loadRootNode(node, false);
				serializer.setView(view.mapModel);
				if(converterNode == null){
					converterNode = node;
				}
				// converterNode defaults to node, and its section is what gets serialized.
				textOutput = serializer.serializeTree((GraphNode)converterNode.getSection());
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return textOutput;
	}

	@Override
	public void afterChildren(GraphNode node, int parentsCnt) {
		// When the index is on, adds a blank index line after a node that has a child array,
		// provided indexDepth > parentsCnt+1. With indexDepth 5 that means depths up to 3; the
		// node must be a ContentNode.
		if(this.outputIndex){
			ContentNode gnode = (ContentNode)node;
			GraphNode[] children =
					gnode.toChildArray(false, false, false, true);

			if((children !=null)
					&& (this.indexDepth > parentsCnt +1)){
				this.indexText.append("\n");
			}
		}
	}
}
