/*
 * Keeps a tree of directory and value nodes rooted at rootDir and lets callers address it with
 * Unix-style paths relative to a current directory. walkPath is the one place paths are followed.
 * Read methods call it with change false and no creator. changeDirectory calls it with change
 * true, so pathStack mirrors the names descended. tryResolveDir passes this Shell as the
 * DirCreator, so missing intermediate directories are made on the way. Each successful write sets
 * modified, which stays set until reset or setModified clears it.
 */
package jp.or.solnonia.common.shell;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.core.cache.Cache;
import jp.or.solnonia.common.core.path.PathUtil;
import jp.or.solnonia.common.exception.DirectoryException;
import jp.or.solnonia.common.exception.PreferenceException;
import jp.or.solnonia.common.util.Stack;
import jp.or.solnonia.common.util.TextUtils;
import jp.or.solnonia.common.util.freemind.TwmDocumentStore;
import jp.or.solnonia.common.util.search.AttributeMap;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.TwmStringNode;
import jp.or.solnonia.common.util.search.node.MapNode;
import jp.or.solnonia.common.util.search.node.TwmNodeType;

/**
 * ディレクトリツリーをパスで操作するシェル.
 */
public class Shell implements DirCreator {
  // Current Directory
  private DataModelTree currentDir = null;
  // Root of document (most likely "/". represents full tree)
  private DataModelTree rootDir = null;

  private Cache cache = null;

  private Logger log = null;
  /**
   * Names of the directories entered by changeDirectory, from the root down; getRelativeCwd
   * renders it, so it must stay in step with currentDir.
   */
  private Stack pathStack = null;
  // to create new node in DataModelTree.
  private DirCreator resolver = null;
  /**
   * Raised by each successful mutation and read by TvmDocument.save to decide whether the document
   * needs writing.
   */
  protected boolean modified = false;

  /**
   * Moves the current directory to the new root but keeps pathStack and modified as they were;
   * TvmDocument.loadNode calls reset right after to clear them.
   */
  public final void setRoot(DataModelTree root) {
    this.rootDir = root;
    this.currentDir = root;
  }

  /**
   * An existing root is kept, so calling this after setRoot only rewinds the current directory,
   * clears modified and empties the path stack.
   */
  public final void reset() {
    if (rootDir == null)
      rootDir = new DataModelTree();
    currentDir = rootDir;
    modified = false;
    // Initialize stack
    pathStack = new Stack();
  }

  public Shell() {
    reset();
  }

  /**
   *
   * @return Current Directory   */
  public final DataModelTree getCurrentDir() {
    return currentDir;
  }

  /**
   * Works in the current directory only, with name taken as a plain child name, not a path. A
   * missing child becomes a new string node, and an existing string node gets the new value and is
   * added again under the same name. A child of any other type is left alone and false is
   * returned.
   */
  public final boolean setString(String name, String value) {
    DataModelTree dir = currentDir;
    boolean result;
    // 既に同名の子がいるかどうかチェック
    MapNode child = dir.getChild(name);
    if (child == null) {
      // 子がない場合は新しく直下に作成する
      TwmStringNode valNode = new TwmStringNode(name, value);
      // The parent link is set before adding, so the node can reach its directory; formatListing,
      // for example, reads children[0].getParent().
      valNode.setParent(dir);
      result = dir.addChild(name, valNode);
    } else if (child.getType() != TwmNodeType.TWMString) {
      // 型が合わない場合は失敗
      result = false;
    } else {
      TwmStringNode valNode = (TwmStringNode) child;
      valNode.setValue(value);
      result = dir.addChild(name, valNode);
    }
    // modified only changes when addChild reports success.
    if (result)
      modified = true;
    return result;
  }
  
  /**
   * Looks the name up in the current directory only; null when no child has this name.
   */
  public final String getValue(String name) {
    DataModelTree dir = currentDir;
    MapNode child = dir.getChild(name);
    if (child == null) {
      return null;
    }
    return child.getStringValue();  
  }

  /**
   * The value is stored as text through TextUtils, so getAttribute reads it back as a string; name
   * may be a path resolved by getNode.
   */
  public final boolean setBoolean(String name, String attName, boolean val) {
    return setTypedAttr(name, null, attName, TextUtils.booleanToString(val));
  }

  public final boolean setInt(String name, String attName, int val) {
    return setTypedAttr(name, null, attName, TextUtils.intToString(val));
  }

  public final boolean setAttribute(String name, String attName, String val) {
    return setTypedAttr(name, null, attName, val);
  }

  public final boolean deleteAttribute(String name, String attribName) {
    return removeAttr(name, null, attribName);
  }

  // 指定したノードの属性から削除
  private boolean removeAttr(String name, String ns, String attName) {
    // The ns argument is not passed on, so attributes are addressed with a null namespace.
    // modified is set whenever the node exists, whether or not the attribute was present.
    MapNode tarNode = getNode(name);
    if (tarNode == null) {
      return false;
    }
    tarNode.removeAttribute(null, attName);
    modified = true;
    return true;
  }

  // 指定したノードの属性をセット
  private boolean setTypedAttr(String name, String type, String attName,
      String value) {
    // As in removeAttr, missing nodes are not created, the namespace is null, and false comes only
    // when the path does not resolve.
    MapNode tarNode = getNode(name);
    if (tarNode == null) {
      return false;
    }

    tarNode.setAttr(null, attName, value);
    this.modified = true;

    return true;
  }


  public final String getAttribute(String name, String ns, String attName) {
    MapNode tarNode = getNode(name);
    if (tarNode == null) {
      return null;
    }
    String attVal = tarNode.getAttr(null, attName);
    return attVal;
  }

  public final boolean checkAttribute(String name, String ns, String attName) {
    MapNode tarNode = getNode(name);
    if (tarNode == null) {
      return false;
    }
    return tarNode.hasAttribute(null, attName);
  }

  /**
   * Returns -1 when the path does not resolve, which a caller cannot tell apart from a stored -1.
   */
  public final int getIntAttribute(String name, String attName) {
    MapNode tarNode = getNode(name);
    if (tarNode == null) {
      return -1;
    }
    return tarNode.getIntAttribute(null, attName);
  }

  // 指定したパスに一致するノードを取得.

  public final MapNode getNode(String path) {

    // The path is split into its directory part and last name; only the directory part is walked,
    // so the final element may be a plain value node.
    String parentPath = PathUtil.parentPath(path);

    String nodeName = PathUtil.baseName(path);

    DataModelTree dir = null;

    try {

      // No creator is given, so a missing or non-directory element on the way makes walkPath
      // throw, and that becomes null here; the current directory never moves.
      dir = walkPath(parentPath, false, null);

    } catch (PreferenceException e) {

      return null;

    }

    if (dir == null) {

      return null;

    }

    // A trailing "." names the directory itself, so getNode("a/.") returns directory a.
    if (nodeName.equals(".")) {
      return dir;
    }

    MapNode child = dir.getChild(nodeName);

    return child;

  }

  // 指定したパスに一致するノードの内容を取得.

  public final String getNodeValue(String path) {

    MapNode node = getNode(path);

    if (node == null) {

      return null;

    }

    return node.getText();

  }

  // 指定したパスのノードの値を上書き.

  public final boolean setValue(String path, String value) {

    MapNode node = getNode(path);

    if (node == null) {
      return false;
    }
    // ノードに値をセット
    node.setText(value);
    // Unlike setString, this overwrites the node text whatever the node's type.
    modified = true;
    return true;
  }


  // 指定したパスに一致するノードの存在判定.
  public final boolean exists(String path) {
    MapNode node = getNode(path);
    if (node == null) {
      return false;
    }
    return true;
  }

  // 指定したパスのDirectoryを取得.
  public final DataModelTree resolveDir(String path)
      throws PreferenceException, DirectoryException {
    return resolvePath(path, false);
  }

  // 指定したパスのDirectoryを取得(中間ディレクトリは生成し、失敗したらnullを返す).
  public final DataModelTree tryResolveDir(String path) {
    try {
      return resolvePath(path, true);
    } catch (PreferenceException e) {
      return null;
    } catch (DirectoryException e) {
      return null;
    }
  }


  /**
   * With weak true, missing parent directories are created; with weak false they make walkPath
   * throw. The last path element is then passed to makeDirectory, whose DirectoryException
   * propagates to the caller.
   */
  public final DataModelTree resolvePath(String path, boolean weak)
      throws PreferenceException, DirectoryException {

    String parentPath = PathUtil.parentPath(path);

    String[] ar = PathUtil.splitPath(path);

    String nodeName = PathUtil.baseName(path);

    DataModelTree parent = null;

    // パスの要素が1つ以下ならカレントディレクトリが親
    if (ar.length < 2) {
      // A single element such as "logs" is made directly under the current directory without any
      // walk.
      parent = currentDir;
    }else{

      // 中間ディレクトリの生成はこのShell自身が行う
      if (resolver == null)
        resolver = this;

      // Both branches walk with change false, so currentDir and pathStack are untouched.
      if (weak)
        parent = walkPath(parentPath, false, resolver);
      else
        parent = walkPath(parentPath, false, null);

    }

    // 末尾が空,"."または".."なら親をそのまま返す
    if ((nodeName.equals("")) || (nodeName.equals(".")) || (nodeName.equals(".."))) {
      // A trailing ".." therefore does not step up a further level; the walked parent is returned
      // as it is.
      return parent;
    }

    // 指定したディレクトリ名の子ディレクトリを作成
    DataModelTree child = parent.makeDirectory(nodeName);
    // modified is raised only for a non-null result.
    if (child != null)
      modified = true;

    return child;
  }

  // 現在のワークディレクトリを返す（ルートディレクトリ名から始まる）.
  public final String getCwd() {
    String current = getRelativeCwd();
    if (current != null) {
      // Example: a root named "conf" with a relative cwd of "/db" gives "/conf/db".
      return "/" + rootDir.getName() + current;
    } else {
      return "/" + rootDir.getName() + "/";
    }
  }

  // 相対パスでCWDを返す.
  public final String getRelativeCwd() {
    // Built only from pathStack, so it is correct only while the stack matches currentDir.
    String dirPath = "/" + pathStack.toPathString();
    return PathUtil.normalize(dirPath);
  }

  // パスを表示.
  public final void printCwd() {
    Logger.write("CWD=" + getCwd(), 1);
  }

  /**
   * Follows path from the root when it starts with "/", otherwise from currentDir, and returns the
   * directory reached. With change false only the local parent moves. With change true each
   * descent is pushed on pathStack and each ".." pops it, and currentDir is set only at the end,
   * so a failed walk leaves currentDir where it was. pushed counts this walk's net pushes, so
   * popPath can undo them before a PreferenceException. Example: "a/../b" with change pushes a,
   * pops it, then pushes b, ending at b.
   */
  private DataModelTree walkPath(String path, boolean change, DirCreator resolver)
      throws PreferenceException {

    String cleanPath = PathUtil.cleanPath(path);
    // A bare root path returns the root directly; with change it also empties pathStack.
    if (cleanPath.equals("/")) {

      if (change) {
        pathStack.clear();
        currentDir = rootDir;
        return currentDir;
      } else
        return rootDir;

    }

    DataModelTree parent = currentDir;
    String[] ar = PathUtil.splitPath(cleanPath);
    int pushed = 0;

    // Absolute paths restart from the root; with change the stack is cleared at once, before any
    // element is checked.
    if (cleanPath.startsWith("/")) {
      if (change)
        pathStack.clear();
      parent = rootDir;
    }

    for (int i = 0; i < ar.length; i++) {
      String child = ar[i];

      // Stepping above the root, whose getParent is null, undoes this walk's pushes and fails.
      if (child.equals("..") || child.equals("../")) {
        Logger.write(".. at " + parent.getName(), 1);

        DataModelTree tmpdir = (DataModelTree)parent.getParent();

        if (tmpdir == null) { // もう親がありません場合

          if (change)
            popPath(pushed);

          throw new PreferenceException();
        }

        if (change) {
          pathStack.pop();
          pushed--;
        }
        parent = tmpdir;
      } else if (child.equals("") || child.equals(".") || child.equals("./")) {
        // Empty and "." segments, as in "a//b" or "./a", leave the position unchanged.
        continue;
      } else {
        MapNode tmpDir = parent.getChild(child);

        // 子ノードが見つかった場合
        if (tmpDir != null) {
          if (tmpDir.isDirectory()) {
            if (change) {
              pathStack.push(child);
              pushed++;
            }
            parent = (DataModelTree)tmpDir;
            continue;
          } else {
            if (change)
              popPath(pushed);

            // An existing non-directory element is handed to the resolver, and the walk descends
            // only when a directory then exists there.
            if (resolver == null)
              throw new PreferenceException();
            // createDir returns nothing, and Shell.createDir drops its own DirectoryException, so
            // the child is fetched again and checked.
            resolver.createDir(parent, child);
            tmpDir = parent.getChild(child);
            if (tmpDir == null || !tmpDir.isDirectory())
              throw new PreferenceException();
            parent = (DataModelTree)tmpDir;
            continue;
          }
        }

        // With no creator an unknown name ends the walk; this is how changeDirectory and
        // resolveDir fail on a missing directory.
        if (resolver == null) {
          if (change)
            popPath(pushed);

          throw new PreferenceException();
        }

        resolver.createDir(parent, child);
        tmpDir = parent.getChild(child);

        if (tmpDir == null || !tmpDir.isDirectory()) {
          if (change)
            popPath(pushed);

          throw new PreferenceException();
        }

        // The push happens only after the new directory has been confirmed.
        if (change) {
          pathStack.push(child);
          pushed++;
        }
        parent = (DataModelTree)tmpDir;
      }
    }

    // Reached only when every segment succeeded.
    if (change)
      currentDir = parent;

    return parent;
  }


  /** 指定したパスにカレントディレクトリを移動.   */
  public final DataModelTree changeDirectory(String path)
      throws PreferenceException {
    // No creator is passed, so changeDirectory never creates directories; on failure it throws and
    // currentDir stays as before.
    return walkPath(path, true, null);
  }

  // スタックを戻す.
  private void popPath(int numToPop) {
    // A count of zero or less pops nothing.
    for (int i = 0; i < numToPop; i++) {
      pathStack.pop();
    }
  }

  // カレントディレクトリの情報を出力する.
  public final void printDirectory() {
    Logger.write(describeCwd(), 1);
  }

  // 指定ノード情報を出力する.
  public final void printNode(String name) {
    Logger.write(getNodeDetail(name), 1);
  }

  // 指定ノードの情報を返す.
  public final String getNodeDetail(String name) {
    // Hidden nodes are reported as missing. A non-directory node fails the cast and the exception
    // is swallowed, so only directories give a listing, whose header line shows the current
    // directory rather than name.
    MapNode node = getNode(name);
    if (node == null || node.isHidden()) {
      return null;
    }

    try {
      return describeDir((DataModelTree)node);
    } catch (Exception e) {
      // 何もしない.
    }
    return null;
  }

  // 指定したノードの属性リスト文字列を取得.
  public final String listAttributes(String path) {
    MapNode node = getNode(path);
    StringBuilder sb = new StringBuilder();
    sb.append("\n\n---- Attributes List (" + path + ")\n\n");

    if (node == null) {
      sb.append("No attributes found.");
      return sb.toString();
    } else {
      sb.append("Node Name: " + node.getName() + "\n\n");
    }

    // formatAttributes returns null for a node without attributes, so the text then ends after the
    // node name.
    String val = formatAttributes(node);

    if (val != null)
      sb.append(val);

    return sb.toString();

  }

  // attributesの文字列を取得
  private static String formatAttributes(MapNode node) {
    if (node == null) {
      return null;
    }

    AttributeMap attributes = node.getAttributes();

    if (!attributes.hasEntries()) {
      return null;
    }

    Map map = attributes.getMap();
    Set set = map.entrySet();
    StringBuilder sb = new StringBuilder();
    // Each entry becomes a line "key=[value]", for example "port=[80]", in the order of the map's
    // entrySet.
    for (Iterator i = set.iterator(); i.hasNext();) {
      Map.Entry me = (Map.Entry)i.next();
      String key = (String)me.getKey();
      String value = (String)me.getValue();
      sb.append(key + "=[" + value + "]" + "\n");
    }

    return sb.toString();
  }

  /** 指定したパスにroot起点の内容を保存.   */
  public final boolean saveToFile(String fileName) {
    try {
      // Writes the whole tree from rootDir regardless of the current directory, and leaves
      // modified unchanged.
      TwmDocumentStore.saveDocument(fileName, rootDir);
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  // ファイルから読み込み.
  public final boolean loadFromFile(String fileName) {
    try {
      MapNode dir = TwmDocumentStore.loadDocument(fileName);
      // A missing document or a non-directory root leaves the current tree as it was.
      if (dir == null || !dir.isDirectory()) {
        return false;
      }
      rootDir = (DataModelTree)dir;
      currentDir = rootDir;
      // pathStack is cleared to match a currentDir now at the new root; modified is not changed.
      pathStack.clear();
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }



  // 変更済みでマークします
  public final void setModified(boolean bool) {
    // Both modified accessors log on each call, together with the root name.
    Logger.write("**  Set modified '"+bool+"' on Shell has root["+rootDir.getName()+"] ", 1);
    this.modified = bool;
  }

  // 変更済みかどうかを返す.
  public final boolean isModified() {
    Logger.write("**  Referred if modified ['"+modified+"'] on Shell has root["+rootDir.getName()+"] ", 1);
    return modified;
  }

  // 現在のディレクトリの内容を返す.
  private String describeCwd() {
    String result = "";
    try {
      result = describeDir(currentDir);
    } catch(Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  // 指定したディレクトリの子ノード一覧を返す.
  private String describeDir(DataModelTree directory) {
    StringBuffer out = new StringBuffer();
    out.append("CWD= " + this.getCwd() + "\n");

    MapNode[] children = directory.listChildren();
    // The listing is appended only when listChildren returns an array.
    if (children != null) {
      out.append(formatListing(children));
    }
    return out.toString();
  }

  // 子ノード一覧を文字列にフォーマット.
  private static String formatListing(MapNode[] children) {
    StringBuffer out = new StringBuffer();
    // The header takes the directory name from the first child's parent.
    out.append("ディレクトリ内容一覧:\n[" + children[0].getParent().getName()
        + "]\n\tノード名\t\t説明\t\t[値]\t\t[Id]\n\n");
    // Any exception while formatting a child ends the loop silently, and the rows built so far are
    // still returned.
    try {
      for (int i = 0; i < children.length; i++) {
        MapNode child = children[i];
        String cname = child.getName();
        String ctype = child.getType().name();
        String description = (String)"";
        String svalue = "";
        String dirOption = "";

        if ((description = child.getDescription()) == null)
          description = "";

        // Directories get a "./" prefix and no value column; other nodes show their string value
        // in brackets, or nothing when it is null.
        if (child.isDirectory()) {
          dirOption = "./";
        } else if ((svalue = child.getStringValue()) != null)
          svalue = "[" + svalue + "]";
        else
          svalue = "";

        out.append(" " + dirOption + cname + "\t\t" + child.getText() + "\t\t" + svalue
            + "\t\t" + description + "\n");
      }
    } catch (Exception e) {
      // 何もしない.
    }
    return out.toString();
  }

  // treeNode型のディレクトリにname中間ディレクトリを作成します
  @Override
  public void createDir(DataModelTree treeNode, String name) {
    // DirCreator callback used by walkPath. A DirectoryException is printed and dropped, leaving
    // walkPath to find out by looking the child up again; modified is raised only after
    // makeDirectory returns.
    try {
      treeNode.makeDirectory(name);
      Logger.write("created intermidiate dir=["+name+"]", 1);
      modified = true;
    } catch (DirectoryException e) {
      e.printStackTrace();
    }
  }


}
