/*
 * Holds proxy settings and moves them to and from the user preference tree. save writes the enable
 * flag on the Proxy node and writes the host and port as text in two child nodes; load reads those
 * three values back and returns null when the Proxy node is absent. Only enabled, host and port
 * are stored, and load leaves password null, so ProxyAuthenticator gives no credentials for a
 * loaded instance.
 */
package jp.or.solnonia.common.proxy;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.ui.support.PreferenceNode;

/**
 * Proxy Settings Tools, ユーザ設定に保存されるプロキシ設定。
 */
public final class ProxySettings {
	
	@SuppressWarnings("unused")
	private boolean autoDetect = true;
	private String authUser = null;
	private String authPassword = null;
	public String username = null;
	public String password = null;

	public boolean enabled = false;
	public String host = null;
	public String port = null;
	
	/**
	 * プロキシ設定をユーザ設定へセーブするメソッド
	 * @param ppxset プロキシ設定のオブジェクト
	 */
	public static void save(ProxySettings ppxset) {
		PreferenceNode dnet;
		String clsnm;
		dnet = AppEnv.getUiOptions().getPreferences().getNode("/");
		clsnm = "./Options/Network/Proxy";
		dnet.createNode(clsnm);
		// createNode may not produce the node, so this check stops writes into a missing node and
		// reports an error instead.
		if (dnet.hasNode(clsnm)) {
			dnet.setBoolean(clsnm, "Enable", ppxset.enabled);
			clsnm = "./Options/Network/Proxy/HTTPProxyHost";
			dnet.createNode(clsnm);
			dnet.setText(clsnm,ppxset.host);
			clsnm = "./Options/Network/Proxy/HTTPProxyPort";
			dnet.createNode(clsnm);
			dnet.setText(clsnm,ppxset.port);
		}else{
			AppEnv.showErrorDialog("Failed to save Proxy Settings. :\n Error occured while processing a user preference for networking.", "Error" );
		}
	}
	
	/**
	 * Proxyの設定を読み込む関数です。設定が無い場合は null を返す。
	 */
	public static ProxySettings load(){
		ProxySettings ppxset = new ProxySettings();
		PreferenceNode dnet;
		String clsnm; 
		dnet = AppEnv.getUiOptions().getPreferences().getNode("/");
		clsnm = "./Options/Network/Proxy";
		if(dnet.hasNode(clsnm)){
			ppxset.enabled = dnet.getBoolean(clsnm,null,"Enable");
			clsnm = "./Options/Network/Proxy/HTTPProxyHost";
			ppxset.host = dnet.getText(clsnm);
			clsnm = "./Options/Network/Proxy/HTTPProxyPort";
			ppxset.port = dnet.getText(clsnm);
		}else{
			ppxset = null;
		}
		return ppxset;
	}
}
