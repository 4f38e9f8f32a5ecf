package jp.or.solnonia.common.ui.swing.history;

import javax.swing.JMenuItem;

/**
 * 設定メニューアイテムクラス
 */
public final class FileHistoryMenuItem extends JMenuItem {
    private static final long serialVersionUID = 153716364382512469L;

    /** ラベル */
    private String label = "";

    /** キー */
    private String key = "";

    /**
     * コンストラクタ : 設定メニューアイテムを生成する
     */
    public FileHistoryMenuItem() {
        super();
    }

    /**
     * コンストラクタ : 設定メニューアイテムを生成する
     * @param label_ label
     * @param key_ key
     */
    public FileHistoryMenuItem(final String label_, final String key_) {
        // label_ becomes only the menu text. The key is returned by getFilePath, and the no-argument
        // constructor leaves it at its initial value.
        super();
        this.key = key_;
        this.setText(label_);
    }

    /**
     * @return the key
     */
    public final String getFilePath() {
        return key;
    }
}
