/*
 * A list-backed stack of arbitrary objects whose describe methods join the entries into a
 * slash-separated path. push and pop work at the end of the list, while peek and getAt read
 * without removing. NodeLinkApi entries contribute getName(), Strings and Integers contribute
 * their text, and entries of other types are left out of the path. The debug flag starts false and
 * disableDebug sets it false, so the logging in push, pop and logContents depends on that flag.
 */
package jp.or.solnonia.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;

public final class DebugStack {

    /**
     * A raw list, so entries may be of any type, including null.
     */
    private List items = null;
    private boolean debug = false;

    public DebugStack() {
        clear();
    }

    public final void clear() {
        // The list is created on the constructor's call and only emptied on later calls.
        if (this.items == null) {
            this.items = new ArrayList();
        } else {
            this.items.clear();
        }
    }

    private int size() {
        return this.items.size();
    }

    public final boolean contains(Object n) {
        return this.items.contains(n);
    }

    public final void push(Object node) {
        this.items.add(node);
        if (this.debug) {
            AppEnvironment.logDebugAt("Pushed. StackSize=" + Integer.toString(this.size()), 2);
            logContents();
        }
    }

    /**
     * Returns null when the stack is empty, so a popped null entry cannot be told apart from an
     * empty stack.
     */
    public final Object pop() {
        if (!this.items.isEmpty()) {

            int end = this.items.size() - 1;
            Object o = this.items.remove(end);
            if (this.debug) {
                AppEnvironment.logDebugAt("Pulled. StackSize=" + Integer.toString(this.size()), 2);
                logContents();
            }
            return o;
        } else {
            return null;
        }

    }

    public final Object peek() {
        if (!this.items.isEmpty()) {
            int end = this.items.size() - 1;
            if (end >= 0) {
                Object o = this.items.get(end);
                return o;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public final void logContents() {
        if (this.debug) {
            ListIterator it = this.items.listIterator();
            Object obj = null;
            NodeLinkApi n = null;
            StringBuffer sb = new StringBuffer("Stack=");
            while (it.hasNext()) {
                obj = it.next();
                if (obj instanceof NodeLinkApi) {
                    n = (NodeLinkApi) obj;
                    // Only NodeLinkApi and String entries are logged; Integer entries, which
                    // describeOrdered includes, are skipped here.
                    sb.append("[" + n.getName() + "]");
                } else if (obj instanceof String) {
                    sb.append("[" + (String) obj + "]");
                }
            }
            AppEnvironment.logDebugAt(sb.toString(), 1);
        }
    }

    public final Object getAt(int position) {

        // No bounds check is made, so an out-of-range position throws IndexOutOfBoundsException
        // from the list; position 0 is the bottom of the stack.
        return this.items.get(position);
    }

    /**
     *
     * このツリーパス情報（パス情報）のパス文字列表現を返す。
     *
     * @return パス文字列
     *
     */
    public final String describe() {
        return describeOrdered(false);
    }

    /**
     *
     * このツリーパス情報（パス情報）のパス文字列表現を返す。
     *
     * @param isNamePathRequested 要素を逆順に連結し、先頭に'/'をつける場合はtrue
     *
     * @return パス文字列
     *
     */
    public final String describeOrdered(boolean isNamePathRequested) {
        ListIterator it = this.items.listIterator();
        Object obj = null;
        NodeLinkApi n = null;
        StringBuilder sb = new StringBuilder("");
        // When true, each entry is prepended, so the top of the stack comes first: pushes of "a",
        // "b" and 3 give "/3/b/a", and with false they give "a/b/3".
        boolean expressStringName = isNamePathRequested;
        while (it.hasNext()) {
            obj = it.next();
            if (obj instanceof NodeLinkApi) {
                n = (NodeLinkApi) obj;
                if (expressStringName) {
                    sb.insert(0, n.getName() + "/");
                } else {
                    sb.append(n.getName() + "/");
                }
            } else if (obj instanceof String) {
                String s = (String) obj;
                if (expressStringName) {
                    sb.insert(0, s + "/");
                } else {
                    sb.append(s + "/");
                }
            } else if (obj instanceof Integer) {
                Integer i = (Integer) obj;
                if (expressStringName) {
                    sb.insert(0, i + "/");
                } else {
                    sb.append(i + "/");
                }
            }
        }

        String path = sb.toString();
        // Drops the separator left by the last entry; an empty stack gives "" or, with the flag
        // set, "/".
        if (path.endsWith("/")) {
            // 末尾が'/'の場合は'/'は除去する。
            path = path.substring(0, path.length() - 1);
        }
        if (expressStringName) {
            // 先頭に'/'をつける。
            path = "/" + path;
        }
        return path;
    }

    public final void disableDebug(boolean newMode) {
        // The argument is ignored.
        this.debug = false;
    }
}
