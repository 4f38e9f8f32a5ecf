/*
 * Walks a tree of graph nodes recursively, choosing a zoom style for each depth and placing or
 * measuring nodes through LicenseUtil helpers as drawMode requires. The entry points layoutTree
 * and renderAt reset the counters and start layoutNode at the root. layoutNode calls visitNode on
 * each node and leaf, where the subclass's shouldVisit or shouldExpand can stop descent, then
 * recurses into branch children. In duplicate mode visitNode also copies each figure and its
 * model: nodeStack and cloneStack hold the parent copy that children attach under, and nodeMap and
 * sharedMap collect the copied models by key. attach must run after reset, since reset clears view
 * and layout reads options from it.
 */
package jp.or.solnonia.common.ui.node;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.license.LicenseUtil;
import jp.or.solnonia.common.ui.drawing.ContentNode;
import jp.or.solnonia.common.ui.drawing.NodeFigure;
import jp.or.solnonia.common.ui.model.ComponentModel;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.view.DiagramView;
import jp.or.solnonia.common.ui.view.LayoutInfo;
import jp.or.solnonia.common.ui.zoom.HistoryBuffer;
import jp.or.solnonia.common.ui.zoom.ZoomStyle;
import jp.or.solnonia.common.util.Stack;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.node.MapNode;

/**
 * Subclasses supply shouldVisit and shouldExpand and may override the beforeChildren and
 * afterChildren hooks, which run around the child loop of each node that has children to lay out.
 */
abstract public class TreeRenderer {
   public DiagramView view = null;
   public FilterMode filterMode = FilterMode.NoFilter;
   public Point startPoint = null;
   public Point endPoint = null;
   /**
    * Per-level counters for ten levels; trackDepth and the clears in layoutNode ignore levels
    * outside 0 to 9.
    */
   private int[] depthCounts = null;
   private int spare = 0;
   /**
    * Holds the child position of each branch being descended, pushed just before and popped just
    * after each recursive call, so hooks can read the path from the root.
    */
   public Stack indexStack = null;
   /**
    * In duplicate mode, its top is the parent copy that visitNode attaches the next copy under; it
    * is filled from cloneStack's top before each child visit.
    */
   private Stack nodeStack = null;
   /**
    * Copies of branch figures made by visitNode, one per branch currently open in duplicate mode.
    */
   private Stack cloneStack = null;
   /**
    * When true, a node's own visit uses visibleDepth, and branch children whose model is marked
    * duplicate are not descended.
    */
   public boolean skipDuplicates = false;
   public boolean duplicateMode = false;
   public boolean detachMode = false;
   public boolean expandChildren = true;
   /**
    * The copy of the starting branch when no parent copy was on nodeStack, which makes it the root
    * of the copied tree; cleared by each layoutTree.
    */
   public GraphNode pendingClone = null;
   private GraphNode cachedNode = null;
   private boolean unusedFlag = false;
   /**
    * maxDepth is one more than the deepest visibleDepth at which a node had no children to lay
    * out, and leafCount counts those nodes.
    */
   public int maxDepth = 0;
   public int leafCount = 0;
   public Graphics graphics = null;
   public HistoryBuffer currentLayout = null;
   public DrawMode drawMode = null;
   private int drawIndex = 0;
   /**
    * 255 while the depth passes the zoom check, otherwise the options' dimAlpha; recomputed for
    * each node and each child.
    */
   public int alpha = 255;
   private Map sharedMap = null;
   public Map nodeMap = null;
   public ComponentModel mainLayer = null;

   public TreeRenderer() {
      reset();
   }

   /**
    * Reuses existing stacks by clearing them. It sets filterMode to FilterByStyleCtxConditions
    * rather than the field's NoFilter default, and it leaves drawMode, nodeMap and sharedMap as
    * they were.
    */
   public void reset() {
      view = null;
      endPoint = null;
      startPoint = null;
      depthCounts = new int[10];
      if(indexStack == null) {
         indexStack = new Stack();
         indexStack.setGrowable(false);
      } else {
         indexStack.clear();
      }
      if(nodeStack == null) {
         nodeStack = new Stack();
         nodeStack.setGrowable(false);
      } else {
         nodeStack.clear();
      }
      if(cloneStack == null) {
         cloneStack = new Stack();
         cloneStack.setGrowable(false);
      } else {
         cloneStack.clear();
      }
      for(int i = 0; i < 10; ++i) {
         depthCounts[i] = 0;
      }
      spare = 0;
      duplicateMode = false;
      expandChildren = true;
      skipDuplicates = false;
      filterMode = FilterMode.FilterByStyleCtxConditions;
      pendingClone = null;
      detachMode = false;
   }

   public final void attach(DiagramView view) {
      this.view = view;
      mainLayer = view.getLayer("Main");
   }

   abstract public boolean shouldVisit(GraphNode node, int depth);

   abstract public boolean shouldExpand(GraphNode node, int depth);

   public void beforeChildren() {
   }

   public void afterChildren(GraphNode node, int depth) {
   }

   /**
    * With NoFilter every node passes; otherwise the view decides from both depths. A node that
    * fails has no children collected, so it ends as childless.
    */
   private boolean passesFilter(GraphNode node, int depth, int realDepth) {
      if(filterMode == FilterMode.NoFilter)
         return true;
      return view.isPositionVisible(node, depth, realDepth);
   }

   private boolean passesDepthFilter(int depth) {
      if(filterMode == FilterMode.NoFilter)
         return true;
      return view.isZoomValid(depth);
   }

   /**
    * dir becomes the root's visibleDepth. The root starts at 0,0 with realDepth -1. nodeMap is
    * emptied each run, but sharedMap is only created when absent, so its entries carry over
    * between runs.
    */
   public final void layoutTree(GraphNode node, int dir) {
      pendingClone = null;
      if(duplicateMode) {
         nodeStack.clear();
         cloneStack.clear();
         if(nodeMap == null)
            nodeMap = new LinkedHashMap();
         else
            nodeMap.clear();
         if(sharedMap == null)
            sharedMap = new LinkedHashMap();
      }
      resetCounters();
      layoutNode(node, 0, 0, dir, -1);
   }

   /**
    * A null or leaf root draws nothing. drawIndex restarts so debug labels number nodes from 0,
    * and at debugLevel above 1 the root's size box is outlined at x,y.
    */
   public final void renderAt(GraphNode node, int x, int y) {
      GraphNode root = node;
      if(root != null && !root.isLeaf()) {
         if(view.debugLevel > 1) {
            int w = root.getSize().width;
            int h = root.getSize().height;
            graphics.setColor(Color.BLACK);
            graphics.drawRect(x, y, w, h);
         }
         drawIndex = 0;
         resetCounters();
         layoutNode(root, x, y, 0, -1);
      }
   }

   private final void resetCounters() {
      maxDepth = 0;
      leafCount = 0;
   }

   /**
    * realDepth of -1 means no depth is known: it only becomes 0 at a node whose isRootNode is
    * true, and it is incremented for children only when it is not -1.
    */
   private void layoutNode(GraphNode node, int x, int y, int visibleDepth,
      int realDepth) {
      LayoutInfo layout = new LayoutInfo();
      layout.anchorX = x;
      layout.anchorY = y;
      layout.x = x;
      layout.y = y;
      int inputDepth = visibleDepth;
      // With expandChildren off in duplicate mode, only the starting node at visibleDepth 0 is
      // processed; deeper calls return before any visit, so they push no copy.
      if(duplicateMode && !expandChildren && visibleDepth > 0)
         return;
      node.setConstraint(visibleDepth);
      if(node.isRootNode()) {
         realDepth = 0;
      }
      // The depth used for style and visits falls back to visibleDepth when realDepth fails the
      // zoom check; for example, realDepth 5 failing at visibleDepth 2 gives ctxDepth 2 and dims
      // alpha.
      boolean passes = passesDepthFilter(realDepth);
      int ctxDepth;
      if(passes) {
         ctxDepth = realDepth;
         alpha = 255;
      } else {
         ctxDepth = visibleDepth;
         alpha = view.getOptions().dimAlpha;
      }
      HistoryBuffer specialLayout = null;
      // Every node reaching here must be a CompositeNode, or the cast throws.
      CompositeNode root = (CompositeNode)node;
      // With ctxDepth 5 and a selected child, currentLayout is style 2 while the width and height
      // come from style 5. A selected sibling also forces style 2. At ctxDepth 0 the sizes always
      // come from style 2, overriding the earlier choice.
      if(ctxDepth > 3 && root.hasSelectedChild()) {
         currentLayout = view.getOptions().getStyleAt(2, false);
         specialLayout = view.getOptions().getStyleAt(ctxDepth, false);
      } else if(root.isSiblingSelected()) {
         currentLayout = view.getOptions().getStyleAt(2, false);
      } else {
         currentLayout = view.getOptions().getStyleAt(ctxDepth, false);
      }
      if(ctxDepth == 0) {
         specialLayout = view.getOptions().getStyleAt(2, false);
      }
      if(specialLayout != null) {
         layout.styleWidth = specialLayout.layout.width;
         layout.styleHeight = specialLayout.layout.height;
      } else {
         layout.styleWidth = currentLayout.layout.width;
         layout.styleHeight = currentLayout.layout.height;
      }
      HistoryBuffer style = currentLayout;
      DiagramView diagram = view;
      style.owner = diagram;
      if(drawMode == DrawMode.Draw || drawMode == DrawMode.CalcOnly) {
         LicenseUtil.placeCentered(node, layout, view);
      }
      // At debugLevel above 0 in Draw mode, a label with the node's index, sizes and child count
      // is drawn below the object box, and a box tinted from the size modulo 255 is outlined; any
      // exception from that drawing is ignored.
      if(view.debugLevel > 0) {
         if(drawMode == DrawMode.Draw) {
            GraphNode children[] = ((ContentNode)node).toChildArray(false,
               false, false, !node.isCollapsed());
            String res = "No Child";
            if(children != null) {
               res = " C:" + children.length;
            }
            if(graphics != null) {
               graphics.drawString("N:" + drawIndex + " LB:" +
                  node.getSize().width + "/" + node.getSize().height + " OBJ:" +
                  node.getObjectSize().width + "/" +
                  node.getObjectSize().height + res, node.getLocation().x,
                  node.getLocation().y + node.getObjectSize().height + 10);
               drawIndex++;
               int w = node.getSize().width;
               int h = node.getSize().height;
               try {
                  graphics.setColor(new Color(w % 255, h % 255, 0));
                  graphics.drawRect(node.getLocation().x +
                     node.getObjectSize().width / 2 -
                     node.getSize().width / 2, layout.anchorY, w, h);
               } catch(Exception e) {
               }
            }
         }
      }
      // A true result from the subclass stops descent into this node. In duplicate mode its copy
      // is already made and pushed by then.
      if(skipDuplicates) {
         if(visitNode(node, visibleDepth)) {
            return;
         }
      } else {
         if(visitNode(node, ctxDepth)) {
            return;
         }
      }
      Set newNodes = null;
      // Duplicate mode takes the full child set; otherwise children are filtered, and only for
      // nodes reporting children.
      if(passesFilter(node, ctxDepth, realDepth)) {
         if(duplicateMode)
            newNodes = ((ContentNode)node).getChildSet();
         else if(node.hasChildren())
            newNodes = ((ContentNode)node).filterChildren(false, false, false,
               !node.isCollapsed());
      }
      if(newNodes != null && !newNodes.isEmpty()) {
         boolean notEnd = true;
         // Marks the node as not processed, since notEnd is true; childless nodes are marked
         // processed instead.
         node.setProcessed(!notEnd);
         int linkLevel = visibleDepth;
         linkLevel++;
         if(realDepth != -1)
            realDepth++;
         Iterator linkIterator = newNodes.iterator();
         if(drawMode == DrawMode.Draw || drawMode == DrawMode.CalcOnly) {
            LicenseUtil.addHalfSpacing(layout, view);
         }
         if(linkLevel >= 0 && linkLevel < 10)
            depthCounts[linkLevel] = 0;
         int nodeCount = 0;
         LicenseUtil.advanceByWidth(node, layout, view);
         beforeChildren();
         ZoomStyle zoomStyle = view.getOptions();
         int maxNodesPerZoom = zoomStyle.maxVisible;
         // This forms a paging window: the first offset children are skipped, then the loop stops
         // after maxVisible counted children. With offset 3 and maxVisible 5, iteration starts at
         // the fourth child and stops once five children have been counted.
         if(filterMode == FilterMode.FilterByStyleCtxConditions) {
            // skip the children before the node's offset
            for(int skip = 0;
                  skip < ((ContentNode)node).offset &&
                  linkIterator.hasNext(); skip++) {
               linkIterator.next();
            }
         }
         GraphNode link = null;
         while(linkIterator.hasNext() &&
               (filterMode != FilterMode.FilterByStyleCtxConditions ||
                  nodeCount < maxNodesPerZoom)) {
            link = (GraphNode)linkIterator.next();
            if(((MapNode)link.getModel()).isBranch() &&
                  !((DataModelTree)link.getModel()).isDuplicate()) {
               trackDepth(linkLevel);
            }
            // realDepth is already incremented, so this gives the same ctxDepth and alpha for
            // every child of this node.
            if(passesDepthFilter(realDepth)) {
               ctxDepth = realDepth;
               alpha = 255;
            } else {
               ctxDepth = linkLevel;
               alpha = view.getOptions().dimAlpha;
            }
            if(link.isLeaf()) {
               // Pushes the parent's copy, made when this node was visited, so the leaf's copy is
               // attached under it; it is popped right after the visit.
               if(duplicateMode) {
                  ContentNode e = (ContentNode)cloneStack.peek();
                  nodeStack.push(e);
               }
               if(drawMode == DrawMode.Draw || drawMode == DrawMode.CalcOnly) {
                  LicenseUtil.advanceCursor(link, layout, view, ctxDepth);
               }
               if(drawMode == DrawMode.PrecalcEachNodeSize) {
                  LicenseUtil.accumulateSize(link, layout, view);
               } else {
                  if(drawMode == DrawMode.Draw || drawMode == DrawMode.CalcOnly) {
                     LicenseUtil.offsetCursor(link, layout, view);
                  }
               }
               // The leaf's visit result is ignored, since a leaf has nothing to descend.
               visitNode(link, ctxDepth);
               if(duplicateMode) {
                  nodeStack.pop();
               }
            } else {
               // Non-leaf links only descend when their model is a branch; any other link is only
               // counted.
               if(((MapNode)link.getModel()).isBranch()) {
                  if(!skipDuplicates ||
                     ((skipDuplicates) && !((DataModelTree)link.getModel()).isDuplicate())) {
                     if(duplicateMode) {
                        ContentNode e = (ContentNode)cloneStack.peek();
                        nodeStack.push(e);
                     }
                     indexStack.push(nodeCount);
                     Logger.log("SN:" + nodeCount + " ," +
                        ((MapNode)link.getModel()).name(), 2);
                     // The child is anchored at this call's x,y plus the deltas layout holds after
                     // the LicenseUtil steps so far.
                     layoutNode(link, x + layout.deltaX, y + layout.deltaY,
                        linkLevel, realDepth);
                     indexStack.pop();
                     if(drawMode == DrawMode.Draw || drawMode == DrawMode.CalcOnly) {
                        LicenseUtil.measureBox(link, layout, view);
                     }
                     if(drawMode == DrawMode.PrecalcEachNodeSize) {
                        LicenseUtil.trackMaxSize(link, layout, view);
                     } else {
                        if(drawMode == DrawMode.Draw || drawMode == DrawMode.CalcOnly) {
                           LicenseUtil.offsetCursor(link, layout, view);
                        }
                     }
                     // Pops the parent copy pushed above and, when expandChildren is on, the
                     // child's own copy that its visitNode pushed; with it off, the child returned
                     // before visiting and pushed nothing.
                     if(duplicateMode) {
                        nodeStack.pop();
                        if(expandChildren)
                           cloneStack.pop();
                     }
                  }
               }
            }
            // A child counts toward the position and the maxVisible cap when its model is not a
            // branch, or is a branch that is neither duplicate nor linked.
            if(((MapNode)link.getModel()).isBranch()) {
               if(!((DataModelTree)link.getModel()).isDuplicate() &&
                     !((DataModelTree)link.getModel()).isLinked()) {
                  nodeCount++;
               }
            } else {
               nodeCount++;
            }
         }
         // Receives the depth the node was entered with, not the child level.
         afterChildren(node, inputDepth);
         if(drawMode == DrawMode.PrecalcEachNodeSize) {
            LicenseUtil.placeSequential(node, layout, currentLayout,
               view);
         }
         if(linkLevel >= 0 && linkLevel < 10)
            depthCounts[linkLevel] = 0;
      } else {
         node.setProcessed(true);
         if(drawMode == DrawMode.PrecalcEachNodeSize) {
            LicenseUtil.placeLeaf(node, layout, view);
         }
         // For example, a childless node at visibleDepth 2 raises maxDepth to at least 3.
         maxDepth = Math.max(maxDepth, visibleDepth + 1);
         leafCount++;
      }
   }

   /**
    * Leaves go to shouldExpand and other nodes to shouldVisit, and the result is returned
    * unchanged; the copying below happens only in duplicate mode.
    */
   private boolean visitNode(GraphNode node, int depth) {
      ContentNode master = null;
      boolean creationLock = false;
      DataModelTree dmTree = null;
      if(node.isLeaf()) {
         creationLock = shouldExpand(node, depth);
         if(duplicateMode) {
            if((master = (ContentNode)nodeStack.peek()) != null) {
               dmTree = (DataModelTree)master.getModel();
            }
            // The leaf figure is duplicated and its model copied with detachMode. The copy is
            // added under the parent copy's model, bound both ways and registered by key. A
            // repeated key replaces the earlier entry, and sharedMap is skipped in detachMode.
            if(master != null) {
               NodeFigure nf = (NodeFigure)node;
               NodeFigure userNf = (NodeFigure)nf.duplicate();
               master.findSelectedAncestor(userNf);
               MapNode mn = (MapNode)nf.getModel();
               MapNode leaf = mn.copyNode(detachMode);
               dmTree.addChild(leaf);
               userNf.bind(leaf);
               leaf.bind(userNf);
               if(!detachMode) {
                  sharedMap.put(leaf.key(), leaf);
               }
               if(detachMode)
                  nodeMap.put(leaf.key(), leaf);
               else
                  nodeMap.put(leaf.key(), leaf);
            }
         }
      } else {
         creationLock = shouldVisit(node, depth);
         if(duplicateMode) {
            Logger.log("Duplication: Node .", 3);
            if((master = (ContentNode)nodeStack.peek()) != null) {
               dmTree = (DataModelTree)master.getModel();
            }
            ContentNode userNf = (ContentNode)node;
            ContentNode userMaster = null;
            // expandChildren chooses duplicate over cloneNode(true) for the figure copy.
            if(expandChildren) {
               userMaster = (ContentNode)userNf.duplicate();
            } else {
               userMaster = (ContentNode)userNf.cloneNode(true);
            }
            // With no parent copy on nodeStack, this copy becomes pendingClone.
            if(master != null) {
               master.findSelectedAncestor(userMaster);
            } else {
               pendingClone = userMaster;
            }
            DataModelTree origBranch = (DataModelTree)userNf.getModel();
            DataModelTree branch = null;
            String linkPrefix = "__TWMEXT";
            branch = origBranch;
            MapNode mnds[] =
               ((DataModelTree)branch).getChildren();
            // collect the children whose names carry the external prefix
            Set externalSet = new LinkedHashSet();
            if(mnds != null) {
               for(int i = 0; i < mnds.length; ++i) {
                  if(mnds[i] != null) {
                     if(mnds[i].name().startsWith(linkPrefix)) {
                        externalSet.add(mnds[i]);
                     }
                  }
               }
            }
            if(externalSet.isEmpty()) {
               externalSet = null;
            }
            if(externalSet != null) {
               mnds = (MapNode[])externalSet.toArray(
                  new MapNode[externalSet.size()]);
            } else {
               mnds = null;
            }
            DataModelTree newTree = null;
            if(mnds != null) {
               Logger.log("Duplicate binded-datamodel-tree." +
                  origBranch.name(), 3);
               // With expandChildren, the node is copied and each prefixed child added to it,
               // branches as whole copied subtrees and others as single copies; otherwise
               // createTree builds the copy.
               if(expandChildren) {
                  newTree = (DataModelTree)origBranch.copyNode(detachMode);
                  for(int i = 0; i < mnds.length; ++i) {
                     MapNode mnd = mnds[i];
                     if(mnd.isBranch()) {
                        MapNode copy =
                           DataModelTree.copyTree(
                           (DataModelTree)mnd, detachMode);
                        newTree.addChild(copy);
                     } else {
                        MapNode copy = mnd.copyNode(detachMode);
                        newTree.addChild(copy);
                     }
                  }
               } else {
                  newTree = (DataModelTree)origBranch.createTree(detachMode, true);
               }
            } else {
               Logger.log("Duplicate binded-datamodel-node." + origBranch.name(),
                  3);
               newTree = (DataModelTree)origBranch.copyNode(detachMode);
            }
            // The new model is attached under the parent copy's model only when a parent copy
            // exists.
            if(dmTree != null) {
               dmTree.addChild(newTree);
            }
            userMaster.bind(newTree);
            newTree.bind(userMaster);
            if(!detachMode) {
               sharedMap.put(newTree.key(), newTree);
            }
            if(detachMode)
               nodeMap.put(newTree.key(), newTree);
            else
               nodeMap.put(newTree.key(), newTree);
            // Pushed so this node's children find it through nodeStack; layoutNode pops it after
            // the recursive call when expandChildren is on.
            cloneStack.push(userMaster);
         }
      }
      return creationLock;
   }

   /**
    * Called for each branch child that is not a duplicate, so each level's count is of such
    * children; levels outside 0 to 9 are ignored.
    */
   private void trackDepth(int l) {
      if(l >= 0 && l < 10)
         depthCounts[l]++;
   }

}
