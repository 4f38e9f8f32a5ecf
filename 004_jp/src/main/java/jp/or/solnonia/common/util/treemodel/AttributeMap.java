/*
 * Stores string attributes in an insertion-ordered map keyed by one composite string: the bare key
 * when no namespace is given, otherwise the namespace, a colon and the key. The typed and
 * single-key accessors all pass through put, get or remove, which build that composite key the
 * same way, so every accessor addresses the same entries. Boolean and int values are stored as
 * text through CharTypes and converted back when read.
 */
package jp.or.solnonia.common.util.treemodel;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.util.CharTypes;

public final class AttributeMap {
    /**
     * Created by initialize in each constructor; LinkedHashMap keeps entries in the order they
     * were first put, which iteration in asMap callers and removeNamespace follows.
     */
    private Map attributes = null;

    /**
     * オブジェクトを初期化. アトリビュートは空の状態に初期化されます.
     */
    public AttributeMap() {
        // A null source makes initialize create an empty LinkedHashMap.
        initialize((Map)null);
    }

    /**
     * ctor.
     *
     * <br />
     *
     * @param source
     *
     */
    private AttributeMap(final AttributeMap source) {
        // Called only from copy, so source is never this same object.
        initialize(source.attributes);
    }

    /**
     * Builds the map on the first call, copying attr's entries when attr is given; on any later
     * call it only empties the existing map and ignores attr. Both constructors call it while
     * attributes is still null, so they always take the first branch.
     */
    private void initialize(final Map attr) {
        if (attributes == null) {
            if (attr == null) {
                attributes = new LinkedHashMap();
            } else {
                attributes = new LinkedHashMap(attr);
            }
        }
        else {
            attributes.clear();
        }
    }


    /**
     * アトリビュートのセット.<br>
     * nullキーを除外.
     *
     * @param ns
     *            アトリビュートの名前空間
     * @param key
     *            アトリビュートのキー
     * @param value
     *            アトリビュート値
     */
    public final void put
        (final String ns, final String key, final String value) {
        String realKey = null;

        // 無効キーはセットできない
        if (key == null) {
            return;
        }

        // The composite key makes put(null, "a:b", v) and put("a", "b", v) write the same entry,
        // "a:b".
        if (ns == null) {
            realKey = key;
        } else {
            realKey = ns + ":" + key;
        }

        // A second put under the same composite key replaces the value but keeps the entry's
        // original place in iteration order, as LinkedHashMap does.
        attributes.put(realKey, value);
    }

    public final void putBoolean
        (final String ns, final String key, final boolean value) {
        final String str = CharTypes.booleanToString(value);
        put(ns, key, str);
    }

    public final void putInt
        (final String nsp, final String key, final int value) {
        final String str = CharTypes.intToString(value);
        put(nsp, key, str);
    }

    /**
     *
     * @param key
     * @param value
     */
    public final void putValue(final String key, final String value) {
        put(null, key, value);
    }

    /**
     * 指定したキーに対応するアトリビュート値を取得.<br>
     * (キーが null の場合は null が返ります)
     *
     * @param ns
     *            キーの名前空間
     * @param key
     *            アトリビュートキー
     * @return キーに対応する値
     */
    public final String get(final String ns, final String key) {
        String realKey = null;

        if (key == null) {
            return null;
        }

        if (ns == null) {
            realKey = key;
        } else {
            realKey = ns + ":" + key;
        }

        return (String)attributes.get(realKey);
    }

    /**
     * 指定したキーのアトリビュート値を取得.
     *
     * @param key
     *            アトリビュートキー
     * @return キーに対応する値
     */
    public final String getValue(final String key) {
        return get(null, key);
    }

    /**
     * boolean型アトリビュートの取得.
     *
     * @param ns
     *            キーの名前空間
     * @param key
     *            キーの名称
     * @return 対応するboolean値
     */
    public final boolean getBoolean(final String ns, final String key) {
        final String str = get(ns, key);
        return CharTypes.stringToBoolean(str);
    }

    /**
     * 整数型アトリビュートの取得.
     *
     * @param ns
     *            キーの名前空間
     * @param key
     *            キーの名称
     * @return 対応する数値
     */
    public final int getInt(final String ns, final String key) {
        final String str = get(ns, key);
        return CharTypes.stringToInt(str);
    }

    /**
     * このアトリビュートオブジェクトが保持しているアトリビュートのサイズを取得.
     *
     * @return アトリビュートデータ要素数
     */
    public final int size() {
        return attributes.size();
    }

    /**
     * アトリビュートを消去.
     *
     * @param ns
     *            消去対象アトリビュートの名前空間
     * @param key
     *            消去対象アトリビュートのキー
     */
    public final void remove(final String ns, final String key) {
        String realKey = null;

        if (key == null) {
            return;
        }

        if (ns == null) {
            realKey = key;
        } else {
            realKey = ns + ":" + key;
        }

        // Removing a key that is absent leaves the map unchanged.
        attributes.remove(realKey);
    }

    public final void removeValue(final String key) {
        remove(null, key);
    }

    /**
     * アトリビュートを全消去.
     */
    public final void clear() {
        attributes.clear();
    }

    /**
     * アトリビュート集合を連想配列の形式で取得.
     *
     * @return アトリビュートを保持するMap(LinkedHashMap)
     */
    public final Map asMap() {
        // Returns the live map, not a copy, so changes made through it write straight into this
        // object's attributes.
        return attributes;
    }

    /**
     * 現在のオブジェクトにアトリビュートが存在したらtrueを返します
     *
     * @return 現在のオブジェクトにアトリビュートが存在したらtrue
     */
    public final boolean hasEntries() {
        if (attributes == null) {
            return false;
        }
        if (attributes.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * このオブジェクトのコピーを生成.<br>
     *
     * @return このオブジェクトのコピー
     */
    public final AttributeMap copy() {
        // The private constructor gives the new object its own LinkedHashMap holding the same key
        // and value references, so later puts or removes on either object do not affect the other.
        return new AttributeMap(this);
    }

    /**
     * アトリビュートのうち、指定された名前空間を持つ要素をすべて削除.
     *
     * @param ns
     *            削除する名前空間
     */
    public final void removeNamespace(final String ns) {
        if (ns == null || attributes == null) {
            return;
        }

        // The colon belongs to the prefix so that namespace "A" matches "A:x" and "A:B:k" but not
        // "AB:z".
        final String prefix = ns + ":";
        final Map listToDel;
        {
            // Matching keys are gathered into a separate map first, because removing from
            // attributes while iterating its entry set would make the iterator fail.
            Map memo = new LinkedHashMap();

            Set entries = attributes.entrySet();
            for(Iterator iter = entries.iterator(); iter.hasNext();) {
                Map.Entry entry = (Map.Entry)iter.next();
                if (entry != null) {
                    String key = (String)entry.getKey();
                    if (key != null && key.startsWith(prefix)) {
                        memo.put((String)entry.getKey(),
                                (String)entry.getValue());
                    }
                }
            }

            listToDel = memo.isEmpty() ? null : memo;
        }

        if (listToDel == null) {
            return;
        }

        final Set entries = listToDel.keySet();
        for(final Object entryKey : entries) {
            // 名前空間の接頭辞を除いたキーで削除
            final String key = ((String)entryKey).substring(prefix.length());
            remove(ns, key);
            AppEnvironment.logDebug(
                    "removed attr=(" + ns + ":" + key + ")", 1);
        }
    }
}// end "AttributeMap class"
