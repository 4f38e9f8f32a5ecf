/*
 * Focus traversal policy over exactly two components, the dialog's search field and its result
 * list, with the field as both the first and the default component. Because the list has two
 * entries, stepping forward or backward always lands on the other component.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.Arrays;
import java.util.List;

final class SearchFocusTraversalPolicy extends FocusTraversalPolicy {
    private final List components;
    private TextSearchDialog dialog;

    SearchFocusTraversalPolicy(TextSearchDialog dialog) {
    	this.dialog = dialog;
        components = Arrays.asList(this.dialog.searchField, this.dialog.resultList);
    }
    public final Component getLastComponent(Container focusCycleRootFromContainer) {
        return (Component) components.get(components.size()-1);
    }
    public final Component getFirstComponent(Container focusCycleRootFromContainer) {
        return (Component)components.get(0);
    }
    public final Component getDefaultComponent(Container focusCycleRootFromContainer) {
        return (Component)components.get(0);
    }
    public final Component getComponentBefore(Container focusCycleRootFromContainer, Component fromComponnet) {
        int idx =components.indexOf (fromComponnet);
        // A component that is not in the list gives indexOf -1, so (-1+1)%2 = 0 and focus goes to
        // the search field. From the field (0) the result is 1, the result list.
        idx  =(idx +1) %components.size();
        return (Component)components.get(idx);
    }
    public final Component getComponentAfter(Container focusCycleRootFromContainer, Component fromComponnet) {
        int idx =components.indexOf (fromComponnet);
        // Adding the size keeps the left operand non-negative: from the list (1), (1-1+2)%2 = 0,
        // and an unknown component (-1) gives (-1-1+2)%2 = 0, the search field.
        idx  =(idx -1 +components.size()) %components.size();
        return (Component) components.get(idx);
    }
};
