/*
 * Holds one map's state: the root node, the path saves go to, the last saved path and a modified
 * flag. open and openAs load a map by file extension or by a named format; save, saveAs and
 * saveAndClose all write through writeFile. A busy flag, set within synchronized methods, makes an
 * open or save that comes during another one return false. writeFile can take a read lock from the
 * NodeLoader given by setReadLock, with a six-second timeout, and rewrites relative links when the
 * save directory differs from the last saved one. reset fills in localized default titles, a new
 * root node and fresh style objects.
 */
package jp.or.solnonia.common.util.map.document;

import java.io.FileNotFoundException;

import javax.xml.stream.XMLStreamException;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.errors.LookupException;
import jp.or.solnonia.common.ui.i18n.LangEntry;
import jp.or.solnonia.common.ui.style.StyleManager;
import jp.or.solnonia.common.ui.style.StyleSet;
import jp.or.solnonia.common.ui.tree.NodeLoader;
import jp.or.solnonia.common.util.html.HtmlFileProcessor;
import jp.or.solnonia.common.util.freemind.FreeMindIo;
import jp.or.solnonia.common.util.freemind.LayoutState;
import jp.or.solnonia.common.util.freemind.TwilogImporter;
import jp.or.solnonia.common.util.node.DataDirNode;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;
import lombok.SneakyThrows;

/**
 * マップを制御するクラス.
 */
public final class MapDocument {
    /**
     * Rebuilt with default styles on every reset.
     */
    private StyleSet undoBuffer = null;
    private StyleManager undoController = null;

    /**
     * Target of save and saveAs; saveAndClose sets it to null after writing.
     */
    private String filePath = null;
    
    /**
     * Last path opened or written; its directory is the origin when relative links are converted.
     */
    private String savedPath = null;
    
    private String mapTitle = null;
    private String mapName = "";

    /**
     * Static, so each reset overwrites these for every instance with localized strings.
     */
    private static String newMapTitle = "新規ドキュメント";
    private static String newNodeTitle = "新規ノード";
    private static String defaultFileName = "untitled.tvm";
    
    /**
     * open reads into workingMap, and writeFile copies mapRoot into it before writing.
     */
    private NodeLinkApi workingMap = null;
    private NodeLinkApi backupMap  = null;
    private NodeLinkApi tempMap    = null;
    
    private NodeLinkApi mapRoot = null;
    private NodeLinkApi emptyMap = null;
    private NodeLinkApi originalMap = null;
    private NodeLinkApi previousMap = null;

    /**
     * The save methods write only when this is true; in this class it turns true only through
     * setModified.
     */
    private boolean modified = false;
    private boolean saveCompleted = false;
    private boolean loaded = false;
    /**
     * Set while opening or writing, so an overlapping open or save returns false.
     */
    private boolean busy = false;
    
    private int updateCount = 0;
    private int revision = 0;
    private String lastError = "";
    
    private NodeLoader readLock = null;
    /**
     * Initialized before the constructor body runs, so reset can localize from it.
     */
    private LangEntry mapSettings = AppEnvironment.getUiSettings().getRoot().getEntry("/Main/System/Map");

    public final void setReadLock(final NodeLoader lock) {
        this.readLock = lock; 
    }
    
    public MapDocument() {
        reset();
    }

    
    public final void reset() {
        // Each call takes the title and file-name defaults from the UI settings entry.
        newMapTitle = mapSettings.localize("新規マップ", "NewMap");
        newNodeTitle = mapSettings.localize("新規ノード", "Node/NewNode");
        // 未題ファイル名
        defaultFileName = mapSettings.localize("mudai.tvm", "UntitledDefaultFileName");
        
        mapTitle = newMapTitle;
        
        // The new root has the localized new-node title and filePath points at the default file
        // name, so a save after setModified(true) writes there; modified and savedPath are not
        // cleared.
        mapRoot = workingMap = new DataDirNode(newNodeTitle);
        filePath = defaultFileName;
        
        undoBuffer = new StyleSet();
        undoBuffer.resetDefaults();
        undoController = new StyleManager();
        undoController.setBaseStyle(undoBuffer);
        undoController.initStyles();
    }
    
    public final synchronized boolean open(final String newPath) {
        if (busy) return false;
        busy = true;
        // tvm and s4s files go through LayoutState, mm files through FreeMindIo; any other
        // extension returns false and leaves the document as it was.
        switch (FileUtils.getExtension(newPath)) {
        case "tvm":
        case "s4s":
            workingMap = LayoutState.read(newPath);
            break;
        case "mm":
            workingMap = FreeMindIo.read(newPath);
            break;
        default:
            busy = false;
            return false;
        }
        // After a load, the loaded path is both the save target and the origin for later link
        // conversion.
        this.filePath = newPath;
        busy = false;
        modified = false;
        saveCompleted = true;
        savedPath = filePath;
        mapRoot  = workingMap;
        return true;
    }

    public final synchronized boolean openAs(final String newPath, final String format) throws FileNotFoundException, XMLStreamException {
        if (busy) return false;
        busy = true;
        switch (format) {
        // Only "twilog" is accepted; the finally clears busy even if the import throws.
        case "twilog":
            try {
                workingMap = TwilogImporter.read(newPath);
            } finally {
                busy = false;
            }
            break;
        default:
            busy = false;
            return false;
        }
        // savedPath is not updated here, so a later save converts links from the previously saved
        // directory.
        mapRoot  = workingMap;
        this.filePath = newPath;
        busy = false;
        modified = false;
        saveCompleted = true;
        return true;
    }

    
    /**
     * Writes, then clears filePath so later save() calls return false until a new path is set.
     */
    public final synchronized boolean saveAndClose() {
        if (filePath == null || !modified) {
            return false;
        }
        return writeFile(filePath, true);
    }

    public final synchronized boolean save() {
        if (filePath == null || !modified) {
            return false;
        }
        return writeFile(filePath, false);
    }


    public final synchronized boolean saveAs(final String newPath) {
        // The path is rebound before the modified check, so a skipped save still changes the
        // target.
        this.filePath = newPath;
        if (filePath == null || !modified) {
            AppEnvironment.logDebug("file save skipped. mBindedPath=" + filePath + " , mModified=" + modified);
            return false;
        }
        return writeFile(filePath, false);
    }


    @SneakyThrows
    private synchronized boolean writeFile(final String path, final boolean clearPath) {
        // Callers pass filePath as path.
        if (busy) return false;
        busy = true;

        // A handle of 0 means no lock is held, and the finally releases only a nonzero handle.
        long readLockHandle = 0;
        AppEnvironment.logDebugAt("Saving map...", 1);
        AppEnvironment.showStatus("Saving map...");
        try {
            if (readLock != null) {
                // Waits up to 6000 ms; a zero handle means timeout and is raised as
                // LookupException, which @SneakyThrows lets escape without a throws clause.
                readLockHandle = readLock.acquireReadLock(6000L);
                if (readLockHandle == 0) {
                    AppEnvironment.logDebugAt("FATAL: Can't get the read lock: timeout: 6 secs.", 1);
                    busy = false;
                    throw new LookupException("FATAL: Can't get the read lock: timeout: 6 secs.");
                }
                AppEnvironment.logDebugAt("Saving map... got the read lock.", 1);
                AppEnvironment.showStatus("Saving map... got the read lock.");
            }
            // 保存先のディレクトリが変わった場合、相対リンクのパスを変換する
            if (savedPath != null && path != null) {
                final String parent1 = FileUtils.getParentPath(savedPath);
                final String parent2 = FileUtils.getParentPath(path);
                if (parent1 != null && parent2 != null) {
                    final String orgDir = FileUtils.normalizePath(parent1);
                    final String newDir = FileUtils.normalizePath(parent2);
                    AppEnvironment.logDebugAt("## baseDir org=["+orgDir+"], new=["+newDir+"]", 1);
                    if (orgDir.equals(newDir)) {
                        AppEnvironment.logDebugAt("## Mapfile path *NOT* changed. Skip Convert relative local link path.", 1);
                    } else {
                        AppEnvironment.logDebugAt("## Mapfile path changed. Convert relative local link path.", 1);
                        // convert all refs                        
                        DataDirNode.convertFileLinks(mapRoot, orgDir, newDir);

                        DataDirNode.convertLinks("System.UI.VirtualNode", "LinkedOriginalPath",
                                mapRoot, orgDir, newDir);
                            
                        DataDirNode.convertLinks("System.UI.VirtualNode", "LinkToOrgNode",
                                          mapRoot, orgDir, newDir);
                            
                        // Main HTML処理
                        this.doPostSaveActionMapping(orgDir, newDir);
                        AppEnvironment.logDebugAt("## Done.", 1);
                    }
                }
            }
            // Whatever setMapRoot last set is what gets written.
            if (mapRoot != null) {
                workingMap = mapRoot;
            }
            try {
                AppEnvironment.logDebugAt("rawsave-start:" + path, 1);
                LayoutState.write(path, workingMap);
                AppEnvironment.logDebugAt("rawsave-end-successfully:" + path, 1);
            } catch (Exception e) {
                e.printStackTrace();
                busy = false;
                throw e;
            }
            // Records the written location as the origin for the next link conversion.
            this.savedPath = filePath;
            if (clearPath) {
                this.filePath = null;
            }
        } catch(InterruptedException e) {
            e.printStackTrace();
            return false;
        } finally {
            busy = false;
            if (readLock != null) {
                if (readLockHandle != 0l) {
                    readLock.releaseReadLock(readLockHandle);
                }
            }
        }
        // Reached only after a successful write.
        modified = false;
        saveCompleted = true;
        AppEnvironment.logDebugAt("Saving map... Done.", 1);
        AppEnvironment.showStatus("Saving map... Done.");
        return true;
    }

    /**
     * ファイルのリンクを更新する.
     */
    private void doPostSaveActionMapping(final String orgDir, final String newDir) {
        // Rewrites links in the map's HTML content from orgDir to newDir; does nothing when there
        // is no root.
        if (mapRoot != null) {
            HtmlFileProcessor.processDocument(mapRoot, orgDir, newDir, false);
        }
    }

    /**
     * ファイルをセットする.
     */
    public final void setFilePath(final String filePath) {
        this.filePath = filePath;
    }
    
    /**
     * ファイルパスを取得する.
     */
    public final String getFilePath() {
        return this.filePath;
    }
    
    /**
     * ルートノードをセットする.
     */
    public final void setMapRoot(final NodeLinkApi newMapNode) {
        // Does not change workingMap; writeFile copies this root into it before writing.
        this.mapRoot = newMapNode;
    }
    
    /**
     * ルートノードを取得する.
     */
    public final NodeLinkApi getMapRoot() {
        return this.mapRoot;
    }
    
    /**
     * 更新されたかを設定する.
     */
    public final void setModified(final boolean flag) {
        modified = flag;
    }

    /**
     * 保存したファイルパスを設定する.
     */
    public final void setSavedPath(final String savedFilePath) {
        this.savedPath = savedFilePath;
    }

    /**
     * 保存したファイルパス
     */
    public final String getSavedPath() {
        return this.savedPath;
    }
}
