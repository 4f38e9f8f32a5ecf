/*
 * Selection values an element takes through setSelectionState and setPreviousSelection.
 */
package jp.or.solnonia.common.ui.interfaces;

public enum TWMUISelectionState
{
	PreviousSelected,
	Selected,
	None
}
