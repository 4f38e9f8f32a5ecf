/*
 * Keeps Shell objects by string key in insertion order, and offers a CSV field escaper.
 */
package jp.or.solnonia.common.util;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.shell.basic.Shell;

public class NamedRegistry {
	/**
	 * Null until clear() is first called; until then register returns false and find returns null.
	 */
	private Map entries = null;
	
	
	public static String escapeCsv(String source) {
		if (source == null) {
			return null;
		}
		
		boolean dq;
		boolean nl;
		boolean ec;
		
		// A field containing a comma, CR, LF or double quote is wrapped in quotes with inner
		// quotes doubled, so a"b becomes "a""b". Other fields are returned unchanged.
		if ((dq = source.contains(",")) ||
			(nl = (source.contains("\n") || source.contains("\r"))) ||
			(ec = source.contains("\""))
		) {
			String ret1 = source.replaceAll("\"", "\"\"");
			String ret2 = "\"" + ret1 + "\"";
			
			AppEnvironment.logDebug("ESCAPED=[" + ret2 + "]", 1);
			
			return ret2;
		}
		
		return source;
	}
	
	public synchronized void clear() {
		if (this.entries != null) {
			this.entries.clear();
		} else {
			this.entries = new LinkedHashMap();
		}
	}
	
	public boolean register(String key, Shell value) {
		if (this.entries != null) {
			// A repeated key replaces the earlier Shell but keeps that key's original position in
			// the order.
			this.entries.put(key, value);
			
			return true;
		}
		
		return false;
	}
	
	public Shell find(String key) {
		Shell result = null;
		
		if (this.entries != null && !this.entries.isEmpty()) {
			result = (Shell) this.entries.get(key);
		}
		
		return result;
	}
	
	public Collection values() {
		return this.entries.values();
	}
}
