/*
 * Copies the chosen node to the system clipboard and keeps a clone of it in the editor for a later
 * paste. A leaf is copied as plain text made of its link and text. A branch is serialized twice,
 * once as plain or template-formatted text and once filtered by style conditions, and both results
 * go into one StringTransferable. Execute always returns true, and undo only returns true.
 */
package jp.or.solnonia.common.util.edit.command;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.core.file.PathUtil;
import jp.or.solnonia.common.ui.node.FilterMode;
import jp.or.solnonia.common.ui.model.ComponentModel;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.swing.transfer.StringTransferable;
import jp.or.solnonia.common.ui.drawing.NodeFigure;
import jp.or.solnonia.common.ui.drawing.TreeEditor;
import jp.or.solnonia.common.util.edit.api.Command;
import jp.or.solnonia.common.util.edit.base.AbstractCommand;
import jp.or.solnonia.common.util.export.base.AbstractExporter;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.node.MapNode;
import jp.or.solnonia.common.util.serializers.FilteredTreeSerializer;
import jp.or.solnonia.common.util.serializers.TextTreeSerializer;
import jp.or.solnonia.common.util.freemind.TwmDocumentStore;

/**
 * ノードコピー
 */
public final class CopyNodeCommand extends
        AbstractCommand implements Command {
	
	private boolean formatText = false;
	
	/** テキスト書式付きでコピーするよう設定(引数に関わらず有効化) */
	public void setFormatText(final boolean displayNodeFormat) {
		formatText = true;
	}

    @Override
    public boolean execute(final boolean recursive) {
        final GraphNode target = this.target;
        // An explicit target overrides the editor's selection. With neither, the editor's
        // clipboard node is cleared, and the command still counts as done.
        GraphNode tg = this.editor.getSelectedNode();
        if (target != null) {
            tg = target;
        }
        // クリア
        if (tg == null) {
            editor.setClipboardNode(null);
        } else {
            if (tg.isLeaf()) {
                final NodeFigure figure = (NodeFigure) tg;
                final MapNode node = (MapNode) figure.getData();
                // For example, a link "a" and text "b" give "[a] ", a line break, then "b".
                String str = "[" + node.getLink() + "] \n" + node.getText();
                final Clipboard cb =
                        Toolkit.getDefaultToolkit().getSystemClipboard();
                final StringSelection data = new StringSelection(str);
                cb.setContents(data, data);
                Logger.info("/ リーフをクリップボードへコピー." +
                        "(" + ((MapNode) tg.getData()).
                                getName() + ")");
            } else {
            	final TextTreeSerializer serializer = new TextTreeSerializer();
                // With formatText, a default template under the txt template path is loaded and
                // section numbering is turned on. If the file is absent, nothing is loaded, and a
                // loading exception is only printed. Without formatText, output indexes are
                // switched off instead.
                if (this.formatText) {
                	// テンプレートファイルから書式を読み込む
                	final String templatePath = AbstractExporter.getTemplatePath("txt") + "/serializeTemplate_default.s4s";
                	Logger.log("*** Copy with text formatting..." + templatePath, 1);
                	if (PathUtil.exists(templatePath)) {
                		try {
                			serializer.setTemplate(TwmDocumentStore.loadDocument(templatePath));
                			serializer.enableSectionNumbering(true);
                		} catch (final Exception e) {
                			e.printStackTrace();
                		}
                	}
                } else {
                	Logger.log("*** Copy with NO text formatting...", 1);
                	serializer.setOutputIndex(false);
                }
                serializer.attach(this.view);
                // Applies in both branches, so the view's formatted setting being off disables
                // formatting even when a template was loaded.
                serializer.setNoFormatting(!view.getSettings().formatted);
                
                final String clipboardText =  serializer.serializeTree(tg);
                final Clipboard cb =
                        Toolkit.getDefaultToolkit().getSystemClipboard();
                
                // A second serializer filters by style-context conditions. Its output becomes the
                // transferable's first string, and the plain text is used in its place when it
                // returns null.
                final FilteredTreeSerializer styledSerializer = new FilteredTreeSerializer();
            	styledSerializer.duplicateMode = false;
            	styledSerializer.filterMode = FilterMode.FilterByStyleCtxConditions;
            	styledSerializer.attach(view);
            	String title = styledSerializer.serializeTree(tg);
            	if (title == null) {
            		title = clipboardText;
            	}
                
                cb.setContents(new StringTransferable(title, clipboardText), null);
                
                Logger.info("/ " + "クリップボードへコピー." +
                        "(" + ((MapNode) tg.getData()).
                                getName() + ")");
            }
            // Leaves and branches alike are cloned into the Main panel's model, the clone's model
            // is refreshed, and the clone becomes the editor's clipboard node with the paste
            // action enabled.
            final ComponentModel cm = TreeEditor
                    .cloneNode(tg, this.view.findPanel("Main"),
                           false, true);
            final GraphNode node = cm.getNode();
            final MapNode model = cm.getModel();
            DataModelTree.refreshModel(model);
            editor.setClipboardNode(node);
            editor.setActionEnabled("paste", true);
        }
        this.done = true;
        return true;
    }

    @Override
    public boolean undo() {
        return true;
    }

    @Override
    public String getDisplayName() {
        return "コピー";
    }

    @Override
    public String getCommandName() {
    	// copyNode-wf is the name UndoManager maps back to this class with formatText on, so the
    	// two kinds of copy show up under different names.
    	if (this.formatText) {
    		return "copyNode-wf";
    	}
        return "copyNode";
    }

}
