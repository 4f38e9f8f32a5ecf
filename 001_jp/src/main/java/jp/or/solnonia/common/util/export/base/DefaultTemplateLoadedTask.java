/*
 * Runnable that loadTemplate queues on the Swing event thread after the default template loads; it
 * calls notifyFinishLoading.
 */
package jp.or.solnonia.common.util.export.base;

final class DefaultTemplateLoadedTask implements Runnable {

    private AbstractExporter owner = null;

    DefaultTemplateLoadedTask(AbstractExporter o) {
        this.owner = o;
    }

    @Override
    public final void run() {
        this.owner.notifyFinishLoading();
    }
}
