/*
 * Mutable holder for a single view tree element, initially null.
 */
package jp.or.solnonia.common.util.serializers;

import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;

public class ViewTreeElemHolder {
	public TWMUIViewTreeElemIntf element = null;
}
