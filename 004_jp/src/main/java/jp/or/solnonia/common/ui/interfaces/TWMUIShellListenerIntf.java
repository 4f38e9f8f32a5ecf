/*
 * Notified with a Shell on attach and again on detach.
 */
package jp.or.solnonia.common.ui.interfaces;

import jp.or.solnonia.common.system.shell.basic.Shell;

public interface TWMUIShellListenerIntf
{
	public void attachShell(final Shell shell);
	public void detachShell(final Shell shell);
}
