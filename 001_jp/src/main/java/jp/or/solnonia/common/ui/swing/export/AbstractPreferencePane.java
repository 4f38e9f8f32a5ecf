/*
 * Base panel for one export format's settings. It holds an Exporter and exports through it in
 * save. It brackets a settings session by asking the exporter to save its template at the start
 * and reload it at the end. Every exporter call is skipped while no exporter is set.
 */
package jp.or.solnonia.common.ui.swing.export;

import java.io.FileNotFoundException;

import javax.swing.JPanel;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.model.PreferenceSynchronizer;
import jp.or.solnonia.common.util.export.api.Exporter;
import jp.or.solnonia.common.util.search.node.MapNode;

public abstract class AbstractPreferencePane extends JPanel implements PreferenceSynchronizer
{
    private static final long serialVersionUID = 8254339167592289194L;
    private MapNode session = null;
    private Exporter document = null;
    protected boolean modified = false;
    protected AbstractPreferencePane self = this;

    public AbstractPreferencePane()
    {
        super();
        // init runs inside this constructor, before any subclass field initializer or constructor
        // body, so it may rely only on this class's fields.
        init();
    }

    public abstract void init();

    /**
     * document を取得します.
     * 
     * @return document
     */
    public final Exporter getDocument()
    {
        return document;
    }

    /**
     * document を設定します.
     * 
     * @param _document document
     */
    public final void setDocument(Exporter _document)
    {
        this.document = _document;
    }

    /**
     * この画面で保護しているデータを基に書き出しを実行します。
     * 
     * @throws FileNotFoundException
     */
    public void save() throws FileNotFoundException
    {
        // Without an exporter, save does nothing and throws nothing.
        if (this.document == null)
        {
            return;
        }

        Logger.log("...", 1);

        this.document.export();
    }

    /**
     * this.modifiedを変更します.
     * 
     * @param status 新しい状態
     */
    public final void setModified(boolean status)
    {
        this.modified = status;
        Logger.log("** Modified=" + status, 1);
    }

    /**
     * Pairs with endSession, which reloads the template saved here.
     */
    public final void startSession()
    {
        if (this.document != null)
        {
            this.document.saveTemplate();
        }
    }

    public final void endSession()
    {
        if (this.document != null)
        {
            this.document.loadTemplate();
        }
    }
}
