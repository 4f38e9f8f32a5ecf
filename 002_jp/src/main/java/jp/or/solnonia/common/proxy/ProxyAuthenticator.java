package jp.or.solnonia.common.proxy;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

import jp.or.solnonia.common.util.html.HtmlFileProcessor;

/**
 * Installed as the JVM-wide default authenticator whenever fetchPage loads proxy settings.
 */
final class ProxyAuthenticator extends Authenticator {
	private HtmlFileProcessor settings = null;
	ProxyAuthenticator( HtmlFileProcessor pam) {
		settings = pam;
	}

	@Override
	protected final PasswordAuthentication getPasswordAuthentication() {
			PasswordAuthentication a = new PasswordAuthentication(null ,((String) null).toCharArray()  );
			return a;
	}

}
