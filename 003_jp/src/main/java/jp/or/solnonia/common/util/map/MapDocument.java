/*
 * Holds one map document: its node tree, the bound path, the last saved path, and modified, saved
 * and busy flags. reset builds an empty tree named from the message bundle, plus a fresh editor
 * state and controller. load and loadWithType read a file into workingTree and rootTree. save,
 * saveAs and saveAndRelease all go through doSave, which takes an optional read lock, rebases
 * relative links when the save directory changes, and writes the tree with TwmXmlCodec.
 */
package jp.or.solnonia.common.util.map;

import java.io.FileNotFoundException;

import javax.xml.stream.XMLStreamException;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.ui.editor.EditorController;
import jp.or.solnonia.common.ui.editor.EditorState;
import jp.or.solnonia.common.ui.model.MapLock;
import jp.or.solnonia.common.ui.resource.MessageBundle;
import jp.or.solnonia.common.util.format.MindMapXml;
import jp.or.solnonia.common.util.format.TwilogImporter;
import jp.or.solnonia.common.util.format.TwmXmlCodec;
import jp.or.solnonia.common.util.html.HtmlLinkConverter;
import jp.or.solnonia.common.util.node.TwmDataDirNode;
import jp.or.solnonia.common.util.node.view.Labeled;
import lombok.SneakyThrows;

public final class MapDocument {

	// 既定名（リソースから上書きされる）
	private static String defaultMapName = "新規ドキュメント";
	/**
	 * The defaults are static, so all instances share them, and every reset overwrites them from
	 * the message bundle; the literals only hold before the first document is built.
	 */
	private static String defaultNodeName = "新規ノード";
	private static String defaultFileName = "untitled.tvm";
	private EditorState viewState = null;
	private EditorController mapController = null;
	private String filePath = null;
	private String savedPath = null;
	private String currentName = null;
	private String title = "";
	private Labeled workingTree = null;
	private Labeled backupTree = null;
	private Labeled snapshotTree = null;
	private Labeled rootTree = null;
	private Labeled pendingTree = null;
	private Labeled redoTree = null;
	private Labeled tempTree = null;
	private boolean modified = false;
	private boolean saved = false;
	private boolean readOnly = false;
	/**
	 * Set while a load or save runs; load, loadWithType and doSave return false immediately if it
	 * is already set, and each of their paths clears it again.
	 */
	private boolean busy = false;
	private int changeCount = 0;
	private int version = 0;
	private String comment = "";
	private MapLock lockHandler = null;
	private MessageBundle systemConfig = AppEnv.getUiResources().getMessages().getBundle("/Main/System/Map");

	public final void setLockHandler(MapLock lockHandler){
		this.lockHandler = lockHandler;
	}

	public MapDocument() {
		reset();
	}

	public final void reset() {
		defaultMapName = systemConfig.getString("新規マップ", "NewMap");
		defaultNodeName = systemConfig.getString("新規ノード", "Node/NewNode");
		defaultFileName = systemConfig.getString("mudai.tvm", "UntitledDefaultFileName");
		currentName = defaultMapName;
		workingTree = new TwmDataDirNode(defaultNodeName);
		rootTree = workingTree;
		filePath = defaultFileName;
		viewState = new EditorState();
		viewState.reset();
		mapController = new EditorController();
		mapController.setViewState(viewState);
		mapController.init();
	}

	/**
	 * BIND MindManager ( *.mm) or Original *.tvm / *.s4s Document
	 */
	public final synchronized boolean load(String filePath) {
		if (busy){
			return false;
		}
		busy = true;
		//
		String fileType = FileUtils.getExtension(filePath);
		// The extension picks the reader: "map.mm" uses MindMapXml, "map.tvm" or "map.s4s" uses
		// TwmXmlCodec, and anything else returns false with filePath and the tree unchanged.
		switch (fileType) {
		case "mm":
			workingTree = MindMapXml.read(filePath);
			break;
		case "s4s":
		case "tvm":
			workingTree = TwmXmlCodec.read(filePath);
			break;
		default:
			busy = false;
			return false;
		}
		this.filePath = filePath;
		//
		busy = false;
		modified =false;
		saved = true;
		// Recording the loaded path as savedPath lets a later doSave detect that the document is
		// being written to a different directory.
		savedPath = this.filePath;
		//
		// internal reset
		rootTree = workingTree;
		//
		return true;
	}

	public final synchronized boolean loadWithType(String filePath, String fileType) throws FileNotFoundException, XMLStreamException {
		if (busy){
			return false;
		}
		busy = true;
		//
		switch (fileType) {
		case "twilog":
			try {
				workingTree = TwilogImporter.read(filePath);
			} catch (Exception e) {
				busy = false;
				throw e;
			}
			rootTree = workingTree;
			this.filePath = filePath;
			//
			busy = false;
			modified =false;
			saved = true;
			return true;
		default:
			busy = false;
			return false;
		}
	}

	/**
	 * Passes clearFile as true, so after a successful write filePath becomes null and later save
	 * calls return false until a new path is set.
	 */
	public final synchronized boolean saveAndRelease() {
		boolean saved = false;
		if (filePath == null || !modified){
			return saved;
		}
		saved = doSave(filePath, true);
		return saved;
	}

	public final synchronized boolean save() {
		boolean saved = false;
		if (filePath == null || !modified){
			return saved;
		}
		saved = doSave(filePath, false);
		return saved;
	}

	/**
	 * filePath is replaced before the modified check, so even when nothing is written the document
	 * stays bound to the new name.
	 */
	public final synchronized boolean saveAs(String fileName) {
		boolean saved = false;
		//
		filePath = fileName;
		//
		if (filePath == null || !modified){
			AppEnv.logDebug("file save skipped. mBindedPath="+ filePath +" , mModified="+ modified);
			return saved;
		}
		saved = doSave(filePath, false);
		return saved;
	}

	// 親共通実装
	@SneakyThrows
	private synchronized boolean doSave(String fileName, boolean clearFile) {
		//
		if (busy){
			return false;
		}
		//
		// lock the map.
		busy = true;

		boolean success = false;
		long readLockStartTime = 0;
		// Retry time is in seconds and converted to milliseconds for the lock call: 6 becomes
		// 6000.
		long readLockRetryTime = 6L;
		AppEnv.logAtLevel("Saving map...", 1);
		AppEnv.setStatusMessage("Saving map...");
		try {
			if (lockHandler != null){
				readLockStartTime = lockHandler.acquireReadLock(readLockRetryTime * 1000);
				// fault on lock.
				if (readLockStartTime == 0){
					AppEnv.logAtLevel("FATAL: Can't get the read lock: timeout: " +readLockRetryTime +" secs.", 1);
					busy = false;
					throw new jp.or.solnonia.common.exception.LockTimeoutException("FATAL: Can't get the read lock: timeout: " +readLockRetryTime +" secs.");
				}
				AppEnv.logAtLevel("Saving map... got the read lock.", 1);
				AppEnv.setStatusMessage("Saving map... got the read lock.");
			}
			//
			// Rebase relative local links when the map's directory changes
			if (savedPath != null && fileName != null) {
				String orgPath = FileUtils.getParentDirectory(savedPath);
				String newPath = FileUtils.getParentDirectory(fileName);
				if (orgPath != null && newPath != null) {
					String orgBaseDir = FileUtils.normalizePath(orgPath);
					String newBaseDir = FileUtils.normalizePath(newPath);
					AppEnv.logAtLevel("## baseDir org=[" + orgBaseDir + "], new=[" + newBaseDir + "]", 1);
					if (orgBaseDir.equals(newBaseDir)) {
						AppEnv.logAtLevel("## Mapfile path *NOT* changed. Skip Convert relative local link path.", 1);
					} else {
						AppEnv.logAtLevel("## Mapfile path changed. Convert relative local link path.", 1);
						TwmDataDirNode.rebaseFileLink(rootTree, orgBaseDir, newBaseDir);
						TwmDataDirNode.rebaseLinks("System.UI.VirtualNode", "LinkedOriginalPath",
								rootTree, orgBaseDir, newBaseDir);
						TwmDataDirNode.rebaseLinks("System.UI.VirtualNode", "LinkToOrgNode", rootTree, orgBaseDir,
								newBaseDir);
						if (rootTree != null) {
							HtmlLinkConverter.convertTaskLinks(rootTree, orgBaseDir, newBaseDir, false);
						}
						AppEnv.logAtLevel("## Done.", 1);
					}
				}
			}
			//
			if (rootTree != null) {
				// Writing uses rootTree when it is set, since setRootTree can change rootTree
				// without touching workingTree.
				workingTree = rootTree;
			}
			// 保存
			try {
				//
				AppEnv.logAtLevel("rawsave-start:" + fileName, 1);
				TwmXmlCodec.write(fileName, workingTree);
				AppEnv.logAtLevel("rawsave-end-successfully:" + fileName, 1);
			} catch (Exception e) {
				e.printStackTrace();
				busy = false;
				// The exception is rethrown through SneakyThrows; the finally block still clears
				// busy and releases any held lock.
				throw e;
			}
			savedPath = filePath;
			if (clearFile){
				filePath = null;
			}
			success = true;
			busy = false;
			modified = false;
			saved = true;
			//
			AppEnv.logAtLevel("Saving map... Done.", 1);
			AppEnv.setStatusMessage("Saving map... Done.");
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			busy = false;
			if (lockHandler != null){
				if (readLockStartTime != 0){
					lockHandler.releaseReadLock(readLockStartTime);
				}
			}
		}
		return success;
	}

	public final String getFilePath() {
		return filePath;
	}

	public final void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public final Labeled getRootTree() {
		return rootTree;
	}

	public final void setRootTree(Labeled rootTree) {
		this.rootTree = rootTree;
	}

	public final void setModified(boolean modified) {
		this.modified = modified;
	}

	public final void setSavedPath(String savedPath) {
		this.savedPath = savedPath;
	}

	public final String getSavedPath() {
		return savedPath;
	}

}
