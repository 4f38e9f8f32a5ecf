package jp.or.solnonia.common.system.net;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

import jp.or.solnonia.common.ui.proxy.ProxyConfig;

final class ProxyAuthenticator extends Authenticator {

	private ProxyConfig proxyConfig = null;

	ProxyAuthenticator(ProxyConfig cfg) {
		this.proxyConfig = cfg;
	}

	@Override
	protected final PasswordAuthentication getPasswordAuthentication() {
  		// Every authentication request gets proxyUser as the user name and proxyPassword
  		// as the password.
  		return new PasswordAuthentication(proxyConfig.proxyUser , proxyConfig.proxyPassword.toCharArray());
  	}

}
