/*
 * Runnable that loadTemplate queues on the Swing event thread after it builds the fallback tree;
 * it calls notifyFinishLoading.
 */
package jp.or.solnonia.common.util.export.base;

final class FallbackTemplateLoadedTask implements Runnable {

    private AbstractExporter owner = null;

    FallbackTemplateLoadedTask(AbstractExporter o) {
        this.owner = o;
    }

    @Override
    public final void run() {
        this.owner.notifyFinishLoading();
    }
}
