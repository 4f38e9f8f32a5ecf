/*
 * Keeps one tree loaded from an XML layout file and hands out Shell cursors over it, one per
 * normalized path, cached in a NodeRegistry. findNode returns a cached Shell or builds one rooted
 * at the shared tree and moved to that path; saveIfModified writes the whole tree back to the
 * loaded file once any cached Shell reports a change. initStore must run before findNode or
 * saveIfModified, since both use the store.
 */
package jp.or.solnonia.common.shell;

import java.io.IOException;
import java.util.Collection;

import javax.xml.stream.XMLStreamException;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.errors.StateException;
import jp.or.solnonia.common.errors.ValidationException;
import jp.or.solnonia.common.util.freemind.LayoutState;
import jp.or.solnonia.common.util.node.DataDirNode;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;
import jp.or.solnonia.common.util.serializers.NodeRegistry;

//= --------------------------------------------------------------------------------

/**
 * ノードポインタシェルの抽象クラス、共通のメソッドを実装します
 *
 *
 */

public abstract class AbstractShell {

	private NodeRegistry	store = null;
	private String			fileName = null;
	private NodeLinkApi  	rootNode = null;
    private boolean			modified = false;


	public synchronized void initStore() throws IOException, XMLStreamException, StateException {
		store = new NodeRegistry();
		store.clear();
	}

    /**
     * XMLファイルを読み込む
     * @param filename
     * @throws StateException
     */



    public final void loadXmlFile( final String filename ) throws StateException {
    	// rootNode and fileName are only replaced when the load succeeds.
    	final NodeLinkApi loaded = LayoutState.load(filename);
    	AppEnvironment.logDebugAt("Loading XMLFile: "+filename, 1);
    	if ( loaded != null) {
    		rootNode = loaded;
    		fileName = filename;
    		AppEnvironment.logDebugAt("Succeeded Loading XMLFile: "+filename, 1);
    	}
    	else {
    		AppEnvironment.logDebugAt("** Failed to load XMLFile: "+filename, 1);
    		throw new StateException("Bad TVM Format: "+filename);
    	}
    }

    /**
     * Replaces the tree for shells created afterwards; cached shells keep the root they were
     * given.
     */
    public final void setRootNode( final DataDirNode node) {
    	this.rootNode = node;
    }



	/**
	 * Save the datastore
	 *
	 * @throws IOException
	 * @throws XMLStreamException
	 */
	public final synchronized void saveIfModified() throws IOException, XMLStreamException {

		Collection<Shell> listingSet = store.values();

		if ( listingSet != null) {

			// 変更されたシェルが最初に見つかるまで検査する
			for ( Shell s: listingSet) {
				if ( s != null && s.isModified() ) {
					// modified is sticky: once set it stays true, so each later call saves again,
					// unless values() returns null.
					modified |= true;
					break;
				}
			}
		}
		else {
			modified = false;
		}



		if ( modified ) {
			LayoutState.save(fileName, rootNode);
		}
	}


	/**
	 * @param filePath
	 * @return Node
	 */
	public Shell findNode( final String filePath) {
		Shell result = null;

		// Shellオブジェクトが作成されているか検査
		final String key = FileUtils.normalizePath(filePath);
		// Lookups and stores both use the normalized path as key.
		if ( store.get(key) != null ) {
			result = store.get(key);
		}
		else {
			result = loadNode( filePath );
		}
		return result;
	}


	public Shell createNode() {
		Shell n = new Shell();
		return n;
	}

	/**
	 * @param filePath
	 * @return the registered shell, or null if it could not be registered
	 */
	private synchronized Shell loadNode( final String filePath ) {
		Shell result = createNode();
		// The cast requires the root to be a DataDirNode; every shell built here shares that one
		// tree object.
		result.setRootDir( (DataDirNode) rootNode);
		result.reset();
		boolean stored = false;
		try {
			result.changeDirectory( filePath );
			stored = store.put( FileUtils.normalizePath(filePath), result );

		} catch ( ValidationException e) {
			e.printStackTrace();
			// A path that fails to resolve still registers the shell, left at the root because a
			// failed changeDirectory does not move currentDir.
			stored = store.put( FileUtils.normalizePath(filePath), result );
		}

		if (stored == true) {
			return result;
		}
		return null;
	}
}
