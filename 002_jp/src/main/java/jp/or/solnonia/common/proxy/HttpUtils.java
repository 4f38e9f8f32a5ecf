/*
 * Offers static HTTP helpers: a per-user port offset, HTML title extraction, and a GET fetch.
 * fetchPage first copies the stored proxy settings into JVM-wide system properties and installs a
 * ProxyAuthenticator as the default Authenticator, so its setup affects every later connection in
 * the process. The static proxyEnabled flag carries the loaded enabled state into fetchPage's
 * error handling.
 */
package jp.or.solnonia.common.proxy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.license.LicenseHelper;
import jp.or.solnonia.common.ui.preferences.NaviDialog;
import jp.or.solnonia.common.util.html.HtmlFileProcessor;

public final class HttpUtils {

	/**
	 * Keeps its previous value when no settings load; false before any load.
	 */
	private static boolean proxyEnabled = false;

	/**
	 *  add a port offset derived from the digest of the user name (0 ~ bound-1)
	 * @param port
	 * @param bound
	 * @return port + offset, or port itself on failure
	 */
	public static int addPortOffset( int port, int bound) {
		int portOffset = 0;
		int newPort = 0;
		try {

			BigInteger b_bound = BigInteger.valueOf(bound);
			BigInteger b_dgst;
			BigInteger b_port_ofst;

			// The digest input is the user name encoded with the platform default charset.
			LicenseHelper hlpr = new LicenseHelper( AppEnvironment.getUserName().getBytes() );
			byte[] dgst = hlpr.computeDigest();
			// abs makes the remainder fall in 0 to bound-1: with bound 10 and a digest ending in
			// 7, port 8000 gives 8007. Bound 0 makes remainder throw, so the catch returns port.
			b_dgst = new BigInteger(dgst);
			b_dgst = b_dgst.abs();
			b_port_ofst = b_dgst.remainder(b_bound);
			AppEnvironment.logDebugAt("dgst=" + b_dgst.toString() + "\r\nb_port_ofst=" + b_port_ofst.intValue(), 1);
			portOffset = b_port_ofst.intValue();

			newPort = port + portOffset;
		} catch (Exception e) {
			return port;
		}
		return newPort;
	}

	/**
	 * @param text
	 * @return the content of the first title element, or null
	 */
	public static String extractTitle( String text ) {

		if (text == null) {
			return null;
		}
		// Case-insensitive matching
		int flags  = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;

		// The lazy group stops at the first closing tag, [^>]* allows attributes, and DOTALL lets
		// the title span lines; "<TITLE lang=en>Hi</title>" yields "Hi".
		Pattern pattern = Pattern.compile("<title[^>]*>(.*?)</title>", flags);
		Matcher matcher = pattern.matcher(text);
		String title = null;

		if (matcher.find())
			title = matcher.group(1);  // Group 1 contains the title
		return title;
	}


	/**
	 * Fetches the page by HTTP GET.
	 * @param address
	 * @return the page content, or null unless the response is 200 OK
	 */
	public static String fetchPage( String address , int filterElementIndex, int timeoutInSeconds) {
		StringBuilder result = null;

		try {
			URL u = new URL(address);
			HttpURLConnection connection = null;

			try {
				// An empty list re-enables Basic and every other scheme for HTTPS proxy
				// tunnelling, process-wide.
				System.setProperty("jdk.http.auth.tunneling.disabledSchemes", "");

				HtmlFileProcessor proxySettings = HtmlFileProcessor.loadProxySettings();

				if ( proxySettings != null) {
					HtmlFileProcessor s = proxySettings;
					String s_proxyStatus = "false";

					boolean state;
					if ( s.proxyEnabled == true ) {
						s_proxyStatus = "true";
						state = true;
					}
					else {
						state = false;
					}
					proxyEnabled = state;

					// http proxy setting
					AppEnvironment.logDebugAt("HTTP Proxy: " + s.proxyEnabled, 1);
					AppEnvironment.logDebugAt(" HTTP Proxy: " + s.proxyHost, 1);
					AppEnvironment.logDebugAt(" HTTP Proxy Port: " + s.proxyPort, 1);
					System.setProperty ("proxySet", s_proxyStatus );
					if (state) {
						System.setProperty ("proxyHost", s.proxyHost );
						System.setProperty ("proxyPort", s.proxyPort );
					}
					else {
						System.clearProperty ("proxyHost");
					}

					// Replaced on each call with one bound to the settings just loaded.
					Authenticator a = new ProxyAuthenticator(s);
					Authenticator.setDefault(a);
				}

				connection = (HttpURLConnection) u.openConnection();
				connection.setRequestMethod("GET");
				// The read timeout converts seconds, e.g. 30 gives 30000 ms; 0 means no limit.
				connection.setConnectTimeout(5000);
				// arg must be milli-second
				connection.setReadTimeout(timeoutInSeconds*1000);
				// Any other status leaves result null, so null is returned.
				if (connection.getResponseCode() == 200) {
					String encoding = connection.getContentEncoding();
					String transferEncoding = "UTF-8";

					if (encoding == null) {
						encoding = transferEncoding;
					}
					else {
						AppEnvironment.logDebugAt("HTTP encoding: " + encoding, 1 );
					}

					// Decoded as UTF-8 whatever Content-Encoding says; readLine drops line
					// terminators, so lines are joined with no separator.
					InputStreamReader reader = new InputStreamReader(connection.getInputStream(),transferEncoding);
					result = new StringBuilder();
					BufferedReader br = new BufferedReader(reader);
					String line;
					while ((line = br.readLine()) != null) {
						result.append(line);
					}
				}

			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		} catch (IOException e0) {
			e0.printStackTrace();
			AppEnvironment.logDebugAt("Failed to access to HTTPConnection: " + e0.getMessage(), 1);
			// Also reached for a malformed address. The proxy hint appears only when the last
			// loaded settings had the proxy off.
			if ( proxyEnabled == false ) {
				AppEnvironment.logDebugAt("Failed to access to HTTPConnection: " + e0.getMessage(), 1);
				NaviDialog.showDialog( AppEnvironment.getUiSettings().getMainFrame(),
						"/Categories/Hints/Settings/Network/Proxy/DoYouNeedAccessViaProxy"
						,AppEnvironment.getFontSettings().getFont(),
						false );
			}
		}

		if ( result == null )
		{
			return null;
		}

		return result.toString();

	}

}
