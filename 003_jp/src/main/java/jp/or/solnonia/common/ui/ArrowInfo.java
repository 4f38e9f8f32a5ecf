/*
 * Holds a label and the start and end view elements of one arrow, as public mutable fields.
 */
package jp.or.solnonia.common.ui;

import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;

public final class ArrowInfo {

	public String label = null;
	public TWMUIViewTreeElemIntf startNode = null;
	public TWMUIViewTreeElemIntf endNode = null;
}
