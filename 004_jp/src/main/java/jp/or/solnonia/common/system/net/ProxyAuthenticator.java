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
  		// Only the stored proxy, at its host and port, gets proxyUser and proxyPassword; any
  		// other requestor, or settings without a password, get none.
  		if (getRequestorType() != RequestorType.PROXY || proxyConfig.proxyPassword == null
  				|| !getRequestingHost().equalsIgnoreCase(proxyConfig.httpProxyHost)
  				|| !String.valueOf(getRequestingPort()).equals(proxyConfig.httpProxyPort)) return null;
  		return new PasswordAuthentication(proxyConfig.proxyUser , proxyConfig.proxyPassword.toCharArray());
  	}

}
