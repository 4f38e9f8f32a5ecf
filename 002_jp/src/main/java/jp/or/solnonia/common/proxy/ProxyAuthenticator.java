/*
 * Answers the JDK's authentication requests with the stored proxy user and password; fetchPage
 * installs it as the default Authenticator.
 */
package jp.or.solnonia.common.proxy;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

import jp.or.solnonia.common.util.html.HtmlFileProcessor;

final class ProxyAuthenticator extends Authenticator {
	private HtmlFileProcessor settings = null;
	ProxyAuthenticator( HtmlFileProcessor pam) {
		settings = pam;
	}

	@Override
	protected final PasswordAuthentication getPasswordAuthentication() {
			// Only the stored proxy, at its host and port, gets the stored user and password.
			if ( getRequestorType() != RequestorType.PROXY || settings.proxyPassword == null
					|| !getRequestingHost().equalsIgnoreCase( settings.proxyHost )
					|| !String.valueOf( getRequestingPort() ).equals( settings.proxyPort ) ) {
				return null;
			}
			// Reached only for a proxy request whose host matches ignoring case and whose port, as
			// decimal text, equals the stored port string.
			PasswordAuthentication a = new PasswordAuthentication(settings.proxyUser ,settings.proxyPassword.toCharArray()  );
			return a;
	}

}
