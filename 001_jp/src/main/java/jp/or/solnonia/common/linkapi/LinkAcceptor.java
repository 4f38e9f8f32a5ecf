/*
 * Declares a handler that accepts file paths, lists extensions, and binds tree nodes to views.
 */
package jp.or.solnonia.common.linkapi;

import jp.or.solnonia.common.util.search.DataModelTree;

public interface LinkAcceptor {
	boolean accepts(String filepath);
	
	String[] extensions();
	
	void bind(DataModelTree node, Object graphView);
}
