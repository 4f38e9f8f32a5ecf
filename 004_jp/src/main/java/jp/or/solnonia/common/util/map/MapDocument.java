/*
 * Keeps one map tree together with the file path it is bound to, loading it from tvm, s4s, mm or
 * twilog files and writing it back as tree XML. The saving flag marks the document busy: open,
 * openWithFormat and doSave refuse to start while it is set, and all three are synchronized. save,
 * saveAs and saveAndClose write through doSave only after setModified has marked the map changed.
 * doSave may wait on a read lock from the map view and rewrites relative links when the target
 * directory differs from the last one read or written.
 */
package jp.or.solnonia.common.util.map;

import java.io.FileNotFoundException;

import javax.xml.stream.XMLStreamException;

import jp.or.solnonia.common.exception.LockTimeoutException;
import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.interfaces.TWMUIElemMapIntf;
import jp.or.solnonia.common.ui.style.StyleManager;
import jp.or.solnonia.common.ui.style.StyleSet;
import jp.or.solnonia.common.util.html.HtmlLinkConverter;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;
import jp.or.solnonia.common.util.format.MindMapXml;
import jp.or.solnonia.common.util.format.TwilogImporter;
import jp.or.solnonia.common.util.xml.TreeXmlFile;
import lombok.SneakyThrows;

public final class MapDocument {

	private static String newMapName = "新規ドキュメント";
	private static String newNodeName = "新規ノード";
	private static String untitledFileName = "untitled.tvm";
	private StyleSet baseStyle = null;
	private StyleManager styleManager = null;
	private String bindPath = null;
	private String baseDirPath = null; // 最後に読み書きしたファイルのパス（相対リンク変換の基準）
	/**
	 * mapRoot is the tree callers see and edit; workingRoot holds the tree last read and is what
	 * the writer receives, so doSave copies mapRoot into it first.
	 */
	private TWMNode workingRoot = null;
	private TWMNode mapRoot = null;
	private boolean modified = false;
	private boolean saving = false;
	private TWMUIElemMapIntf readLock = null;
	/**
	 * Looked up once per instance and used by initialize for the localized default names.
	 */
	private TWMUIMessageShell messages = AppEnvironment.getSettings().getAlphaStore().findShell("/Main/System/Map");

	/**
	 * 読み込み制限ロックを設定します。
	 * @param readLock
	 */
	public final void setLock(TWMUIElemMapIntf readLock) {
		this.readLock = readLock;
	}
	
	/**
	 * コンストラクタです。
	 */
	public MapDocument() {
		initialize();
	}
	
	public final void initialize() {
		newMapName = messages.localize("新規マップ", "NewMap");
		newNodeName = messages.localize("新規ノード", "Node/NewNode");
		untitledFileName = messages.localize("mudai.tvm", "UntitledDefaultFileName");

		workingRoot = new DataDirNode(newNodeName);
		mapRoot = workingRoot;
		// bindPath starts as the localized untitled file name rather than null, so save on a new
		// map marked modified writes to that name.
		bindPath = untitledFileName;
		baseStyle = new StyleSet();
		baseStyle.resetDefaults();
		styleManager = new StyleManager();
		styleManager.setBaseStyle(baseStyle);
		styleManager.initStyles();
	}
	
	/**
	 * マップファイルを開きます。
	 * @param filePath マップファイルパス
	 * @return マップが開かれたらtrue
	 */
	public final synchronized boolean open(String filePath) {
		if (!saving) {
			saving = true;
			String ext = FileHelper.getExtension(filePath);
			// A path without an extension maps to an empty string and is rejected by the default
			// case.
			switch (ext == null ? "" : ext) {
			case "tvm":
			case "s4s":
				// The finally clears the busy flag when reading a tvm or s4s file throws, so the
				// failure does not block later loads and saves.
				try {
					workingRoot = TreeXmlFile.readFile(filePath);
				} finally {
					saving = false;
				}
				break;
			case "mm":
				workingRoot = MindMapXml.read(filePath);
				break;
			default:
				saving = false;
				return false;
			}
			bindPath = filePath;
			saving = false;
			modified = false;
			// Records where relative links in the loaded tree are anchored; doSave compares this
			// directory with the save target's.
			baseDirPath = bindPath;
			mapRoot = workingRoot;
			return true;
		}
		return false;
	}

	/**
	 * 指定形式のファイルをマップとして読み込みます。（"twilog" のみ）
	 * @param filePath ファイルパス
	 * @param format ファイル形式
	 * @return マップが読み込まれたらtrue
	 */
	public final synchronized boolean openWithFormat(String filePath, String format) throws FileNotFoundException, XMLStreamException {
		if (saving) {
			return false;
		}
		saving = true;
		switch (format) {
		case "twilog":
			try {
				workingRoot = TwilogImporter.read(filePath);
			} finally {
				saving = false;
			}
			mapRoot = workingRoot;
			bindPath = filePath;
			baseDirPath = bindPath;
			saving = false;
			modified = false;
			return true;
		default:
			saving = false;
			return false;
		}
	}

	/**
	 * マップを上書き保存します。（保存後、マップを閉じます。）
	 * @return 保存成功したらtrueを返します。
	 */
	public final synchronized boolean saveAndClose() {
		if (bindPath != null) {
			if (modified) {
				// After a successful write doSave clears bindPath, so a later save returns false
				// until a path is bound again.
				return doSave(bindPath, true);
			}
		}
		return false;
	}
	/**
	 * マップを上書き保存します。
	 * @return 保存成功したらtrueを返します。
	 */
	public final synchronized boolean save() {
		if (bindPath != null) {
			if (modified) {
				return doSave(bindPath, false);
			}
		}
		return false;
	}

	/**
	 * ファイルを保存します。
	 * @param anotherPath バインドするパス
	 * @return 保存できたらtrue
	 */
	public final synchronized boolean saveAs(String anotherPath) {
		// The new path is bound before the modified check, so it stays bound even when the save is
		// skipped.
		bindPath = anotherPath;
		if (bindPath != null) {
			if (modified) {
				return doSave(bindPath, false);
			}
		}
		AppEnvironment.debugLog("file save skipped. mBindedPath=" + bindPath + " , mModified=" + modified);
		return false;
	}

	/**
	 * ファイルを保存します。
	 * @param path バインドするパス
	 * @param closeFile 保存後にファイルを閉じるならtrue
	 * @return 保存できたらtrue
	 */
	@SneakyThrows
	private synchronized boolean doSave(String path, boolean closeFile) {
		// A call made while another load or save holds the flag returns false without writing.
		if (saving) {
			return false;
		}
		saving = true;
		boolean canceled = false;
		long id = 0;
		AppEnvironment.logDebug("Saving map...", 1);
		AppEnvironment.showStatus("Saving map...");
		try {
			if (readLock != null) {
				final long timeoutSec = 6; //秒
				// Waits up to 6 seconds, passed as 6000 milliseconds; id is kept so finally can
				// release exactly this lock.
				id = readLock.acquireReadLock(timeoutSec * 1000 /*msec*/);
				// An id of 0 means the wait timed out. The exception leaves through finally, which
				// skips releaseReadLock because no lock was taken.
				if (id == 0) {
					AppEnvironment.logDebug("FATAL: Can't get the read lock: timeout: " + timeoutSec + " secs.", 1);
					saving = false;
					throw new LockTimeoutException("FATAL: Can't get the read lock: timeout: " + timeoutSec + " secs.");
				}
				AppEnvironment.logDebug("Saving map... got the read lock.", 1);
				AppEnvironment.showStatus("Saving map... got the read lock.");
			}

			if (baseDirPath != null && path != null) {
				String oldParentPath = FileHelper.getParentPath(baseDirPath);
				String newParentPath = FileHelper.getParentPath(path);
				if (oldParentPath != null && newParentPath != null) {
					String baseDirPathOrg = FileHelper.normalizePath(oldParentPath);
					String baseDirPathNew = FileHelper.normalizePath(newParentPath);
					
					AppEnvironment.logDebug("## baseDir org=[" + baseDirPathOrg + "], new=[" + baseDirPathNew + "]", 1);
					// Links are rewritten only when the normalized parent directories differ, e.g.
					// moving from /a/x.tvm to /b/y.tvm rebases links from /a to /b, while saving
					// again in /a leaves them alone.
					if (baseDirPathOrg.equals(baseDirPathNew)) {
						//ファイルパスが変わっていないなら、相対パスは調整しない
						AppEnvironment.logDebug("## Mapfile path *NOT* changed. Skip Convert relative local link path.", 1);
					} else {
						AppEnvironment.logDebug("## Mapfile path changed. Convert relative local link path.", 1);

						// File links, the two virtual-node link attributes and task links are all
						// rebased from the old directory to the new one before the tree is
						// written.
						DataDirNode.convertFileLinksOnly(mapRoot, baseDirPathOrg, baseDirPathNew);

						DataDirNode.convertLinks("System.UI.VirtualNode", "LinkedOriginalPath", mapRoot,
								baseDirPathOrg, baseDirPathNew);
						DataDirNode.convertLinks("System.UI.VirtualNode", "LinkToOrgNode", mapRoot,
								baseDirPathOrg, baseDirPathNew);
						

						if (mapRoot != null) {
							HtmlLinkConverter.convertTaskLinks(mapRoot, baseDirPathOrg, baseDirPathNew, false);
						}
						AppEnvironment.logDebug("## Done.", 1);
					}
				}
			}

			if (mapRoot != null) {
				// A null mapRoot leaves the previously loaded tree to be written.
				workingRoot = mapRoot;
			}

			try {
				AppEnvironment.logDebug("rawsave-start:" + path, 1);
				TreeXmlFile.writeFile(path, workingRoot);
				AppEnvironment.logDebug("rawsave-end-successfully:" + path, 1);
			} catch (Exception e) {
				e.printStackTrace();
				saving = false;
				// The write failure is rethrown unchanged; @SneakyThrows lets the checked
				// exception leave without a throws clause.
				throw e;
			}
			// Every caller passes bindPath as path, so the written file becomes the new base for
			// later link conversion.
			baseDirPath = bindPath;
			if (closeFile) {
				bindPath = null;
			}
			saving = false;
			modified = false;
			AppEnvironment.logDebug("Saving map... Done.", 1);
			AppEnvironment.showStatus("Saving map... Done.");
		} catch (InterruptedException e) {
			e.printStackTrace();
			// Restores the thread's interrupt status and makes the method report the save as
			// canceled.
			Thread.currentThread().interrupt();
			canceled = true;
		} finally {
			saving = false;
			if (readLock != null) {
				// id stays 0 when there is no lock, so release happens only for a lock that was
				// actually acquired.
				if (id != 0) {
					readLock.releaseReadLock(id);
				}
			}
		}
		// True after a completed write and false after an interruption; a lock timeout or write
		// error leaves as an exception.
		return !canceled;
	}

	public final String getBindPath() {
		return bindPath;
	}
	
	public final void setBindPath(String newBindPath) {
		bindPath = newBindPath;
	}

	public final TWMNode getMapRoot() {
		return mapRoot;
	}
	public final void setMapRoot(TWMNode rootNode) {
		mapRoot = rootNode;
	}
	
	public final void setModified(boolean dirty) {
		modified = dirty;
	}
	
	public final void setBaseDirPath(String newBaseDirPath) {
		baseDirPath = newBaseDirPath;
	}

	public final String getBaseDirPath() {
		return baseDirPath;
	}
}
