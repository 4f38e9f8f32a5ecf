/*
 * Holds one mind-map document: its tree, the path it is bound to, the path it was last saved at,
 * and a modified flag. Maps are opened by file extension or by a named format, and saved through
 * TwmDocumentStore. When the target directory differs from the last saved one, relative link and
 * attribute paths are rewritten for the new directory. A saving flag makes an open or save that
 * starts while another is running return false. Saving can take a read lock through an optional
 * handle.
 */
package jp.or.solnonia.common.util.map;

import java.io.FileNotFoundException;

import javax.xml.stream.XMLStreamException;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.core.file.PathUtil;
import jp.or.solnonia.common.error.LockTimeoutException;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.model.ComponentModel;
import jp.or.solnonia.common.ui.zoom.HistoryBuffer;
import jp.or.solnonia.common.ui.zoom.ZoomStyle;
import jp.or.solnonia.common.util.html.HtmlPathRewriter;
import jp.or.solnonia.common.util.freemind.FreeMindFile;
import jp.or.solnonia.common.util.freemind.TwilogReader;
import jp.or.solnonia.common.util.freemind.TwmDocumentStore;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.node.MapNode;
import lombok.SneakyThrows;

public final class MapDocument {

	private HistoryBuffer fileLock = null;
	private ZoomStyle mapStorage = null;

	private String filePath;
	private String savedPath;
	private String mapTitle;
	private String pendingTitle = "";
	private MapNode currentMap;
	private MapNode savedSnapshot;
	private MapNode backupMap;
	private MapNode workingMap;
	private MapNode clipboardMap;
	private MapNode draftMap;
	private MapNode stagingMap;

	/**
	 * saving blocks an open or save that starts while another one is still running.
	 */
	private boolean modified;
	private boolean loaded;
	private boolean closing;
	private boolean saving;

	private int revisionCount;
	private int version;
	private String lastError = "";
	/**
	 * When this handle is set, saves take a read lock through it before writing.
	 */
	private ComponentModel readLock = null;

	public void setLockHandle(ComponentModel readLock) {
		this.readLock = readLock;
	}
	/**
	 * This runs before the constructor body, so initialize can read from the bundle.
	 */
	private MessageBundle mapSettings = Logger.getApplication().getMessages()
		.getBundle("/Main/System/Map");

	/**
	 * These are static and initialize overwrites them, so the most recent construction sets them
	 * for every instance.
	 */
	private static String defaultDocumentTitle = "新規ドキュメント";
	private static String defaultNodeTitle = "新規ノード";
	private static String untitledFileName = "untitled.tvm";
	
	public MapDocument() {
		initialize();
	}
	
	/**
	 * Reads the default titles and the untitled file name from the bundle, then starts a fresh
	 * unmodified map bound to the untitled name.
	 */
	public void initialize() {
		
		defaultDocumentTitle = mapSettings.getString("新規マップ",
			"NewMap");
		defaultNodeTitle = mapSettings.getString("新規ノード",
			"Node/NewNode");
		untitledFileName = mapSettings.getString("mudai.tvm", "UntitledDefaultFileName");

		mapTitle = defaultDocumentTitle;
		currentMap = new DataModelTree(defaultNodeTitle);
		workingMap = currentMap;
		filePath = untitledFileName;
		fileLock = new HistoryBuffer();
		// fileLock is initialised before it is passed to mapStorage, and initStyles runs last.
		fileLock.init();
		mapStorage = new ZoomStyle();
		mapStorage.setBaseStyle(fileLock);
		mapStorage.initStyles();
	}// -- end -- #initialize --

	/**
	 * Chooses a loader by extension: "tvm" and "s4s" use TwmDocumentStore, "mm" uses FreeMindFile,
	 * and any other extension returns false without changes.
	 */
	public synchronized boolean openMap(String path) {
		if (saving) {
			return false;
		}
		saving = true;
		final String ext = PathUtil.getExtension(path);

		switch (ext) {
			case "tvm":
			case "s4s":
				currentMap = TwmDocumentStore.loadDocument(path);
				break;
			case "mm":
				currentMap = FreeMindFile.load(path);
				break;
			default:
				saving = false;
				return false;
		}
		filePath = path;
		saving = false;
		modified = false;
		loaded = true;
		// Setting savedPath here means a later save to a different directory rewrites relative
		// links from this file's directory.
		savedPath = filePath;
		workingMap = currentMap;

		return true;
	}// -- end -- #openMap --

	/**
	 * Only "twilog" is supported; any other format returns false.
	 */
	public synchronized boolean openWithFormat(String path, String fmt)
		throws FileNotFoundException, XMLStreamException {
		if (saving) {
			return false;
		}
		saving = true;
		switch (fmt) {
		case "twilog":
			try {
				currentMap = TwilogReader.read(path);
			} finally {
				saving = false;
			}
			workingMap =  currentMap;
			filePath = path;
			saving = false;
			modified = false;
			loaded = true;
			return true;
		default:
			saving = false;
			return false;
		}
	}// -- end -- #openWithFormat --

	/**
	 * Saves the map and then unbinds the path, so save returns false until a new path is set.
	 */
	public synchronized boolean saveAndClose() {
		if (filePath == null || !modified) {
			return false;
		} else {
			return doSave(filePath, true);
		}
	}
	
	public synchronized boolean save() {
		// An unmodified map is not written, and false is returned.
		if (filePath == null || !modified) {
			return false;
		} else {
			return doSave(filePath, false);
		}
	}
	
	/**
	 * The new path is kept even when the save is skipped because nothing changed.
	 */
	public synchronized boolean saveAs(String newPath) {
		filePath = newPath;
		if (filePath == null || !modified) {
			Logger.info("file save skipped. mBindedPath=" + filePath
				+ " , mModified=" + modified);
			return false;
		} else {
			return doSave(filePath, false);
		}
	}
	
	/**
	 * SneakyThrows lets checked exceptions such as the lock timeout or a store failure leave this
	 * method without a throws clause.
	 */
	@SneakyThrows
	private synchronized boolean doSave(String path, boolean closing) {
		if (saving) {
			return false;
		}
		saving = true;
		long rwlock = 0;
		try {
			Logger.debug("Saving map...", 1);
			Logger.status("Saving map...");
			if (readLock != null) {
				// The timeout is six seconds, passed as 6000 milliseconds; a returned handle of 0
				// means the lock was not acquired.
				final long LWTO = 6L;
				rwlock = readLock.acquireReadLock(LWTO * 1000);
				if (rwlock == 0) {
					Logger.debug("FATAL: Can't get the read lock: timeout: " + LWTO + " secs.", 1);
					saving = false;
					String emsg = ("FATAL: Can't get the read lock: timeout: " + LWTO + " secs.");
					throw new LockTimeoutException(emsg);
				}
				Logger.debug("Saving map... got the read lock.", 1);
				Logger.status("Saving map... got the read lock.");
			}
			// Paths are compared after normalising. Saving /a/map.tvm as /b/map.tvm changes the
			// directory from /a to /b, so links, the two virtual-node attributes and HTML paths
			// are rewritten.
			if (savedPath != null && path != null) {
				String orgMapFilePath = PathUtil.normalize(savedPath);
				String newMapFilePath = PathUtil.normalize(path);
				if (orgMapFilePath != null && newMapFilePath != null) {
					String orgMapFileBaseDir = PathUtil.getDirectory(orgMapFilePath);
					String newDirPath = PathUtil.getDirectory(newMapFilePath);
					Logger.debug("## baseDir org=[" + orgMapFileBaseDir
						+ "], new=[" + newDirPath + "]", 1);
					
					if (orgMapFileBaseDir.equals(newDirPath)) {
						Logger.debug("## Mapfile path *NOT* changed. "
							+ "Skip Convert relative local link path.", 1);
					} else {// -- convert link path --

						Logger.debug("## Mapfile path changed. "
							+ "Convert relative local link path.", 1);
						DataModelTree.convertLinkPaths(workingMap,
							orgMapFileBaseDir, newDirPath);
						DataModelTree.convertAttributePaths("System.UI.VirtualNode", "LinkedOriginalPath",
							workingMap, orgMapFileBaseDir, newDirPath);
						DataModelTree.convertAttributePaths("System.UI.VirtualNode", "LinkToOrgNode", workingMap,
							orgMapFileBaseDir, newDirPath);

						if (workingMap != null) {
							HtmlPathRewriter.loadInto(workingMap, orgMapFileBaseDir, newDirPath, false);
						}

						Logger.debug("## Done.", 1);
					}// -- end -- change mapfile path --
				}
			}

			// The working map is what gets written.
			if (workingMap != null) {
				currentMap = workingMap;
			}
			boolean savedFlg = false;
			try {
				Logger.debug("rawsave-start:" + path, 1);
				TwmDocumentStore.saveDocument(path, currentMap);
				Logger.debug("rawsave-end-successfully:" + path, 1);
				savedFlg = true;
			} catch (Exception ex) {
				ex.printStackTrace();
				saving = false;
				// The exception is thrown again so the caller sees the failure.
				throw ex;
			}
			if (savedFlg) {
				// filePath is recorded as the saved location, which matches path for every caller
				// here.
				savedPath = filePath;
				if (closing) {
					filePath = null;
				}
				saving = false;
				modified = false;
				loaded = true;
				Logger.debug("Saving map... Done.", 1);
				Logger.status("Saving map... Done.");
				return true;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		} finally {
			saving = false;
			// The lock is released only when one was acquired, meaning the handle is not 0.
			if (readLock != null && rwlock != 0) {
				// release lock
				readLock.releaseReadLock(rwlock);
			}
		}
		return false;
	}// -- end -- #doSave --

	
	public String getFilePath() {
		return filePath;
	}
	
	public void setFilePath(String path) {
		filePath = path;
	}
	public MapNode getWorkingMap() {
		return workingMap;
	}
	public void setWorkingMap(MapNode node) {
		workingMap = node;
	}
	public void setModified(boolean b) {
		modified = b;
	}

	public void setSavedPath(String path) {
		savedPath = path;
	}
	
	public String getSavedPath() {
		return savedPath;
	}
}// -- end -- MapDocument --
