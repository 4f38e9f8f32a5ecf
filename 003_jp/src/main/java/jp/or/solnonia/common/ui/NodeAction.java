/*
 * Callback that receives one arrow link to act on.
 */
package jp.or.solnonia.common.ui;

import jp.or.solnonia.common.util.node.ArrowLink;

public abstract interface NodeAction {
	public abstract void accept(ArrowLink arrowLink);
}
