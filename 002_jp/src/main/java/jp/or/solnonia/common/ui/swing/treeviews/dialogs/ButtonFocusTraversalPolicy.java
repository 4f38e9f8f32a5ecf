/*
 * Gives a dialog a focus cycle of exactly two fixed components, the search field and the result
 * list, which are read from the SearchDialog once at construction. None of the methods reads the
 * container argument, so the same cycle holds whatever container Swing passes in.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;

final class ButtonFocusTraversalPolicy extends FocusTraversalPolicy {
    /**
     * Fixed-size list built from an array; it keeps the search field at index 0 and the result
     * list at index 1.
     */
    private final List components;
    private SearchDialog dialog = null;

    ButtonFocusTraversalPolicy(SearchDialog dialog) {
        this.dialog = dialog;
        components = Arrays.asList(new JComponent[] {
            dialog.searchField, dialog.resultList
        });
    }

    public final Component getLastComponent(Container container) {
        return (Component)components.get(components.size() - 1);
    }

    public final Component getFirstComponent(Container container) {
        return (Component)components.get(0);
    }

    public final Component getDefaultComponent(Container container) {
        return (Component)components.get(0);
    }

    public final Component getComponentBefore(Container container, Component component) {
        // A component outside the list gives index -1, so with two entries the result is (-1+1)%2
        // = 0, the first entry; index 0 gives 1.
        int i = components.indexOf(component);
        return (Component)components.get((i + 1) % components.size());
    }

    public final Component getComponentAfter(Container container, Component component) {
        int i = components.indexOf(component);
        // Adding the size before the modulo keeps the index non-negative: index 0 with two entries
        // gives (0-1+2)%2 = 1, and an unknown component (-1) gives 0.
        return (Component)components.get((i - 1 + components.size()) % components.size());
    }
}
