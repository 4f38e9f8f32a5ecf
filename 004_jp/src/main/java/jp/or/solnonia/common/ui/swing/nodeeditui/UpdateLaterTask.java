/*
 * Wraps the node editor's updateLater call in a Runnable so it can be handed to any API that takes
 * one.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

final class UpdateLaterTask implements Runnable
{
    private NodeEditDialog editor;

    UpdateLaterTask(final NodeEditDialog  __editor)
    {
        this.editor = __editor;
    }

    @Override
    public final void run()
    {
        this.editor.updateLater();
    }
}
