/*
 * Runnable that loadTemplate queues on the Swing event thread after the user template loads; it
 * calls notifyFinishLoading.
 */
package jp.or.solnonia.common.util.export.base;

final class UserTemplateLoadedTask implements Runnable {

    private AbstractExporter owner = null;

    UserTemplateLoadedTask(AbstractExporter o) {
        this.owner = o;
    }

    @Override
    public final void run() {
        this.owner.notifyFinishLoading();
    }
}
