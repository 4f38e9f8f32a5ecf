/*
 * Implements a shell-like cursor over a tree of DataDirNode directories and leaf nodes, walking
 * paths from the root or the current directory with "..", "." and empty parts handled as in a file
 * system. resolvePathInternal is the single walker: commitChange decides whether it moves
 * currentDir and records names in workingDir, and an optional DirectoryCreator, by default the
 * Shell itself, creates missing directories. Value and attribute accessors locate nodes through
 * findNode, and successful edits set the modified flag that AbstractShell polls before saving. The
 * tree is saved to and loaded from files through LayoutState.
 */
package jp.or.solnonia.common.shell;

import java.util.Map;
import java.util.Set;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.idgen.IdGenerator;
import jp.or.solnonia.common.errors.MarkerException;
import jp.or.solnonia.common.errors.ValidationException;
import jp.or.solnonia.common.util.DebugStack;
import jp.or.solnonia.common.util.TextUtils;
import jp.or.solnonia.common.util.freemind.LayoutState;
import jp.or.solnonia.common.util.node.DataDirNode;
import jp.or.solnonia.common.util.node.NodeAttributes;
import jp.or.solnonia.common.util.node.StringNode;
import jp.or.solnonia.common.util.nodeapi.DataType;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;

//= --------------------------------------------------------------------------------

/**
 * Provides a node management sheel based on tree view data model
 *
 *
 *
 */

public class Shell  implements DirectoryCreator {

	/**
	 * The directory relative paths start from; moved only by committed walks, reset, setRootDir
	 * and loadFromFile.
	 */
	private DataDirNode		currentDir	= null;
	private DataDirNode		rootDir	= null;
	private IdGenerator		context		= null;
	private AppEnvironment	logger		= null;
	/**
	 * Stack of directory names from the root to currentDir, used to build path text; committed
	 * walks push and pop it.
	 */
	private DebugStack		workingDir = null;
	/**
	 * Set lazily to this by resolvePath.
	 */
	private DirectoryCreator dirCreator = null;
    protected boolean modified = false;

	/**
	 * Moves currentDir to the new root but leaves workingDir as it was.
	 */
	public final void setRootDir( final DataDirNode r  ) {
		this.rootDir = r;
		this.currentDir = r;
	}

	/**
	 * Keeps an existing root; only a null root is replaced by an empty directory.
	 */
	public final void reset() {
		if ( rootDir == null) {
			rootDir = new DataDirNode();
		}
		currentDir = rootDir;
		// Clears modified, as setModified(false) does.
		modified = false;
		workingDir = new DebugStack();
	}

	public Shell() {
		reset();
	}

    public final DataDirNode getCurrentDir() {
    	return this.currentDir;
    }

    /**
     *
     * @param key
     * @param value
     * @return true if the value was stored
     */
	public final boolean setValue( final String key, final String value   ) {
		boolean result = false;

		NodeLinkApi n = currentDir.getChildByName(key);
		StringNode newNode = null;

		// A new StringNode is linked back to currentDir as its parent before being stored.
		if (n == null)  {
			// 親の次元にリンクを張る
			newNode = new StringNode(key,value);
			newNode.addLink(currentDir);
			result = currentDir.putChild(key, newNode);
		}

		else {
			// An existing child of another type is left untouched and false returned; an existing
			// string child keeps its identity and only its text changes.
			if ( n.getType() != DataType.TWMString ) {
				result = false;
			}
			else {
				newNode = (StringNode) n;
				newNode.setText(value);
				result = currentDir.putChild(key, newNode);
			}

		}
		if ( result) {
			modified |= true;
		}

		return result;
	}


	/**
	 * @param nodename
	 * @return value of the child node in the current directory, or null if there is no such child
	 */
	public final String getNodeValue( final String nodename ) {
		// Looks only in currentDir, not through a path.
		NodeLinkApi sn = currentDir.getChildByName( nodename );
		if (sn == null) {
			return null;
		}
		return sn.getValue();
	}


	public final boolean setStringValue( final String filePath, final String parentId, final String value ) {

		return setNodeValue(  filePath, null, parentId, value );
	}

	public final boolean setBooleanValue( final String filePath, final String parentId, final boolean bvalue ) {

		return setNodeValue(  filePath, null, parentId, TextUtils.booleanToString(bvalue) );
	}


	public final boolean setIntValue( final String filePath, final String parentId, final int ivalue ) {

		return setNodeValue(  filePath, null, parentId, TextUtils.intToString(ivalue) );
	}




	/**
	 * The callers' parentId argument becomes the attribute key here, and mark is always null from
	 * them.
	 */
	private boolean setNodeValue( final String nodePath, final String mark, final String key, final String value ) {
		NodeLinkApi n = findNode( nodePath );
		if (n == null) {
			return false;
		}
		n.setAttribute(mark, key, value );
		modified = true;
		return true;
	}


	/**
	 * @param key
	 * @return attribute value, or null if the node is not found
	 */
	public final String getStringValue( final String filePath, final String key  ) {
		String result = null;
		final String delim = null;
		NodeLinkApi n = findNode( filePath );
		if (n == null) {
			return null;
		}
		result = n.getAttribute(delim, key);
		return result;
	}


	public final boolean hasValue( final String prefPath, final String mark, final String value ) {

		NodeLinkApi n = findNode( prefPath );
		if (n == null) {
			return false;
		}

		// Reads the boolean attribute named by value, with no mark.
		return n.getBooleanAttribute(null, value);
	}

	/**
	 * @param filePath
	 * @param key
	 * @return attribute value, or -1 if the node is not found
	 */
	public final int getIntValue( final String filePath, final String key  ) {
		NodeLinkApi n = findNode( filePath );

		final String delim = null;
		if (n == null) {
			return -1;
		}
		// A missing node and a stored -1 give the same result.
		return n.getIntAttribute(delim, key);
	}

	/**
	 * @param filePath
	 * @return the node, or null if it is not found
	 */
	public final NodeLinkApi findNode( final String filePath ) {
		NodeLinkApi result = null;

		// The last path name is looked up in the directory that the rest resolves to, without
		// moving currentDir or creating anything; a last name of "." returns that directory
		// itself.
		String normalized = FileUtils.getParentPath(filePath);
		String key = FileUtils.getFileName( filePath );
		DataDirNode dir = null;

		try {
			// Even without commit, an absolute path clears workingDir, so this lookup can change
			// what getWorkingPath reports.
			dir = resolvePathInternal(normalized ,false,null);
		} catch ( ValidationException e) {
			return null;
		}

		if ( dir == null) {
			return null;
		}

		if ( (key.equals(".")) ) {
			return dir;
		}


		result = dir.getChildByName( key  );

		return result;
	}



	public final  String getNodeText( final String nodename ) {
		NodeLinkApi sn = findNode( nodename );
		if (sn == null) {
			return null;
		}

		return sn.getDescription();
	}


	/*****
	 * Delete File Attribute
	 */

	public final boolean clearValue( final String filePath, final String key ) {
		// Sets modified even if no attribute of that name existed.
		NodeLinkApi n = findNode( filePath );
		if (n == null) {
			return false;
		}
		n.removeAttribute( key );
		modified = true;
		return true;
	}



	public final boolean exists( final String filePath ) {
		NodeLinkApi n = findNode( filePath);
		if ( n == null ) {
			return false;
		}
		return true;
	}
	/**
     *
     * @param path
     * @return DataDirNode
     * @throws ValidationException
     * @throws MarkerException
     */
	public final DataDirNode getDir( final String path) throws ValidationException, MarkerException {
		 // create is false, but resolvePath still calls createChild on the last name of the path.
		 return resolvePath(path, false );

	}

	/**
	 *  create new directory if it does not first reference on Directory tree
     *
	 * @param path
	 * @return the directory, or null on failure
	 */
	public final DataDirNode getOrCreateDir( final String path) {
		 DataDirNode result = null;
		 try {
			// Validation and marker failures both give null.
			result = resolvePath(path, true );
		} catch ( ValidationException | MarkerException e) {
			return null;
		}
		return result;
	}


	/**
	 *  create new directory if it does not first reference on Directory tree
	 *
	 * @param path
	 * @param create creates intermediate directories if true
	 */
	final public DataDirNode resolvePath( final String path,  boolean create) throws ValidationException, MarkerException {
		DataDirNode result = null;
		// Fewer than two parts resolve against currentDir; longer paths walk their parent part
		// without moving currentDir, creating missing directories only when create is true.
		String normalized = FileUtils.getParentPath(path);
		String[] dirs = FileUtils.splitPath(path);
		String fileName = FileUtils.getFileName( path );
		final int currentDirSize = 2;

		if ( dirs.length < currentDirSize ) {
			// cwd で処理をさせる
			result = currentDir;
		}
		else {

			if ( dirCreator == null) {
				dirCreator = this;
			}

			if ( create == true) {
				result = resolvePathInternal(normalized ,false,dirCreator );
			}
			else {
				result = resolvePathInternal(normalized ,false,null );
			}
		}

		// The last name counts only if it is not empty, "." or ".."; in those cases the resolved
		// directory itself is returned.
		boolean endpointReached = (
				fileName.equals("") == false ) &&
				( fileName.equals(".") == false ) &&
				( fileName.equals("..") == false
				);

		// position of caller is at parent dir, then get the fileName enclosed in it
		if ( endpointReached == true ) {
			// createChild produces the returned directory; a null from it is returned as is and
			// leaves modified unchanged.
			DataDirNode v = result.createChild(fileName); // may be null

			if ( v != null) {
				modified  = true;
			}
			result = v;
		}

		return result;
	}


    /**
     * return absolute path
     */

    public final String getCurrentPath()  {
		String result;
		result = getWorkingPath();
		if ( result != null) {
			// The root's name is prefixed, e.g. root "conf" and working path "/a/b" give
			// "/conf/a/b".
			result = "/" + rootDir.getName() + result  ;
		}
		else {
			result = "/" + rootDir.getName() + "/";
		}
		return result;
    }


	public final String getWorkingPath() {
		String result;
		result = FileUtils.normalizePath("/"+workingDir.describe());
		return result;
	}

	public final void logCurrentDir() {
		AppEnvironment.logDebugAt("CWD=" + getCurrentPath(),1);
	}


    /**
     * パスを解決し、commitChange が true ならカレントディレクトリを変更する。
     * ワークディレクトリ(workingDir)が更新されるので注意
     * "/" の場合は root ディレクトリを返す。
     *
     * @param absolutePath
     */


	private DataDirNode resolvePathInternal( final String absolutePath,  final boolean commitChange, final DirectoryCreator dc ) throws ValidationException  {
		DataDirNode result = null;
		String path;
		// Relative paths start from currentDir; absolute ones switch to rootDir below.
		DataDirNode inSpect = currentDir;

		String fixedPath = FileUtils.toUnixSeparators(absolutePath);
		// The root path returns at once, clearing workingDir whether or not the change is
		// committed.
		if ( fixedPath.equals("/") ) {

			if ( commitChange == true) {
				workingDir.clear();
				currentDir = rootDir;
				return currentDir;
			}
			else {
				workingDir.clear();
				return rootDir;
			}

		}

		path = fixedPath;
		String dirs[] = FileUtils.splitPath( path  );
		// Counts entries this walk pushed so a failure can pop exactly those; a ".." past the
		// starting point makes it negative, and popDirs then pops nothing.
		int pushed = 0;
		// workingDir 初期化する
		if ( path.startsWith("/") ) {
			inSpect = rootDir;
			workingDir.clear();
		}

		// For parts "a", ".." and "b" from the root with commit: "a" pushes a (pushed 1), ".."
		// pops it (0), "b" pushes b, leaving workingDir [b] and currentDir at b.
		for ( int count = 0; count < dirs.length; count ++  ) {

			String tokens = dirs[count];
			if (( tokens.equals("..") ) || (tokens.equals("../")) ) {
				AppEnvironment.logDebugAt(".. at "+inSpect.getName(), 1);
				// Going above the root fails: the pushes are undone on commit and
				// ValidationException is thrown.
				NodeLinkApi cmds = inSpect.getParentDir();
				if ( cmds == null) {
					if (commitChange == true) {
						popDirs(pushed);
					}
					throw new ValidationException();
				}
				if (commitChange == true) {
					workingDir.pop();
					pushed--;
				}
				inSpect = (DataDirNode) cmds ;
			}
			else if (( tokens.equals("") )
					|| (tokens.equals(".") )
					|| (tokens.equals("./") ) ) {
				// Empty and "." parts leave the position unchanged.
				continue;
			}
			else {
				NodeLinkApi targetableChild= inSpect.getChildByName(tokens);

				// An existing directory is entered, and recorded in workingDir on commit.
				if (targetableChild != null) {
					if (targetableChild.isDirectory()) {

						if (commitChange == true) {
							workingDir.push( tokens );
							pushed++;
						}
						inSpect = (DataDirNode) targetableChild;
					}
					else {
						if (commitChange == true) {
							popDirs(pushed);
						}
						// ディレクトリノードでない
						// DirectoryCreatorが指定されている場合は作成を試みる
						// The walk goes on only into a directory that then exists under that name.
						if ( dc != null) {
							dc.createDirectory(inSpect, tokens);
							targetableChild = inSpect.getChildByName( tokens );
							if ( (targetableChild == null) || ( targetableChild.isDirectory() == false ) ) {
								throw new ValidationException();
							}
							inSpect = (DataDirNode) targetableChild;
						}
						else {
							throw new ValidationException();
						}


					}
				}
				else {
					// directory does not exist
					// When a DirectoryCreator is passed, intermediate folder will also be created.
					if ( dc != null) {
						dc.createDirectory(inSpect, tokens);// using cwd to create directory
						// After creation the child must exist and be a directory, otherwise the
						// walk fails; on success it is entered like an existing one.
						NodeLinkApi n = inSpect.getChildByName( tokens );
						if ( (n == null) || (  n.isDirectory() == false ) ) {
							if (commitChange == true) {
								popDirs(pushed);
							}
							throw new ValidationException();
						}
						if (commitChange == true) {
							workingDir.push( tokens );
							pushed++;
						}
						inSpect = (DataDirNode) n;
					}
					else  {
						// With no creator a missing part fails the walk.
						if (commitChange == true) {
							popDirs(pushed);
						}
						throw new ValidationException();
					}

				}
			}
		}

		// currentDir moves only after every part resolved, so a failed walk leaves it where it
		// was, though workingDir may already have been cleared by an absolute path.
		if (commitChange == true) {
			currentDir = inSpect;
		}

		result = inSpect;
		return result;
	}



	/**
     * Changes the current directory.
     * @param absolutePath
     * @throws ValidationException
     */
	final public DataDirNode changeDirectory( String absolutePath) throws ValidationException {
		// No creator is passed, so any missing part throws and currentDir stays put.
		return resolvePathInternal(absolutePath, true, null);
	}




	/**
	 * @param count
	 */
	private void popDirs(int count) {
			int unroll = 0;
			// Pops count entries, the ones this walk pushed; for example, count 2 pops two.
			while( unroll < count) {
				workingDir.pop();
				unroll++;
			}
	}

	public final void logState() {
		AppEnvironment.logDebugAt( dumpCurrentDir(), 1 );
	}

	public final void logNodeInfo( final String filePath) {
		AppEnvironment.logDebugAt( describeNode( filePath  ), 1 );
	}



	/**
	 * Leaf nodes give null; directories give a listing, and any failure in the cast or listing
	 * also gives null.
	 */
	private String describeNode( final String filePath ) {
		String result = null;
		NodeLinkApi n = findNode( filePath );
		if ( n == null) {
			return null;
		}

		if ( n.isFile() ) {
			// file node
			return result;
		}

		DataDirNode d = null;

		try {
			d = (DataDirNode) n;
			result = describeDir( d ) ;
		} catch (Exception e1) {
			return null;
		}

		return result;
	}


	/**
	 * @param filePath  is node name or path
	 * @return String
	 */
	public final String listAttributes( final String filePath ) {
		StringBuilder strbld;

		NodeLinkApi n = findNode( filePath );


		strbld = new StringBuilder();
		strbld.append("\n\n---- Attributes List (" + filePath + ")\n\n" );

		// A missing node gives a "No attributes found." line.
		if ( n == null) {
			strbld.append("No attributes found." );
			return strbld.toString();
		}
		// A node with no attributes makes formatAttributes return null, which StringBuilder
		// appends as "null".
		String s = Shell.formatAttributes(n);
		strbld.append( s );

		return strbld.toString();
	}



	/**
	 * @param n NodeLinkApi
	 * @return String
	 */
	static private String formatAttributes( final NodeLinkApi n ) {

		if ( n == null ) {
			return null;
		}

		NodeAttributes attr = n.getAttributes();

		if ( attr.hasEntries() == false) {
			return null;
		}


		//* Map entries を使用して、Map を繰り返します。
		Set<Map.Entry<String, String>> entries = attr.asMap().entrySet();
		// One line per attribute, e.g. key port with value 80 gives "port=[80]".
		StringBuilder sb = new StringBuilder();

		for (Map.Entry<String, String> e : entries) {
		  sb.append( e.getKey() + "=[" + e.getValue() +"]\n");
		}
		return sb.toString();

	}


    /**
     * 現在のディレクトリ内容一覧を返す
     */
	private String  dumpCurrentDir() {
		final String emptyString = "";

		String result = emptyString;
		try {
			// Exceptions are printed and an empty string is returned instead.
			result = describeDir(currentDir);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return result;
	}



	private String describeDir( final DataDirNode inSpect ) {
		// The header always shows the current path, even when describeNode lists another
		// directory.
		StringBuffer retval = new StringBuffer();

		// ライン幅の調整
		retval.append("CWD= " + getCurrentPath()+"\n");
		DataDirNode node = inSpect;


		// Directory Listing
		NodeLinkApi[] chld = node.toChildArray();


		if  ( chld != null ) {
			retval.append( formatDirectoryListing(chld) );
		}


		return retval.toString();
	}



	static private String formatDirectoryListing(final NodeLinkApi[] chld) {
		StringBuffer retval = new StringBuffer();
		final String SEP = "./";
		// The header reads chld[0], so an empty array throws here, outside the try; describeNode
		// and dumpCurrentDir catch it.
		retval.append( "\u30c7\u30a3\u30ec\u30af\u30c8\u30ea\u5185\u5bb9\u4e00\u89a7:\n["+chld[0].getParentDir().getName() +
				"]\n\t\u30ce\u30fc\u30c9\u540d\t\t\u8aac\u660e\t\t[\u5024]\t\t[Id]\n\n");
		// Any exception ends the loop silently; rows already appended are still returned.
		try {
			for(int i=0;i < chld.length ; i++) {
				NodeLinkApi ln = chld[i];
				String rname = ln.getName();
				ln.getType().name();
				String infrm = "";
				String s;
				if ((s= ln.getId()) == null ) {
					s = "";
				}
				String identifierStr = "";
				String idnum = "";
				// Directories get a "./" prefix and no value column; other nodes show a non-null
				// value in brackets.
				boolean isDir = ln.isDirectory();
				if ( isDir == true  ) {
					infrm = SEP;
				}
				else {
					if ( (idnum= ln.getValue()) != null ) {
						identifierStr = "["+idnum+"]";
					}
				}

				// rname         ... node name
				// identifierStr ... value
				// s             ... id
				retval.append( " "+infrm+rname+"\t\t" + ln.getDescription()+"\t\t"+identifierStr+"\t\t"+s+"\n");
			}
		} catch (Exception e1) {
		}

		return retval.toString();
	}


	/**
	 * @param filename
	 * @return true if saved
	 */
	public final boolean saveToFile(final String filename) {
		boolean result = false;
		try {
			// Writes the whole tree from rootDir, not from currentDir; modified is not cleared.
			LayoutState.save(filename, rootDir);
			result = true;
		} catch ( Exception e1) {
			e1.printStackTrace();
		}
		return result;
	}

	/**
	 * @param fileName
	 * @return true if a directory node was loaded as root
	 */
	public final boolean loadFromFile(final String fileName) {
		// Exceptions are printed and give false with no state changed.
		boolean result = false;
		try {
			NodeLinkApi n = LayoutState.load(fileName);
			// A non-directory result leaves rootDir unchanged. On success, currentDir and
			// workingDir are moved to the new root.
			if (( n != null ) && ( n.isDirectory() )  ) {
				rootDir = (DataDirNode) n;
				currentDir = rootDir;
				workingDir.clear();
				result = true;
			}
		} catch ( Exception e1) {
			e1.printStackTrace();
		}
		return result;
	}


	public final void setModified(boolean modified) {
		AppEnvironment.logDebugAt("**  Set modified '" + modified +"' on Shell has root[" + rootDir.getName()+"] ", 1);
		this.modified = modified;

    }

	public final boolean isModified() {
		AppEnvironment.logDebugAt("**  Referred if modified ['" + modified +"'] on Shell has root[" + rootDir.getName()+"] ", 1);

		return modified;
	}

	@Override
	public void createDirectory( DataDirNode parentDir, String childPath ) {

		try {
			// A MarkerException is printed and swallowed; the walk then fails unless a directory
			// exists under that name, and modified is set only on success.
			parentDir.createChild(childPath);
			AppEnvironment.logDebugAt("created intermidiate dir=["+childPath+"]", 1);
			modified = true;

		}
		catch ( MarkerException e) {
			e.printStackTrace();
		}
	}

}
