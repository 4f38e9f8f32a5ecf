/*
 * Keeps an in-memory tree of directory and value nodes with a current directory, and offers
 * file-system style operations on it: path lookup, string values, attributes, listings, and saving
 * and loading the tree as XML. Most path operations go through findNode or resolvePath, which
 * split the path and walk the tree in resolvePathWith, starting at the root for absolute paths and
 * at currentDir otherwise. Among the lookups, only resolveDirectoryStrict moves currentDir, and it
 * records each name it enters on the dirHistory stack that getCurrentPath reads. The shell is also
 * its own IntermediateDirCreator, so resolvePath can have it create missing directories along the
 * way. Data-changing methods set the modified flag when they succeed, and only reset and
 * setModified clear it.
 */
package jp.or.solnonia.common.shell;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.id.IdGenerator;
import jp.or.solnonia.common.exception.ConfigException;
import jp.or.solnonia.common.exception.DirectoryException;
import jp.or.solnonia.common.util.ObjectStack;
import jp.or.solnonia.common.util.StringUtil;
import jp.or.solnonia.common.util.format.TwmXmlCodec;
import jp.or.solnonia.common.util.node.AttributeMap;
import jp.or.solnonia.common.util.node.StringNode;
import jp.or.solnonia.common.util.node.TwmDataDirNode;
import jp.or.solnonia.common.util.node.view.Labeled;
import jp.or.solnonia.common.util.node.view.NodeType;

/**
 * ファイルシステムを擬似実装するためのAPIをまとめたクラスです。
 */
public class Shell implements IntermediateDirCreator {

	/**
	 * Relative paths start from this directory, and setString and getString read it directly;
	 * setRoot, reset, loadFromFile and tracked walks move it.
	 */
	private TwmDataDirNode currentDir = null;

	/**
	 * Absolute paths start here, and saveToFile writes the tree from this node; the constructor
	 * makes sure it is not null.
	 */
	private TwmDataDirNode rootDir = null;

	// ID生成クライアント
	private IdGenerator session = null;

	private AppEnv logger = null;

	/**
	 * Stack of directory names entered by tracked walks; getCurrentPath builds its text from it.
	 */
	private ObjectStack dirHistory = null;

	/**
	 * Creator handed to resolvePathWith when missing directories should be made; resolvePath sets
	 * it to this shell on first use.
	 */
	private IntermediateDirCreator parentShell = null;

	/*
	 * データ変更済みフラグ。
	 * すべてのデータ変更メソッドはこのフラグがセットされるが、
	 * データ変更有無の確認処理は必要に応じて行う。
	 */
	protected boolean modified = false;

	/**
	 * Sets both the root and the current directory to root; the modified flag keeps its value.
	 */
	public final void setRoot(TwmDataDirNode root) {
		rootDir = root;
		currentDir = root;
	}

	/*
	 * ルートディレクトリを指定しなかった場合、
	 * 明示的にリセットするまで、
	 * Empty のルートディレクトリで構成されます。
	 */
	public final void reset() {

		// A root already set by setRoot or loadFromFile is kept; only a shell without one gets a
		// new empty directory node.
		if (rootDir == null) {
			rootDir = new TwmDataDirNode();
		}

		currentDir = rootDir;

		modified = false;

		// Starts an empty history, dropping the names recorded by any earlier tracked walk.
		dirHistory = new ObjectStack();
	}

	public Shell() {

		// reset gives rootDir, currentDir and dirHistory their first values; the other methods use
		// them without null checks.
		reset();
	}

	/**
	 * カレントに位置しているディレクトリを取得します。
	 * 
	 * @return ディレクトリ
	 */
	public final TwmDataDirNode getCurrentDir() {
		return currentDir;
	}

	/**
	 * 指定パスに、指定文字列値を設定。
	 * 存在する場合は上書き、存在しない場合は新規作成します。
	 * 
	 */
	public final boolean setString(String pathPattern, String stringValue) {

		StringNode strNode = null;

		TwmDataDirNode shell = currentDir;

		String value = stringValue;

		String path = pathPattern;

		boolean result = false;

		// The whole path is looked up as a single child name of the current directory, without the
		// slash and ".." handling that findNode does.
		Labeled curNode = shell.getChild(path);

		if (null == curNode) {
			// Create-t
			strNode = new StringNode(path, value);
			// Links the new node to the current directory before it is stored; the result is true
			// only if putChild accepts it.
			strNode.setParent(shell);

			if (shell.putChild(path, strNode)) {
				result = true;
			}

		} else {
			// An existing node of another type, such as a directory, is left untouched and the
			// call returns false.
			if (curNode.getType() != NodeType.TWMString) {
				result = false;

			} else {
				// Update-t
				strNode = (StringNode) curNode;

				// The text is set before putChild is called, so the node already holds the new
				// value even if putChild then returns false.
				strNode.setText(value);

				if (shell.putChild(path, strNode)) {
					result = true;

				}
			}
		}

		if (result) {
			modified = true;
		}

		return result;
	}

	/**
	 * 指定パスに格納された文字列を取得します。
	 * 
	 */
	public final String getString(String path) {
		Labeled node;

		// Reads only a direct child of currentDir, unlike getNodeValue, which resolves the path; a
		// missing name gives null.
		if ((node = currentDir.getChild(path)) == null) {
			return null;
		}
		return node.getValue();
	}

	/**
	 * 指定パスのノードに対してブール属性を設定します。
	 * 存在する場合は上書き、無い場合は新規追加します。
	 *
	 */
	public final boolean setBoolean(String path, String name, boolean value) {
		// The boolean is stored as text through StringUtil.fromBoolean, so getAttribute returns
		// that text form.
		return putAttribute(path, null, name, StringUtil.fromBoolean(value));
	}

	/**
	 * 指定パスのノードに対して数値属性を設定します。
	 * 存在する場合は上書き、無い場合は新規追加します。
	 *
	 */
	public final boolean setInt(String path, String name, int value) {
		return putAttribute(path, null, name, StringUtil.fromInt(value));
	}

	/**
	 * 指定パスのノードに対して属性を設定します。
	 * 存在する場合は上書き、無い場合は新規追加します。
	 *
	 */
	public final boolean setAttribute(String path, String name, String value) {
		return putAttribute(path, null, name, value);
	}

	/**
	 * 指定パスのノードから属性を削除します。
	 * 
	 * @param ノードのパス
	 * @param 属性名
	 * @return 処理結果 ---- true: 削除済みの場合も含め、処理に失敗した場合は false <br/>
	 *         &nbsp;&nbsp;&nbsp;&nbsp;
	 *         注意：存在しない属性の削除の場合はtrueを返します。
	 */
	public final boolean removeAttribute(String path, String name) {
		return removeValue(path, null, name);
	}

	/**
	 * 指定パスの属性を削除します。
	 * 
	 * @param ノードのパス
	 * @param セクション名
	 * @param 属性名
	 * @return 処理結果 ---- true: 削除済みの場合も含め、処理に失敗した場合は false <br/>
	 *         &nbsp;&nbsp;&nbsp;&nbsp;
	 *         セクション省略可:<code>field</code>属性のみ対象<br/>
	 *         注意：存在しない属性の削除の場合はtrueを返します。
	 */
	private boolean removeValue(String path, String section, String name) {
		Labeled node = null;

		// Only a failed lookup gives false; once the node is found, the flag is set and true is
		// returned whether or not the attribute existed.
		if ((node = findNode(path)) == null) {
			return false;
		}

		node.removeAttribute(null, name);
		modified = true;
		return true;
	}

	/**
	 * 指定パスのノードに対する属性を更新します。
	 * 存在しない場合は、新規追加します。
	 *
	 */
	private boolean putAttribute(String path, String section, String name,
			String value) {
		Labeled node = null;

		if ((node = findNode(path)) == null) {
			return false;
		}

		// modified is set for every node that is found, even if the new value equals the old one.
		node.setAttribute(null, name, value);
		modified = true;
		return true;
	}

	/**
	 * 指定パスのノードに対する属性値を取得します。
	 *
	 */
	public final String getAttribute(String path, String section, String name) {
		String result = null;
		Labeled node = null;

		if ((node = findNode(path)) == null) {
			return result;
		}

		result = node.getAttribute(null, name);
		return result;

	}

	public final boolean hasAttribute(String path, String section, String name) {
		boolean result = false;
		Labeled node = null;

		if ((node = findNode(path)) == null) {
			return result;
		}

		result = node.hasAttribute(null, name);
		return result;
	}

	public final int getAttributeInt(String path, String name) {

		final Labeled node;

		if ((node = findNode(path)) == null) {
			// A missing node gives -1, so a stored -1 and a missing path look the same; exists
			// tells them apart.
			return -1;
		}

		return node.getAttributeInt(null, name);
	}

	/**
	 * 指定パスのノードを取得します。<br/>
	 * 絶対パス・相対パスとも表現可能です（"root/dir2" or "/dir1/dir2"）。<br/>
	 * <br/>
	 * カレントとの相対指定の場合、通常のファイル階層指定パターンが使える。 （"../root/dir1/" | "./node_1"）<br/>
	 * 
	 * @param entryPath パス
	 * @return パスに該当するノード。無ければ null
	 */
	public final Labeled findNode(String entryPath) {

		// The directory part is walked without tracking and without a creator, so this lookup
		// never moves currentDir or creates nodes.
		String filePath = FileUtils.getParentDirectory(entryPath);
		String nodeName = FileUtils.getFileName(entryPath);

		TwmDataDirNode node = null;

		try {
			// A missing or non-directory segment raises ConfigException, which becomes null here.
			node = resolvePathWith(filePath, false, null);

		} catch (ConfigException ce1) {
			return null;
		}

		if (null == node) {
			return null;

		} else {
			// A last name of "." returns the resolved directory itself instead of one of its
			// children.
			if (nodeName.equals(".")) {
				return (Labeled) node;

			} else {
				Labeled childNode = node.getChild(nodeName);

				return childNode;
			}
		}

	}

	/**
	 * 指定ノードの値を取得します。
	 * 
	 * @param path ノードのパス
	 * @return 該当ノードの持つ値。ノードが無ければ null
	 */
	public final String getNodeValue(String path) {
		Labeled node;

		if ((node = findNode(path)) == null) {
			return null;
		} else {
			return node.getValue();
		}
	}

	public final boolean setNodeValue(String path, String nodeValue) {
		Labeled node;

		if ((node = findNode(path)) == null) {
			return false;

		} else {
			node.setValue(nodeValue);
			modified = true;
			return true;
		}
	}

	/**
	 * 指定パスのノードが存在するかどうか確認します。
	 * 
	 * @param path
	 * @return <code>true</code>: 存在する <code>false</code>: 存在しない
	 */
	public final boolean exists(String path) {

		Labeled node;

		if ((node = findNode(path)) == null) {
			return false;

		} else {
			return true;
		}

	}

	/**
	 * 指定パスの <code>TwmDataDirNode</code> を返します。<br/>
	 * 絶対パス・相対パスとも表現可能です（"root/dir2" or "/dir1/dir2"）。<br/>
	 * 途中のパスノードが無い場合にはエラーとします。
	 * 
	 * @param path パス
	 * @return パスに該当するディレクトリ
	 * @exception ConfigException Shellディレクトリ指定時の異常
	 * @exception DirectoryException ノード生成時の異常
	 */
	public final TwmDataDirNode resolveDirectory(String path)
			throws ConfigException, DirectoryException {

		// A missing intermediate directory raises ConfigException here, while the last name is
		// still created through createChild in resolvePath.
		return resolvePath(path, false);
	}

	/**
	 * 指定パスの <code>TwmDataDirNode</code> を返します。<br/>
	 * 絶対パス・相対パスとも表現可能です（"root/dir2" or "/dir1/dir2"）。<br/>
	 * 途中のパスノードが無い場合には作成します。
	 * 
	 * @param path パス
	 * @return パスに該当するディレクトリ。失敗した場合は null
	 */
	public final TwmDataDirNode tryResolveDirectory(String path) {

		TwmDataDirNode node = null;

		try {
			// Both exceptions become null, so a caller can't tell a bad path from a failed
			// creation.
			node = resolvePath(path, true);
		} catch (ConfigException | DirectoryException e) {

			node = null;

		}
		return node;
	}

	/**
	 * 指定パスの <code>TwmDataDirNode</code> を返します。<br/>
	 * 絶対パス・相対パスとも表現可能です（"root" or "./node_1"）。<br/>
	 * <br/>
	 * カレントとの相対指定の場合、通常のファイル階層指定パターンが使える（"../root/dir1/" 等）。 <br/>
	 * 
	 * @param entryPath
	 * @param generateIntermediateDir 途中のディレクトリが無い場合に作成するかどうか
	 * @return 該当ノード
	 * @exception ConfigException パス指定に異常が発生した場合にスローされます。
	 * @exception DirectoryException ノード生成時の異常
	 */

	public final TwmDataDirNode resolvePath(String entryPath,
			boolean generateIntermediateDir)
			throws ConfigException, DirectoryException {

		String filePath = FileUtils.getParentDirectory(entryPath);

		// The segments are used only to count them; with fewer than two, the path names one entry
		// in currentDir and no walk is needed.
		String[] paths = FileUtils.splitPath(entryPath);

		String nodeName = FileUtils.getFileName(entryPath);

		TwmDataDirNode node = null;

		if (paths.length < 2) {
			node = currentDir;

		} else {
			// The shell is its own creator; the field is filled once and then reused.
			if (parentShell == null) {
				parentShell = (IntermediateDirCreator) this;
			}

			if (generateIntermediateDir) {
				// The walk runs untracked, so currentDir does not move even when directories are
				// created on the way.
				node = resolvePathWith(filePath, false, parentShell);

			} else {
				node = resolvePathWith(filePath, false, null);
			}

		}

		// A real last name is created under the resolved directory and returned; an empty name,
		// "." or ".." return the resolved directory itself with no further step.
		if (!nodeName.equals("") && !nodeName.equals(".")
				&& !nodeName.equals("..")) {
			TwmDataDirNode childNode = node.createChild(nodeName);

			// modified is set only when createChild returned a node.
			if (childNode != null) {
				modified = true;
			}

			return childNode;

		} else {
			return node;
		}
	}

	/**
	 * カレントに位置しているディレクトリのパスを返す。パスはShellのルートを基準にします。
	 * 
	 */
	public final String getAbsolutePath() {

		String currentPath = getCurrentPath();

		if (currentPath != null) {
			// Example: a root named data and a current path of /a/b give /data/a/b.
			return "/" + rootDir.getName() + currentPath;

		} else {
			return "/" + rootDir.getName() + "/";
		}
	}

	/**
	 * ルートを基準にする相対パスをパスを返します。
	 * 
	 */
	public final String getCurrentPath() {
		// The path is built only from dirHistory, which only tracked moves update
		// (resolveDirectoryStrict), and loadFromFile, which clears it. setRoot and non-tracking
		// lookups leave it as it was.
		String path = "/" + dirHistory.getPath();
		return FileUtils.normalizePath(path);
	}

	public final void printCwd() {
		String currentWorkingDirectory = "CWD=" + getAbsolutePath();
		AppEnv.logAtLevel(currentWorkingDirectory, 1);
	}

	/**
	 * 指定パスの {@link TwmDataDirNode} を返します。
	 * 
	 * @param filePath 絶対パス・相対パスとも表現可能です。
	 * @param track <code>true</code>ならばcurrentDirをコンテクスト変更します。
	 * @param shellOpt 生成ノード名を指定パスに含むノードが存在しない場合のみ使用します。
	 * @return TwmDataDirNode
	 * @throw ConfigException filePathで示されたファイルが存在しない場合
	 */
	private TwmDataDirNode resolvePathWith(String filePath, boolean track,
			IntermediateDirCreator shellOpt) throws ConfigException {

		// Separators are converted with FileUtils.toSlashes before any comparison below.
		String path = FileUtils.toSlashes(filePath);

		// ルートディレクトリ指定の場合
		if (path.equals("/")) {
			// The history is cleared even when track is false, so an untracked lookup of "/" also
			// changes what getCurrentPath reports.
			dirHistory.clear();

			if (track) {
				currentDir = rootDir;
				return currentDir;

			} else {
				return rootDir;
			}
		}

		// Relative paths start at currentDir.
		TwmDataDirNode node = currentDir;

		String[] paths = FileUtils.splitPath(path);
		// pushed counts the history entries this call added, so a failure can pop exactly those.
		int pushed = 0;

		// 絶対パスでルートから指定されているケース
		if (path.startsWith("/")) {
			// Any absolute path empties the history, tracked or not, and the walk restarts at
			// rootDir.
			dirHistory.clear();
			node = rootDir;
		}

		// Example: if currentDir holds directories a and b and the segments are a, .., b, the walk
		// enters a, goes back up and ends in b; when tracked, the history gets a push of a, a pop
		// and a push of b, and pushed ends at 1.
		for (int i = 0; i < paths.length; i++) {
			String target = paths[i];

			// カレントから位置が変わる処理
			if (target.equals("..") || target.equals("../")) {
				AppEnv.logAtLevel(".. at " + node.getName(), 1);

				TwmDataDirNode pnode = node.getParent();

				// Stepping above the root is an error; currentDir is only assigned after the loop,
				// so a failed walk never moves it.
				if (pnode == null) {
					if (track) {
						popHistory(pushed);
					}
					throw new ConfigException();

				} else {

					if (track) {
						dirHistory.pop();
						pushed--;
					}
					node = (TwmDataDirNode) pnode;
				}

			} else {
				// Empty and "." segments leave the position unchanged.
				if (target.equals("") || target.equals(".")
						|| target.equals("./")) {
					continue;

				} else {
					Labeled child = node.getChild(target);

					// 存在するディレクトリ
					if (child != null) {
						// An existing directory is entered, and its name is recorded only on a
						// tracked walk.
						if (child.isDirectory()) {
							if (track) {
								dirHistory.push(target);
								pushed++;
							}
							node = (TwmDataDirNode) child;

						} else {
							// ターゲットがディレクトリではないので失敗
							if (track) {
								// A non-directory child is an error without a creator. With one,
								// the creator is asked for that name, and the walk goes on only
								// into a directory that then stands there.
								popHistory(pushed);
							}

							// shellOptがnullの場合は作成しない
							if (shellOpt == null) {
								throw new ConfigException();

							} else {
								shellOpt.createIntermediateDir(node, target);
								child = node.getChild(target);
								if (child == null || child.isDirectory() == false) {
									throw new ConfigException();
								}
								node = (TwmDataDirNode) child;
							}
						}

					} else {
						if (shellOpt == null) {
							if (track) {
								popHistory(pushed);
							}
							throw new ConfigException();

						} else {
							// The creator returns nothing, so the child is looked up again to
							// check that a directory now exists under that name.
							shellOpt.createIntermediateDir(node, target);

							Labeled fnode = node.getChild(target);

							if (fnode == null || fnode.isDirectory() == false) {
								if (track) {
									popHistory(pushed);
								}

								throw new ConfigException();

							} else { // 生成ディレクトリをカレントに求める
								if (track) {
									dirHistory.push(target);
									pushed++;
								}
								node = (TwmDataDirNode) fnode;
							}
						}
					}
				}
			}
		}

		// Only a completed tracked walk moves currentDir.
		if (track) {
			currentDir = node;
		}

		return node;
	}

	/**
	 * 指定されたパスの {@link TwmDataDirNode} を返し、カレントディレクトリをそこへ移動します。
	 * 
	 * @param r_filePath パス
	 * @return TwmDataDirNode
	 * @throw ConfigException r_filePathで示されたファイルが存在しない場合
	 */
	public final TwmDataDirNode resolveDirectoryStrict(String r_filePath)
			throws ConfigException {

		// Tracked and without a creator: every segment must already exist as a directory, and on
		// success both currentDir and dirHistory follow the path.
		return resolvePathWith(r_filePath, true, null);

	}

	/**
	 * Pops count entries, the ones this walk pushed; for example, 2 pops two entries.
	 */
	private void popHistory(int count) {
		// A count of zero or less pops nothing, which is the case after a walk whose ".." steps
		// outnumbered its pushes.
		for (int i = 0; i < count; i++) {
			dirHistory.pop();
		}
	}

	/**
	 * カレントディレクトリを表示します。
	 * 
	 */
	public final void printDir() {
		AppEnv.logAtLevel(dumpCurrentDir(), 1);
	}

	/**
	 * 指定パスのノードを表示します。
	 * 
	 * @param path
	 */
	public final void printNode(String path) {
		AppEnv.logAtLevel(getNodeDump(path), 1);
	}

	public final String getNodeDump(String path) {

		Labeled node;

		if ((node = findNode(path)) == null) {

			return null;

		} else {

			// Leaf nodes have no listing, so they give null just as a missing path does.
			if (node.isLeaf()) {
				return null;

			} else {
				try {

					// Any exception while dumping also becomes null.
					return dumpDirectory((TwmDataDirNode) node);

				} catch (Exception c) {
					// 失敗時は null を返す
				}

				return null;
			}
		}
	}

	public final String getAttributesList(String path) {

		Labeled node = findNode(path);

		StringBuilder listing = new StringBuilder();
		listing.append("\n\n---- Attributes List (" + path + ")\n\n");

		// A missing path still gives a listing, with a message in place of the attributes.
		if (node == null) {
			listing.append("No attributes found.");
			return listing.toString();
		}

		listing.append("Node Name: " + node.getName() + "\n\n");
		listing.append(formatAttributes(node));

		return listing.toString();
	}

	private static String formatAttributes(Labeled n) {

		if (n == null) {
			return null;
		}

		AttributeMap atrs = n.getAttributes();

		if (atrs.hasEntries() == false) {
			return null;
		}

		Map map = atrs.asMap();
		Set set = map.entrySet();
		StringBuilder attributes = new StringBuilder();

		for (Iterator ite = set.iterator(); ite.hasNext();) {
			Map.Entry me = (Map.Entry) ite.next();
			// Each entry prints as key=[value] on its own line, for example color=[red]; keys and
			// values are cast to String.
			attributes.append((String) me.getKey() + "=[" + (String) me.getValue() + "]" + "\n");
		}
		return attributes.toString();
	}

	/**
	 * カレントディレクトリを表示します。
	 * 
	 */
	private String dumpCurrentDir() {
		String result = "";

		try {
			result = dumpDirectory(currentDir);

		} catch (Exception ce) {
			// On failure the stack trace is printed and the empty string is returned.
			ce.printStackTrace();
		}
		return result;
	}

	/**
	 * 指定ディレクトリの内容を表示します。
	 * 
	 * @param dirNode
	 */
	private String dumpDirectory(TwmDataDirNode dirNode) {
		StringBuffer dnodes = new StringBuffer();

		// The header shows getAbsolutePath, which is the current directory's path even when
		// dirNode is another directory.
		dnodes.append("CWD= " + getAbsolutePath() + "\n");

		Labeled[] childDict;

		if ((childDict = dirNode.getChildArray()) != null) {
			dnodes.append(formatDirectoryListing(childDict));
		}

		return dnodes.toString();
	}

	private static String formatDirectoryListing(Labeled[] children) {

		StringBuffer sbuf = new StringBuffer();

		// The array must not be empty: the directory name is read from the first child's parent
		// before the try block.
		String dirName = children[0].getParent().getName();

		sbuf.append("ディレクトリ内容一覧:\n[" + dirName + "]\n");
		sbuf.append("\tノード名\t\t説明\t\t[値]\t\t[Id]\n\n");

		try {
			for (int i = 0; i < children.length; i++) {
				Labeled node = children[i];

				String name = node.getName();
				String typeName = node.getType().name();
				String value = "";
				String id;

				if ((id = node.getId()) == null) {
					id = "";
				}

				String iconInfo = "";

				// Directories get a "./" prefix and an empty value column; other nodes show their
				// value in brackets when it is not null.
				if (node.isDirectory()) {
					iconInfo = "./";

				} else {
					String iconName = node.getValue();

					if (iconName != null) {
						value = "[" + iconName + "]";
					}
				}

				String description = node.getDescription();

				sbuf.append(" " + iconInfo + name + "\t\t" + description
						+ "\t\t" + value + "\t\t" + id + "\n");

			}
		} catch (Exception npe) {
			// 途中までの一覧を返す
		}
		return sbuf.toString();
	}

	/**
	 * XML形式でルートディレクトリとそのすべての子孫{@link TwmDataDirNode}をファイルに書き込みます。
	 * 
	 * @param writePath ファイルパス
	 * @return 成功した場合は <code>true</code>
	 */

	public final boolean saveToFile(String writePath) {

		try {
			// Writes the whole tree from rootDir, whatever currentDir is; success does not clear
			// the modified flag.
			TwmXmlCodec.write(writePath, rootDir);

		} catch (Exception c) {
			c.printStackTrace();
			return false;

		}

		return true;
	}

	public final boolean loadFromFile(String d_filePath) {

		Labeled load;

		try {
			// A file whose top node is not a directory gives false and leaves the current tree in
			// place.
			if (((load = TwmXmlCodec.read(d_filePath)) != null)
					&& (load.isDirectory())) {
				// currentDir and dirHistory are moved to the new root, and modified is unchanged.
				rootDir = (TwmDataDirNode) load;
				currentDir = rootDir;
				dirHistory.clear();

				return true;

			} else {
				return false;
			}
		} catch (Exception c) {
			c.printStackTrace();
			return false;
		}
	}

	public final void setModified(boolean isModified) {

		// The log line reads rootDir's name, which reset sets for a new shell.
		AppEnv.logAtLevel("**  Set modified '" + isModified + "' on Shell has root["
				+ rootDir.getName() + "] ", 1);

		modified = isModified;
	}

	/**
	 * データ変更有無を確認します。シェルに対して行ったデータ変更を取り消すことは出来ません。
	 * 
	 * @return 変更有りの場合は <code>true</code>。
	 */
	public final boolean isModified() {

		AppEnv.logAtLevel("**  Referred if modified ['" + modified + "'] on Shell has root["
				+ rootDir.getName() + "] ", 1);

		return modified;
	}

	/*
	 *------------------ shellOpt 実装 ---------------------------
	 */
	@Override
	public void createIntermediateDir(TwmDataDirNode aParentDirNode,
			String creationNodeName) {

		TwmDataDirNode nd = null;

		try {
			// The new node is not passed back; resolvePathWith looks the name up again to check
			// the result.
			nd = aParentDirNode.createChild(creationNodeName);

			AppEnv.logAtLevel("created intermidiate dir=[" + creationNodeName
					+ "]", 1);

			// modified is set once createChild returns, whether or not it gave a node; a
			// DirectoryException skips this and is only printed.
			modified = true;

		} catch (DirectoryException de) {
			de.printStackTrace();
		}

		return;
	}

}
