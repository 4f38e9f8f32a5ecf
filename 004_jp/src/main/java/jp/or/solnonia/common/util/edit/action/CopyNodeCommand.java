/*
 * Copies one node to the system clipboard and keeps a detached copy of its subtree in the view as
 * the popup element, enabling the "paste" action. The node is the explicit target, else the view's
 * selection. A folded node goes to the clipboard as plain text; any other node is serialized both
 * as tree text and as an HTML list. execute() returns true on every path, so UndoManager2 records
 * each copy as a step.
 */
package jp.or.solnonia.common.util.edit.action;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.ui.interfaces.TWMUIElemMapIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.layout.FilterMode;
import jp.or.solnonia.common.ui.swing.transfer.TextTransferable;
import jp.or.solnonia.common.ui.tree.TreeNodeView;
import jp.or.solnonia.common.ui.tree.TreeOperations;
import jp.or.solnonia.common.util.format.base.BaseExportFormat;
import jp.or.solnonia.common.util.serializers.HtmlListSerializer;
import jp.or.solnonia.common.util.serializers.TreeTextSerializer;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;
import jp.or.solnonia.common.util.xml.TreeXmlFile;
import jp.or.solnonia.common.util.edit.command.EditCommand;

public final class CopyNodeCommand extends EditCommand {
	
	private boolean withFormatting = false;
	
	public CopyNodeCommand() {
	}
	
	public final void enableFormatting(boolean z) {
		this.withFormatting = z;
	}
	
	@Override
	public final boolean execute(boolean bSaveAction) {
		TWMUIViewTreeElemIntf refElem = target;
		TWMUIViewTreeElemIntf elem = view.getSelectedElement();
		if(refElem != null) {
			elem = refElem;
		}
		// With nothing chosen, the popup element is cleared and the command still succeeds.
		if(elem == null) {
			view.setPopupElement(null);
		}else if(elem != null) {
			TWMNode data = (TWMNode)elem.getUserObject();
			if(elem.isFolded()) {
				TWMNode d = (TWMNode)((TreeNodeView)elem).getUserObject();
				// Folded nodes are copied as their name in brackets, a line break and their text.
				String info = "[" + d.getName() + "] \n" + d.getText();
				Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				StringSelection selection = new StringSelection(info);
				clipboard.setContents(selection, selection);
				AppEnvironment.debugLog("/ リーフをクリップボードへコピー.(" + data.getName() + ")");
			}else {
				TreeTextSerializer generator = new TreeTextSerializer();
									
				if(withFormatting) {
					String formatSettingFilePath = BaseExportFormat.getTemplatePath("txt") + "/serializeTemplate_default.s4s";
					AppEnvironment.logDebug("*** Copy with text formatting..." + formatSettingFilePath, 1);
					
					// A missing template file or a failed load leaves section numbering off and
					// the generator with the settings it already had.
					if(FileHelper.fileExists(formatSettingFilePath)) {
						try {
							generator.loadSettings(TreeXmlFile.readFile(formatSettingFilePath));
							generator.enableSectionNumbering(true);
						}catch(Exception e) {
							e.printStackTrace();
						}
					}
				}else {
					AppEnvironment.logDebug("*** Copy with NO text formatting...", 1);
					generator.setOutputIndex(false);// Avoid numbering.
				}

				generator.setContext(panel);
				// With labels hidden in the layout, only the index is serialized.
				generator.setIndexOnly(!panel.getLayout().showLabels);
				String info = generator.serialize(elem);
				
				Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				
				HtmlListSerializer hlgen = new HtmlListSerializer();
				hlgen.cloning = false;
				hlgen.filterMode = FilterMode.FilterByStyleCtxConditions;	// Copy filter by style context.
				hlgen.setContext(panel);
				String info2 = hlgen.serialize(elem);
				// If the HTML serializer returns null, both parts of the transferable carry the
				// plain tree text.
				if(info2 == null) {
					info2 = info;
				}
				TextTransferable transferable = new TextTransferable(info2, info);

				clipboard.setContents(transferable, null);
				
				AppEnvironment.debugLog("/ クリップボードへコピー.(" + data.getName() + ")");
			}
			// The subtree copy is taken for folded and unfolded nodes alike, so a folded node
			// still leaves a popup copy for paste.
			TWMUIElemMapIntf copyResult = TreeOperations.extractSubtree(elem, panel.getBinding("Main"), false, true);
			TWMUIViewTreeElemIntf newCopiedRootElem = copyResult.getElem();
			DataDirNode.stripVirtualProperties(copyResult.getNode());
			
			view.setPopupElement(newCopiedRootElem);
			view.setActionEnabled("paste", true);
		}
		return true;
	}

	@Override
	public final boolean undo() {
		// Copying changes nothing in the tree; returning true lets CommandHistory.undoLast drop
		// the entry.
		return true;
	}
	
	@Override
	public final String getName() {
		return "コピー";
	}
	@Override
	public final String getId() {
		// Both ids match the ones createCommand maps to this class.
		if(withFormatting) {
			return "copyNode-wf";
		}
		return "copyNode";
	}
	
	
}
