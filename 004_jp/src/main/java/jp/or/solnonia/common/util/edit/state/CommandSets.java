/*
 * Has only a constructor, which every EditCommand constructor calls.
 */
package jp.or.solnonia.common.util.edit.state;

import java.util.HashSet;

/**
 * 現在,不要...
 *
 */
public final class CommandSets {
	
	public CommandSets() {
		new HashSet();
		new HashSet();
	}
}
