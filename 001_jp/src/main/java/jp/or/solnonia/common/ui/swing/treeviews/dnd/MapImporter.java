/*
 * Replaces linked placeholder nodes in a tree view with branches read from external TWM or MM map
 * files, and keeps those branches in step with their source files. importSubtree collects the
 * matching nodes under a root and passes each one to importFromPath through importCurrentNode.
 * importFromPath either reuses the current branch or reads the file, imports nested links
 * recursively, and swaps the result into the model and the "Main" view tree under a write lock.
 * importStack holds the normalized base paths of imports in progress so that loops are refused,
 * and pathStack holds the base directories used to relink nested branches. refreshNodeViews clears
 * the stored timestamps so that the next import rereads the files.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dnd;

import java.awt.Graphics;
import java.util.Set;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.core.file.PathUtil;
import jp.or.solnonia.common.core.file.UpdateChecker;
import jp.or.solnonia.common.fileopen.timeline.CalendarDate;
import jp.or.solnonia.common.ui.ArrowLinkCreator;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;
import jp.or.solnonia.common.ui.tree.MapViewNode;
import jp.or.solnonia.common.ui.drawing.TreeEditor;
import jp.or.solnonia.common.ui.view.ViewNode;
import jp.or.solnonia.common.ui.view.ViewTree;
import jp.or.solnonia.common.util.DisplayOptions;
import jp.or.solnonia.common.util.Stack;
import jp.or.solnonia.common.util.TextUtils;
import jp.or.solnonia.common.util.format.MmReader;
import jp.or.solnonia.common.util.format.TwmReader;
import jp.or.solnonia.common.util.html.HtmlPathRewriter;
import jp.or.solnonia.common.util.search.BasicNode;
import jp.or.solnonia.common.util.search.NodeSearchUtil;
import jp.or.solnonia.common.util.search.NodeTraverser;
import jp.or.solnonia.common.util.search.model.Node;

/**
 * マップをインポートするクラス.
 */
public final class MapImporter {

    /**
     * View whose bound file path, file manager, selection and "Main" tree every import uses; set
     * only by the one-argument constructor, so the no-argument constructor leaves it null.
     */
    private TreeViewPanel treeView = null;

    /**
     * Directory of the view's bound file, refreshed by updateMapPath. It is joined with relative
     * paths to form update-checker keys, and it falls back to the default directory during
     * relinking when it is null.
     */
    private String mapPath = null;

    /**
     * Source of the error dialog texts; each getMessage call passes a fallback text together with
     * a key.
     */
    private final MessageBundle messages = Logger.getInstance().getResources()
            .getBundle("/Messages/File/Import");

    /**
     * ArrowLinkCreator bound to the same view, built and reset by the one-argument constructor and
     * null otherwise.
     */
    private ArrowLinkCreator helper = null;

    /**
     * ArrowLinkCreatorを取得します.
     * 
     * @return ArrowLinkCreator
     */
    public final ArrowLinkCreator getHelper() {
        return helper;
    }

    /**
     * Normalized base paths of the imports now running. A path already present means the import is
     * re-entering itself, and importSubtree clears the stack before each batch.
     */
    private Stack importStack = new Stack();

    /**
     * Base directories pushed around recursive nested imports; importFromPath peeks at it to
     * choose the relink base and uses "./" when peek yields null.
     */
    private Stack pathStack = new Stack();

    /**
     * Makes sure importSubtree sets the initial focus only on its first call for this instance.
     */
    private boolean initialFocusDone = false;

    /**
     * コンストラクタ.
     */
    public MapImporter() {
    }

    /**
     * コンストラクタ.
     * 
     * @param view
     *            対象のTreeView
     */
    public MapImporter(TreeViewPanel view) {
        treeView = view;
        // treeView must be assigned first, because updateMapPath does nothing while treeView is
        // null.
        updateMapPath();
        helper = new ArrowLinkCreator();
        helper.setTreeView(view);
        helper.reset();
    }

    /**
     * 現在のファイルパスからマップパスを更新します.
     */
    public final void updateMapPath() {
        if (treeView != null) {
            mapPath = PathUtil.directoryOf(treeView.bindedFilePath);
            Logger.log("updated bound mappath=" + mapPath, 1);
        }
    }

    /**
     * ノードをインポートします.
     * 
     * @param node
     *            インポートするノード
     * @param sync
     *            同期フラグ
     * @return 成功した場合はtrue.失敗した場合はfalse.
     */
    public final boolean importNode(Node node, boolean sync) {
        // Imports relative to the bound file with the given sync mode; errors are shown to the
        // user because no_relationship is false.
        return importFromPath(treeView.bindedFilePath, node, sync, false);
    }

    /**
     * バインドされたファイルパスを基準にノードをインポートします. <br/>
     * フラグの引数は使われず、常にtrueで処理します.
     * 
     * @param node
     *            インポートするノード
     * @param sync
     *            同期フラグ
     * @param no_relationship
     *            エラーメッセージを表示しないフラグ
     * @return 成功した場合はtrue.失敗した場合はfalse.
     */
    private synchronized boolean importCurrentNode(Node node, boolean sync,
            boolean no_relationship) {
        // Both flag arguments are ignored: the call always syncs and never shows error dialogs.
        return importFromPath(treeView.bindedFilePath, node, true, true);
    }

    /**
     * ノードからノードをインポートします.
     * 
     * @param basePath
     *            ベースパス
     * @param node
     *            ノード
     * @param sync
     *            同期フラグ
     * @param no_relationship
     *            エラーメッセージを表示しないフラグ
     * @return 成功した場合はtrue.失敗した場合はfalse.
     */
    private boolean importFromPath(String basePath, Node node, boolean sync,
            boolean no_relationship) {
        // 一時取りこみ済みで元マップに変更がなければ、現在のノードをそのまま使う
        boolean useCache = false;
        // Lock token from tryLock; a nonzero value means the "Main" tree is still held, and the
        // finally block releases it if an exception leaves it set.
        long locked = 0;
        if (node == null)
            return false;
        String basePath2 = PathUtil.normalize(basePath);
        // Loop example: the bound file A links to B and B links back to A. The call for A pushes
        // A, the nested call from B pushes B, and the next nested call with base A finds A here
        // and returns false.
        if (importStack.contains(basePath2)) {
            Logger
                    .log(
                            "********** Detected import loop. terminated import: "
                                    + basePath2, 1);
            return false;
        }
        importStack.push(basePath2);

        // Without sync, any existing link on the node is removed before it is re-imported.
        if (!sync) {
            if (BasicNode.isLinkedNode(node)) {
                BasicNode.unlink(node);
            }
        }

        // The link path is the default target; a temporarily imported root replaces it below with
        // its stored LinkedOriginalPath.
        String extPath = BasicNode.getLinkPath(node);
        String basePath3 = (String) pathStack.peek();
        if (basePath3 == null) {
            basePath3 = "./";
        }

        // A temporarily imported root starts with useCache true and keeps it only if the update
        // checker shows that the source file has not changed since the recorded MapLastModified.
        if (node.hasAttribute("System.UI.VirtualNode", "Root")) {
            String openMode = node.getAttribute(
                    "System.Link", "OpenMode");
            if (openMode != null && openMode.equals("ImportTemporarily")) {
                useCache = true;
                String orgPath = PathUtil.normalize(node
                        .getAttribute("System.UI.VirtualNode",
                                "LinkedOriginalPath"));
                // Only the base name of the original path is resolved against the base path's
                // directory; fp, built from mapPath, is the key used to register and look up the
                // map in the update checker.
                String relOrg = PathUtil.resolve(PathUtil.directoryOf(basePath2),
                        PathUtil.baseName(orgPath));
                extPath = orgPath;
                String fp = PathUtil.join(mapPath, relOrg);

                // A missing original path or a missing file ends the import here. A message is
                // shown unless no_relationship is set, and the stack entry is popped.
                if (orgPath == null || !PathUtil.exists(relOrg)) {
                    String fmt = messages
                            .getMessage("仮想合成対象のノードの実体情報がありません。取りこみはスキップされました。(%s)",
                                    "Errors/VMMEntityInfoBrokenError/Message");
                    String title = messages.getMessage("一時取りこみエラー",
                            "Errors/VMMEntityInfoBrokenError/Title");
                    String nodeName = node.getName();
                    if (nodeName == null) {
                        nodeName = "";
                    }
                    if (!no_relationship) {
                        Logger.log(String.format(fmt, nodeName), title);
                    }
                    importStack.pop();
                    return false;
                }

                long mapLastModified = 0;
                if (node != null) {
                    NodeSearchUtil.registerMap(node, treeView.getFileManager(),
                            fp, true);
                }

                String lastModStr = node.getAttribute(
                        "System.UI.VirtualNode", "MapLastModified");
                // Every branch below sets useCache false except the one where the entry is active,
                // has a map and is not newer. A missing update checker aborts the import instead.
                if (treeView != null && lastModStr != null) {
                    mapLastModified = TextUtils.parseEpochValue(lastModStr);

                    UpdateChecker fuc = treeView.getFileManager();
                    if (fuc != null) {
                        // The entry is only checked while the update checker is not running; a
                        // running checker forces a fresh read.
                        if (!fuc.isRunning()) {
                            DisplayOptions entry = fuc.findEntry(fp);
                            if (entry != null) {
                                if (entry.isActive()) {
                                    if (entry.hasMap()) {
                                        long lm = entry.lastModified();
                                        // Example: a recorded value of 1000 and an entry time of
                                        // 1200 give 1200 > 1000, so the file is reread and the old
                                        // timestamp is removed; an entry time of 1000 keeps the
                                        // cache.
                                        if (lm > mapLastModified) {
                                            useCache = false;
                                            Logger
                                                    .log(
                                                            "!! Detected change: "
                                                                    + CalendarDate
                                                                            .format(
                                                                                    lm,
                                                                                    false)
                                                                    + '>'
                                                                    + CalendarDate
                                                                            .format(
                                                                                    mapLastModified,
                                                                                    false),
                                                            1);
                                            BasicNode.removeAttribute(
                                                    node,
                                                    "System.UI.VirtualNode:MapLastModified");
                                        } else {
                                            useCache = true;
                                        }
                                    } else {
                                        Logger.log(
                                                "! Force update: map does not exist (FUC info). "
                                                        + relOrg,
                                                1);
                                        useCache = false;
                                    }
                                } else {
                                    Logger
                                            .log(
                                                    "! Force update: skipped check due to FUC Running now. "
                                                            + relOrg,
                                                    1);
                                    useCache = false;
                                }
                            } else {
                                Logger
                                        .log(
                                                "! Force update: map haven't been registered to FUC. "
                                                        + relOrg,
                                                1);
                                useCache = false;
                            }
                        } else {
                            Logger.log(
                                    "! Force update: can't check due to FUC Running. "
                                            + relOrg, 1);
                            useCache = false;
                        }
                    } else {
                        Logger.log(
                                "! Failed to get file update checker. :" + relOrg,
                                1);
                        importStack.pop();
                        return false;
                    }
                } else {
                    Logger
                            .log(
                                    "! Force update: no lastmod info on the node. System.UI.VirtualNode:MapLastModified: "
                                            + relOrg, 1);
                    useCache = false;
                }
            }
        }

        // frag selects a node inside the target map, ext chooses the reader, and path is the
        // target file resolved against the base path.
        String frag = PathUtil.fragmentOf(extPath);
        String ext = PathUtil.extensionOf(extPath);
        String baseName = PathUtil.baseName(extPath);
        String path = TreeEditor.resolvePath(basePath2, baseName);

        // hsnode is the view node shown for the placeholder and may be null; a placeholder with no
        // view node skips the missing-file check at 307.
        MapViewNode hsnode = (MapViewNode) node.getContentNode();
        ViewNode selectedHsNode = treeView.getSelectedNode();
        Node selectedNode = null;
        String selectedId = null;
        String selectedOrgId = null;
        // The selection is captured before the branch is replaced so that it can be restored
        // afterwards. The original ID is preferred because the new branch is searched with it.
        if (selectedHsNode != null) {
            selectedNode = (Node) selectedHsNode.getNode();
            selectedId = selectedNode.getId();
        }
        if (selectedNode != null) {
            if (BasicNode.hasOriginalId(selectedNode)) {
                selectedOrgId = selectedNode.getOriginalId();
            } else {
                selectedOrgId = selectedNode.getId();
            }
        }
        Node vnode = node.getParent();
        // The view root is never replaced; this check comes before vparent is read from the
        // parent.
        if (node.equals(treeView.getRootNode())) {
            importStack.pop();
            return false;
        }
        MapViewNode vparent = (MapViewNode) vnode.getContentNode();

        Node importedRoot = null;

        try {
            // When no cache is used and the target file is missing, the placeholder's view
            // children are cleared and the node is made read-only before the import fails.
            if (hsnode != null && !useCache && !PathUtil.exists(path)) {
                String fmt = messages
                        .getMessage("取りこみ対象のノードのあるマップの実体が見つかりません。取りこみはスキップされました。\n(%s)",
                                "Errors/VMMEntityNotFoundError/Message");
                String title = messages.getMessage("一時取りこみエラー",
                        "Errors/VMMEntityNotFoundError/Title");
                String name = path;
                if (name == null) {
                    name = "";
                }
                Set children = hsnode.getChildNodes();
                if (children != null) {
                    ViewTree hsRoot = treeView.getTreeById("Main");
                    TreeEditor.removeChildren(hsnode, hsRoot);
                }
                hsnode.setWritable(false);
                if (!no_relationship) {
                    Logger.log(String.format(fmt, name), title);
                }
                importStack.pop();
                return false;
            }
            if (useCache) {
                // The cached node itself serves as the imported branch, with no file read;
                // relinking and view replacement below are also skipped for it.
                importedRoot = node;
            } else {
                try {
                    // The reader is chosen by extension. Any other extension leaves importedRoot
                    // null, so the check at 346 fails the import.
                    if (PathUtil.isTwmFormat(ext, false)) {
                        importedRoot = TwmReader.read(path);
                    } else if (ext.equalsIgnoreCase("mm")) {
                        importedRoot = MmReader.read(path);
                    }
                } catch (Exception e) {
                    // A read failure leaves the placeholder's view node read-only and fails the
                    // import.
                    hsnode.setWritable(false);
                    Logger.log("Failed external map import: " + path
                            + " Exception: " + e.toString() + " , Message: "
                            + e.getLocalizedMessage(), 1);
                    importStack.pop();
                    return false;
                }
                if (importedRoot == null) {
                    importStack.pop();
                    return false;
                }
                if (sync) {
                    BasicNode.prepare(importedRoot);
                }
                BasicNode.setLink(importedRoot,
                        "System.UI.VirtualNode:LinkToOrgNode", false);
            }

            // A branch that is not importable falls through to the false return at 543.
            if (importedRoot != null && importedRoot.isImportable()) {
                Node subtree = importedRoot;
                // With a fragment, only the descendant with that ID is imported; if it is absent,
                // the import fails.
                if (frag != null) {
                    subtree = BasicNode.findChild(importedRoot, frag, true);
                    if (subtree == null) {
                        Logger.log(
                                "\nFAILED TO IMPORT: Doesn't exist nodeID:"
                                        + path, 1);
                        importStack.pop();
                        return false;
                    }
                }

                PathUtil.normalizeDirectory(PathUtil.directoryOf(basePath2));
                // Directory of the target file, which relinking uses to rewrite the imported
                // branch's paths.
                String dir = PathUtil.normalizeDirectory(PathUtil.directoryOf(path));

                // Each link found under the branch is imported recursively with the target file as
                // its base, so nested relative links resolve against that file. Their results are
                // ignored, and pathStack is pushed and popped around the loop.
                if (sync) {
                    String bp = PathUtil.directoryOf(basePath2);
                    bp = PathUtil.join(mapPath, PathUtil.directoryOf(basePath2));
                    pathStack.push(bp);
                    Set<Node> linked = NodeSearchUtil.collectMatches(subtree);
                    if (linked != null) {
                        for (Node child : linked) {
                            importFromPath(path, child, true, no_relationship);
                        }
                    }
                    pathStack.pop();
                }

                Node imported = subtree;
                // In sync mode the branch is marked as a virtual root. LinkedOriginalPath,
                // OpenMode and MapLastModified are the attributes that the cache check at 160
                // reads on the next pass.
                if (sync) {
                    String bp = PathUtil.normalizeDirectory(PathUtil
                            .directoryOf(treeView.bindedFilePath));
                    String lm = TextUtils.formatEpochValue(PathUtil
                            .lastModified(path));
                    // The traversal receives the target path joined with the bound file's
                    // directory.
                    visitNodes(subtree, PathUtil.join(bp, path));
                    if (!useCache) {
                        Logger.log("Update : Duplicate imported-branch : "
                                + baseName, 1);
                        // A freshly read branch is duplicated before it is marked, while a cached
                        // branch is marked in place.
                        imported = BasicNode.duplicate(subtree, false);
                    }
                    BasicNode.setAttribute(imported, "System.UI:VirtualNode", "true");
                    imported.setFlag("System.UI.VirtualNode",
                            "Root", true);
                    String orgPath = baseName;
                    if (frag != null) {
                        // Example: a base name "sub.mm" and fragment "n12" are stored as
                        // "sub.mm#n12".
                        orgPath = orgPath + '#' + frag;
                    }
                    imported.setAttribute("System.UI.VirtualNode",
                            "LinkedOriginalPath", orgPath);
                    imported.setAttribute("System.Link",
                            "OpenMode", "ImportTemporarily");
                    // The stored value is the file's modification time, read at 390 before the
                    // nested imports and traversal run.
                    imported.setAttribute("System.UI.VirtualNode",
                            "MapLastModified", lm);
                    UpdateChecker fuc = treeView.getFileManager();
                    // The update checker is switched on only while it has no target yet.
                    if (fuc != null && !fuc.hasTarget()) {
                        fuc.setEnabled(true);
                        Logger.log("fuc hasAnyTarget:" + fuc.hasTarget()
                                + ", running:" + fuc.isRunning() + ", onPost: "
                                + fuc.getPostAction(), 1);
                    }
                } else {
                    // Without sync, IDs in the branch are compared with the "Main" tree's node
                    // keys. Any overlap is logged, and the duplicate is made with nooverlap false.
                    BasicNode.prepareImport(subtree);

                    boolean nooverlap = true;
                    ViewTree hsRoot = treeView.getTreeById("Main");
                    Set set = BasicNode.findOverlapping(hsRoot.getNodes().keySet(),
                            subtree);
                    if (set != null) {
                        nooverlap = false;
                        Logger.log("!! Detected overlapped ID(s). nums="
                                + set.size(), 1);
                        if (Logger.isDebugEnabled()) {
                            Logger.log("Detected overlapped ID(s). nums="
                                    + set.size(), "Warning");
                        }
                    }
                    imported = BasicNode.duplicate(subtree, nooverlap);
                }

                // Only a freshly read branch is relinked. The parent base from pathStack is
                // resolved against mapPath unless it is blank, and mapPath falls back to the
                // default directory when it is null.
                if (!useCache) {
                    String remapPath = basePath3;
                    if (basePath3 != null) {
                        if (!PathUtil.isBlank(remapPath)) {
                            if (mapPath == null) {
                                mapPath = PathUtil.defaultDirectory();
                            }
                            remapPath = PathUtil.resolve(mapPath, remapPath);
                        }
                    }
                    BasicNode.relink(imported, dir, remapPath, true);
                    HtmlPathRewriter.loadInto(imported, dir, remapPath, true);

                    // With no parent view node, only the model is changed: the placeholder is
                    // detached and the new branch is attached at the same index.
                    if (vparent == null) {
                        Logger.log("ExtMap Changed: vparent == null: "
                                + baseName, 1);
                        int index = node.getIndex();
                        ((BasicNode) vnode).detach(node);
                        ((BasicNode) vnode).attach(index, imported);
                    } else {
                        ViewTree viewRoot = treeView.getTreeById("Main");

                        Logger.debug("VMM update...");
                        Logger.log("VMM update...", 1);
                        // A nonzero token means the lock was taken. On zero the view swap is
                        // skipped, but the selection restore and repaint below still run.
                        locked = viewRoot.tryLock(100);
                        if (locked != 0) {
                            Logger.log("ExtMap Changed: Sync model & view: "
                                    + baseName, 1);
                            int index = node.getIndex();
                            // The old view node is removed and a view for the new branch is
                            // inserted at the placeholder's index, then the branch is loaded into
                            // the model.
                            TreeEditor.removeNode(hsnode, viewRoot);
                            TreeEditor.insertChild(vparent, index, new MapViewNode(
                                    imported), treeView.getTreeById("Main"));
                            treeView.mapModel.loadNode(imported, "Main", null,
                                    false);
                            viewRoot.unlock(locked);
                            // The token is cleared after unlocking so that the finally block does
                            // not unlock a second time.
                            locked = 0;
                            Logger.debug("VMM update... Done.");
                            Logger.log("VMM update...  Done.",
                                    1);
                        } else {
                            Logger
                                    .debug("VMM update... Skipped due to write-lock failure.");
                            Logger.log(
                                    "VMM update... Skipped due to write-lock failure.",
                                    1);
                        }

                        // The selection is restored only when the replaced node contains the
                        // selected node. The order of choice is: the node in the new branch with
                        // the selected node's original ID, then that original ID itself, then the
                        // previous ID, and last the new branch root.
                        if (selectedNode != null && node.contains(selectedNode)) {
                            if (selectedOrgId != null) {
                                Node selected = BasicNode.findChild(imported,
                                        selectedOrgId, true);
                                if (selected != null) {
                                    Logger
                                            .log(
                                                    "VMM refresh branch : Re-Select node by new ID obtained with orgID("
                                                            + selected.getId()
                                                            + ")" + baseName,
                                                    1);
                                    treeView.focusNodeByIdWith(selected.getId(),
                                            false, true);
                                } else {
                                    Logger
                                            .log(
                                                    "VMM refresh branch : Re-Select node by orgID("
                                                            + selectedOrgId
                                                            + ")" + baseName,
                                                    1);
                                    treeView.focusNodeByIdWith(selectedOrgId,
                                            false, true);
                                }
                            } else {
                                if (selectedId != null) {
                                    Logger
                                            .log(
                                                    "VMM refresh branch : No org nodeID : Re-Select node by prev selected node ID("
                                                            + selectedId + ")"
                                                            + baseName,
                                                    1);
                                    treeView.focusNodeByIdWith(selectedId,
                                            false, true);
                                } else {
                                    String id = imported.getId();
                                    Logger
                                            .log(
                                                    "VMM refresh branch : No org/selectedID : Re-Select node by virtual root ID("
                                                            + id + ")"
                                                            + baseName,
                                                    1);
                                    treeView.focusNodeByIdWith(id, false, true);
                                }
                            }
                        }
                        treeView.paintMap((Graphics) null);
                        treeView.paintMap((Graphics) null);
                    }
                }
                // A successful import makes the placeholder's view node writable again, reversing
                // the read-only state set by the failure paths.
                if (hsnode != null) {
                    hsnode.setWritable(true);
                }
                importStack.pop();
                return true;
            }
            importStack.pop();
            return false;
        } catch (Exception e) {
            // Any exception pops the stack entry, prints the trace and reports failure instead of
            // propagating.
            importStack.pop();
            e.printStackTrace();
            return false;
        } finally {
            // This runs after every return inside the try and releases the lock only if it is
            // still held.
            ViewTree viewRoot = treeView.getTreeById("Main");
            if (locked != 0) {
                viewRoot.unlock(locked);
            }
        }
    }

    /**
     * サブツリー内のインポート対象ノードを読み込みます.
     * 
     * @param root
     *            対象サブツリー
     */
    public final synchronized void importSubtree(Node root) {
        // Each batch starts with empty loop detection, so paths left on the stack from earlier
        // calls cannot block this batch.
        importStack.clear();
        Set<Node> nodes = NodeSearchUtil.collectMatches(root);
        if (nodes == null) {
            return;
        }

        for (Node node : nodes) {
            // Each match is imported with sync and without dialogs; individual failures do not
            // stop the loop.
            importCurrentNode(node, true, true);
        }

        if (treeView != null) {
            // The model is refreshed once, after the whole batch.
            treeView.mapModel.refresh();
        }
        if (!initialFocusDone) {
            initialFocusDone = true;
            // The initial focus goes to the view's initial focus ID, or to the root node when
            // there is none.
            String initialNodeId = treeView.getInitialFocusId();
            if (initialNodeId == null) {
                Logger.log("initial focus for VMM included map: Root",
                        1);
                treeView.focusNodeByIdAndFlag(treeView.getRootNode().getId(),
                        true);
            } else {
                Logger.log("initial focus for VMM included map: Node ID: "
                        + initialNodeId, 1);
                treeView.focusNodeByIdAndFlag(initialNodeId, true);
            }
        }
    }

    /**
     * 指定のノードからその子供のノードに対して訪問を行います.
     * 
     * @param root
     *            ルートノード
     * @param path
     *            basepath
     */
    private void visitNodes(Node root, String path) {
        NodeTraverser t = new NodeTraverser();
        try {
            // The visitor gets this importer and the base path. Exceptions are printed and
            // swallowed, so the caller's import continues.
            t.traverse(root, new ImportVisitor(this, path));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 指定のノード以下のインポート対象ノードから更新日時情報を消去し、
     * 開いているノードの子のビューを取り除きます.
     * @param root
     *      対象ノード         
     */
    public final void refreshNodeViews(Node root) {
        Set<Node> nodes = NodeSearchUtil.collectMatches(root);
        if (nodes == null) {
            return;
        }

        for (Node node : nodes) {
            // Without this attribute, a later cache check takes the "no lastmod info" branch and
            // rereads the file.
            BasicNode.removeAttribute(node, "System.UI.VirtualNode:MapLastModified");
            ViewNode hsnode = (ViewNode) node.getContentNode();

            // Only view nodes that are open have their children removed from the "Main" tree.
            if (treeView != null && hsnode != null && hsnode.isOpen()) { 
                ViewTree hs = treeView.getTreeById("Main");
                TreeEditor.removeChildren((MapViewNode) hsnode, hs);
            }
        }
    }

}
