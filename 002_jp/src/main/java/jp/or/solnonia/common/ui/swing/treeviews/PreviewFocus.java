package jp.or.solnonia.common.ui.swing.treeviews;

/** 
 * sets relative range to display. 
 * */
public enum PreviewFocus { 
	
	/** will show relative range from just focused tree node */
	NodeSelf
	/** will show relative range from last 2nd selected tree node focusing. */
	, Focus
	/** will show relative range from all selection tree nodes. */
	, Selection 
}
