/*
 * Walks a directory tree on disk and mirrors it as DataDirNode children of a tree node.
 * Directories and image files (or any file, when enabled) get file links relative to basePath, and
 * .url shortcuts get URL links read from the file. Callers set options through the setters, then
 * call scan. Each new node is either added as a child directly or, in bind mode, appended to the
 * UI view tree through the tree context. The depth field is shared across the recursion and
 * checked against maxDepth, and child nodes already holding the same link can be reused.
 */
package jp.or.solnonia.common.system.link;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.regex.Pattern;

import jp.or.solnonia.common.exception.ConfigException;
import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.ui.interfaces.TWMUIElemMapIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.tree.TreeOperations;
import jp.or.solnonia.common.ui.tree.TreeViewElement;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

public final class FileLinkScanner
{
    /** Base path that file links are stored relative to. */
    private String basePath = null;

    /** Whether created nodes are bound to the UI view tree instead of being added directly. */
    private boolean bindView = false;

    /**
     * UI element map passed to TreeOperations.appendChild; binding is skipped while it is null.
     */
    private TWMUIElemMapIntf treeContext = null;

    /** Whether files other than images are linked as well. */
    private boolean acceptAnyFile = false;

    /** Maximum directory depth to scan; -1 means unlimited. */
    private int maxDepth = 0;

    /** Current directory depth while scanning. */
    private int depth = 0;

    /**
     * When true, findOrCreateNode returns an existing child that already links to the same
     * relative path instead of making a new node.
     */
    private boolean reuseExistingLinks = true;

    /**
     * When true, newly created nodes get the three UpdateCheck flags set in findOrCreateNode.
     */
    private boolean syncNonExisting = false;

    public final void scan(final String rootPath, final TWMNode baseNode) throws ConfigException
    {
        // A missing root is reported as a configuration error, while a base node that is a file,
        // checked next, ends the scan silently.
        if (!FileHelper.fileExists(rootPath))
        {
            throw new ConfigException();
        }
        File rootDir = null;
        if (baseNode.isFile())
        {
            return;
        }

        DataDirNode baseDirNode = (DataDirNode) baseNode;
        rootDir = new File(rootPath);
        scanPath(rootDir, baseDirNode);
    }

    /** Recursively creates link nodes for the given file or directory below the given node. */
    private void scanPath(final File target, final DataDirNode baseDirNode)
    {
        DataDirNode targetDirNode = null;
        // Without a base node or basePath no link can be built, so the whole scan does nothing
        // until setBasePath has been called.
        if (baseDirNode == null || this.basePath == null)
        {
            return;
        }
        final String absolutePath = target.getAbsolutePath();
        AppEnvironment.logDebug("file=" + absolutePath + " depth=" + depth, 1);
        String currentPath = null;

        // Example: with maxDepth 1, the root lists its entries at depth 1 and each subdirectory
        // lists its entries at depth 2. A sub-subdirectory reached at depth 2 gets its own node
        // but is not listed. With maxDepth 0, only the root's direct entries are created.
        if (maxDepth != -1 && depth > maxDepth)
        {
            AppEnvironment.logDebug(" Exceed max scan depth(" + maxDepth + "). exit.", 1);
            return;
        }
        // A root path that is a single file is linked under the base node's parent, not under the
        // base node itself, and nothing recurses.
        if (target.isFile())
        {
            currentPath = target.getAbsolutePath();
            targetDirNode = findOrCreateNode(baseDirNode.getParent(), currentPath);
            final boolean bSucceeded = this.addLink(currentPath, targetDirNode);
            if (bSucceeded && bindView)
            {
                this.bindToView(baseDirNode.getParent(), targetDirNode);
            }
            else if (bSucceeded && baseDirNode.getParent() != null)
            {
                baseDirNode.getParent().addChild(targetDirNode);
            }
            return;
        }
        // Raised before the loop so recursive calls for subdirectories see one more level; the
        // matching decrement after the catch restores it.
        ++depth;
        // list() returns null when the path cannot be listed; the resulting exception in the loop
        // is caught below, so depth is still decremented.
        final String[] subFiles = target.list();
        try
        {
            for (int i = 0; i < subFiles.length; i++)
            {
                File subFile = new File(target, subFiles[i]);
                final String currentAbs = subFile.getAbsolutePath();
                currentPath = FileHelper.toForwardSlashes(currentAbs);
                if (subFile.isDirectory())
                {
                    AppEnvironment.logDebug("dir=" + currentPath, 1);
                    targetDirNode = findOrCreateNode(baseDirNode, currentPath);
                    // The subdirectory is recursed into whether or not its link was set, so its
                    // entries still get nodes under targetDirNode even if that node was never
                    // attached.
                    if (DataDirNode.setFileLink(targetDirNode, currentPath, this.basePath, false))
                    {
                        if (bindView)
                        {
                            this.bindToView(baseDirNode, targetDirNode);
                        }
                        else
                        {
                            baseDirNode.addChild(targetDirNode);
                        }
                        AppEnvironment.logDebug("file(dir)link created!", 1);
                    }
                    scanPath(subFile, targetDirNode);
                }
                else
                {
                    // Plain files are linked through addLink; when no link is made, the node is
                    // not added anywhere.
                    targetDirNode = findOrCreateNode(baseDirNode, currentPath);
                    boolean res = this.addLink(currentPath, targetDirNode);

                    if (res)
                    {
                        if (bindView)
                        {
                            this.bindToView(baseDirNode, targetDirNode);
                        }
                        else
                        {
                            baseDirNode.addChild(targetDirNode);
                        }
                        AppEnvironment.logDebug("urllink created!", 1);
                    }
                }
            }
        }
        catch (final Exception e)
        {
            // Any failure while listing or linking ends this directory's loop early but is only
            // printed, so directories higher up continue to be scanned.
            e.printStackTrace();
        }
        --depth;
    }

    /** Returns an existing child node linking to the path if reuse is enabled, otherwise a new node. */
    private DataDirNode findOrCreateNode(final DataDirNode inputNode, final String path)
    {
        DataDirNode node = null;
        final String basePath = this.basePath;
        TWMNode[] nodes;
        if (this.reuseExistingLinks)
        {
            // The lookup key is the path relative to the normalized basePath, matched against the
            // FileLink attribute in the System.Link group of inputNode's children.
            final String relativePath = FileHelper.getRelativePath(FileHelper.normalizePath(basePath), path);
            if ((nodes = inputNode.findChildren("System.Link", "FileLink", relativePath)) != null)
            {
                // Only the first match is considered, and only if it is a directory node;
                // otherwise a fresh node is created.
                if (nodes[0] != null && nodes[0].isDirectory())
                {
                    node = (DataDirNode) nodes[0];
                    AppEnvironment.logDebug("Detected the node which already has the same link. path=[" + path + "], nodename=[" + node.getName() + "]", 1);
                    return node;
                }
            }
        }
        AppEnvironment.logDebug("Created new node. path=[" + path + "] ", 1);
        node = new DataDirNode();
        // A new node is bare apart from these optional flags; the link itself is set later by the
        // caller.
        if (this.syncNonExisting)
        {
            node.setBoolAttribute("System.Link.UpdateCheck", "SyncNonExistence", true);
            node.setBoolAttribute("System.Link.UpdateCheck", "AutoSync", true);
            node.setBoolAttribute("System.Link.UpdateCheck", "Enable", true);
            AppEnvironment.logDebug("#########################!! SyncNonExistence flag is set.", 1);
        }
        return node;
    }

    /** Sets a URL link for .url shortcuts, or a file link for image files (or any file if accepted). */
    private boolean addLink(final String path, final DataDirNode node)
    {
        final String extension = FileHelper.getExtension(path);
        AppEnvironment.logDebug("file=" + path, 1);
        AppEnvironment.logDebug("ext=" + extension, 1);
        // Files with no extension are never linked.
        if (extension == null)
        {
            return false;
        }
        boolean res = false;
        // Shortcut detection ignores case, so Page.URL and page.url both go to readUrlShortcut.
        // Other files get file links when acceptAnyFile is on, or only when they are image files
        // otherwise.
        if (extension.equalsIgnoreCase("url"))
        {
            res = readUrlShortcut(node, path);
        }
        else if (acceptAnyFile == true)
        {
            res = DataDirNode.setFileLink(node, path, this.basePath, false);
        }
        else
        {
            if (FileHelper.isImageFile(path))
            {
                res = DataDirNode.setFileLink(node, path, this.basePath, false);
            }
        }
        return res;
    }

    private void bindToView(final DataDirNode node, final DataDirNode target)
    {
        // A target that already has a TreeViewElement is left alone, so one model node is not
        // bound twice.
        Object obj = target.getViewElement();
        if (obj != null)
        {
            if (obj instanceof TreeViewElement)
            {
                AppEnvironment.logDebug("### the node attempting to bind UIView is already exists. [" + target.getName() + "]", 1);
                return;
            }
        }
        if (node == null)
        {
            return;
        }
        obj = node.getViewElement();
        // The parent's view element is cast to the tree element interface. When the parent has no
        // view element, or no tree context is set, binding is skipped with a log message.
        TWMUIViewTreeElemIntf baseView = (TWMUIViewTreeElemIntf) obj;
        if (treeContext == null || baseView == null)
        {
            if (treeContext == null)
            {
                AppEnvironment.logDebug("Fatal: TreeCtx node not found.  skipped binding.", 1);
            }
            if (baseView == null)
            {
                AppEnvironment.logDebug("Fatal: Parent node not found.  skipped binding.", 1);
            }
            return;
        }
        final TreeViewElement newViewElement = TreeOperations.createViewTree(target);
        AppEnvironment.logDebug("attemt to binding TWMDataDirNode to TWMDataNodeView. [" + target.getName() + "]", 1);
        // A false result from appendChild is logged as an already existing child and ends the
        // binding.
        if (TreeOperations.appendChild(baseView, newViewElement, this.treeContext) == false)
        {
            AppEnvironment.logDebug("### Failed binding: model child node already exists.[" + target.getName() + "]", 1);
            return;
        }
        AppEnvironment.debugLog("Succeeded to binding.");
    }

    /**
     * Reads an Internet shortcut file and sets its URL and title (the file name
     * without extension) on the node.
     */
    public static boolean readUrlShortcut(final DataDirNode node, final String path)
    {
        FileInputStream fis;
        BufferedReader br;
        boolean readingShortcut = false;
        try
        {
            // The file is read as UTF-8; if it cannot be opened, the method returns false without
            // touching the node.
            fis = new FileInputStream(path);
            br = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
        }
        catch (final Exception e)
        {
            e.printStackTrace();
            return false;
        }

        String line;
        try
        {
            while ((line = br.readLine()) != null)
            {
                // Lines before a line containing the section marker are skipped; after it, the
                // first line starting with URL= supplies the address and ends the read.
                if (line.contains("[InternetShortcut]"))
                {
                    readingShortcut = true;
                    AppEnvironment.logDebug("detect :[InternetShortcut]", 1);
                    continue;
                }
                if (readingShortcut == false)
                {
                    continue;
                }
                if (line.startsWith("URL="))
                {
                    final String address = line.replaceFirst("^URL=", "");
                    String shortcutTitle = "No Title";
                    // The title comes from the shortcut's file name, URL-decoded: My%20Page.url
                    // becomes My Page.url and, once the extension is stripped, My Page. A plus
                    // sign also decodes to a space. Without a file name, the title stays No Title.
                    final String rawShortcutTitle = FileHelper.getFileName(path);
                    String fileExtension = "url";
                    if (rawShortcutTitle != null)
                    {
                        AppEnvironment.logDebug("Shortcut Title(before URL decoded):" + rawShortcutTitle, 1);
                        String decodedShortcutTitle = rawShortcutTitle;
                        try
                        {
                            decodedShortcutTitle = URLDecoder.decode(rawShortcutTitle, "UTF-8");
                        }
                        catch (final IllegalArgumentException e)
                        {
                            // A malformed escape such as a lone percent sign leaves the raw file
                            // name as the title source.
                            e.printStackTrace();
                        }
                        AppEnvironment.logDebug("Shortcut Title(URL decoded):" + decodedShortcutTitle, 1);
                        // Only these four exact casings are named. "Page.Url" matches none, so
                        // the default ".url" is used, and the match below ignores case.
                        if (decodedShortcutTitle.endsWith(".url"))
                        {
                            fileExtension = "url";
                        }
                        else if (decodedShortcutTitle.endsWith(".URL"))
                        {
                            fileExtension = "URL";
                        }
                        else if (decodedShortcutTitle.endsWith(".website"))
                        {
                            fileExtension = "website";
                        }
                        else if (decodedShortcutTitle.endsWith(".WEBSITE"))
                        {
                            fileExtension = "WEBSITE";
                        }
                        // Pattern.quote makes the dot literal, "(?i)" ignores case, and "$" strips
                        // the extension only at the end.
                        shortcutTitle = decodedShortcutTitle.replaceFirst("(?i)" + Pattern.quote("." + fileExtension) + "$", "");
                    }
                    // The URL and name are set only after a URL= line is found; reaching the end
                    // of the file without one returns false and leaves the node unchanged.
                    DataDirNode.setUrlLink(node, address);
                    node.setName(shortcutTitle);
                    try
                    {
                        fis.close();
                        br.close();
                    }
                    catch (final IOException e)
                    {
                        e.printStackTrace();
                        br.close();
                    }
                    AppEnvironment.logDebug("Title: [" + shortcutTitle + "], URL: [" + address + "]", 1);
                    return true;
                }
            }
            return false;
        }
        catch (final IOException e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            // Streams are closed here on every exit after opening, including after the return true
            // path.
            try
            {
                fis.close();
                br.close();
            }
            catch (final IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Defaults are no base path, direct child insertion, images and shortcuts only, unlimited
     * depth (-1 overrides the field's 0) and reuse of existing links.
     */
    public FileLinkScanner()
    {
        this.bindView = false;
        this.treeContext = null;
        this.basePath = null;
        this.acceptAnyFile = false;
        this.maxDepth = -1;
        this.depth = 0;
        this.reuseExistingLinks = true;
    }

    /**
     * Required before scan; relative link paths are computed from it.
     */
    public final void setBasePath(final String basePath)
    {
        this.basePath = basePath;
    }

    public final void setBindView(final boolean enabled)
    {
        this.bindView = enabled;
    }

    public final void setTreeContext(final TWMUIElemMapIntf ctx)
    {
        this.treeContext = ctx;
    }

    public final void setAcceptAnyFile(final boolean enabled)
    {
        this.acceptAnyFile = enabled;
    }

    /**
     * Pass -1 for unlimited depth; see scanPath for how levels are counted.
     */
    public final void setMaxDepth(final int maxDepth)
    {
        this.maxDepth = maxDepth;
    }

    /**
     * Inverted flag: true turns reuse off, false turns it back on.
     */
    public final void disableExistingLinkReuse(final boolean enable)
    {
        this.reuseExistingLinks = !enable;

    }

    public final void enableSyncNonExisting(final boolean enable)
    {
        this.syncNonExisting = enable;
    }
}
