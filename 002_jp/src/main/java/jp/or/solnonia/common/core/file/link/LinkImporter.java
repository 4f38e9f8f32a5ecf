/*
 * Walks a file or directory on disk and mirrors it as DataDirNode children: each entry gets a file
 * link, or a URL link when it is a .url shortcut file. scan checks the path and target node, then
 * scanDirectory recurses through the tree. For each entry, findOrCreateNode supplies a node
 * (optionally reusing one that already links the same relative path), and the link is set. The
 * node is then added to the model, or, when view binding is on, given a view inserted under the
 * parent's tree node. All settings must be set before scan, and depth is an instance field shared
 * by the whole recursion.
 */
package jp.or.solnonia.common.core.file.link;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.Locale;

import jp.or.solnonia.common.errors.ValidationException;
import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.ui.tree.NodeLoader;
import jp.or.solnonia.common.ui.tree.TreeNode;
import jp.or.solnonia.common.ui.view.MapNodeView;
import jp.or.solnonia.common.ui.view.NodeInsertion;
import jp.or.solnonia.common.util.node.DataDirNode;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;

public final class LinkImporter
{
    /**
     * Root against which absolute paths become relative link paths; while it is null,
     * scanDirectory returns at once and nothing is imported.
     */
    private String baseDir = null;
    private boolean bindView = false;
    /**
     * Passed to NodeInsertion.insert; when null, bindToView logs and skips the binding.
     */
    private NodeLoader treeContext = null;
    private boolean updateExisting = false;
    private boolean acceptAllFiles = false;
    /**
     * Current recursion level, raised before a directory's entries are listed and lowered after.
     */
    private int depth = 0;
    /**
     * A value of -1 means no limit. Example with 1: the root's entries and its direct
     * subdirectories' entries are linked, but a directory two levels down gets its own node while
     * its contents are skipped.
     */
    private int maxDepth = 0;
    private boolean reuseExistingNode = true;
    /**
     * When set, each newly created node gets three System.Link.UpdateCheck flags; reused nodes are
     * left as they are.
     */
    private boolean syncNonExistence = false;

    /**
     * スキャン対象dir/ファイルのURIを元にスキャンを開始します。
     *
     * @param dir
     * @param nodeLink ターゲットとなるDataDirNode
     * @throws ValidationException
     */
    public final void scan(String dir, NodeLinkApi nodeLink)
        throws ValidationException
    {
        // A missing path is rejected before the node type is looked at.
        if (FileUtils.exists2(dir) == false)
        {
            // dir not found
            throw new ValidationException();
        }
        // URL-link nodes are left untouched; any other node is cast to DataDirNode, so a node of
        // another type fails here with ClassCastException.
        if (nodeLink.isUrlLink()) { return; } // skip URLLink
        scanDirectory(new File(dir), (DataDirNode) nodeLink);
    }

    /**
     * 
     * @param currentDir
     * @param parnetNode
     */
    private void scanDirectory(File currentDir, DataDirNode parnetNode)
    {
        // Without a parent node or a base directory there is nothing to attach to or relativize
        // against.
        if (parnetNode == null || baseDir == null) { return; }
        
        AppEnvironment.logDebugAt("file="+currentDir.getAbsolutePath()+" depth="+depth, 1);
        // The check runs before any work, so a directory past the limit adds nothing of its own
        // contents.
        if (maxDepth != -1 && depth > maxDepth)
        {
            AppEnvironment.logDebugAt(" Exceed max scan depth("+maxDepth+"). exit.", 1);
            return;
        }
        // When the scanned path is itself a file, its node goes under parnetNode's parent rather
        // than under parnetNode.
        if (currentDir.isFile())
        {
            // A単体ファイル
            String path = currentDir.getAbsolutePath();
            DataDirNode dataDirNode = findOrCreateNode(parnetNode.getParentNode(), path);
            
            // If no link could be made (filtered type, no extension, unreadable shortcut), the
            // node is not attached and the scan ends.
            if (createLink(path, dataDirNode))
            {
                // ファイルバインドが許可された場合のみ、viewにアタッチする
                if (bindView) { bindToView(parnetNode.getParentNode(), dataDirNode); } else { parnetNode.getParentNode().addChild(dataDirNode); }
            } else { return; }
        } else {
            // B単体ファイル以外の新しいディレクトリ全て
            depth++;
            // list() gives null for an unreadable directory; the resulting exception in the loop
            // is caught below, so depth is still restored.
            String[] filesAndDirs = currentDir.list();

            try
            {
                for (int i=0; i<filesAndDirs.length; i++)
                {
                    File subfile = new File(currentDir, filesAndDirs[i]);
                    // Paths use forward slashes from here on, both for node lookup and for
                    // linking.
                    String path = FileUtils.toUnixSeparators(subfile.getAbsolutePath());
                    if (subfile.isDirectory())
                    {
                        // BB ディレクトリ
                        AppEnvironment.logDebugAt("dir="+path, 1);
                        // Directory entries get a node under parnetNode, reused if one already
                        // links this path.
                        DataDirNode dirNode = findOrCreateNode(parnetNode, path);
                        DataDirNode childNode = dirNode;
                        // Directories bypass createLink's type filter and are linked directly.
                        if (DataDirNode.linkFile(childNode, path, baseDir, false))
                        {
                            // ファイルバインドが許可された場合のみ、viewにアタッチする
                            if (bindView)
                            {
                                bindToView(parnetNode, childNode);
                            } else {
                            	//bindViewオプションが無効の場合、Modelのみにしか追加しない
                            	parnetNode.addChild(childNode);
                            }
                            AppEnvironment.logDebugAt("file(dir)link created!", 1);
                        }

                        // The recursion runs even when linking failed, using dirNode as the
                        // parent; its children then hang off a node that was not attached here.
                        scanDirectory(subfile, dirNode);
                    } else {
                        // BA ファイル
                        DataDirNode fileNode = findOrCreateNode(parnetNode, path);
                        // Files pass through createLink, which applies the shortcut and image
                        // rules.
                        if (createLink(path, fileNode))
                        {
                            if (bindView)
                            {
                                bindToView(parnetNode, fileNode);
                            } else {
                            	//bindViewオプションが無効の場合、Modelのみにしか追加しない
                            	parnetNode.addChild(fileNode);
                            }
                            AppEnvironment.logDebugAt("urllink created!", 1);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Restoring the level keeps sibling directories at the same depth.
            depth--;
        }
    }
    
    /**
     * With reuse enabled, a child that already links the same relative path is returned instead
     * of a new node. Only the first match is used.
     */
    private DataDirNode findOrCreateNode(DataDirNode parnetNode, String path)
    {
        DataDirNode dataDirNode;
        // リンク対象ファイルのノードを取得します。
        // 既に同じリンクを持つ子ノードがある場合は、そのノードが取得されます。
        // ない場合は新しいノードが生成されます。

        if (reuseExistingNode)
        {
            // 既にリンクを持ったノードがノードとして存在するか確認します。
            // ある場合は、そのノードを返します。
            String baseDir = FileUtils.normalizePath(this.baseDir);
            // The lookup key is the path relative to the normalized baseDir, matched against the
            // FileLink value of System.Link.
            String relativePath = FileUtils.getRelativePath(baseDir, path);
            
            NodeLinkApi[] result = parnetNode.findChildrenByAttribute("System.Link", "FileLink", relativePath);
            DataDirNode existingNode = null;
            // Only the first match counts, and only if it is a directory node; otherwise a fresh
            // node is made.
            if (result!=null && result[0]!=null && result[0].isDirNode()) {
                existingNode = (DataDirNode)result[0];
                AppEnvironment.logDebugAt("Detected the node which already has the same link. path=["+path+"], nodename=["+existingNode.getName()+"]", 1);
                return existingNode;
            }
        }
        AppEnvironment.logDebugAt("Created new node. path=["+path+"] ", 1);
        // New nodes are not attached here; the caller adds or binds them after linking.
        dataDirNode = new DataDirNode();
        if (this.syncNonExistence) {
            dataDirNode.setAttribute("System.Link.UpdateCheck", "SyncNonExistence", true);
            dataDirNode.setAttribute("System.Link.UpdateCheck", "AutoSync", true);
            dataDirNode.setAttribute("System.Link.UpdateCheck", "Enable", true);
            AppEnvironment.logDebugAt("#########################!! SyncNonExistence flag is set.", 1);
        }
        
        return dataDirNode;
    }
    
    /**
     * URLショートカットファイルの場合、URLショートカットファイル経由のリンクを作成します。
     * ファイルの場合、ファイルリンクを作成します。
     * @param path
     * @return
     */
    private boolean createLink(String path, DataDirNode dataDirNode)
    {
        // The extension decides between the shortcut path and the plain file path.
        String ext = FileUtils.getExtension(path);
        
        AppEnvironment.logDebugAt("file="+path, 1);
        AppEnvironment.logDebugAt("ext="+ext, 1);
        
        if (ext==null) {
            // Without an extension no link is made and the caller skips the entry.
            return false;
        }
        // The match ignores case, so "x.URL" is read as a shortcut too; shortcuts are never
        // subject to the image filter.
        if (ext.equalsIgnoreCase("url")) {
            return readUrlShortcut(dataDirNode, path);
        }
        
        //URLショートカットではない場合 (ファイルの場合)
        if (acceptAllFiles==false && FileUtils.isImageFile(path)==false) {
            //すべてのファイルリンクが許可されていない場合、画像ファイルではない場合リンクを作成しない
            return false;
        }
        
        //拡張子がURLではない場合
        return DataDirNode.linkFile(dataDirNode, path, baseDir, false);
    }
    
    /**
     * ノードのViewを、親ノードのViewにバインドします。
     * @param parentDataNode
     * @param fileNode
     */
    private void bindToView(DataDirNode parentDataNode, DataDirNode fileNode)
    {
        // 既にView(mapNodeView)を持つノードの場合、既存のViewをそのまま使用する(スキップ)
        Object dataNodeView = fileNode.getView();
        // A node that already has a MapNodeView keeps it, so rescanning does not insert a second
        // view.
        if (dataNodeView!=null && dataNodeView instanceof MapNodeView) {
            AppEnvironment.logDebugAt("### the node attempting to bind UIView is already exists. ["+fileNode.getName()+"]", 1);
            return;
        }
        
        // With a null parent the method returns silently without logging.
        if (parentDataNode!=null) {
            //親ノードのViewに、新しく生成したViewを挿入する。
            TreeNode parentUiNode = (TreeNode)parentDataNode.getView();
            // Both the tree context and the parent's view are needed to insert the new view.
            if (treeContext!=null && parentUiNode!=null) {
                MapNodeView mapNodeView = NodeInsertion.createView(fileNode);
                AppEnvironment.logDebugAt("attemt to binding TWMDataDirNode to TWMDataNodeView. ["+fileNode.getName()+"]", 1);
                // A false result leaves fileNode without a view and not added to the model by this
                // method.
                boolean result = NodeInsertion.insert(parentUiNode, mapNodeView, treeContext);
                if (result==false) {
                    AppEnvironment.logDebugAt("### Failed binding: model child node already exists.["+fileNode.getName()+"]", 1);
                    return;
                }
                AppEnvironment.log("Succeeded to binding.");
            } else {
                // Each missing prerequisite is logged separately, so both can appear.
                if (treeContext==null) {
                    AppEnvironment.logDebugAt("Fatal: TreeCtx node not found.  skipped binding.", 1);
                }
                if (parentUiNode==null) {
                    AppEnvironment.logDebugAt("Fatal: Parent node not found.  skipped binding.", 1);
                }
            }
        }
    }
    
    /**
     * URLショートカットファイルを読み込み、ノードにURLリンクとタイトルを設定します。
     * @param path
     * @return
     */
    public static boolean readUrlShortcut(DataDirNode dataDirNode, String path)
    {
        FileInputStream fis;
        BufferedReader br;
        try
        {
            // The shortcut is read as UTF-8 text.
            fis = new FileInputStream(path);
            br = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        String line;
        String retValue = null;
        // Only URL= lines after an [InternetShortcut] header count; earlier ones are ignored.
        boolean detected = false;
        // Kept as the name if getLastPathSegment returns null.
        String title = "No Title";
        String extension = "url";
        try
        {
            while ((line = br.readLine()) != null)
            {
                // contains() accepts the header anywhere on the line.
                if (line.contains("[InternetShortcut]"))
                {
                    detected = true;
                    AppEnvironment.logDebugAt("detect :[InternetShortcut]", 1);
                } else if (detected && line.startsWith("URL="))
                {
                    // example: "URL=http://host.example/page.html"
                    line = line.replaceFirst("^URL=", "");

                    // URL= を除去した文字列からタイトルを抽出
                    String pageTitle = null;
                    // The title comes from the shortcut's file name, not from its contents.
                    pageTitle = FileUtils.getLastPathSegment(path); // Basename.url(ファイル名)を返却する。
                    if (pageTitle != null)
                    {
                        AppEnvironment.logDebugAt("Shortcut Title(before URL decoded):"+pageTitle, 1);
                        try {
                            //タイトルをURLデコードする
                            pageTitle = URLDecoder.decode(pageTitle, "UTF-8");
                        } catch (IllegalArgumentException e) {
                            //デコードに失敗した場合は、元の名前を使用する
                            e.printStackTrace();
                        }
                        AppEnvironment.logDebugAt("Shortcut Title(URL decoded):"+pageTitle, 1);
                        // Example: "My%20Page.URL" decodes to "My Page.URL", extension becomes
                        // "URL", and the title becomes "My Page". A mixed case such as ".Url"
                        // keeps "url", which still matches case-insensitively below.
                        if (pageTitle.endsWith(".url")) {
                            extension = "url";
                        } else if (pageTitle.endsWith(".URL")) {
                            extension = "URL";
                        } else if (pageTitle.endsWith(".website")) {
                            extension = "website";
                        } else if (pageTitle.endsWith(".WEBSITE")) {
                            extension = "WEBSITE";
                        }
                        // E.g. "A B C.url" -> "A B C". The suffix is compared case-insensitively
                        // and removed literally.
                        title = pageTitle.toLowerCase(Locale.ROOT).endsWith("."+extension.toLowerCase(Locale.ROOT)) ? pageTitle.substring(0, pageTitle.length()-extension.length()-1) : pageTitle; // Basename.urlのBasename部分のみ取り出し
                    }

                    // The stored URL is the rest of the line after "URL=", unchanged.
                    DataDirNode.linkUrl(dataDirNode, line);
                    dataDirNode.setName(title);
                    retValue = "Title: [" + title +"], URL: [" + line + "]";
                    try {
                        fis.close();
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        br.close();
                    }
                    AppEnvironment.logDebugAt(retValue, 1);
                    // Reading stops at the first URL line; later lines are never looked at.
                    return true;
                }
            }
        } catch (IOException e)
        {
            e.printStackTrace();
            return false;
        } finally {
            // Runs after each return in the try as well, so the streams are closed on every path
            // past opening.
            try {
                fis.close();
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached when no URL= line follows the header, and also when the file has no header at
        // all.
        return false;
    }
    
    /**
     * コンストラクタ
     */
    public LinkImporter()
    {
        // maxDepth -1 makes depth unlimited by default; syncNonExistence is not set here and stays
        // false from its initializer.
        bindView = false;
        updateExisting = false;
        treeContext = null;
        baseDir = null;
        acceptAllFiles = false;
        maxDepth = -1;
        depth = 0;
        reuseExistingNode = true;
    }

    /**
     * ファイル から 相対パスへ 変換を行う、基準のディレクトリを設定します。
     *
     * @param dir
     */
    public final void setBaseDir(String dir) { baseDir = dir; }

    /**
     * 
     * @param bool
     */
    public final void setBindView(boolean bool) { bindView = bool; }
    
    /**
     * 
     * @param dataNodeListCtx
     */
    public final void setTreeContext(NodeLoader dataNodeListCtx)
    {
        // Needed only when view binding is on; bindToView skips insertion without it.
        this.treeContext = dataNodeListCtx;
    }
    
    /**
     * 
     * @param bool
     */
    public final void setUpdateExisting(boolean bool) { updateExisting = false; }

    /**
     * 
     * @param bool
     */
    public final void setAcceptAllFiles(boolean bool) { acceptAllFiles = bool; }

    /**
     * 
     * @param maxDepth
     */
    public final void setMaxDepth(int maxDepth) { this.maxDepth = maxDepth; }
    
    /**
     * 
     * @param bool
     */
    public final void setReuseExistingNode(boolean bool) { reuseExistingNode = bool; }

    /**
     * 
     * @param bool
     */
    public final void setSyncNonExistence(boolean bool) { syncNonExistence = bool; }
}
