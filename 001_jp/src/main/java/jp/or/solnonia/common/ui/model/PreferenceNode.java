/*
 * Declares path navigation, key writing and removal, flushing, child access and a root test for
 * preference nodes.
 */
package jp.or.solnonia.common.ui.model;

/**
 * プリファレンスノード：インターフェース
 */
public interface PreferenceNode {

	public void navigateTo(String path);

	public void putValue2(String path, String key);

	public void flush();

	public void removeKey(String key);

	public PreferenceValue getChildren();

	public boolean isRoot();
}
