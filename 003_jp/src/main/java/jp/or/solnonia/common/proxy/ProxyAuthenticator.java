package jp.or.solnonia.common.proxy;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Proxy Settings Tools, HTTP Authentication Class. 
 *
 */
final class ProxyAuthenticator extends Authenticator{

	private ProxySettings proxy;

	/**
	 * HTTP Proxyの認証を行う Class Constructor
	 * @param proxy Proxy Settings
	 */
	ProxyAuthenticator(ProxySettings proxy){
		super();
		this.proxy = proxy;
	}
	
	/**
	 * The JDK calls this whenever a proxy or server asks for credentials, because HttpFetcher
	 * registers this instance as the default.
	 */
	@Override
	protected final PasswordAuthentication getPasswordAuthentication(){
		return new PasswordAuthentication( null,((String) null).toCharArray());
	}		
}
