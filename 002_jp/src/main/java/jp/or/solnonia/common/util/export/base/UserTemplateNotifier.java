/*
 * Runnable queued by loadTemplate after the user template loads; it calls the exporter's
 * notifyConfigLoaded.
 */
package jp.or.solnonia.common.util.export.base;

final class UserTemplateNotifier implements Runnable {

	private AbstractExporter detegate = null;

	UserTemplateNotifier(AbstractExporter detegate) {
		this.detegate = detegate;
	}

	@Override
	public final void run() {
		this.detegate.notifyConfigLoaded();
	}

}
