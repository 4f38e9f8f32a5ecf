/*
 * Hooks given the root element before and after an edit; TWMSubstitutionIntf takes one as its
 * pre-edit callback.
 */
package jp.or.solnonia.common.ui.interfaces;

public interface TWMEditCallBackIntf
{
	public void preEdit(final TWMUIViewTreeElemIntf root);
	public void postEdit(final TWMUIViewTreeElemIntf root);
}
