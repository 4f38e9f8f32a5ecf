/*
 * Turns a node tree into plain text. accepts loads a template directory into a Shell, and
 * parseConfig reads indent, wrap, numbering, index, label and filter settings from it.
 * renderDocument then traverses the tree, and each writeNode call appends a formatted label, a
 * wrapped comment and placeholder markers to the shared output and index buffers, recording each
 * written node in visitedNodes. Afterwards the _LNK markers are resolved against the visited
 * nodes, the first _INDEX[] marker is replaced by the index, and "\n" becomes the platform
 * separator. reset clears these buffers.
 */
package jp.or.solnonia.common.util.serializers;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.shell.Shell;
import jp.or.solnonia.common.exceptions.ConfigException;
import jp.or.solnonia.common.exceptions.DirectoryException;
import jp.or.solnonia.common.ui.search.NodeSearcher;
import jp.or.solnonia.common.ui.search.SearchFilter;
import jp.or.solnonia.common.ui.model.ConfigSource;
import jp.or.solnonia.common.ui.model.MapLock;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewComponent;
import jp.or.solnonia.common.util.LabelFormatter;
import jp.or.solnonia.common.util.StringUtil;
import jp.or.solnonia.common.util.TextWrapper;
import jp.or.solnonia.common.util.node.ArrowLink;
import jp.or.solnonia.common.util.node.AttributeMap;
import jp.or.solnonia.common.util.node.TaskNode;
import jp.or.solnonia.common.util.node.TwmDataDirNode;
import jp.or.solnonia.common.util.node.view.Labeled;
import jp.or.solnonia.common.util.serializers.handler.ContentHandler;
import jp.or.solnonia.common.util.serializers.text.TextSerializer;
import jp.or.solnonia.common.util.format.TwmXmlCodec;
import jp.or.solnonia.common.util.template.TemplateManager;

/**
 * マップ・ドキュメントをプレーンテキスト形式にシリアライズするためのクラスです。
 */
public class PlainTextSerializer extends NodeSearcher implements ContentHandler {

  /**
   * Collects everything writeNode appends; renderDocument copies it before post-processing.
   */
  protected StringBuilder output = null;

  /**
   * Receives the formatted label of each node whose level is above 0 and below indexDepth.
   */
  protected StringBuilder indexBuffer = null;

  protected char indentChar = ' ';

  /**
   * makeIndent repeats indentChar this many times per nesting level.
   */
  protected int charsPerIndent = 2;

  private String placeholder = "";

  /**
   * Ten slots, allocated by reset and filled from template children named "0" to "9".
   */
  protected String[] pageTitles = null;

  /**
   * Total line width; the width given to TextWrapper is this minus the current indent length.
   */
  protected int wordWrapWidth = 80;

  protected String footer = null;

  protected boolean outputIndex = true;

  protected boolean outputCommentTree = false;

  protected boolean outputTaskInfo = false;

  protected boolean rePageWith3CR = false;

  protected boolean suppressBody = false;

  protected LabelFormatter lineFormatter = new LabelFormatter();

  private TextSerializer textSerializer = null;

  protected boolean enabled = false;

  protected String title = null;

  protected String subtitle = null;

  protected String encodedTitle = null;

  protected String encodedSubtitle = null;

  protected boolean autoSectionNumbering = true;

  protected boolean numberItems = true;

  /** 設定テンプレートのノード */
  private Labeled currentNode = null;

  /**
   * After parseConfig this is an exclusive bound: the configured depth plus one, or 5 when the
   * configured value is negative.
   */
  protected int indexDepth = 5;

  private Shell config = null;

  private TextWrapper textWrapper = null;



  /**
   * Falls back to "\r\n" if the property cannot be read.
   */
  private static String lineSeparator = null;
  static {
    try {
      lineSeparator = System.getProperty("line.separator");
    } catch (Exception ex) {
      lineSeparator = "\r\n";
    }
  }

  /**
   * Only links to nodes recorded here become readable references; links to other nodes are
   * dropped.
   */
  protected Set visitedNodes = new HashSet();

  protected String indexLabel = "Index";

  protected String referenceLabel = "Ref";

  /**
   * @return rePageWith3CR
   */
  public final boolean getRePageWith3CR() {
    return rePageWith3CR;
  }

  /**
   * @return lineFormatter
   */
  public final LabelFormatter getLineFormatter() {
    return lineFormatter;
  }

  public final void setSuppressBody(boolean v) {
    suppressBody = v;
  }

  public final String getOutput() {
    return output.toString();
  }
  
  @Override
  public final boolean accepts(Labeled node) {

    // The Shell is created on first use and reused, being re-rooted on each later accepted node.
    if (config == null) {
      config = new Shell();
    }
    // Leaves are rejected. Any other node must be a TwmDataDirNode, because it is cast without a
    // check.
    if (node.isLeaf()) {
      return false;
    }
    TwmDataDirNode mdir = (TwmDataDirNode) node;
    // currentNode must be set before parseConfig, which returns false while it is null.
    currentNode = node;
    config.setRoot(mdir);
    config.reset();
    return parseConfig();
  }
  
  @Override
  public final boolean isEnabled() {
    // Each call re-reads the whole template, reapplying every setting and calling parseTemplate
    // again.
    return parseConfig();
  }

  private boolean parseConfig() {

    AppEnv.logAtLevel(" parse config...", 1);

    // Returns false when no template has been accepted, when it is not a directory, or when a
    // ConfigException is thrown. In the exception case, any settings already read stay applied.
    if (config == null || currentNode == null) {
      return false;
    }
    if (!currentNode.isDirectory()) {
      return false;
    }
    try {
      config.resolveDirectoryStrict("/");
      if (AppEnv.getDebugLevel() > 0) {
        config.printDir();
      }
      AppEnv.logAtLevel("TemplateName = " + config.getString("TemplateName"), 1);

      // General ディレクトリを解決
      config.resolveDirectoryStrict("/General");

      // 1つのインデントにつき何文字分スペースをとるか
      if (this.config.exists("CharsPerIndent")) {
        // Only changed when the key exists; otherwise the earlier value, 2 by default, is kept.
        charsPerIndent = StringUtil.toInt(config.getString("CharsPerIndent"));
        AppEnv.logAtLevel("CharsPerIndent=" + charsPerIndent, 1);
      }

      // 索引を出力するか
      outputIndex = config.hasAttribute(".", null, "OutputIndex");

      // 索引の出力深度
      indexDepth = config.getAttributeInt(".", "IndexDepth");
      AppEnv.logAtLevel("IndexDepth=" + indexDepth, 1);
      // For example, a configured depth of 3 becomes 4, so levels 1 to 3 are indexed.
      if (indexDepth < 0) {
        indexDepth = 5;
      } else {
        indexDepth++;
      }

      // セクション番号の出力
      autoSectionNumbering = config.hasAttribute(".", null, "AutoSectionNumbering");
      AppEnv.logAtLevel("### Section Numbering:"+autoSectionNumbering, 1);
      
      // コメントの出力
      outputCommentTree = config.hasAttribute(".", null, "OutputCommentTree");
      AppEnv.logAtLevel("### Output Comment Tree:"+outputCommentTree, 1);
      
      // タスクの各種情報の出力
      outputTaskInfo = config.hasAttribute(".", null, "OutputTaskInfo");
      AppEnv.logAtLevel("### Output TaskInfo:"+outputTaskInfo, 1);
      
      // 改ページの設定
      rePageWith3CR = config.hasAttribute(".", null, "RePageWith3CR");
      
      if (AppEnv.getDebugLevel() > 0) {
        config.printDir();
      }

      // インデント文字
      if (config.exists("IndentChar") && config.getString("IndentChar") != null) {
        String indentStr = config.getString("IndentChar");
        // Newlines are stripped only from values longer than one character. For example, "\n-"
        // becomes "-", and only the first remaining character is used.
        if (indentStr.length() > 1) {
          indentStr = indentStr.replaceAll("\n", "");
        }

        AppEnv.logAtLevel("indentStr.length=" + indentStr.length(), 1);
        if (indentStr.length() == 0) {
          indentChar = ' '; // 指定が無ければ空白
        } else {
          indentChar = indentStr.charAt(0);
        }
        AppEnv.logAtLevel("indentChar=[" + indentChar + "]", 1);
      } else {
        indentChar = ' ';
      }

      // 一行の長さ
      if (config.exists("WordWrap") && config.getString("WordWrap") != null) {
        wordWrapWidth = StringUtil.toInt(config.getString("WordWrap"));
        AppEnv.logAtLevel("WordWrap=" + wordWrapWidth, 1);
      }

      // 日本語の場合のみ、日本語モードの行長をセット
      if (AppEnv.getLanguage().startsWith("ja")) {
        if (config.exists("CJKWordWrap") && config.getString("CJKWordWrap") != null) {
          wordWrapWidth = StringUtil.toInt(config.getString("CJKWordWrap"));
          AppEnv.logAtLevel("CJKWordWrap=" + wordWrapWidth, 1);
        }
      }

      // 索引のラベルの変更(オプショナル)
      String path = "/General/Index/Label/" + AppEnv.getLanguage();
      if (config.exists(path)) {
        indexLabel = config.getNodeValue(path);
      }

      // 参照先の変更(オプショナル)
      path = "/Misc/Reference/Label/" + AppEnv.getLanguage();
      if (config.exists(path)) {
        referenceLabel = config.getNodeValue(path);
      }

      // ページタイトルリストの取得
      if (config.exists("../Section/Title")) {
        config.resolveDirectoryStrict("../Section/Title");
        TwmDataDirNode mdir = config.getCurrentDir();
        Labeled n;
        // A missing child leaves that slot with its previous value.
        for (int i = 0; i < 10; i++) {
          if ((n = mdir.getChild(Integer.toString(i))) != null) {
            this.pageTitles[i] = n.getValue();
            AppEnv.logAtLevel("TP[" + i + "]=" + pageTitles[i], 1);
          }
        }
      }

      config.exists("../NotSection/Itemization");
      config.printCwd();

      path = "/Footer/" + AppEnv.getLanguage();
      if (config.exists(path)) {
        this.footer = config.getNodeValue(path);
      }
      if (!config.exists("/General/Filtering")) {
        try {
          // A DirectoryException here is only printed; the strict resolve below still runs.
          config.resolvePath("/General/Filtering", true);
        } catch (DirectoryException f) {
          f.printStackTrace();
        }
      }
      config.resolveDirectoryStrict("/General/Filtering");
      config.printCwd();
      // The selected filter is stored in searchFilter for the later traversal.
      boolean bDepthFilter = config.hasAttribute(".", null, "DepthFiltering");
      AppEnv.logAtLevel("DepthFiltering=" + bDepthFilter, 1);
      if (bDepthFilter) {
        this.searchFilter = SearchFilter.FilterByStyleCtxConditions;
      } else {
        this.searchFilter = SearchFilter.NoFilter;
      }
      // 派生クラスの初期化
      parseTemplate(config);

    } catch (ConfigException f) {
      f.printStackTrace();
      return false;
    }
    return true;
  }


  /**
   * Empty hook for subclasses to read extra template settings.
   */
  public void parseTemplate(Shell config) {
  }

  public final synchronized String renderDocument(ConfigSource cs) {

    // Only visitedNodes is cleared here. output and indexBuffer keep whatever earlier traversals
    // appended until reset() runs.
    searching = true;
    visitedNodes.clear();
    traverse(cs, 0);

    StringBuilder text = new StringBuilder(this.output.toString());

    if (footer != null) {
      text.append(footer);
    }

    // 後処理

    // 1. ref の解決
    //
    String bufStr = text.toString();
    // Matches markers written by writeNode; the id must be non-empty and the label may be empty.
    // For example, "_LNK[n12][(see)]" gives id "n12" and label "(see)".
    Pattern pat1 = Pattern.compile("_LNK\\[(.+?)\\]\\[(.*?)\\]");

    MapLock mlock = mapController.getMapLock("Main");
    // Without a "Main" map lock, the _LNK markers are left in the text unchanged.
    if (mlock != null) {
      Map nRepos = mlock.getNodes();

      Matcher matcher = pat1.matcher(bufStr);
      String refStr;
      // Each pass replaces the first remaining marker and rebuilds the matcher over the new text,
      // so every iteration handles the earliest marker still present.
      while (matcher.find()) {

        // 最初にマッチしたものを処理したら、再び検索
        refStr = matcher.group(1);
        String label = matcher.group(2);
        Labeled refNode = (Labeled) nRepos.get(refStr);
        AppEnv.logAtLevel("_lnk id=" + refStr + ", label=" + label, 1);

        if (refNode != null) {

          if (visitedNodes.contains(refNode)) {

            String chapter = ((ConfigSource) refNode.getView()).getSectionHead();
            AppEnv.logAtLevel("sectionHead=" + chapter, 1);
            if (chapter == null) {
              chapter = "";
            }

            // 参照文字列を作成
            if (AppEnv.getLanguage().equals("ja")) {
              // For example, with referenceLabel "Ref", section head "2.1", node label "Intro" and
              // link label "(see)", this gives "[Ref]→ 「2.1 Intro」(see)". The English branch gives
              // "[Ref]-> [2.1 Intro](see)".
              refStr = "[" + referenceLabel + "]→ 「" + chapter + " " + refNode.getLabel() + "」" + label;
            } else {
              refStr = "[" + referenceLabel + "]-> [" + chapter + " " + refNode.getLabel() + "]" + label;
            }
            // quoteReplacement keeps any '$' or '\' in labels literal.
            text = new StringBuilder(matcher.replaceFirst(Matcher.quoteReplacement(refStr)));
            AppEnv.logAtLevel("embeded ref:[" + refStr + "]", 1);
          } else {
            // 出力されていないノードへのリンクは記述のみ削除
            text = new StringBuilder(matcher.replaceFirst(""));
          }
        } else {
          // リンク先が無い場合はリンク記述のみ削除
          text = new StringBuilder(matcher.replaceFirst(""));
        }
        // 再Matcher生成
        bufStr = text.toString();
        matcher = pat1.matcher(bufStr);
      }
    }

    String sIndex;
    if (outputIndex) {
      // The index is the label, a blank line, one entry per line, and two trailing newlines.
      indexBuffer.insert(0, indexLabel + "\n\n");
      indexBuffer.append("\n\n");
      sIndex = indexBuffer.toString();
    } else {
      sIndex = "";
    }

    // Only the first _INDEX[] marker receives the index; any further markers stay in the text.
    String sFinal = (text.toString()).replaceFirst("_INDEX\\[\\]", Matcher.quoteReplacement(sIndex));

    // Conversion happens last so that every "\n" added above, including in the footer and index,
    // is converted.
    return sFinal.replaceAll("\n", lineSeparator);
  }

  public PlainTextSerializer() {
    super();
    // Allocates the buffers, so a new instance can render without an explicit reset.
    reset();
  }

  /**
   * このオブジェクトを初期状態に戻します。
   */
  @Override
  public void reset() {
    super.reset();

    this.output = null;
    this.output = new StringBuilder();
    this.indexBuffer = new StringBuilder();
    // A fresh array discards page titles read by an earlier parseConfig.
    this.pageTitles = new String[10];

    this.searchFilter = SearchFilter.NoFilter;

    if (visitedNodes == null) {
      this.visitedNodes = new HashSet();
    } else {
      this.visitedNodes.clear();
    }

    if (this.textWrapper != null) {
      this.textWrapper.reset();
    }
    if (this instanceof PlainTextSerializer) {
      this.textSerializer = new TextSerializer();
    }
  }

  /**
   * ContentHandlerのメソッド実装です。出力バッファにノードのテキストを書き込みます。
   */
  @Override
  public boolean writeNode(ConfigSource source, int nodeLevel) {

    // The indent is computed from nodeLevel. It prefixes link markers and is passed to the wrapper
    // as its indent.
    String indentString = makeIndent(nodeLevel);

    Labeled node = (Labeled) source.getNode();

    // Comment nodes produce no output unless outputCommentTree is set.
    if (!outputCommentTree && source.isComment()) {
      return true;
    }

    String nn = node.getLabel();
    String nn0 = node.getComment();

    if (node.isDirectory()) {
      TwmDataDirNode mapDir = (TwmDataDirNode) node;
      // An ignored directory returns before it is recorded as visited, so links to it are removed
      // later.
      if (mapDir.isIgnoredInSerialize()) {
        return false;
      }
    }

    // 既にノードが登場したことを記録
    visitedNodes.add((Labeled) source.getNode());

    // = = = = = = = = = = = = = = = =
    // 各ノードの処理はここから
    // = = = = = = = = = = = = = = = =

    if (nn == null || nn.equals("")) {
      // ブランクノードは改行のみ出力
      this.output.append("\n");

    } else {
      // 書式設定されたノード数値([1.1.2.] " Text Node"等)を取得
      String formattedNodeLabel = this.lineFormatter.format(nn, node, nodeLevel, pageTitles,
          this.numberingStyle, autoSectionNumbering, numberItems, suppressBody);
      this.output.append(formattedNodeLabel + "\n\n");

      // 目次を作成する
      int i = indexDepth;
      // Level 0, the root, is never indexed. For example, with indexDepth 4, levels 1 to 3 are
      // indexed.
      if (nodeLevel < i && nodeLevel > 0) {
        this.indexBuffer.append(formattedNodeLabel + "\n");
      }
    }

    // 本文(節見出しの説明範囲のコメント)
    if (outputTaskInfo) {
      // Prepends the task's display string to the comment.
      nn0 = withNodePrefix(nn0, node);
    }

    if (nn0 == null || nn0.equals("")) {
      // コメントが無ければ何もしない
    } else if (!suppressBody) {
      String commentStr = nn0;
      // Non-preformatted comments first pass through TextSerializer, using the current indent and
      // wrap settings. Preformatted comments skip this step but are still wrapped below.
      if (!node.isPreformatted()) {
        this.lineFormatter.configure(this.indentChar, this.charsPerIndent, this.wordWrapWidth);
        ((TextSerializer) this.textSerializer).setup(this, nodeLevel);
        ((TextSerializer) this.textSerializer).setText(nn0);
        // コメントを加工してフォーマット
        commentStr = this.textSerializer.getText();
      } 

      if (textWrapper == null) {
        textWrapper = new TextWrapper();
      } else {
        textWrapper.reset();
      }
      // For example, with width 80, level 2 and 2 characters per indent, the indent is 4 and the
      // text wraps at 76.
      textWrapper.setTextAndWidth(commentStr, wordWrapWidth - indentString.length());
      textWrapper.setIndent(indentString, 1);
      textWrapper.initKinsoku();
      textWrapper.wrap();
      this.output.append(textWrapper.getResult() + "\n");
      this.output.append("\n");
    }

    // Nodes at level 0 or below get the index marker after their body, so the index appears right
    // after the root text.
    if (nodeLevel <= 0) {
      this.output.append("_INDEX[]\n\n");
    }

    ArrowLink[] alinks = node.getArrowLinks();

    // Each link whose target is found becomes an indented _LNK marker line for renderDocument to
    // resolve. Every link, found or not, adds a blank line.
    if ((alinks != null)) {

      for (ArrowLink al : alinks) {

        String lnkString = "";
        AttributeMap attr = al.getAttributes();

        Labeled dstN;
        if (this.mapController != null && this.mapController.getMapLock("Main") != null) {
          // When a map controller with a "Main" map lock exists, the target is looked up among its nodes.
          dstN = al.findTarget(this.mapController.getMapLock("Main").getNodes());
        } else {
          dstN = al.getTarget();
        }
        if (dstN != null) {

          String label = "";
          if (attr != null) {
            label = attr.get("Label");
            attr.get("ArrowDir");
            // A non-empty label is parenthesised, for example "See" becomes "(See)"; a null or
            // empty label becomes "".
            if (label != null && !label.equals("")) {
              label = "(" + label + ")";
            } else {
              label = "";
            }
          }
          lnkString = "_LNK[" + dstN.getId() + "][" + label + "]";

          this.output.append(indentString + lnkString + "\n");
        }
        this.output.append("\n");
      }
    }

    return false;
  }

  /**
   * 何もしません。
   */
  @Override
  public final boolean finishNode(ConfigSource cs, int nodeLevel) {
    return false;
  }

  public final String makeIndent(int nLevel) {
    StringBuilder indentString = new StringBuilder();
    // For example, 2 characters per indent at level 3 with '-' gives "------". Level 0 or below
    // gives "".
    int base = this.charsPerIndent * nLevel;
    for (int i = 0; i < base; i++) {
      indentString.append(this.indentChar);
    }
    return indentString.toString();
  }

  /**
   * 索引の出力をするかどうかを設定します。
   * 
   * @param enabled true なら索引の出力をします。
   */
  public final void setOutputIndex(boolean enabled) {
    this.outputIndex = enabled;
  }

  @Override
  public String resolveUrl(ConfigSource cs) {
    // Renders the whole document from the given source rather than resolving a single URL.
    return this.renderDocument(cs);
  }

  @Override
  public final Shell getStyle() {
    return config;
  }

  @Override
  public final void addText(String text) {
    // The title is always replaced; encodedTitle changes only for non-null text.
    title = text;
    if (text != null) {
      encodedTitle = FileUtils.getParentDirectory(text);
    }
  }

  @Override
  public final void addLink(String text) {
    // As with addText: subtitle is always replaced, and encodedSubtitle changes only for non-null
    // text.
    subtitle = text;
    if (text != null) {
      encodedSubtitle = FileUtils.getParentDirectory(text);
    }
  }

  public static String withNodePrefix(String text, Labeled node) {
    // nodePathを取得し、textに付加する
    TaskNode tn = TaskNode.loadTask(node);
    // Nodes without task data return the text unchanged.
    if (tn == null) {
      return text;
    }
    String nodePath = tn.toDisplayString();

    if (!node.isPreformatted()) {
      nodePath = StringUtil.formatText(nodePath);
    }

    if (text == null || text.equals("")) {
      text = nodePath;
    } else {
      // The path is joined with no separator; for example, path "A" and text "B" give "AB".
      text = nodePath + text;
    }
    return text;
  }
  /**
   * 引数に関わらず常にセクション番号の出力を有効にします。
   */
  public final void setAutoSectionNumbering(boolean enabled) {
    this.autoSectionNumbering = true;
  }

  public final void setNumberItems(boolean enabled) {
    this.numberItems = enabled;
  }


  /**
   * Renders target, or source when target is null, with the default text template, and returns
   * null when the template file is missing or any exception occurs. A tree view is built over
   * source so that its map controller can resolve link targets during rendering.
   */
  public static String copyWithTextFormatting(Labeled source, Labeled target) {

    PlainTextSerializer ps = new PlainTextSerializer();
    String tDir = TemplateManager.templatePathFor("txt");
    String tFile = tDir + "/serializeTemplate_default.s4s";
    AppEnv.logAtLevel("*** Copy with text formatting..." + tFile, 1);
    if (FileUtils.exists2(tFile)) {
      Labeled ttLabeled;
      try {
        ttLabeled = TwmXmlCodec.read(tFile);
        ps.accepts(ttLabeled);
        // These are set after accepts, so they override the template's values. indexDepth is not
        // incremented here, so only levels 1 and 2 are indexed.
        ps.autoSectionNumbering = true;
        ps.outputIndex = true;
        ps.indexDepth = 3;
        
        TreeViewComponent tvc = new TreeViewComponent();
        tvc.setRootNode(source, false);
        ps.setMapController(tvc.mapController);
        target = (target == null) ? source : target;
        return ps.renderDocument((ConfigSource) target.getView());

      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    return null;
  }
}
