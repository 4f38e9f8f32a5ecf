package jp.or.solnonia.common.util.export.api;

import java.io.FileNotFoundException;

import jp.or.solnonia.common.ui.model.ClipRegion;
import jp.or.solnonia.common.ui.model.ConfigSynchronizer;
import jp.or.solnonia.common.util.serializers.base.Serializer;

// エクスポータオブジェクトのインターフェース
public interface Exporter {

    // 初期化メソッド
    public void initialize();

    // ファイル出力を走らせる処理
    public void export() throws FileNotFoundException;

    // テンプレートフォルダに関する形式指定
    public String getFormatId();

    // 表示用名称(日本語テキスト)
    public String getDisplayName();

    // クリップ領域データ(中間コンテナ)
    public void setConfig(ClipRegion reg);

    // 書き出し先の場所
    public void setOutputPath(String path);

    // テンプレートのロード
    public void loadTemplate();

    // テンプレートファイルを保存
    public void saveTemplate();

    // 追加コンフィグのリスナオブジェクトを登録
    public boolean addSynchronizer(ConfigSynchronizer sync);

    // 子クラスのSerializer取得
    public Serializer getSerializer();
}
