/*
 * Runnable that closes the DetailDialog reached through a DetailKeyAdapter's owner field.
 */
package jp.or.solnonia.common.ui.swing.nodeedit;

final class DetailCloseRunnable implements Runnable {
	private DetailKeyAdapter keyAdapter;
	DetailCloseRunnable(final DetailKeyAdapter owner) {
		this.keyAdapter = owner;
	}// end of DetailCloseRunnable(final DetailKeyAdapter owner)
	
	@Override
	public final void run() {
		keyAdapter.owner.close();
	}
}
