/*
 * Fetches a web page as one string after copying the stored proxy settings into process-wide
 * system properties and registering a ProxyAuthenticator as the default Authenticator, so those
 * settings also reach every other URL connection in the process. fetchPage returns a body only for
 * a 200 response and decodes it with the Content-Type charset or UTF-8. On an I/O failure it may
 * show a proxy hint dialog. extractTitle can then take the title from the returned text, and
 * addPortOffset derives a per-user port from a digest of the user name.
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

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.key.LicenseUtils;
import jp.or.solnonia.common.ui.support.HintDialog;

/**
 * Proxy Settings Tools, HTTP Page Grab Class. 
 */
public final class HttpFetcher {

	/**
	 * Last enabled value read by fetchPage and shared by all callers; it keeps its earlier value
	 * when no settings are stored, and it decides whether a failure shows the proxy hint.
	 */
	private static boolean proxy_enabled = false;

	public static int addPortOffset(int port, int offset) {
		try {
			BigInteger b_ofst = BigInteger.valueOf(offset);
			// ダイジェストを offset で割った余りをポートに加える。失敗時は port をそのまま返す。
			LicenseUtils d = new LicenseUtils(AppEnv.getUserName().getBytes());
			byte[] dir = d.computeDigest();
			BigInteger i = new BigInteger(dir);
			// abs keeps the remainder non-negative even when the digest bytes read as a negative
			// two's-complement number; e.g. magnitude 1234 with offset 10 gives 4, so port 8080
			// becomes 8084, and any positive offset keeps the result within port to port + offset
			// - 1.
			BigInteger dgst = i.abs();
			BigInteger b_res = dgst.remainder(b_ofst);
			AppEnv.logAtLevel("dgst=" + dgst.toString() + "\r\n"
					+ "b_port_ofst=" + b_res.intValue(), 1);
			return port + b_res.intValue();
		} catch (Exception e) {
			// Offset 0 ends up here too, because remainder throws ArithmeticException for a zero
			// divisor.
			return port;
		}
	}

	/** タイトルを抜き取る関数です。 */
	public static String extractTitle(String str) {
		if (str == null) {
			return null;
		}
		// DOTALL lets the pattern cross line breaks and CASE_INSENSITIVE accepts tags such as
		// <TITLE>; the result is group 1 of the first match, or null when nothing matches.
		Pattern ptrn = Pattern.compile("<title.*>(.*?)</title>", Pattern.DOTALL
				| Pattern.CASE_INSENSITIVE);
		Matcher mtchr = ptrn.matcher(str);
		String rsl = null;
		if (mtchr.find()) {
			rsl = mtchr.group(1);
		}
		return rsl;
	}

	/**
	 * Proxyの設定を反映し、Webページを取ってくる関数です。
	 */
	public static String fetchPage(String url_str, int scl_ver, int timeout_sec) {
		URL url;
		InputStreamReader is_rdr;
		BufferedReader bfr_rdr;
		String ret_str, line;
		String encoding;
		StringBuilder str_b = null; // 最終リザルトを入れる。
		HttpURLConnection urlConn = null;
		try {
			url = new URL(url_str);
			// An empty value lifts the JDK's default ban on Basic authentication for HTTPS proxy
			// tunnels, so the authenticator below can answer a CONNECT challenge.
			System.setProperty("jdk.http.auth.tunneling.disabledSchemes", "");
			ProxySettings pxstngs = ProxySettings.load(); // load Proxy Settings
			if(pxstngs != null){
					String proxy_set_str = "false";
					if (pxstngs.enabled) { // proxy有効化スイッチ
						proxy_set_str = "true";
					}
					proxy_enabled = pxstngs.enabled;
					AppEnv.logAtLevel(
							"HTTP Proxy: " + proxy_enabled, 1);
					AppEnv.logAtLevel(
							" HTTP Proxy: " + pxstngs.host, 1);
					AppEnv.logAtLevel(
							" HTTP Proxy Port: " + pxstngs.port, 1);
					// System properties are process-wide, so these values stay in force after this
					// call returns.
					System.setProperty("proxySet", proxy_set_str);
					System.setProperty("proxyHost", pxstngs.host); // Proxy HTTP Host Settings
					System.setProperty("proxyPort", pxstngs.port); // as HTTP Proxy Port.
					// The default Authenticator is global as well; it replaces any earlier one and
					// answers only challenges from the stored proxy host and port.
					ProxyAuthenticator pa = new ProxyAuthenticator(
							pxstngs);

					// register the proxy authenticator
					Authenticator.setDefault(pa);
			}
			try{
				urlConn = (HttpURLConnection) url.openConnection();
				urlConn.setRequestMethod("GET");
				urlConn.setConnectTimeout(5000); // connect Timeout
				// timeout_sec is in seconds; 0 gives HttpURLConnection no read timeout, and a very
				// large value overflows the int millisecond product.
				urlConn.setReadTimeout(timeout_sec * 1000); // set in seconds
				// Any status other than 200 leaves str_b null, so the caller gets null rather than
				// an error body.
				if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					//===================================================
					encoding = null;
					String ctype = urlConn.getContentType();
					if (ctype != null) {
						// Takes the charset with or without quotes: text/html; charset="Shift_JIS"
						// yields Shift_JIS.
						Matcher cs_mtchr = Pattern.compile("charset\\s*=\\s*\"?([^\\s;\"]+)",
								Pattern.CASE_INSENSITIVE).matcher(ctype);
						if (cs_mtchr.find()) {
							encoding = cs_mtchr.group(1);
						}
					}
					// Content-Type に charset が無い場合は、DefaultのUTF-8 を使う。
					if (null == encoding) {
						encoding = "UTF-8";
					}else{
						AppEnv.logAtLevel(
								"HTTP encoding: " + encoding, 1);
					}
					//===================================================
					is_rdr = new InputStreamReader(urlConn.getInputStream(), encoding);
					str_b = new StringBuilder();

					bfr_rdr = new BufferedReader(is_rdr);
					// readLine drops line terminators and nothing adds them back, so the lines are
					// joined end to end.
					while ((line = bfr_rdr.readLine()) != null) {
						str_b.append(line);
					}
				}
			}finally{
				// disconnect runs whether reading succeeded or not.
				if (urlConn != null) {
					urlConn.disconnect();
				}
			}
		} catch (IOException urlix) { // includes java.net.MalformedURLException case.
			urlix.printStackTrace();
			AppEnv.logAtLevel(
					"Failed to access to HTTPConnection: " + urlix.getMessage(), 1);
			// The hint is shown only when the proxy was last read as disabled.
			if (!proxy_enabled) { // Hint Dialogをpostする。
				AppEnv.logAtLevel(
						"Failed to access to HTTPConnection: "
								+ urlix.getMessage(), 1);
				HintDialog.showHint(AppEnv
						.getUiResources().getHintResources(),
						"/Categories/Hints/Settings/Network/Proxy/DoYouNeedAccessViaProxy",
						AppEnv.getUiOptions().getHintSettings(), false);
			}
		}
		// str_b is null when no 200 response arrived; if reading failed midway it holds the lines
		// read so far, and that partial text is returned.
		if(str_b == null){
			ret_str = null;
		}else{
			ret_str = str_b.toString(); // StringBuilderがnullの場合もあるため。
		}
		return ret_str;
	}
}
