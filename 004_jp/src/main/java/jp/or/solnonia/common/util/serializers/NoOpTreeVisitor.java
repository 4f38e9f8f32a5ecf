/*
 * A TreeLayout whose node and child callbacks both return false and do nothing, so it adds no
 * behaviour of its own to the inherited walk.
 */
package jp.or.solnonia.common.util.serializers;

import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.layout.TreeLayout;

final class NoOpTreeVisitor extends TreeLayout {
		//definition of no-op visitor
	@Override
	public final boolean acceptNode(TWMUIViewTreeElemIntf elem, int pos) {
		return false;
	}
	@Override
	public final boolean acceptChild(TWMUIViewTreeElemIntf elem, int pos) {
		return false;
	}
}
