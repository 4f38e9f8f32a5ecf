/*
 * Substitution over a tree node: set the target node, a TWMDataNodeFinder.FindType and a pre-edit
 * callback, then doSubstitution takes a match and new text and returns a boolean.
 */
package jp.or.solnonia.common.ui.interfaces;

import jp.or.solnonia.common.util.treemodel.TWMDataNodeFinder;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

public interface TWMSubstitutionIntf
{
	public void initSubstitution();
	public void finishSubstitution();
	
	public void setTargetNode(final TWMNode target);
	
	public boolean doSubstitution(String match,String newText);
	public void setFindType(final TWMDataNodeFinder.FindType value);
	public void setPreEditCallBack(final TWMEditCallBackIntf val);
}
