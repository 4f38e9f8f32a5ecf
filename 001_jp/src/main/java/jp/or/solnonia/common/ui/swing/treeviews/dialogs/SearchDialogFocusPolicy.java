/*
 * Limits focus traversal in the dialog to two components, the keyword field and the result list,
 * captured once when the policy is built; every other control is left out. The first, last and
 * default components come straight from that list, and the field is both first and default.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;

final class SearchDialogFocusPolicy extends FocusTraversalPolicy {
	private SearchDialog dialog;
	private final List components;

	SearchDialogFocusPolicy(SearchDialog dialog) {
		this.dialog = dialog;
		components = Arrays.asList(new JComponent[] { dialog.searchKeyField, dialog.resultList });
	}

	@Override
	public final Component getLastComponent(Container aContainer) {
		return (Component) components.get(components.size() - 1);
	}

	@Override
	public final Component getFirstComponent(Container aContainer) {
		return (Component) components.get(0);
	}

	@Override
	public final Component getDefaultComponent(Container aContainer) {
		return (Component) components.get(0);
	}

	@Override
	public final Component getComponentBefore(Container aContainer, Component aComponent) {
		// Both directions wrap through the two-entry list, so from either component the other one
		// is returned. A component not in the list gives -1, which becomes 0 here, the keyword
		// field.
		int index = components.indexOf(aComponent);
		index++;
		index %= components.size();
		return (Component) components.get(index);
	}

	@Override
	public final Component getComponentAfter(Container aContainer, Component aComponent) {
		int index = components.indexOf(aComponent);
		// Example: from the keyword field this gives (0+2-1)%2 = 1, the result list, and from the
		// list it gives 0. Adding the size first keeps -1 from going negative, so an unknown
		// component also lands on 0.
		index += components.size();
		index--;
		index %= components.size();
		return (Component) components.get(index);
	}
}
