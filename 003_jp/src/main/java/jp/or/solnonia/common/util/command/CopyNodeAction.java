/*
 * Implements the Copy command: it copies the explicit targetNode, or the editor's selection, to
 * the system clipboard and then prepares a subtree copy for pasting. Document nodes are copied as
 * a short plain string. Other nodes are rendered twice, as plain text (optionally through a
 * template) and as HTML, and both go on the clipboard in one DataTransfer. After the clipboard
 * step, a copy of the subtree is made under the context's "Main" lock, that copy becomes the
 * selection, and "paste" is enabled.
 */
package jp.or.solnonia.common.util.command;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.ui.filter.SearchFilter;
import jp.or.solnonia.common.ui.model.ConfigSource;
import jp.or.solnonia.common.ui.model.MapLock;
import jp.or.solnonia.common.ui.swing.transfer.DataTransfer;
import jp.or.solnonia.common.ui.tree.DocumentLeaf;
import jp.or.solnonia.common.ui.tree.TreeEditor;
import jp.or.solnonia.common.util.edit.action.EditAction;
import jp.or.solnonia.common.util.edit.base.AbstractEditAction;
import jp.or.solnonia.common.util.format.TwmXmlCodec;
import jp.or.solnonia.common.util.node.TwmDataDirNode;
import jp.or.solnonia.common.util.node.view.Labeled;
import jp.or.solnonia.common.util.template.TemplateManager;
import jp.or.solnonia.common.util.serializers.HtmlSerializer;
import jp.or.solnonia.common.util.serializers.PlainTextSerializer;

/**
 * 編集＞「コピー」<br/>
 */
public final class CopyNodeAction extends AbstractEditAction implements EditAction {

	/**
	 * When true, the plain-text serializer loads the default template and numbers sections, and
	 * the action name becomes "copyNode-wf". Only enableTextFormatting assigns it, and always to
	 * true, so it never returns to false for an instance.
	 */
	private boolean textFormatted;

	{
		textFormatted = false;
	}

	/**
	 * フォーマット済みテキストでのコピーを有効にする。引数は使われない。
	 */
	public final void enableTextFormatting(boolean enabled){
		textFormatted = true;
	}

	@Override
	public final String getDisplayName() {
		return "コピー";
	}

	@Override
	public final String getActionName() {
		return (textFormatted) ? "copyNode-wf" :"copyNode";
	}

	/**
	 * 選択対象をクリップボードへコピーし、貼付対象を更新する。
	 */
	@Override
	public final boolean execute(boolean android){
		ConfigSource targetnode = targetNode;
		CopyNodeAction self = this;

		// コピー
		ConfigSource selected = self.editor.getSelected();
		// An explicit targetNode takes precedence over the selection. With neither, the selection
		// is cleared and only the modified flag is set.
		ConfigSource target= (targetnode != null) ? targetnode : selected;
		if(target == null){
			self.editor.setSelected((ConfigSource) null);
		} else if(target != null){
			Labeled dstLabeled = (Labeled) target.getLabeled();

			// Document nodes are copied as a plain string; for example, name "A" with comment "x"
			// yields "[A] \nx".
			boolean isWindow = target.isDocument();

			// リーフノード
			if(isWindow){
				DocumentLeaf docwin = (DocumentLeaf) target;
				Labeled wlabeled = (Labeled) docwin.getLabeled();
				String str = "["+ wlabeled.getName() +"] \n"
					+ wlabeled.getComment();
				Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
				StringSelection cn = new StringSelection(str);
				// The StringSelection is passed as both the contents and the clipboard owner.
				cb.setContents(cn, cn);
				AppEnv.logDebug("/ リーフをクリップボードへコピー.("+ dstLabeled.getLabel() +")");

			} else{
				PlainTextSerializer s = new PlainTextSerializer();

				// テキストフォーマッションをするかどうか
				if(self.textFormatted){
					// フォーマットする場合のテンプレートファイルの指定
					String sTemplatePath = TemplateManager.templatePathFor("txt");
					String templateFilename = sTemplatePath + "/serializeTemplate_default.s4s";

					AppEnv.logAtLevel("*** Copy with text formatting..."+ templateFilename, 1);

					// If the template file is absent, or reading it throws (the trace is printed),
					// the serializer keeps its default settings and the copy still proceeds.
					if(FileUtils.exists2(templateFilename)){
						try{
							// テンプレートとしてロード
							s.accepts(TwmXmlCodec.read(templateFilename));
							s.setAutoSectionNumbering(true);
						}catch(Exception ex){
		                     ex.printStackTrace();
						}
					}
				} else{
					// フォーマットしない場合 ... アウトライン印字しない
					AppEnv.logAtLevel("*** Copy with NO text formatting...", 1);
					// Without formatting, the outline index is not written into the text.
					s.setOutputIndex(false);
				}

				s.resolveUrl(self.context);

				// The body text is left out when the context options have hasBody false.
				s.setSuppressBody(!self.context.getOptions().hasBody);

				// テキスト形式
				String obj = s.renderDocument(target);

				// HTML形式
				Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
				HtmlSerializer h = new HtmlSerializer();
				h.flag = false;
				h.filter = SearchFilter.FilterByStyleCtxConditions;
				h.resolveUrl(self.context);
				String html = h.toHtml(target);
				// If HTML rendering returns null, the plain text fills both flavors, so the
				// clipboard always receives content.
				if(html == null) html = obj;
				DataTransfer data = new DataTransfer(html, obj);
				// A null owner means no lost-ownership notification is requested.
				cb.setContents(data, null);
				AppEnv.logDebug("/ クリップボードへコピー.("+ dstLabeled.getLabel() +")");
			}

			// 貼付対象の変更
			MapLock dc = TreeEditor.copySubtree(target, self.context.getLock("Main"), false, true);
			ConfigSource newNode = dc.getNode();
			Labeled ndlabeled = dc.getLabeled();
			TwmDataDirNode.stripVirtualProperties(ndlabeled);

			self.editor.setSelected(newNode);		// 選択ノードを変更
			self.editor.setActionEnabled("paste", true);	// ペーストを有効に変更
		}

		boolean done = true;
		// Reached on every path, including when nothing was selected, so execute always returns
		// true.
		self.modified = done;
		return done;
	}

	@Override
	public final boolean undo(){
		// Nothing is reverted; undo always reports success.
		return true;
	}
}
