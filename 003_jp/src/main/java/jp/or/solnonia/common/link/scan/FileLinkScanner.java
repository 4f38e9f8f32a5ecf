/*
 * Walks a directory tree and attaches a TwmDataDirNode under a starting node for each directory
 * and each linkable file. scan checks the path and the node's lock, then scanDirectory recurses,
 * tracking depth in a field against maxDepth. Each entry goes through findOrCreateNode, which may
 * reuse a child already linked to the same relative path. The entry then gets a file link, or a
 * URL link read from a .url shortcut by readUrlShortcut. Linked nodes are bound to a view through
 * TreeEditor when the recursive flag is set, or else added directly as children. basePath must be
 * set first, and treeContext is needed for view binding.
 */
package jp.or.solnonia.common.link.scan;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.exception.ConfigException;
import jp.or.solnonia.common.ui.model.ConfigSource;
import jp.or.solnonia.common.ui.model.MapLock;
import jp.or.solnonia.common.ui.tree.DocumentWindow;
import jp.or.solnonia.common.ui.tree.TreeEditor;
import jp.or.solnonia.common.util.node.TwmDataDirNode;
import jp.or.solnonia.common.util.node.view.Labeled;

/*
 *@@forComment
 *@@categDesc ファイルリンクスキャン専用クラス
 *
 *@langjp    ・filedirlinkには、リンクファイル（.url）と画像ファイルをアサインできる。
 */
public final class FileLinkScanner
{
    //set properties
    /**
     * ワークディレクトリ (Must)
     */
    private String basePath = null;
    //
    /**
     * trueならViewにバインド、falseなら親ノードに追加
     */
    private boolean recursive = false;
    /**
     * ツリーコンテキスト (Must) 
     */
    private MapLock treeContext = null;
    private boolean checkExisting = false;
    /**
     * 画像以外もリンク可能か
     */
    private boolean nonUrlAllowed = false;
    
    /**
     * スキャン深度
     */
    private int depth = 0;
    /**
     * 最大スキャン深度
     */
    private int maxDepth = 0;
    
    /**
     * 同じリンク先要素が存在する場合、その要素を別ノードとしてコンフィグに吸収するか。
     */
    private boolean reuseExisting = true;
    
    /**
     * 新規ノードにSyncNonExistenceフラグを設定するか
     */
    private boolean syncNonExistence = false;
    
    /**
     * 実行 
     */
    public final void scan (String dirPath, Labeled tn)
    throws ConfigException
    {
        //チェック
        if (!FileUtils.exists2(dirPath)) {
            // A missing path is reported as a ConfigException with no message.
            throw new ConfigException(); 
        }
        // A locked starting node is left untouched and the call returns quietly; otherwise tn must
        // be a TwmDataDirNode or the cast below fails.
        if (tn.isLocked()) {
            return;
        }
        
        //スキャン実行
        scanDirectory(new File(dirPath), (TwmDataDirNode) tn);
    }
    
    /**
     * フォルダスキャン
     */
    private void scanDirectory(File parentDir, TwmDataDirNode parentNode)
    {
        // Without a basePath nothing is scanned, since both file links and the reuse lookup are
        // built from it.
        if (parentNode == null || basePath == null) {
            return;
        }
        
        AppEnv.logAtLevel("file=" + parentDir.getAbsolutePath()+" depth="+depth, 1);
        // maxDepth -1, the constructor default, disables the limit. With maxDepth 0, the starting
        // directory's entries are handled at depth 0, but each subdirectory call then sees depth 1
        // and returns, so subdirectory nodes are created without their contents.
        if (maxDepth != -1) {
            if (depth > maxDepth) {
                AppEnv.logAtLevel(" Exceed max scan depth("+maxDepth+"). exit.", 1);
                return;
            }
        }
        
        // Reached only when scan is given a file path, because the loop below links files itself
        // and recurses only into directories; the node is then attached under the starting node's
        // parent.
        if (parentDir.isFile()) {
            //ファイルだった場合は終了
            String path = parentDir.getAbsolutePath();
            TwmDataDirNode elementNode = findOrCreateNode(parentNode.getParent(), path);
            boolean retb;
            if ( (retb = linkFile(path, elementNode)) ) {
                //bindview
                if (recursive ) {
                    bindView(parentNode.getParent(), elementNode);
                } else if (parentNode.getParent() != null) {
                    //node
                    parentNode.getParent().addChild(elementNode);
                }
            }
            return;
        }
        
        //再帰処理
        depth++;

        // If list() returns null, the resulting exception is caught below; that directory is
        // skipped, and depth is still lowered.
        String list[] = parentDir.list();
        // An exception stops only the remaining entries of this directory; it is printed, and
        // depth is still decremented, so the parent level keeps the right count.
        try {
            for (int i = 0; i < list.length; i++) {
                File fileAsset = new File(parentDir, list[i]);
                String assetPath = FileUtils.toSlashes(fileAsset.getAbsolutePath());
                
                if (fileAsset.isDirectory()) {
                    //ディレクトリだったら
                    // ツリーノードの登録と、再帰処理
                    AppEnv.logAtLevel("dir="+assetPath, 1);
                    TwmDataDirNode elementNode = findOrCreateNode(parentNode, assetPath);
                    // The directory's own link and attachment happen before recursion, and
                    // recursion runs even when setFileLink fails, so its contents are still
                    // scanned.
                    if (TwmDataDirNode.setFileLink(elementNode, assetPath, basePath,false)) {
                        if (recursive) {
                            //bindview
                            bindView(parentNode, elementNode);
                        } else {
                            //node
                            parentNode.addChild(elementNode);
                        }
                        AppEnv.logAtLevel("file(dir)link created!", 1);
                    }
                    scanDirectory(fileAsset, elementNode);      //再帰的に内部のディレクトリへ
                } else {
                    //リンク登録//////////////////////////
                    TwmDataDirNode elementNode = findOrCreateNode(parentNode, assetPath);
                    // Files are attached only when linkFile accepts them; a node made for a
                    // rejected file is simply not attached.
                    if ( linkFile(assetPath, elementNode) ) {
                        if (recursive) {
                            //bindview
                            bindView(parentNode, elementNode);
                        } else {
                            //node
                            parentNode.addChild(elementNode);
                        }
                        AppEnv.logAtLevel("urllink created!", 1);
                    }
                    ////////////////////////////////////
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        depth--;
    }

    
    private TwmDataDirNode findOrCreateNode(TwmDataDirNode parent, String filePath)
    {
        TwmDataDirNode retnode = null;
        
        //既存の重複リンク確認
        if (reuseExisting) {
            // Looks for a child whose System.Link/FileLink value equals the path relative to
            // basePath; only the first match is examined, and it is reused only if it already has
            // a file link.
            String bpath = FileUtils.normalizePath(basePath);
            String lp = FileUtils.relativize(bpath, filePath);
            Labeled cnodes[] = parent.findChildrenByValue("System.Link","FileLink",lp);
            if (cnodes!= null && cnodes[0]!=null) {
                //リンク済みノードが存在
                if (cnodes[0].hasFileLink()) {
                    //ファイルリンクを設定済みのノードだった場合
                    retnode = (TwmDataDirNode) cnodes[0];
                    AppEnv.logAtLevel("Detected the node which already has the same link. path=["+filePath+"], nodename=["+retnode.getName()+"]", 1);
                    return retnode;
                }
            }
        }

        //新規ノード作成
        AppEnv.logAtLevel("Created new node. path=["+filePath+"] ", 1);
        retnode = new TwmDataDirNode();
        
        // New nodes can be flagged for update checking; all three System.Link.UpdateCheck
        // properties are set together.
        if (syncNonExistence) {
            retnode.setBooleanProperty("System.Link.UpdateCheck","SyncNonExistence",true);
            retnode.setBooleanProperty("System.Link.UpdateCheck","AutoSync",true);
            retnode.setBooleanProperty("System.Link.UpdateCheck","Enable",true);
            AppEnv.logAtLevel("#########################!! SyncNonExistence flag is set.", 1);
        }
        return retnode;
    }

    /**
     * ファイルリンクを張る。
     */
    private boolean linkFile(String filePath, TwmDataDirNode targetNode)
    {
        //URL or IMG
        String ext = FileUtils.getExtension(filePath);
        AppEnv.logAtLevel("file="+filePath, 1);
        AppEnv.logAtLevel("ext="+ext, 1);
        // Choice order: a url extension in any case is read as a shortcut. Otherwise, with
        // nonUrlAllowed any file gets a file link; without it only image files do, so notes.txt
        // returns false.
        if (ext == null) {
            return false;
        }
        if (ext.equalsIgnoreCase("url")) {
            return readUrlShortcut(targetNode,filePath);
        } 
        else if (nonUrlAllowed) {
            return TwmDataDirNode.setFileLink(targetNode, filePath, basePath, false);
        } else if (FileUtils.isImageFile(filePath)) {
		    return TwmDataDirNode.setFileLink(targetNode, filePath, basePath, false);
		}
        return false;
    }

    //ノードとファイル参照ViewをバインドしてConfigに格納する。
    private void bindView(TwmDataDirNode parent, TwmDataDirNode child)
    {
        //Viewがバインドされているか
        Object obj = child.getUserData();
        // A child whose user data is already a DocumentWindow counts as bound and is skipped.
        if (obj != null &&  obj instanceof DocumentWindow) {
            //既にバインドされているのでスキップ
            AppEnv.logAtLevel("### the node attempting to bind UIView is already exists. ["+child.getName()+"]", 1);
            return;
        }
        
        if (parent != null) {
            // The parent's user data must be a ConfigSource or null; binding needs both it and
            // treeContext, and a null parent makes the call do nothing.
            ConfigSource parentConfigSource = (ConfigSource) parent.getUserData();
            if (treeContext != null && parentConfigSource != null) {
                //バインドと登録
                DocumentWindow view = TreeEditor.createView(child);
                AppEnv.logAtLevel("attemt to binding TWMDataDirNode to TWMDataNodeView. ["+child.getName()+"]", 1);
                // A false result means the model already holds this child, so the view just
                // created is not registered.
                boolean isSuccess = TreeEditor.appendNode(parentConfigSource, view, treeContext);
                if (!isSuccess) {
                    //モデルのノード は存在していたため、追加不能。バインドスキップ処理。
                    AppEnv.logAtLevel("### Failed binding: model child node already exists."+"["+child.getName()+"]", 1);
                    return;
                }
                AppEnv.logDebug("Succeeded to binding.");
            } else {
                if (treeContext == null) {
                    AppEnv.logAtLevel("Fatal: TreeCtx node not found.  skipped binding.", 1);
                }
                if (parentConfigSource == null) {
                    AppEnv.logAtLevel("Fatal: Parent node not found.  skipped binding.", 1);
                }
            }
        }
    }
    /**
     * Reads an internet shortcut file. Lines are skipped until one contains [InternetShortcut];
     * after that, the first line starting with URL= supplies the link, and the file name supplies
     * the node name. Returns true once a URL is applied, and false if the file cannot be opened or
     * read or no URL= line follows the header. The header flag is never cleared, so a URL= line in
     * a later section still counts.
     */
    public static boolean readUrlShortcut (TwmDataDirNode node, String private_path) {
        String ext = "url";
        FileInputStream fis = null;
        BufferedReader br = null;

        boolean isShortcutTarget=false;
        
        try {
            fis = new FileInputStream(private_path);
            // The file is read as UTF-8; an open failure prints the stack trace and returns false.
            br = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        
        try {
            String lineStr;
            while ((lineStr = br.readLine()) != null) {
                
                
                //[InternetShortcut] タグを読み込むまで読み飛ばし
                if (!lineStr.contains("[InternetShortcut]")) {
                    if (isShortcutTarget) {
                        //[InternetShortcut]のみ処理
                        if (lineStr.startsWith("URL=")) {
                            //URL取得
                            lineStr = lineStr.replaceFirst("^URL=","");
                            String shortcutTitle = "No Title";
                            String title = FileUtils.getLastSegment(private_path);
                            
                            if (title != null) {
                                //タイトル取得成功
                                AppEnv.logAtLevel("Shortcut Title(before URL decoded):" + title, 1);
                                //データタイトル取得
                                try {
                                    
                                    // Decodes percent escapes and plus signs in the file name, so
                                    // My%20Site+Home.url becomes My Site Home.url; a malformed
                                    // escape is printed, and the undecoded name is kept.
                                    title = URLDecoder.decode(title, "UTF-8");
                                    
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                                AppEnv.logAtLevel("Shortcut Title(URL decoded):" + title, 1);
                                
                                //拡張子消去
                                if (title.endsWith(".url")) {
                                    ext = "url";
                                } else if (title.endsWith(".URL")) {
                                    ext = "URL";
                                } else if (title.endsWith(".website")) {
                                    ext = "website";
                                } else if (title.endsWith(".WEBSITE")) {
                                    ext = "WEBSITE";
                                }
                                
                                // Strips the extension found above: Docs.website becomes Docs. For
                                // Docs.Url none of the four exact endings matches, so ext stays
                                // url, the pattern fails and the name keeps its suffix.
                                shortcutTitle = title.replaceFirst("\\." + ext + "$", ""); 
                                
                            }
                            
                            String url = lineStr;
                            //ファイルリンクセット
                            TwmDataDirNode.setUrlLink(node, url);
                            //タイトルセット
                            node.setName(shortcutTitle);
                            // The streams are closed here before returning, and the finally block
                            // below closes them again.
                            try {
                                fis.close();
                                br.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                                br.close();
                            }
                            AppEnv.logAtLevel("Title: ["+shortcutTitle+"], URL: ["+url+"]", 1);
                            return true;
                        }
                        
                    }
                } else {
                    //hit [InternetShortcut] tag
                    isShortcutTarget=true;
                    AppEnv.logAtLevel("detect :[InternetShortcut]", 1);
                    
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                fis.close();
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        //failure
        return false;

    }

    
    ////////////////////////
    // setters/////////////
    public FileLinkScanner ()
    {
        // Defaults: no depth limit (-1), reuse of already-linked children, and no view binding;
        // syncNonExistence keeps its field default of false.
        this.recursive = false;
        this.checkExisting = false;
        this.treeContext = null;
        this.basePath = null;
        this.nonUrlAllowed = false;
        this.maxDepth = -1;
        this.depth = 0;
        this.reuseExisting = true;
    }
    
    public final void setBasePath (String basePath)
    {
        // Must be set before scan, since scanDirectory returns at once while it is null.
        this.basePath = basePath;
    }
    
    public final void setRecursive (boolean b)
    {
        this.recursive = b;
    }
    public final void setTreeContext (MapLock uiview)
    {
        this.treeContext = uiview;
    }
    public final void setCheckExisting (boolean b)
    {
        this.checkExisting = false;
    }
    public final void setNonUrlAllowed (boolean b)
    {
        this.nonUrlAllowed = b;
    }
     public final void setMaxDepth (int i)
    {
        // -1 removes the limit; 0 handles only the entries of the starting directory and does not
        // descend into subdirectories.
        this.maxDepth = i;
    }
    public final void setReuseExisting (boolean b)
    {
        this.reuseExisting = b;
    }

    public final void setSyncNonExistence(boolean b)
    {
        this.syncNonExistence = b;
    }
}
