/*
 * Fetches a web page over HTTP GET and pulls out its title. Before each connection it routes the
 * request through the proxy stored in ProxyConfig, by writing JVM-wide proxy properties and
 * installing a default ProxyAuthenticator. fetchPage keeps a static flag saying whether the last
 * loaded settings enabled the proxy, and an I/O failure while that flag is clear opens a hint
 * dialog about proxy access. applyPortOffset separately derives a per-user port from a digest of
 * the user name.
 */
package jp.or.solnonia.common.system.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.TWMWindowsSystemEnv;
import jp.or.solnonia.common.ui.config.NaviItemPresenter;
import jp.or.solnonia.common.ui.proxy.ProxyConfig;

public final class HttpFetcher {

	/**
	 * Set by each fetchPage call that loads proxy settings and read in its catch block. It keeps
	 * its earlier value, false at first, when no settings load.
	 */
	private static  boolean  proxyEnabled = false;

	/**
	 * Adds to the base port an offset taken from a digest of the user name, modulo the divisor.
	 */
	public static int applyPortOffset(int n_port_base, int n_div) {
		// new BigInteger(byte[]) reads the digest as signed two's-complement, so abs() is taken
		// before the remainder to keep the offset in 0 to |n_div|-1. For example, base 8000,
		// divisor 100 and a digest magnitude ending in 37 give 8037. Any exception, including the
		// ArithmeticException from a zero divisor, returns the base unchanged.
		try {
			BigInteger b_div = BigInteger.valueOf((long) n_div);
			TWMWindowsSystemEnv tws = new TWMWindowsSystemEnv(AppEnvironment.getUserName().getBytes());
			byte[] ba_dgst = tws.computeDigest();
			BigInteger b_dgst = new BigInteger(ba_dgst);
			BigInteger b_abs = b_dgst.abs();
			BigInteger b_port_ofst = b_abs.remainder(b_div);
			AppEnvironment.logDebug("dgst="+b_abs.toString()+"\r\nb_port_ofst="+b_port_ofst.intValue()  , 1);
			return n_port_base + b_port_ofst.intValue();
		} catch (Exception ex) {

			return n_port_base;
		}

	}

	/**
	 * Returns the text of the first title element, or null.
	 */
	public static String extractTitle(final String content) {
		if (content == null) return null;
		// The group is reluctant and DOTALL is set, so a title split over lines still matches and
		// only the first pair counts. The text comes back untrimmed; for example "<TITLE
		// lang=x>Hi</TITLE>" gives "Hi".
		Pattern p = Pattern.compile("<title[^>]*>(.*?)</title>",
				Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		Matcher m = p.matcher(content);
		String title = null;
		if (m.find()) {
			title = m.group(1);
		}
		return title;
	}

	/**
	 * Fetches the page with GET, joining its lines; null if it could not be read.
	 */
	public static String fetchPage(final String urlString, int portOffset, int delayTimeOut) {
		StringBuilder  contentBuffer = null;

		try {
			URL url = new URL(urlString);
		    HttpURLConnection con = null ;
		    System.setProperty("jdk.http.auth.tunneling.disabledSchemes", "");
		    // Settings are reloaded on every call. The properties and the Authenticator set below
		    // apply to the whole process, so they also affect other connections opened later in
		    // the JVM.
		    ProxyConfig cfg   = ProxyConfig.loadProxySettings();

		    if (cfg != null) {
		    	String  st_proxySetDefined = "false";
		    	if(cfg.proxyEnabled)
		    	 st_proxySetDefined = "true";
			    boolean b_use_proxy = cfg.proxyEnabled;
			    proxyEnabled = b_use_proxy;
				AppEnvironment.logDebug("HTTP Proxy: "+b_use_proxy, 1);
				AppEnvironment.logDebug(" HTTP Proxy: "+cfg.httpProxyHost, 1);
				AppEnvironment.logDebug(" HTTP Proxy Port: "+cfg.httpProxyPort, 1);


				System.setProperty("proxySet", st_proxySetDefined);
				System.setProperty("proxyHost", b_use_proxy ? cfg.httpProxyHost : ""); // Java ignores proxySet; an empty host goes direct
				System.setProperty("proxyPort", cfg.httpProxyPort);
		        Authenticator.setDefault(new ProxyAuthenticator(cfg));

		    }

		    try {
		    	con = (HttpURLConnection) url.openConnection();
		        con.setRequestMethod("GET");
	            // Connecting may take up to 5 seconds. delayTimeOut is in seconds and 0 means no
	            // read limit. A negative value makes setReadTimeout throw
	            // IllegalArgumentException, which the IOException handler does not catch.
	            con.setConnectTimeout(5000);
	            int n_delay_timeout =  delayTimeOut;
	            con.setReadTimeout(n_delay_timeout * 1000);



		        // getResponseCode sends the request. Any status other than 200 leaves
		        // contentBuffer null, so the method returns null without showing the dialog.
		        if (con.getResponseCode() == HttpURLConnection.HTTP_OK) { // 成功

			          String ces = con.getContentEncoding(); // 取得が取れない場合あり
			          // Content-Encoding names a content coding (gzip, identity), not a charset, so a
			          // compressed body is unpacked and the text is read as UTF-8.
			          if (ces != null) AppEnvironment.logDebug("HTTP encoding: "+ces, 1);
			          InputStream is = con.getInputStream();
			          if ("gzip".equalsIgnoreCase(ces) || "x-gzip".equalsIgnoreCase(ces)) is = new GZIPInputStream(is);
			          else if ("deflate".equalsIgnoreCase(ces)) is = new InflaterInputStream(is);
			          InputStreamReader isr = new InputStreamReader(is, "UTF-8");
			          contentBuffer = new StringBuilder();
			          BufferedReader br = new BufferedReader(isr);
			          String line;

			          // readLine drops line terminators and nothing puts them back, so "a\nb"
			          // comes back as "ab".
			          while ((line = br.readLine()) != null) {
			            contentBuffer.append(line);
			          }
			    }

		    } finally {

		        if(con != null) {

		          con.disconnect();
		        }

		    }

		} catch(IOException ioex) {
			ioex.printStackTrace();
			AppEnvironment.logDebug("Failed to access to HTTPConnection: "+ioex.getMessage(), 1);
			if(!proxyEnabled) {
			 AppEnvironment.logDebug("Failed to access to HTTPConnection: "+ioex.getMessage(), 1);
			 NaviItemPresenter.showItemDialog(AppEnvironment.getSettings().getBetaStore(),
					    "/Categories/Hints/Settings/Network/Proxy/DoYouNeedAccessViaProxy"
					   , AppEnvironment.getTreeModel().getSubStore(), false);

			}
		}

		if (contentBuffer == null) return null;

		return contentBuffer.toString();

	}

}
