/*
 * Walks a tree of TreeNode views in one of two passes: a size pre-calculation (precalculate) or a
 * draw or calc-only pass (drawNodes). Both use the inherited walkNodes, with enterNode and
 * leaveNode as callbacks. Both entry points share the calculating flag through tryBeginLayout and
 * endLayout, so a pass that would overlap a running one is skipped rather than queued. Both also
 * take a stamp from the loader's lock before walking and hand it back in finally. During a full
 * draw, the drawn nodes' links are recorded by encoded name in labelCache. Afterwards, links from
 * the loader's node set whose target is among the node map's values are painted, with a red bar
 * for NOT relations and an optional label.
 */
package jp.or.solnonia.common.ui.view;

import java.awt.Color;
import java.awt.Point;
import java.util.Map;
import java.util.Set;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.ui.style.StyleSet;
import jp.or.solnonia.common.ui.swing.editmenu.DockSide;
import jp.or.solnonia.common.ui.swing.editmenu.IconRegistry;
import jp.or.solnonia.common.ui.tree.TreeNode;
import jp.or.solnonia.common.ui.visit.DrawMode;
import jp.or.solnonia.common.ui.visit.NodeVisitor;
import jp.or.solnonia.common.util.node.NodeAttributes;
import jp.or.solnonia.common.util.node.NodeLink;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;

/**
 * ノードを描画させるクラス.
 */
public final class NodeDrawer extends NodeVisitor {
    
    /**
     * True while a pass is running. It is read and written only inside synchronized methods, so
     * tryBeginLayout's check-and-set happens under the object's monitor.
     */
    private boolean calculating = false;
    
    /**
     * Set to the loader's node map at the start of each full draw, then filled by the Draw-mode
     * callbacks. It stays null until the first full draw, so Draw-mode callbacks depend on
     * drawNodes having set it.
     */
    private Map labelCache = null;
    
    /**
     * コンストラクタ.
     */
    public NodeDrawer( ) {
        reset( );
    }
    
    /**
     * 内部ステートのリセット.
     */
    @Override
    public final void reset( ) {
        super.reset( );
        // Clearing calculating here lets a reset drop a running mark, so the next tryBeginLayout
        // succeeds.
        this.calculating = false;
    }
    
    /**
     * 計算を開始する.
     * @return 開始されたらtrue、すでに開始していれば開始せずfalse
     */
    public final synchronized boolean tryBeginLayout( ) {
        // This does not block. A caller that finds a pass running gets false at once, and its own
        // pass is dropped rather than deferred.
        if ( calculating ) {
            return false;// 待たせない. Already now calculating.
        } else {
            calculating = true;
            return true;
        }
    }
    
    /**
     * レイアウト計算中の状態を解除する.
     */
    public final synchronized void endLayout( ) {
        calculating = false;
    }
    
    /**
     * tree内のノードを pre-calculateする.
     * @param j TreeNode
     * @param x 未使用
     * @param y 未使用
     */
    public final synchronized void precalculate( final TreeNode j, final int x, final int y ) {
        if ( tryBeginLayout( ) ) {
            // precalculate needs layout.ready to be true. The flag is cleared after a successful
            // walk, so repeated calls do nothing until ready becomes true again.
            if ( !layout.ready ) {
                // すでに無効ならば計算しない.
                endLayout( );
                return;
            }
            
            AppEnvironment.logDebugAt( "########## PreCalc", 1 );
            // stamp stays 0 if acquisition fails or throws, and the finally block uses that to
            // decide whether there is a lock to give back.
            long stamp = 0L;
            try {
                // Unlike drawNodes, this does not wait: a lock held elsewhere makes the
                // pre-calculation skip at once.
                stamp = loader.acquireNow( );
                if ( stamp == 0 ) {
                    AppEnvironment.logDebugAt( "Skipped layout-calc due to lock-failure.", 1 );
                    // The early return still runs finally, so endLayout runs again there; it only
                    // clears the flag.
                    endLayout( );
                    return;
                }
                
                measuring = false;
                // In this mode enterNode and leaveNode only measure nodes, so sizes are ready
                // before a later draw.
                mode = DrawMode.PrecalcEachNodeSize;
                walkNodes( j, 0, 0 );
                if ( layout != null ) {
                    layout.ready = false;
                }
                
            } catch ( final Exception e ) {
                // FIXME 例外処理未整備箇所.
                e.printStackTrace( );
            } finally {
                if ( stamp == 0 ) {
                    AppEnvironment.logDebugAt(
                            "layout-calc: reached fainally-clause with lock-failure.", 1 );
                } else {
                    // precalculate gives the stamp back with unlock, while drawNodes uses release.
                    // Each passes the stamp from its own acquire call.
                    loader.unlock( stamp );
                }
                endLayout( );
            }
        }
    }
    
    /**
     * ノードを画面に描画する.
     * @param j TreeNode
     * @param x 未使用
     * @param y 未使用
     * @param reset trueなら計算のみ行い描画しない
     */
    public final synchronized void drawNodes( final TreeNode j, final int x, final int y, final boolean reset ) {
        if ( tryBeginLayout( ) ) {
            long stamp = 0L;
            try {
                // Waits with a timeout of 100 for the lock; a result of 0 skips the whole pass.
                stamp = loader.acquire( 100 );
                if ( stamp == 0 ) {
                    AppEnvironment.logDebugAt( "** Skipped drawing nodes: failed to get the lock.", 1 );
                    endLayout( );
                    return;
                }
                measuring = false;
                
                // With reset true the walk runs in CalcOnly mode. The loader is not cleared or
                // reloaded, links are not painted, and enterNode and leaveNode do nothing in that
                // mode.
                if ( reset ) {
                    mode = DrawMode.CalcOnly;
                } else {
                    if ( loader != null ) {
                        // A full draw clears and reloads the loader before walking. The reloaded
                        // node map becomes labelCache, which the callbacks fill as nodes are
                        // drawn.
                        loader.clear( );
                        loader.reload( );
                        labelCache = loader.getNodeMap( );
                    }
                    mode = DrawMode.Draw;
                }
                walkNodes( j, 0, 0 );
                // リンクの描画.
                if ( !reset ) {
                    // Links are painted after the node walk, so they are drawn over the nodes.
                    final Set linkSet = loader.getNodeSet( );
                    final Map labeledIDMap = loader.getNodeMap( );
                    if ( linkSet != null && labeledIDMap != null ) {
                        for ( final Object o : linkSet ) {
                            final NodeLink n = (NodeLink) o;
                            // Only links whose target is one of the map's values are painted and
                            // marked checked. The others have their checked mark cleared, so the
                            // mark always reflects the latest full draw.
                            if ( labeledIDMap.containsValue( n.getLinkTarget( ) ) ) {
                                // 有効なリンクのみ.
                                n.clearPath( );
                                IconRegistry.paintNode( graphics, n );
                                n.setChecked( true );
                                
                                // NOTは赤線, ラベルを追加する.
                                final NodeAttributes attrs = n.getStore( );
                                final String label = attrs.getValue( "Label" ); //$NON-NLS-1$
                                boolean isConditional = false;
                                final String relation = attrs.getValue( "Relation" ); //$NON-NLS-1$
                                if ( relation != null && relation.equals( "NOT" ) ) { //$NON-NLS-1$
                                    isConditional = true;
                                }
                                
                                // The marker point is computed by midpoint with the path's start
                                // and end coordinates and fraction 1f / 4 = 0.25.
                                final int divideCount = 4;
                                final Point s = (Point) n.buildPath( ).getStart( ).getPoint( );
                                final Point e = (Point) n.buildPath( ).getEnd( ).getPoint( );
                                final Point m = IconRegistry.midpoint( s.x, s.y, e.x, e.y, 1f / divideCount );
                                
                                // dest scales 16 by the layout zoom. At zoom 1.5, dest is 24, so
                                // the NOT bar is 24 wide and 24 / 5 = 4 high, with its left edge
                                // at m.x - 12 and its top edge at m.y - 12.
                                final float trustLevel = loader.getLayout( ).zoom;
                                final int dest = (int) ( 16f * trustLevel );
                                if ( isConditional ) {
                                    // NOT指定線の場合、赤線を乗せる.
                                    IconRegistry.fillRect( graphics, m.x - dest / 2, m.y - dest / 2, dest,
                                            dest / 5, Color.RED );
                                }
                                
                                // A label is drawn only when it is non-empty and zoom is above
                                // 0.3. It uses the link style's header font, color and size, and
                                // is placed dest to the right of the marker point.
                                if ( label != null && !label.equals( "" ) ) { //$NON-NLS-1$
                                    if ( trustLevel > 0.3 ) {
                                        // zoomが充分な倍率でのみラベル表示を有効化.
                                        final StyleSet style = n.getStyle( );
                                        IconRegistry.drawText( style.headerStyle.font, label, style.headerStyle.color,
                                                style.headerStyle.size, m.x + dest, m.y, graphics );
                                    }
                                }
                            } else {
                                // 無効なリンクはマーカを外しておく.
                                n.setChecked( false );
                            }
                        }
                    }
                }
            } catch ( final Exception e ) {
                // FIXME 例外処理未整備箇所.
                e.printStackTrace( );
            } finally {
                // On lock failure there is nothing to release; otherwise the stamp is returned.
                // endLayout then always ends the pass, including after an exception in the walk.
                if ( stamp == 0 ) {
                    AppEnvironment.logDebugAt(
                            "layout-calc: reached fainally-clause with lock-failure.", 1 );
                } else {
                    // 描画完了.
                    loader.release( stamp );
                }
                endLayout( );
            }
        }
    }//>>>>> end of the method drawNodes(...).
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean enterNode( final TreeNode j, final int level ) {
        // Precalc mode measures with the walker's current style. Draw mode stores the previous
        // selection state, calls drawWith and then draw, records the node's link, and adds dock
        // marks. Both modes return false.
        if ( mode == DrawMode.PrecalcEachNodeSize ) {
            j.measure( graphics, style );
        } else if ( mode == DrawMode.Draw ) {
            j.setPreviousState( selectionState );
            j.drawWith( graphics, style, loader );
            j.draw( graphics, style );
            
            // ラベルマップへの登録.
            final NodeLinkApi b = (NodeLinkApi) j.getUserData( );
            // The node's user data must be a NodeLinkApi, and labelCache must already have been
            // set by the full-draw path of drawNodes.
            this.labelCache.put( b.getEncodedName( ), b );
            
            final boolean hasLeftLink = layout.hasLeftLink( j );
            final boolean highContrast = layout.getStyleManager( ).highContrast;
            
            // High-contrast style moves dock marks from the sides to the top and bottom: a left
            // link docks at Top, and a right link docks at Bottom.
            if ( hasLeftLink ) {
                if ( highContrast ) {
                    j.drawDock( graphics, style, DockSide.Top );
                } else {
                    j.drawDock( graphics, style, DockSide.Left );
                }
            }
            
            boolean hasRightLink = false;
            hasRightLink = layout.hasRightLink( j );
            if ( hasRightLink ) {
                if ( highContrast ) {
                    j.drawDock( graphics, style, DockSide.Bottom );
                } else {
                    j.drawDock( graphics, style, DockSide.Right );
                }
            }
        }
        return false;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean leaveNode( final TreeNode j, final int level ) {
        // レベルごとのスタイルで計測・描画する.
        final StyleSet levelStyle = this.layout.getStyleManager( ).getStyleForLevel( level, false );
        // leaveNode measures and draws with the style manager's style for this depth (second
        // argument false) rather than the walker style. That style is given this layout before
        // use.
        levelStyle.layout = this.layout;
        if ( mode == DrawMode.PrecalcEachNodeSize ) {
            j.measure( graphics, levelStyle );
        } else if ( mode == DrawMode.Draw ) {
            j.setPreviousState( selectionState );
            j.drawWith( graphics, levelStyle, loader );
            j.draw( graphics, levelStyle );
            // Records the link by encoded name, just as enterNode does, so the same key may be
            // written twice for one node.
            final NodeLinkApi b = (NodeLinkApi) j.getUserData( );
            this.labelCache.put( b.getEncodedName( ), b );
        }
        return false;
    }
    
}
