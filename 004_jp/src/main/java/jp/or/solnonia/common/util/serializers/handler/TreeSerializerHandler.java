/*
 * Contract for a handler that drives tree serialization. It exposes a Shell config, loads settings
 * from a user node or reloads them, resets, takes source and output paths by group name, takes a
 * tree view controller as context and returns the name of a tree element.
 */
package jp.or.solnonia.common.util.serializers.handler;

import jp.or.solnonia.common.system.shell.basic.Shell;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.treeview.TreeViewController;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

public interface TreeSerializerHandler {
    public Shell getConfig();
    public boolean reloadSettings();
    public boolean loadSettings(TWMNode usernode);
    public void reset();
    public void setSourcePath(String groupName);
    public void setOutputPath(String groupName);
    public void setContext(TreeViewController controller);
    public String nameOf(TWMUIViewTreeElemIntf node);
}
