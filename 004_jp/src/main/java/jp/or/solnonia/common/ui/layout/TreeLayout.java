package jp.or.solnonia.common.ui.layout;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.TWMWindowsSystemEnv;
import jp.or.solnonia.common.ui.interfaces.TWMUIElemMapIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.style.StyleManager;
import jp.or.solnonia.common.ui.style.StyleSet;
import jp.or.solnonia.common.ui.tree.TreeNodeView;
import jp.or.solnonia.common.ui.tree.TreeViewElement;
import jp.or.solnonia.common.ui.treeview.LayoutState;
import jp.or.solnonia.common.ui.treeview.TreeViewController;
import jp.or.solnonia.common.util.ObjectStack;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

public abstract class TreeLayout {

	// Hosts this layout instance (drawing + binding services).
	public TreeViewController drawContext = null;

	// Filter strategy: either filter by style conditions or no filtering; determined at init
	public FilterMode filterMode = FilterMode.NoFilter;

	// Cursor position (cleared on reset)
	public Point lastPoint = null;

	// Origin position (cleared on reset)
	public Point startPoint = null;

	// Per-depth counters of serialized directory nodes
	private int[] depthCounts = null;

	// Stack of NodeIndex entries describing the current traversal path
	public ObjectStack pathStack = null;

	// View-side parent stack (used when cloning)
	private ObjectStack parentStack = null;

	// Bound parent stack (used when cloning)
	private ObjectStack boundStack = null;

	// When true, filtering uses the bound level and nodes ignored in serialization are not descended into
	public boolean dedupOnly = false;

	// When true, perform a clone pass (duplicate tree data)
	public boolean cloning = false;

	// When cloning, passed to node duplication; also decides whether clones are recorded in nodeMap
	public boolean sharedNodes = false;

	// When cloning, true = duplicate entire tree under a root; false = duplicate a single node
	public boolean expandAll = true;

	// Pending root when no parent is available at current level
	public TWMUIViewTreeElemIntf pendingRoot = null;

	// Max depth of layout toward the leaves
	public int maxLevel = 0;

	// Number of leaves visited
	public int leafCount = 0;

	// Drawing context for rendering
	public Graphics graphics = null;

	// Current style/drawing state
	public StyleSet nodeLayout = null;

	// Current drawing phase / mode
	public DrawMode drawMode = null;

	// Running index of nodes drawn in the debug overlay
	private int drawIndex =  0;

	// Alpha applied to rendering (0-255); may be reduced by zoom thresholds
	public int alpha = 255;

	// Id -> cloned node mappings for non-shared clones
	private Map nodeMap = null;

	// Id -> cloned node mappings for all clones
	public Map cloneMap = null;

	// Root map object of the viewer (e.g., main frame)
	public TWMUIElemMapIntf mainView = null;

	// Construct and initialize layout state
	public TreeLayout() {
		// Fields start in the same state that every later pass gets from reset.
		reset();
		return;
	}

	// Reset layout state to a clean baseline for a new pass
	public void reset() {

		// Clear bindings and counters
		drawContext = null;
		startPoint = null;
		lastPoint = null;

		// Depth counting covers levels 0-9 only; every access checks the index, so deeper levels
		// are never counted.
		depthCounts = new int[ 10 ];

		// Traversal stacks
		if( pathStack == null ) {
			pathStack = new ObjectStack();
			pathStack.setDebug( false );
		}
		else {
			pathStack.reset();	
		}

		// Clone-parent stack (view)
		if( parentStack == null ) {
			parentStack = new ObjectStack();
			parentStack.setDebug( false );
		}
		else {
			parentStack.reset();
		}

		// Bound-parent stack
		if( boundStack == null ) {
			boundStack = new ObjectStack();
			boundStack.setDebug( false );
		}
		else {
			boundStack.reset();
		}

		// Reset depth counters
		for( int i = 0; i < 10; i ++) {
			depthCounts[ i ] =  0;
		}


		// Clone/dedup flags
		cloning = false;
		expandAll = true;
		dedupOnly = false;
	 	// After reset, filtering is on, unlike the NoFilter default of the field.
	 	filterMode = FilterMode.FilterByStyleCtxConditions;

	 	pendingRoot = null;
		sharedNodes = false;
		return;
	}

	// Bind layout to a controller
	public final void setContext( TreeViewController drawContext) {	
		this.drawContext = drawContext;
		// drawContext must not be null; mainView comes from the controller's "Main" binding.
		mainView = drawContext.getBinding( "Main" );

		return;
	}

	// Hook methods implemented by subclasses
	public abstract boolean acceptNode( TWMUIViewTreeElemIntf intf, int level );
	public abstract boolean acceptChild( TWMUIViewTreeElemIntf intf, int level );
	public void onLevelStart() {};
	public void onNodeExit( TWMUIViewTreeElemIntf intf, int level ) {};
	public void onLeafVisit( TWMUIViewTreeElemIntf intf, int level) {};

	// Evaluate node-based cull rules.
	private boolean passesFilter( TWMUIViewTreeElemIntf intf, int zoom, int level ) {
		if( filterMode == FilterMode.NoFilter ) {
			return true;
		}
	 	// Filtering needs drawContext to be bound unless filtering is off.
	 	return drawContext.isCullable( intf, zoom, level );
	}

	// Evaluate level-based cull rules.
	private boolean passesLevelFilter( int level ) {
		if( filterMode == FilterMode.NoFilter ) {
			return true;
		}
		return drawContext.isValidZoom( level );
	}

	// Recompute layout starting from the given Tree
	public final void layout( TWMUIViewTreeElemIntf intf, int zoom ) {
		pendingRoot = null;
		if( cloning ) {
			parentStack.reset();
			boundStack.reset();
			if( cloneMap == null ){
				cloneMap = new LinkedHashMap();
			}
			else {
				// cloneMap is emptied on every cloning pass, but nodeMap is only created when
				// missing, so its entries carry over between passes.
				cloneMap.clear();
			}

			if( nodeMap == null ) {
				nodeMap = new LinkedHashMap();
			}
		}
		
		resetCounters();
		// Bound level starts at 0. Draw level starts at -1 and stays -1 down the tree until a
		// collapsible node restarts it at 0.
		layoutNode( intf, 0, 0, zoom, -1 );
		return;
	}
	
	public final void layoutFrom( TWMUIViewTreeElemIntf intf, int x, int y ) {
		if( intf == null || intf.isFolded() ) return;
		 // Drawing the bounds needs graphics to be set before this call.
		 if (drawContext.debugDrawLevel > 1) {
			// DEBUG:draw layout bounds
		 	graphics.setColor(Color.BLACK);
		 	graphics.drawRect(x, y, intf.getMinimumSize().width, intf.getMinimumSize().height );
		 }

		 // Only this entry point restarts the debug overlay numbering.
		 drawIndex =  0;
		 resetCounters();
		 layoutNode( intf, x, y, 0, -1 );
		 return;
	 }

	// Reset width/depth accumulators
	private final void resetCounters() {
		maxLevel = 0;
		leafCount = 0;
		return;
	}


	// Traverse and layout node/children (optionally cloning underneath)
	private void layoutNode( TWMUIViewTreeElemIntf intf, int x, int y, int boundLevel, int drawLevel ) {
		LayoutState box = new LayoutState( );
		box.startX = x;
		box.startY = y;
		box.baseX = x;

		// Bound level of this node
		int zoom = boundLevel;
		if( cloning ) {
			// With expandAll off, only the node at bound level 0 is bound and cloned; deeper calls
			// stop before anything is done.
			if( expandAll == false && zoom > 0 ) return; 	// Duplication Node
		}

		intf.setSpacing( zoom );
		if( intf.isCollapsible()) {
			// Descendants of a collapsible node count draw levels from here: its children get 1,
			// its grandchildren 2.
			drawLevel = 0;
		}

		int drawZoom = 0;
		// The style level is the draw level at full alpha, or else the bound level at the
		// zoomThreshold alpha. alpha is one shared field, so the last node visited sets it.
		if( passesLevelFilter( drawLevel ) ) {
			drawZoom = drawLevel;
			alpha = 255;
		} else {
			drawZoom = zoom;
			alpha = drawContext.getLayout().zoomThreshold;
		}

		// Apply style to node
		StyleSet rootLineStyle = null;
		// Every node laid out must be a MainLinkedElement, or this cast throws.
		MainLinkedElement linked = (MainLinkedElement) intf;
		// Deep root-line nodes take the level-2 style but get their box size from the style of
		// their own level.
		if( drawZoom > 3 && linked.usesRootLineStyle() ) {
			nodeLayout = drawContext.getLayout().getStyleForLevel( 2, false );
			rootLineStyle = drawContext.getLayout().getStyleForLevel( drawZoom, false );
		}
		else if( linked.usesMainStyle() ) {
			nodeLayout = drawContext.getLayout().getStyleForLevel( 2, false );
		}
		else {
			nodeLayout = drawContext.getLayout().getStyleForLevel( drawZoom, false );	
		}

		// Root uses the level-2 line style
		if( drawZoom == 0 ) {
			rootLineStyle = drawContext.getLayout().getStyleForLevel( 2, false );
		}

		if( rootLineStyle != null ) {
			box.gap = rootLineStyle.lineStyle.maxLength;
			box.spacing = rootLineStyle.lineStyle.spacing;
		}
		else {
			box.gap = nodeLayout.lineStyle.maxLength;
			box.spacing = nodeLayout.lineStyle.spacing;
		}
		nodeLayout.userData = drawContext;

		// Center the element within its layout box
		if( drawMode == DrawMode.CalcOnly || drawMode == DrawMode.Draw ) {
			TWMWindowsSystemEnv.centerElement( intf, box, drawContext );
		}

		// A rotation above 0 in Draw mode turns on the statistics overlay.
		if( drawContext.debugDrawLevel > 0 && drawMode == drawMode.Draw ) {
			TWMUIViewTreeElemIntf[] nodeArray = ( ( TreeViewElement ) intf ).getVisibleChildArray( false, false, false, ! intf.isBusy() );
			String strChild = "No Child";
			if(nodeArray != null ) {
				strChild = " C:" + nodeArray.length;
			}

			// DEBUG : Draw Node Stastics on disp...
			if( graphics != null ) {
				graphics.drawString( "N:" + drawIndex + 
						" LB:" + intf.getMinimumSize().width + "/" + intf.getMinimumSize().height + 
						" OBJ:" + intf.getPreferredSize().width +  "/" + intf.getPreferredSize().height + strChild, 
						intf.getBounds().x ,
						intf.getBounds().y +  intf.getPreferredSize().height + 10 );

				drawIndex ++;

				int distW = intf.getMinimumSize().width;
				int distH = intf.getMinimumSize().height;

				// Each component is the size modulo 255, so it stays in 0-254 for non-negative
				// sizes; a width of 300 gives red 45. Any exception from this debug drawing is
				// dropped.
				try {
					graphics.setColor( new Color( distW%255 , distH%255, 0 ) );
					graphics.drawRect( 
							intf.getBounds().x + intf.getPreferredSize().width/ 2 - intf.getMinimumSize().width / 2, 
							box.startY,
							distW , 
							distH );
				}
				catch( Exception ex ) {
				}
			}
		}

		// When bindNode returns true, the node's children are skipped and the node is not counted
		// as a leaf.
		if( dedupOnly ) {
			if( bindNode( intf, zoom ) ) return;
		}
		else {
			if( bindNode( intf, drawZoom ) ) return;
		}


		// Collect the children to lay out
		Set childList = null;
		// Cloning takes all children regardless of visibility. Otherwise only read-only elements
		// supply visible children. A node that fails the filter is handled as a leaf.
		if( passesFilter( intf, drawZoom, drawLevel ) ) {
			if( cloning ) {
				childList = ( ( TreeViewElement) intf ).getChildElements();
			}
			else {
				if( intf.isReadOnly() ) {
					childList = ( ( TreeViewElement) intf ).getVisibleChildren(	 false, false, false,  !intf.isBusy() );
				}
			}
		}

		if( childList != null && ! childList.isEmpty() ) {
			intf.setRemovable( false );		

			// Draw level -1 is passed down unchanged; it never becomes 0.
			int indLevel = zoom + 1;
			int dndLevel = drawLevel + 1;
			if( drawLevel == -1 ) {
				dndLevel = -1;
			}

			// Loop if there are children
			Iterator ite = childList.iterator();

			if( drawMode == DrawMode.Draw || drawMode == DrawMode.CalcOnly ) {
				TWMWindowsSystemEnv.shiftByHalfSpacing( box, drawContext );
			}

			// Size of the depth counter array
			int nodeNameThreshold = 10;
			if( indLevel >= 0 && indLevel < nodeNameThreshold ) {
				depthCounts[ indLevel ] = 0;
			}

			int serialNode = 0;
			int nodeName = 0;

			TWMWindowsSystemEnv.advancePosition( intf, box, drawContext );

			onLevelStart();

			StyleManager manager = drawContext.getLayout();
			int maxDispValidNode = manager.maxZoom;

			// Skip the children before the element's scroll index
			if( filterMode ==  FilterMode.FilterByStyleCtxConditions ) {
				TreeViewElement curEle =  ( TreeViewElement ) intf;
				// The first scrollIndex children are skipped without advancing serialNode or
				// nodeName, so indices are relative to the first shown child.
				for( int i=  0; i < curEle.scrollIndex; i ++ ) {
					if( ite.hasNext() ) {
						ite.next();
					}
				}
			}

			while ( ite.hasNext() ) {
				if( filterMode ==  FilterMode.FilterByStyleCtxConditions ) {
					// At most maxZoom counted children are laid out per node; children that are
					// not counted do not use up this limit.
					if( serialNode >= maxDispValidNode ) break;
				}


				TWMUIViewTreeElemIntf cTree = ( TWMUIViewTreeElemIntf ) ite.next();
				// Every child's user object must be a TWMNode, and directory nodes must be
				// DataDirNode.
				TWMNode curCT = (TWMNode ) cTree.getUserObject();

				// Count serialized directory nodes at the child depth
				if( curCT.isDirectory() && ! ( (DataDirNode) curCT).isIgnoreInSerialize() ) {
					incrementDepthCount( indLevel );
				}

				int subDrawLevel = 0;
				if( passesLevelFilter( dndLevel ) ) {
					subDrawLevel = dndLevel;
					alpha = 255;
				} else {
					subDrawLevel = indLevel;
					alpha = drawContext.getLayout().zoomThreshold;
				}

				// Folded children are bound but never descended into, and the value bindNode
				// returns for them is ignored.
				if( cTree.isFolded() ) {
					if( cloning ) {
						// The current clone (top of boundStack) becomes the parent that bindNode
						// attaches the folded child's clone to.
						TreeViewElement parent = ( TreeViewElement ) boundStack.peek();
						parentStack.push( parent );
					}

					if( drawMode == DrawMode.Draw || drawMode == DrawMode.CalcOnly ) {
						TWMWindowsSystemEnv.placeElement( cTree, box, drawContext, subDrawLevel );
					}

					if( drawMode == DrawMode.PrecalcEachNodeSize ) {
						TWMWindowsSystemEnv.accumulateRowSize( cTree, box, drawContext );
					} 
					else if( drawMode == DrawMode.Draw || drawMode == DrawMode.CalcOnly ) {
						TWMWindowsSystemEnv.advanceCursor( cTree, box, drawContext );		
					}


					bindNode( cTree, subDrawLevel );

					if( cloning ) {
						parentStack.pop();	
					}
				}	
				else if( curCT.isDirectory() ) {
					DataDirNode curDDN = ( DataDirNode ) curCT;
					NodeIndex pInfo = new NodeIndex( );
					// With dedupOnly, directories ignored in serialization are not descended into,
					// but they still advance nodeName.
					if( ! dedupOnly || ! curDDN.isIgnoreInSerialize() ) {
						if( cloning ) {
							TreeViewElement parent = ( TreeViewElement ) boundStack.peek();
							parentStack.push( parent );
						}

						// For siblings [leaf, ignored dir, dir], the third gets childIndex 1 and
						// position 2.
						pInfo.childIndex = serialNode;
						pInfo.position = nodeName;
						pathStack.push( pInfo );

						AppEnvironment.logDebug( "SN:" + serialNode + " ," + curCT.getName(), 2  );

						// The child is offset from this node's origin x/y, not from the moving
						// cursor in box.
						layoutNode( cTree, x + box.cursorX, y + box.cursorY, indLevel , dndLevel );

						// Restore the position after recursion
						pathStack.pop();

						if( drawMode == DrawMode.Draw || drawMode == DrawMode.CalcOnly ) {
							TWMWindowsSystemEnv.moveCursorAfterElement( cTree, box, drawContext );
						}

						if( drawMode == DrawMode.PrecalcEachNodeSize ) {
							TWMWindowsSystemEnv.accumulateExtent( cTree, box, drawContext );
						} 
						else if( drawMode == DrawMode.Draw || drawMode == DrawMode.CalcOnly ) {
							TWMWindowsSystemEnv.advanceCursor( cTree, box, drawContext );
						}

						if( cloning ) {
							parentStack.pop();
							if( expandAll )
								boundStack.pop();
						}
					}
				}

				// Every visited child advances nodeName. serialNode skips directories that are
				// ignored in serialization or treated as content body.
				if( curCT.isDirectory() ) {
					DataDirNode pDD = (DataDirNode) curCT;

					boolean ignored = pDD.isIgnoreInSerialize();
					boolean treated = pDD.isTreatAsContentBody();
					if( ignored == false && treated ==  false ) {
						serialNode ++;
						nodeName ++;
					}
					else {
						nodeName ++;	
					}
				}
				else {
					// Leaf increase for file end
					serialNode ++;
					nodeName ++;
				}
			}

			onNodeExit( intf, zoom );

			if( drawMode == DrawMode.PrecalcEachNodeSize ) {
				TWMWindowsSystemEnv.finishLine( intf, box, nodeLayout, drawContext );
			}

			// Reset the counter for the child depth
			if( indLevel >= 0 && indLevel < nodeNameThreshold ) {
				// Cleared again so the next subtree at this depth starts from zero.
				depthCounts[ indLevel ] = 0;
			}
		}
		else {					// Child has no element
			intf.setRemovable( true );	
			if( drawMode == DrawMode.PrecalcEachNodeSize ) {
				TWMWindowsSystemEnv.measureElement( intf, box, drawContext );
			}


			// Increase in vertical depth toward the leaves
			maxLevel = Math.max( maxLevel, zoom + 1 );
			// Increase terminal leaf count
			leafCount ++;

			onLeafVisit( intf, zoom );
		}

		return;
	}

	// Bind VIEW and NODE; when cloning, duplicate the view and its data node
	private boolean bindNode( TWMUIViewTreeElemIntf intf, int zoom ) {
		boolean ret = false;

		DataDirNode parentDDN = null;
		if( intf.isFolded() ) {
			// Folded nodes go to acceptChild; all other nodes go to acceptNode.
			ret = acceptChild( intf, zoom ); 
			if( cloning ) {
				TreeViewElement parentView =  ( TreeViewElement ) parentStack.peek();
				if( parentView != null ) {
				 	parentDDN = (DataDirNode) parentView.getUserObject();
				}

				if( parentView != null ) {
					TreeNodeView v = ( TreeNodeView ) intf;
					TreeNodeView r = (TreeNodeView) v.getRoot();

					parentView.addChildElement( r );

					TWMNode m = ( TWMNode ) v.getUserObject();

					// When a parent view exists, its user object must be a DataDirNode, because
					// the clone is added to it.
					TWMNode cloneNode = m.duplicate( sharedNodes );

					parentDDN.addChild( cloneNode );

					// Bind node data model to view
					r.setUserObject( cloneNode );
					cloneNode.setViewElement( r );

					// Every clone is recorded in cloneMap, but only non-shared clones go into
					// nodeMap. A repeated id replaces the earlier entry.
					if( sharedNodes != true  ) {
						nodeMap.put( cloneNode.getId(), cloneNode );
						cloneMap.put( cloneNode.getId(), cloneNode );
					}
					else {
						cloneMap.put( cloneNode.getId(), cloneNode );
					}
				}
			}	
		}
		else { 
			ret = acceptNode( intf, zoom );
			if( cloning ) {
				AppEnvironment.logDebug("Duplication: Node .", 3 );
				TreeViewElement parentView =  ( TreeViewElement ) parentStack.peek();
				if( parentView != null ) {
					parentDDN = (DataDirNode) parentView.getUserObject();
				}

				TreeViewElement v = ( TreeViewElement ) intf;
				TreeViewElement r = null;
				// expandAll attaches the whole root view; otherwise the ancestor from
				// getAncestor(true) is attached.
				if( expandAll == true ) {
					r = (TreeViewElement) v.getRoot();
				}
				else {
					r = (TreeViewElement) v.getAncestor( true );
				}


				if( parentView != null ) {
					parentView.addChildElement( r );
				}
				else 
				{
					// With no parent view this is the top of the clone, and the caller takes it
					// from pendingRoot.
					pendingRoot = r;
				}

				DataDirNode lastBeforeDDN = (DataDirNode) v.getUserObject();

				// Collect the children whose names start with the extension prefix
				String modalClasID =  "__TWMEXT";
				TWMNode[] children = lastBeforeDDN.toChildArray();
				Set extSet = new LinkedHashSet();
				if( children != null ) {
					for( int i = 0; i < children.length; i ++ ) {
						// Non-null children must have a non-null name.
						if( children[ i ] != null && children[ i ].getName().startsWith( modalClasID ) ) {
							extSet.add( children[ i ] );
						}
					}
				}
				TWMNode[] extNodes = null;
				if( ! extSet.isEmpty() ) {
					// The set keeps the original order of the extension children.
					extNodes = ( TWMNode[] ) extSet.toArray( new TWMNode[ extSet.size() ] );
				}

				DataDirNode afterNode  = null;
				if( extNodes != null ) {
					AppEnvironment.logDebug("Duplicate binded-datamodel-tree." + lastBeforeDDN.getName(), 3 );
					if( expandAll ) {
						// Shallow copy, then each extension child is copied in; directories are
						// copied with their whole subtree.
						afterNode = (DataDirNode) lastBeforeDDN.duplicate( sharedNodes );
						for( int i = 0; i < extNodes.length; i ++ ) {
							TWMNode extNode = extNodes[ i ];
							if( extNode.isDirectory() ) {
								afterNode.addChild( DataDirNode.deepCopy( ( DataDirNode ) extNode, sharedNodes ) );
							}
							else {
								afterNode.addChild( extNode.duplicate( sharedNodes ) );
							}
						}
					}
					else {
						afterNode = (DataDirNode) lastBeforeDDN.copyNode( sharedNodes, true );
					}
				}
				else {
					AppEnvironment.logDebug("Duplicate binded-datamodel-node." + lastBeforeDDN.getName(), 3 );
					afterNode = (DataDirNode) lastBeforeDDN.duplicate( sharedNodes );
				}

				if( parentDDN != null ) {
					parentDDN.addChild( afterNode );
				}

				// Bind node data model to view
				r.setUserObject( afterNode );
				afterNode.setViewElement( r );

				if( sharedNodes != true ) {
					nodeMap.put( afterNode.getId(), afterNode );
					cloneMap.put( afterNode.getId(), afterNode );
				}
				else {
					cloneMap.put( afterNode.getId(), afterNode );
				}

				// Child clones use this as their parent: the loop pushes the top of boundStack
				// onto parentStack before binding them.
				boundStack.push( r );
			}
		}

		return ret;
	}

	// Increase the vertical depth counter for a level
	private void incrementDepthCount( int level ) {
		if( level >= 0 && level < 10 ) {
			depthCounts[ level ] ++;	
		}
		return;
	}
}
