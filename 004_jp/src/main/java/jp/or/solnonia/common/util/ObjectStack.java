/*
 * Last-in-first-out stack backed by an ArrayList that can render its items as a slash-separated
 * path. The top of the stack is the end of the list. pop and peek return null on an empty stack,
 * which cannot be told apart from a pushed null. With debug on, each push and pop logs the size
 * and the stack contents.
 */
package jp.or.solnonia.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

public final class ObjectStack {
	private List items = null;
	private boolean debug = false;
	
	public ObjectStack() {
		this.reset();
	}
	
	/**
	 * Reuses the existing list, so the stack object stays valid across resets.
	 */
	public final void reset() {
		if (this.items == null) {
			this.items = new ArrayList();
		} else {
			this.items.clear();
		}
	}
	
	private int size() {
		return this.items.size();
	}
	
	public final boolean contains(Object value) {
		return this.items.contains(value);
	}
	
	public final void push(Object value) {
		this.items.add(value);
		
		if (this.debug) {
			AppEnvironment.logDebug("Pushed. StackSize=" + Integer.toString(this.size()), 2);
			this.dumpStack();
		}
	}
	
	public final Object pop() {
		if (!this.items.isEmpty()) {
			int index = this.items.size() - 1;
			
			Object found = this.items.remove(index);
			
			if (this.debug) {
				AppEnvironment.logDebug("Pulled. StackSize=" + Integer.toString(this.size()), 2);
				this.dumpStack();
			}
			
			return found;
		} else {
			return null;
		}
	}
	
	public final Object peek() {
		if (!this.items.isEmpty()) {
			int index = this.items.size() - 1;
			
			if (index >= 0) {
				Object found = this.items.get(index);
				
				return found;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	public final void dumpStack() {
		// Only TWMNode names and strings are printed; other items are left out of the dump.
		if (this.debug) {
			ListIterator iterator = this.items.listIterator();
			StringBuffer res = new StringBuffer("Stack=");
			while (iterator.hasNext()) {
				Object temp = iterator.next();
				if (temp instanceof TWMNode) {
					TWMNode node = (TWMNode) temp;
					res.append("[" + node.getName() + "]");
				} else if (temp instanceof String) {
					String str = (String) temp;
					res.append("[" + str + "]");
				}
			}
			AppEnvironment.logDebug(res.toString(), 1);
		}
	}
	
	/**
	 * Index 0 is the bottom of the stack, the first item pushed.
	 */
	public final Object get(int index) {
		return this.items.get(index);
	}
	
	public final String toPath() {
		return this.buildPath(false);
	}
	
	/**
	 * TWMNode names, strings and Integers are joined with slashes, and other items are skipped.
	 * After pushing "a", a node named b and 3, the result is a/b/3, or /3/b/a with reverseOrder.
	 * An empty stack gives an empty string, or / when reversed.
	 */
	public final String buildPath(boolean reverseOrder) {
		ListIterator iterator = this.items.listIterator();
		StringBuilder builder = new StringBuilder("");
		while (iterator.hasNext()) {
			Object temp = iterator.next();
			if (temp instanceof TWMNode) {
				TWMNode node = (TWMNode) temp;
				if (reverseOrder) {
					builder.insert(0, node.getName() + "/");
				} else {
					builder.append(node.getName() + "/");
				}
			} else if (temp instanceof String) {
				String text = (String) temp;
				if (reverseOrder) {
					builder.insert(0, text + "/");
				} else {
					builder.append(text + "/");
				}
			} else if (temp instanceof Integer) {
				Integer number = (Integer) temp;
				if (reverseOrder) {
					builder.insert(0, number + "/");
				} else {
					builder.append(number + "/");
				}
			}
		}
		
		String result = builder.toString();
		
		// Drops the slash added after the last item.
		if (result.endsWith("/")) {
			result = result.substring(0, (result.length() - 1));
		}
		
		if (reverseOrder) {
			result = "/" + result;
		}
		
		return result;
	}
	
	public final void setDebug(boolean d) {
		this.debug = d;
	}
}
