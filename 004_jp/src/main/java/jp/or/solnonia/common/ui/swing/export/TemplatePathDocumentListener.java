package jp.or.solnonia.common.ui.swing.export;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** ユーザがテンプレートファイルの{@link JTextField}を編集した場合の変更リスナ */
final class TemplatePathDocumentListener implements DocumentListener {
	/* [CONSTRUCTOR] */
	/** コンストラクタ */
	TemplatePathDocumentListener(ExportPaneBase owner) {
		this.owner = owner;
	}

	/* [PUBLIC METHODS] */
	@Override
	public final void removeUpdate(DocumentEvent arg0) {
		// Every document event marks the owning pane modified, including setText from the
		// loader. The loader clears the flag afterwards.
		this.owner.setModified(true);
	}

	@Override
	public final void insertUpdate(DocumentEvent arg0) {
		this.owner.setModified(true);
	}

	@Override
	public final void changedUpdate(DocumentEvent arg0) {
		this.owner.setModified(true);
	}

	/* [INSTANCE VARIABLES] */
	private ExportPaneBase owner;
}
