package jp.or.solnonia.common.system.shell.basic;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import javax.xml.stream.XMLStreamException;

import jp.or.solnonia.common.exception.ConfigException;
import jp.or.solnonia.common.exception.NodeException;
import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.util.NamedRegistry;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;
import jp.or.solnonia.common.util.xml.TreeXmlFile;

/**
 * Holds a tree read from an XML file and the shells opened over it, registered by normalized key.
 */
public abstract class ShellStore {
	
	private  NamedRegistry  shellManager = null;
	private String filePath = null;
	private TWMNode root = null;
	private boolean modified = false;

	
	public synchronized void initialize() throws IOException, XMLStreamException, NodeException {
		// A new registry on each call drops every shell opened before.
		shellManager = new NamedRegistry();
		shellManager.clear();
	}
	
	public final void loadFile(final String xmlfilePath) throws NodeException {
		root = TreeXmlFile.readFile(xmlfilePath);
		AppEnvironment.logDebug("Loading XMLFile: "+ xmlfilePath, 1);
		// The path is recorded even when the load fails just below.
		filePath = xmlfilePath;
		if (root == null) {
				AppEnvironment.logDebug("** Failed to load XMLFile: "+ xmlfilePath, 1);
				throw new NodeException("Bad TVM Format: "+xmlfilePath);
		} else {
			AppEnvironment.logDebug("Succeeded Loading XMLFile: "+ xmlfilePath, 1);
		}
	}
	
	public final void setRoot(final DataDirNode value) {
		this.root =  value;
	}
	
	/**
	 * Writes the tree back to its file once any registered shell reports a modification.
	 */
	public synchronized final void saveIfModified() throws IOException, XMLStreamException {
		// Needs initialize to have run first, since shellManager starts null.
		Collection ce = shellManager.values();
		if(ce != null) {
		  Iterator itr = ce.iterator();
		  mainloop:
		  while(itr.hasNext()) {
		    final Shell si = (Shell)  itr.next();
		    if(si == null) continue;
		    if(si.isModified()) {
		    	// Nothing in this class sets modified back to false once it is true, so every
		    	// later call writes the file again.
		    	modified |=true;
		    	break mainloop;
		    }
		  }
		} else {
			modified = false;
		}
		if(modified)  TreeXmlFile.writeFile(this.filePath, this.root);
	}


	/**
	 * Returns the shell registered for the key, opening a new one if there is none.
	 * @param key
	 * @return the shell, or null if it could not be registered
	 */
	public synchronized Shell findShell(String key) {
	   // An existing registration is returned as is. Otherwise a new shell is opened and
	   // registered.
	   Object o_shl = shellManager.find(FileHelper.normalizePath(key));
	   if(o_shl != null)
		  return shellManager.find(FileHelper.normalizePath(key));
	   return openShell(key);
	}
	

	/**
	 * Factory method for the shells this store opens; subclasses may override it.
	 * @return a new shell
	 */
    public Shell createShell() { return new Shell (); }

	/**
	 * The cast requires the store's root to be a DataDirNode.
	 */
	private synchronized Shell openShell(String key) {
		Shell shl = createShell();
		shl.setRoot((DataDirNode)this.root);
		shl.reset();
		boolean opened = false;
		try {
			shl.changeDirectory(key);
			// Null when the registry refuses the key.
			opened =  shellManager.register(FileHelper.normalizePath(key), shl);
			if(opened) return shl;
			return null;
		} catch (ConfigException e) {
			// If changeDirectory fails, the shell is still registered below, left at the root.
			e.printStackTrace();
		}
		
		opened =  shellManager.register(FileHelper.normalizePath(key), shl);
		if(opened) return shl;;
		return null;
	}
	
}
