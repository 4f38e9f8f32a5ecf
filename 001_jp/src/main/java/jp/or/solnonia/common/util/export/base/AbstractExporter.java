/*
 * Shared base of the exporters that keeps the clip region, the output path, a per-format
 * serializer and a set of ConfigSynchronizer listeners. loadTemplate gives the serializer a
 * template tree from the user file, else from the default file, else from a small tree built in
 * code, and then tells the listeners the config is loaded. export lets the listeners adjust the
 * config and serializes the region's root through the serializer. It writes the result to the
 * output path unless a subclass set skipFileWrite. A subclass must create the serializer in
 * initialize, and setConfig and setOutputPath must run before export produces anything.
 */
package jp.or.solnonia.common.util.export.base;

import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.SwingUtilities;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.shell.Shell;
import jp.or.solnonia.common.core.io.PathUtil;
import jp.or.solnonia.common.exceptions.PreferenceException;
import jp.or.solnonia.common.exceptions.ShellException;
import jp.or.solnonia.common.ui.model.ClipRegion;
import jp.or.solnonia.common.ui.model.ConfigSynchronizer;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.util.export.api.Exporter;
import jp.or.solnonia.common.util.freemind.DocumentStore;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.tree.MapNode;
import jp.or.solnonia.common.util.serializers.base.Serializer;

// エクスポータオブジェクトの大枠クラス
public abstract class AbstractExporter implements Exporter {

    // field
    // クリップ領域の情報
    private ClipRegion config = null;

    // 出力先パス
    private String outputPath = null;

    // ドキュメントオブジェクト
    private MapNode document = null;

    private GraphNode shell = null;

    // 各形式用のシリアライザ
    protected Serializer serializer = null;

    // デフォルトテンプレートファイルの場所
    private String defaultTemplatePath = null;

    // ユーザ固有のテンプレートファイルの場所
    private String userTemplatePath = null;

    // テンプレートの種類
    private String templateName = "UserDefault";

    private String pendingTemplate = null;

    // 追加のデータリストア同期オブジェクトのセット
    private Set synchronizers = null;

    // ファイルへの書き出しをスキップするフラグ
    protected boolean skipFileWrite = false;

    // ゲッター
    @Override
    public final Serializer getSerializer() {
        // Null until a subclass's initialize assigns it; export and loadTemplate test for that
        // before use.
        return this.serializer;
    }

    // 初期化
    @Override
    public void initialize() {
    }

    // === テンプレート操作関係 ===

    // テンプレートのパスを返す(バリエーションなし)
    public static String getTemplatePath(String format) {
        // Returns the folder for a format with no variant, such as config home plus templates/html
        // for html, or null when the config home or the format is missing.
        return buildTemplatePath(format, null);
    }

    // テンプレートのパスを作成 variant==nullはバリエーションがない場合
    private static String buildTemplatePath(String format, String variant) {
        String homeDir = Logger.getConfigHome();
        if (homeDir == null || format == null) {
            Logger.log(" !! Can't get system config home dir. Abort.", 1);
            return null;
        }
        // The config home is joined to templates with no separator added, so its value has to end
        // with one already.
        String templatesDir = homeDir + "templates" + "/";

        String result;
        result = templatesDir + format;
        // A variant follows an underscore, so format html with variant tree gives
        // templates/html_tree.
        if (variant != null) {
            result += "_" + variant;
        }
        return result;
    }

    // テンプレートを読み込んでシリアライザに設定
    @Override
    public final void loadTemplate() {

        // With no config home the method returns before setting either path or notifying any
        // listener.
        String _dir = Logger.getConfigHome();
        if (_dir == null) {
            Logger.log(" !! Can't get system config home dir. Abort.", 1);
            return;
        }

        // 基準のデフォルトテンプレートのパスを組み立て
        defaultTemplatePath = _dir + "templates" + "/" + getFormatId() + "/" + "serializeTemplate_default" + ".s4s";
        // ユーザの独自テンプレートのパスを組み立て
        String pref = defaultTemplatePath;
        int underbar;
        // The user path is the default path cut at its last underscore plus the template name, so
        // .../html/serializeTemplate_default.s4s becomes
        // .../html/serializeTemplate_UserDefault.s4s.
        if (pref != null && (underbar = pref.lastIndexOf("_")) != -1 && pref.length() > underbar) {
            pref = pref.substring(0, underbar);
        } else {
            // "_"が含まれない場合
            pref = null;
        }
        userTemplatePath = pref + "_" + templateName + ".s4s";

        // デバッグ表示
        Logger.log("default template = " + defaultTemplatePath, 1);
        Logger.log("user template = " + userTemplatePath, 1);
        Logger.log("template path prefix= " + defaultTemplatePath, 1);

        // +++++++ Search & Load Order ++++++++
        //
        // ① User独自のテンプレートがあればまずそれを読み込み
        if (PathUtil.exists(userTemplatePath)) {
            // Remove old document & load
            try {
                // An exception while reading the user file is printed, and the default file is
                // tried next.
                MapNode tree = DocumentStore.loadDocument(userTemplatePath);
                if (this.serializer != null) {
                    // The serializer is reset before the user tree becomes its root; the default
                    // branch below sets the root without a reset.
                    this.serializer.reset();
                    this.serializer.setRoot(tree);
                    Logger.log("Loaded user template. (" + userTemplatePath + ")", 1);
                    // Listeners hear of the load later on the Swing event thread, after this
                    // method has returned.
                    SwingUtilities.invokeLater(new UserTemplateLoadedTask(this));

                    return;
                } else {
                    Logger.log("!! Failed loading user template. (" + userTemplatePath + ")", 1);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (PathUtil.exists(defaultTemplatePath)) {
            // ② なければ基準のデフォルトテンプレートを読み込み
            try {
                MapNode tree = DocumentStore.loadDocument(defaultTemplatePath);
                if (this.serializer != null) {
                    this.serializer.setRoot(tree);
                    Logger.log("Loaded default template. (" + defaultTemplatePath + ")", 1);
                    SwingUtilities.invokeLater(new DefaultTemplateLoadedTask(this));

                    return;
                } else {
                    Logger.log("!! Failed loading default template. (" + defaultTemplatePath + ")", 1);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // ③ デフォルトも失敗したらシェルのTree構築に進む
            Logger.log("!! Failed loading default/user template. (" + defaultTemplatePath + ")", 1);
        }

        // とりあえずのイニシャルデータ
        if (this.serializer != null) {
            // Neither file gave a tree, so a minimal one named SelializeTemplate is built through
            // a Shell with the required entries /General, TemplateName set to Default, and
            // /MediaSpecific.
            DataModelTree dummyTree = new DataModelTree("SelializeTemplate");
            Shell dummyShell = new Shell();
            dummyShell.setRoot(dummyTree);
            dummyShell.reset();

            // 必須パラメータうめ
            try {
                dummyShell.resolveDir("/General");
                dummyShell.setString("TemplateName", "Default");
                dummyShell.resolveDir("/MediaSpecific");
            } catch (PreferenceException pEx) {
                pEx.printStackTrace();
            } catch (ShellException sEx) {
                sEx.printStackTrace();
            }

            // シリアライザに登録
            this.serializer.setRoot(dummyTree);
            Logger.log("Loaded default template. (" + defaultTemplatePath + ")", 1);
            SwingUtilities.invokeLater(new FallbackTemplateLoadedTask(this));
        } else {
            Logger.log("!! Failed loading default template. (" + defaultTemplatePath + ")", 1);
        }

        // The fallback path reaches this call after queuing FallbackTemplateLoadedTask, so its
        // listeners are called now and again later on the event thread. The user and default
        // branches returned above and notify only through their task.
        notifyFinishLoading();
    }

    // Shell内で更新された設定オブジェクトの方をユーザーテンプレートとして保存
    @Override
    public final void saveTemplate() {
        // The directory is the format folder, for example templates/html, the same folder
        // loadTemplate reads from.
        String templatesDir = buildTemplatePath(getFormatId(), null);
        // Creates the format folder if it is missing; the log line appears only when makeDirs
        // reports success.
        if (templatesDir != null) {
            // 作業ディレクトリが存在しなければ新規作成
            if (!PathUtil.exists(templatesDir) && PathUtil.makeDirs(templatesDir)) {
                Logger.log("## Created " + getFormatId() + " template directory.", 1);
            }
        }

        Shell shell = this.serializer.getShell();
        // Writes only a shell with unsaved changes, and only after loadTemplate has set
        // userTemplatePath; the save goes to the user file and leaves the default template as it
        // is.
        if (shell != null && shell.isModified() && userTemplatePath != null) {
            // 現在のシェルの情報をテンプレートとして保存
            shell.saveToFile(userTemplatePath);
        }
    }

    // コンフィグ関連のリスナにロード完了を通知
    public final void notifyFinishLoading() {
        // Hands the serializer's current shell to each listener's onFinishLoadingConfig in HashSet
        // order, which is unspecified; with no listeners nothing is called.
        Shell finalShell = this.serializer.getShell();
        if (this.synchronizers != null && !this.synchronizers.isEmpty()) {
            Logger.log(" ## call ConfigSynchronizer::onFinishLoadingConfig(shell)", 1);
            Iterator itr;
            for (itr = this.synchronizers.iterator(); itr.hasNext();) {
                ((ConfigSynchronizer) itr.next()).onFinishLoadingConfig(finalShell);
            }
        }
    }

    // === export関係 ===
    // ファイルへの書き出し処理
    @Override
    public void export() throws FileNotFoundException {

        // 領域データオブジェクトを取得
        ClipRegion reg = this.config;
        // A missing region, root, serializer or output path makes export return with no output and
        // without throwing.
        if (reg == null) {
            return;
        }

        // 領域内に含まれるTreeオブジェクト
        GraphNode root = reg.getRoot();
        // RootがNullの場合に代わりに使うRoot: 最後の手段
        if (root == null) {
            root = reg.getFallbackRoot();
        }

        // Rootが取得できなければ中止
        if (root == null) {
            return;
        }

        if (this.serializer == null) {
            return;
        }
        // The reset comes before the region settings and the listener changes are applied, so it
        // does not clear them.
        this.serializer.reset();

        // テンプレートデータ設定をシリアライザクラスに反映
        this.serializer.setNoFormatting(reg.getSettings());

        // 使用前に登録済みの同期オブジェクトへ通知
        Shell s = this.serializer.getShell();
        // Listeners can adjust the shell config just before use; flush runs only when at least one
        // listener was called.
        if (this.synchronizers != null && !this.synchronizers.isEmpty()) {
            Logger.log(" ## call ConfigSynchronizer::onBeforeUseConfig(shell)", 1);
            Iterator itr;
            for (itr = this.synchronizers.iterator(); itr.hasNext();) {
                ((ConfigSynchronizer) itr.next()).onBeforeUseConfig(s);
            }
            this.serializer.flush();
        }

        Logger.log("serializing...", 1);

        String oPath = this.outputPath;
        // The path is checked only after the reset and the listener calls, so those take effect
        // even when nothing is exported.
        if (oPath == null) {
            Logger.log("export path is NULL.", 1);
            return;
        }
        // 出力先パスを設定
        this.serializer.setOutputPath(oPath);
        // インデント設定
        this.serializer.setIndent(reg.getIndent());

        // Rootを基点にシリアライズ
        String content = this.serializer.export(root);
        Logger.log("exporting :" + oPath, 1);

        // ファイル書き出しがスキップされていなければ出力
        if (!this.skipFileWrite) {
            // With skipFileWrite set, as XlsxExporter does, the returned content is not written
            // here; the path was already given to the serializer above.
            PathUtil.writeFile(this.outputPath, content);
        }

        Logger.log("Done.:" + oPath, 1);
    }

    // 派生クラス用 API
    // テンプレートフォルダに関する形式ID
    @Override
    public abstract String getFormatId();

    // フォーマットのバリエーション
    public String getTemplateVariant() {
        // Null means no variant; HtmlExporter returns tree instead.
        return null;
    }

    // クリップ領域データ(中間コンテナ)
    @Override
    public final void setConfig(ClipRegion config) {
        this.config = config;
    }

    // 書き出し先の場所
    @Override
    public final void setOutputPath(String path) {
        this.outputPath = path;
    }

    // 追加コンフィグのリスナオブジェクトを登録
    @Override
    public final boolean addSynchronizer(ConfigSynchronizer sync) {
        // The set is created on the first registration; adding the same listener again returns
        // false and keeps one entry.
        if (this.synchronizers == null) {
            this.synchronizers = new HashSet();
        }
        boolean result = this.synchronizers.add(sync);
        Logger.log("** add config synchronizer.", 1);
        return result;
    }
}
