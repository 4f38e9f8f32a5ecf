/*
 * Handles closing and activation events for MapFrame internal frames. On closing, a map with
 * changes triggers a yes/no/cancel prompt; yes saves through workspace.accept, and frames that
 * close are removed from the workspace nodes and disposed. The frame's dirty flag carries the
 * outcome to internalFrameClosed. Cancel or a failed save sets it true, and internalFrameClosed
 * then skips workspace.reset and the counter decrement. Activation counts frames, selects the
 * frame in the workspace and copies its zoom style into its preference node.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.model.PreferenceNode;
import jp.or.solnonia.common.ui.swing.TreeViewListener;
import jp.or.solnonia.common.ui.zoom.ZoomStyle;

public final class InternalFrameHandler
        extends InternalFrameAdapter {

    private TreeViewListener workspace = null;
    private JFrame frame = null;
    private int maxFrames = 3;
    /**
     * Raised by each MapFrame activation event and lowered by each close that was not cancelled;
     * it is shown only in log lines next to maxFrames.
     */
    private int openFrames = 0;
    /**
     * Both bundles are looked up once, when the handler is constructed.
     */
    private MessageBundle mapBundle = Logger.getResources().getBundles().getMessageBundle("/Main/System/Map");
    private MessageBundle messageBundle = Logger.getResources().getBundles().getMessageBundle("/Messages/");
    
    
    public final void setWorkspace(final TreeViewListener workspace) {
        this.workspace = workspace;
    }
    

    public final void setFrame(final JFrame frame) {
        this.frame = frame;
    }

    /**
     * Casts the event's frame to MapFrame without a check, so this handler must only be attached
     * to MapFrame instances.
     */
    public final synchronized void internalFrameClosing( final InternalFrameEvent event ) {
        final MapFrame childFrame;
        childFrame = (MapFrame) event.getInternalFrame();
        
        Logger.log("内部フレームクローズ処理開始:" + childFrame.filePath + " EventInfo:" + event.toString(), 3);
        
        // Cleared first so that each branch below settles the final value. Success and discard
        // paths leave it false, while cancel and save failure set it true.
        childFrame.setDirty(false);
        
        if (childFrame.hasChanges()) {
            final String title = this.messageBundle.getText("保存の確認", "File/Save/Warnings/MapModified/Title");
            final String message = this.messageBundle.getText("更新を保存しますか？", "File/Save/Warnings/MapModified");
            int result;

            // The default name is stored on the frame itself, so it remains after the dialog
            // whatever the answer.
            if (childFrame.filePath == null) {
                childFrame.filePath = this.mapBundle.getText("新規ファイル.tvm", "File/UntitledDefaultFileName");
            }
            
            // Dismissing the dialog returns CLOSED_OPTION, which matches none of the branches
            // below. Nothing is then saved or disposed, and the flag ends false.
            if ((result = JOptionPane.showConfirmDialog(childFrame, message,
                    title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE)) == JOptionPane.YES_OPTION) {

                Logger.log("保存してクローズ:" + childFrame.filePath, 3);

                boolean isSaveSuccess = false;
                try {
                    // A thrown exception is handled like a false result. The flag is set dirty,
                    // workspace.close is called, the %s in the error text is filled with the
                    // exception's localized message, and the method returns early.
                    isSaveSuccess = this.workspace.accept(childFrame);
                } catch (Exception e) {
                    Logger.log("保存失敗:" + childFrame.filePath, 3);
                    childFrame.setDirty(true);
                    workspace.close();
                    
                    JOptionPane.showMessageDialog(null, 
                            String.format(messageBundle.getText("ファイルの保存に失敗しました。(%s)",
                                    "File/Save/Errors/SaveFailed"), e.getLocalizedMessage()), messageBundle.getText("保存失敗",
                                            "File/Save/Errors/SaveFailed/Title"),
                                        JOptionPane.WARNING_MESSAGE);
                    return;
                }
                
                if (isSaveSuccess) {
                    
                    Logger.log("保存成功:" + childFrame.filePath, 3);
                    
                    // The frame leaves the workspace nodes before disposal. The super call reaches
                    // InternalFrameAdapter, whose methods are empty.
                    MapFrame.removeFrame(this.workspace.getNodes(), childFrame);
                    
                    super.internalFrameClosing(event);
                    childFrame.dispose();
                    
                } else {
                    Logger.log("保存失敗:" + childFrame.filePath, 3);
                    childFrame.setDirty(true);
                    this.workspace.close();
                    
                    return;
                }
                
            } else if (result == JOptionPane.NO_OPTION) {   // without saving
                
                Logger.log("破棄してクローズ:" + childFrame.filePath, 3);
                
                // removeFrame's result only decides whether the success line is logged; the frame
                // is disposed either way.
                if (MapFrame.removeFrame(this.workspace.getNodes(), childFrame)) {
                    Logger.log("破棄成功:" + childFrame.filePath, 3);
                }
                childFrame.dispose();
                
            } else if (result == JOptionPane.CANCEL_OPTION) {
                
                Logger.log("クローズキャンセル:" + childFrame.filePath, 3);
                childFrame.setDirty(true);
                this.workspace.close();
                
                return;
            }
            
        } else {    // 変更がなければ単に破棄
            
            if (MapFrame.removeFrame(this.workspace.getNodes(), childFrame)) {
                Logger.log("破棄成功:" + childFrame.filePath, 3);
            }
            childFrame.dispose();
            
        }

        // Reached only by paths that did not return early; it ensures internalFrameClosed treats
        // the close as completed.
        childFrame.setDirty(false);
    }

    public final void internalFrameClosed(final InternalFrameEvent event) {
        super.internalFrameClosed(event);
        
        final MapFrame nowClosed = (MapFrame) event.getInternalFrame();
        
        Logger.log("フレームクローズ後処理:" + nowClosed.filePath, 3);
        
        // The flag was set in internalFrameClosing, and true there means cancelled or failed.
        if (nowClosed.isDirty()) {  // キャンセルされたら何もしない
            Logger.log("アプリ終了＆クローズ処理キャンセル:" + nowClosed.filePath, 3);
            
        } else {
            Logger.log("クローズ後処理:" + nowClosed.filePath, 3);
            
            workspace.reset();
            --openFrames;
            Logger.log("フレーム数:" + openFrames + "/" + maxFrames, 1);
        }
    }

    /**
     * Only MapFrame activations are counted; other internal frames are ignored.
     */
    public final void internalFrameActivated(final InternalFrameEvent event) {
        super.internalFrameActivated(event);
        
        final JInternalFrame activatedFrame;
        
        if ((activatedFrame = event.getInternalFrame()) != null) {
            if (activatedFrame instanceof MapFrame) {
                ++openFrames;
                Logger.log("フレーム数:" + openFrames + "/" + maxFrames, 1);
                
                final MapFrame curFrame = (MapFrame) activatedFrame;
                workspace.select(curFrame);

                final TreeViewPanel view = curFrame.getView();
                final ZoomStyle curStyle = view.mapModel.getOptions();
                final PreferenceNode listener = curFrame.getListener();
                listener.putValue2("pers", curStyle.getStyleCode());
                // The encodings differ per key. For example, simple=true and layoutHorizontal=true
                // store simple "0" and layoutHorizontal "1", while centering is stored as "true"
                // or "false".
                listener.putValue2("simple", (curStyle.simple ? "0" : "1"));
                listener.putValue2("layoutHorizontal", (curStyle.layoutHorizontal ? "1" : "0"));
                listener.putValue2("centeringSelectedObjInFrame", (curStyle.centeringSelectedObjInFrame ? "true" : "false"));
                
                // Gives the map view keyboard focus after its frame becomes active.
                view.requestFocusInWindow();
            }
        }
    }

}
