/*
 * Pairs a loaded TVM data source with a cache of Shell nodes that are resolved from it by path.
 * reload must run before find or saveIfModified, because the cache starts null. load reads the
 * source from an XML file and remembers the file name for saveIfModified. find returns a cached
 * Shell or builds one through loadRemote, which caches it even when resolution fails.
 */
package jp.or.solnonia.common.shell;

import java.io.IOException;
import java.util.Collection;

import javax.xml.stream.XMLStreamException;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.error.ConfigException;
import jp.or.solnonia.common.error.SeedException;
import jp.or.solnonia.common.util.format.TwmXmlCodec;
import jp.or.solnonia.common.util.node.TwmDataDirNode;
import jp.or.solnonia.common.util.node.view.Labeled;

public abstract class TvmDocument {

	private ShellCache tree = null;
	private String fileName = null;
	private Labeled source = null;

	private boolean modified = false;

	/**
	 * Tvmのキャッシュを作り直す。
	 */
	public synchronized void reload() throws IOException, XMLStreamException,
			SeedException {
		tree = new ShellCache();
		tree.clear();
	}

	public final void load(String fileName) throws SeedException {
		source = TwmXmlCodec.read(fileName);
		AppEnv.logAtLevel("Loading XMLFile: " + fileName, 1);
		// When read returns null, fileName is still recorded before the SeedException is thrown.
		this.fileName = fileName;
		if (source != null) {
			AppEnv.logAtLevel("Succeeded Loading XMLFile: " + fileName, 1);
		} else {
			AppEnv.logAtLevel("** Failed to load XMLFile: " + fileName, 1);
			throw new SeedException("Bad TVM Format: " + fileName);
		}
	}

	/**
	 * データソースを差し替える。
	 */
	public final void setSource(TwmDataDirNode source) {
		this.source = source;
	}

	public final synchronized void saveIfModified() throws IOException,
			XMLStreamException {
		Collection<Shell> nodes = tree.values();
		if (nodes != null) {
			for (Shell node : nodes) {
				if (node == null) {
					continue;
				}
				if (node.isModified()) {
					// modified is never cleared after a write, so once any Shell has reported a
					// change, every later call rewrites the file.
					modified |= true;
					break;
				}
			}
		} else {
			modified = false;
		}
		if (modified) {
			TwmXmlCodec.write(fileName, source);
		}
	}

	/**
	 * 対象がキャッシュ済みなら、キャッシュのノードを返す。 未キャッシュなら解決してキャッシュに登録する。
	 * 登録できない場合、null を返す。
	 */
	public Shell find(String path) {
		String key = FileUtils.normalizePath(path);
		// Lookup uses the normalized path, while loadRemote gets the raw path and normalizes it
		// for the cache key.
		if (tree.get(key) != null) {
			return tree.get(key);
		} else {
			return loadRemote(path);
		}
	}

	/**
	 * いわゆる"blank" ノードを生成する。
	 * 
	 * @return 未解決のShell
	 */
	public Shell createNode() {
		return new Shell();
	}

	private synchronized Shell loadRemote(String path) {
		// source must be a TwmDataDirNode here, or the cast below throws ClassCastException.
		Shell node = createNode();
		// 物理ノードを結合
		node.setRoot((TwmDataDirNode) source);
		node.reset();
		try {
			node.resolveDirectoryStrict(path);
			// キャッシュに登録
			if (tree.put(FileUtils.normalizePath(path), node)) {
				return node;
			}
		} catch (ConfigException e) {
			e.printStackTrace();
			// 解決できなくても一応キャッシュに入れておく
			if (tree.put(FileUtils.normalizePath(path), node)) {
				return node;
			}
		}
		// Reached only when put refuses the entry, so find then returns null.
		return null;
	}

}
