/*
 * Runnable queued by loadTemplate after it loads the built-in minimal template; it calls the
 * exporter's notifyConfigLoaded.
 */
package jp.or.solnonia.common.util.export.base;

final class FallbackTemplateNotifier implements Runnable {

	private AbstractExporter detegate = null;

	FallbackTemplateNotifier(AbstractExporter detegate) {
		this.detegate = detegate;
	}

	@Override
	public final void run() {
		this.detegate.notifyConfigLoaded();
	}

}
