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
	 * registers this instance as the default. Only the stored proxy, at its host and port, gets
	 * the stored user name and password.
	 */
	@Override
	protected final PasswordAuthentication getPasswordAuthentication(){
		if(getRequestorType() != RequestorType.PROXY || proxy.password == null
				|| !getRequestingHost().equalsIgnoreCase(proxy.host)
				|| !String.valueOf(getRequestingPort()).equals(proxy.port)){
			return null;
		}
		return new PasswordAuthentication( proxy.username,proxy.password.toCharArray());
	}		
}
