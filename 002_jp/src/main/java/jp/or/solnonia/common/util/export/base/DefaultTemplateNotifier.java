/*
 * Runnable queued by loadTemplate after the default template loads; it calls the exporter's
 * notifyConfigLoaded.
 */
package jp.or.solnonia.common.util.export.base;

final class DefaultTemplateNotifier implements Runnable {

	private AbstractExporter detegate = null;

	DefaultTemplateNotifier(AbstractExporter detegate) {
		this.detegate = detegate;
	}

	@Override
	public final void run() {
		this.detegate.notifyConfigLoaded();
	}

}
