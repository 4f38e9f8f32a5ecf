/*
 * Holds one loaded document tree and hands out Shell objects positioned at paths within it, cached
 * in a Serializer keyed by path. initSerializer must run before findNode or save, since both use
 * the serializer. loadFile or setRoot supplies the root that every new Shell shares. save writes
 * the tree back to the loaded file path when any cached Shell reports changes.
 */
package jp.or.solnonia.common.shell;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import javax.xml.stream.XMLStreamException;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.core.path.PathUtil;
import jp.or.solnonia.common.exception.PreferenceException;
import jp.or.solnonia.common.exception.TvmFormatException;
import jp.or.solnonia.common.util.freemind.TwmDocumentStore;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.node.MapNode;
import jp.or.solnonia.common.util.serializers.Serializer;

/**
 * Operational wrapper of XML Document
 * Ops like Load/Save/Find by path.
 * */
public abstract class TvmDocument {
  
  private Serializer serializer = null;
  private String filePath = null;
  private MapNode root = null;
  private boolean modified = false;
  
  public synchronized void initSerializer() throws IOException, XMLStreamException, TvmFormatException {
    serializer = new Serializer();
    serializer.init();
  }
  
  public final void loadFile(String path) throws TvmFormatException {
    root = TwmDocumentStore.loadDocument(path);
    Logger.write("Loading XMLFile: " + path, 1);
    // filePath is recorded before the null check, so a failed load still leaves it set to the
    // failed path.
    filePath = path;
    if (root != null)
      Logger.write("Succeeded Loading XMLFile: " + path, 1);
    else {
      Logger.write("** Failed to load XMLFile: " + path, 1);
      throw new TvmFormatException("Bad TVM Format: " + path);
    }
  }


  public final void setRoot(DataModelTree root2) {
    root = root2;
  }
  
  public final synchronized void save() throws IOException, XMLStreamException {
    Collection nodes = serializer.getNodes();
    if(nodes != null) {
      // 変更済みのShellが1つでもあれば保存する
      for(Iterator it = nodes.iterator(); it.hasNext();) {
        Shell shell = (Shell) it.next();
        if(shell!=null && shell.isModified()) {
          // The flag is only raised inside this loop, so once true it stays true on later saves
          // unless getNodes returns null.
          modified|=true;
          break;
        }  
      }
    } else {
      modified=false;
    }
    
    if(modified) {
      // The Shells' modified flags are not cleared after writing.
      TwmDocumentStore.saveDocument(this.filePath, this.root);
    }
  }

  public Shell findNode(String path) {
    // A cached Shell is returned as it is; otherwise a new one is built and stored.
    boolean hasNode = (serializer.getNode(path)==null)?false:true;
    if(hasNode) {
      return serializer.getNode(path);
    } else{
      return loadNode(path);
    }
  }

  public Shell newShell() {
    return new Shell();
  }
  
  
  
  private synchronized Shell loadNode(String path) {
    Shell shell =  newShell();
    // Every Shell shares this root, so a write through one is seen by all and saved together; root
    // must be a DataModelTree for this cast.
    shell.setRoot((DataModelTree)root);
    // reset keeps the non-null root and clears the path stack and modified flag that setRoot left.
    shell.reset();
    try {
      shell.changeDirectory(path);
      boolean result = serializer.storeNode(PathUtil.normalize(path), shell);
      if(!result) {
        return null;
      }
      return shell;
    } catch (PreferenceException e) {
      e.printStackTrace();
      boolean result = serializer.storeNode(PathUtil.normalize(path), shell);
      if(result) {
        return shell;
      } else {
        return null;
      }
    }
  }

}
