/*
 * Runnable that collects nodes under the tree view's root with LicenseChecker and shows the
 * VMM-sync-disabled hint whenever the returned set is not null, empty or not.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.util.Set;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.ui.hints.HintDialog;
import jp.or.solnonia.common.util.node.LicenseChecker;
import jp.or.solnonia.common.util.node.view.Labeled;

final class VmmSyncHintTask implements Runnable
{
	private TreeViewComponent treeView;

	VmmSyncHintTask(final TreeViewComponent tv)
	{
		this.treeView = tv;
	}

	@Override
	public final void run()
	{
		Labeled s = treeView.getRootNode();
		Set<Labeled> nodes = LicenseChecker.collectNodes(s);
		if (nodes != null)
		{
			// The final true argument is passed through to HintDialog together with the user's
			// hint settings.
			HintDialog.showHint(AppEnv.getUiResources().getHintRoot(),
					"/Categories/Hints/PaidFuncs/VMM/VMMSyncIsDisabled",
					AppEnv.getUiOptions().getHintSettings(),
					true);
		}
	}
}
