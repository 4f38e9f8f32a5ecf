package org.eclipse.wb.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;

/**
 This class controls traversal based on an array of components.
*/
public final class FocusTraversalOnArray extends FocusTraversalPolicy {
	private final Component[] components;

	public FocusTraversalOnArray(Component[] components) {
		// The array is stored as given, so later changes to it change the traversal order. It must
		// not be empty.
		this.components = components;
	}

	private Component cycleFocus(Component component, int direction) {
		int index = -1;
		components_loop:
		for(int c = 0; c < components.length; c++) {
			Component cand = components[c];
			// Walks up the parents so a component inside a listed container is matched to that
			// container. When nothing matches, index stays -1.
			for(Component cur = component; cur != null; cur = cur.getParent()) {
				if(cand == cur) {
					index = c;
					break components_loop;
				}
			}
		}
		int startingIndex = index;
		if(index < 0 && direction < 0) {
			index = 0;
		}
		// Counts visited positions so an unknown starting component cannot loop forever.
		int steps = 0;
		do {
				// Adding the length keeps the index non-negative when moving back: index 0,
				// direction -1, length 5 gives 4.
				index = (index + direction + components.length) % components.length;
				// Returns the original component once every position has been tried without
				// finding an enabled, visible, focusable one.
				if(index == startingIndex || ++steps > components.length) {
					return(component);
				}
				Component nextComponent = components[index];
				// Only return the new component if it is enabled, focusable and
				// visible.
				if(nextComponent.isEnabled() && nextComponent.isVisible() &&
						nextComponent.isFocusable()) {
						return(nextComponent);
				}
		} while(true);
	}

	/**
	 Forward to the next component.
	*/
	@Override
	public final Component getComponentAfter(Container focusCycleRoot, 
			Component aComponent) {
		return(cycleFocus(aComponent, 1));
	}

	/**
	 Forward to the previous component.
	*/
	@Override
	public final Component getComponentBefore(Container focusCycleRoot, 
			Component aComponent) {
		return(cycleFocus(aComponent, -1));
	}

	@Override
	public final Component getFirstComponent(Container focusCycleRoot) {
		return(components[0]);
	}

	@Override
	public final Component getLastComponent(Container focusCycleRoot) {
		return(components[components.length - 1]);
	}

	@Override
	public final Component getDefaultComponent(Container focusCycleRoot) {
		return(getFirstComponent(focusCycleRoot));
	}
}



/* FocusTraversalOnArray.java ends here */
