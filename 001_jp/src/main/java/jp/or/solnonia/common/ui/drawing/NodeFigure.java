/*
 * Draws one node of a diagram view. layoutNode sizes the node from its title, and paintNode draws
 * the connector to its parent and then the node body, title, comment, file and URL icons, and
 * status badges. Shared icon images are loaded once by the static initializer. File icons come
 * from the Swing file chooser, are scaled by the display scale and are cached by extension or by
 * path. paintLinks draws nothing; it only adds NodeLink objects to the model's link set. drawNode
 * can also change the model: for a linked node it may write sync attributes, scan folder content
 * and save the topic, or remove the node.
 */
package jp.or.solnonia.common.ui.drawing;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JFileChooser;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.core.path.PathUtil;
import jp.or.solnonia.common.linkscan.LinkScanner;
import jp.or.solnonia.common.error.PreferenceException;
import jp.or.solnonia.common.ui.NodeHitTester;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.model.ClipRegion;
import jp.or.solnonia.common.ui.model.ComponentModel;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.node.BaseNode;
import jp.or.solnonia.common.ui.node.CompositeNode;
import jp.or.solnonia.common.ui.swing.actions.ArrowSide;
import jp.or.solnonia.common.ui.swing.actions.DrawingUtils;
import jp.or.solnonia.common.ui.swing.actions.FillStatus;
import jp.or.solnonia.common.ui.view.DiagramView;
import jp.or.solnonia.common.ui.zoom.HistoryBuffer;
import jp.or.solnonia.common.ui.zoom.Style;
import jp.or.solnonia.common.ui.zoom.ZoomStyle;
import jp.or.solnonia.common.util.DisplayOptions;
import jp.or.solnonia.common.util.TextUtils;
import jp.or.solnonia.common.util.search.AttributeMap;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.NodeLink;
import jp.or.solnonia.common.util.search.Reminder;
import jp.or.solnonia.common.util.search.tree.MapNode;

/**
 * Component for a graph node.
 * 
 * @see    DiagramView
 */

public final class NodeFigure extends BaseNode implements GraphNode {

	private static final MessageBundle	bundle = Logger.getContext().getFactory().getBundle( "/Common" );
	/**
	 * SimpleDateFormat instances are not thread-safe, so this shared formatter used by
	 * drawDateInfo must only be used by one thread at a time.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat( bundle.getString( "yyyy/MM/dd", "Date" ), new Locale( Logger.getLanguage() ) );
	
	/**
	 * Used only to ask the platform for a file's system icon in readScaledIcon.
	 */
	private static JFileChooser			fileChooser = null;
	/**
	 * Raw map from an extension or a full path to a scaled Image, which may be null. Entries are
	 * never removed, so it grows with each distinct key.
	 */
	private static Map					iconCache = null;

	/**
	 * These images are set only in the static initializer and stay null if loading throws before
	 * their assignment.
	 */
	private static Image		attentionIcon = null;
	private static Image		doneIcon = null;
	private static Image		pendingIcon = null;
	private static Image        linkIcon = null;
	private static Image		newCopyIcon = null;
	private static Image		moreIcon = null;
	private static Image		commentIcon = null;
	private static Image		memberIcon = null;
	private static Image		memberExpiredIcon = null;

	static {
		fileChooser = new JFileChooser();
		iconCache = new LinkedHashMap();
		
		// One try wraps every load. If one load throws, the images after it stay null and the
		// exception is dropped.
		try {
			attentionIcon  = DrawingUtils.loadImage( "/jp/or/solnonia/common/resources/icons/attn32.png" );
			doneIcon       = DrawingUtils.loadImage( "/jp/or/solnonia/common/resources/icons/done32.png" );
			pendingIcon    = DrawingUtils.loadImage( "/jp/or/solnonia/common/resources/icons/pend32.png" );
			DrawingUtils.loadImage( "/jp/or/solnonia/common/resources/icons/red32.png" );
			DrawingUtils.loadImage( "/jp/or/solnonia/common/resources/icons/blue32.png" );
			DrawingUtils.loadImage( "/jp/or/solnonia/common/resources/icons/yellow32.png" );
			linkIcon       = DrawingUtils.loadImage( "/jp/or/solnonia/common/resources/icons/link32.png" );
			DrawingUtils.loadImage( "/jp/or/solnonia/common/resources/icons/new32.png" );
			DrawingUtils.loadImage( "/jp/or/solnonia/common/resources/icons/close16.png" );
			DrawingUtils.loadImage( "/jp/or/solnonia/common/resources/icons/NOT32.png" );
			DrawingUtils.loadImage( "/jp/or/solnonia/common/resources/icons/pro32.png" );
			newCopyIcon	   = DrawingUtils.loadImage( "/jp/or/solnonia/common/resources/icons/newc32.png" );
			memberIcon     = DrawingUtils.loadImage( "/jp/or/solnonia/common/resources/icons/vmmbr32.png" );
			memberExpiredIcon = DrawingUtils.loadImage( "/jp/or/solnonia/common/resources/icons/vmmbr32e.png" );

			moreIcon       = DrawingUtils.loadImageVariant( "/jp/or/solnonia/common/resources/icons/more16.png", false );
			commentIcon    = DrawingUtils.loadImageVariant( "/jp/or/solnonia/common/resources/icons/comment32.png", false );

		} catch( Exception e ) { }
	}

	/**
	 * Returns a cached icon, first by exact path and then by derived key. An absolute,
	 * non-directory path with an extension, such as a .pdf file, uses the key "pdf", so every such
	 * file shares the icon read for the first one. Relative paths, directories, paths without an
	 * extension, and exe, lnk or url files are keyed by their full path.
	 */
	private static Image cachedIcon( String path ) {
		String key, ext;
		Image  bi;

		// The isEmpty test only skips the lookup on an empty map; containsKey would be false there
		// anyway.
		if( iconCache.isEmpty() == false ) {
			if( iconCache.containsKey( path ))
				return (Image) iconCache.get( path );
		}		
		ext = PathUtil.getExtension( path );
		// ordinary files share one icon per extension; others are cached per path
		key = ext;
		if( PathUtil.isAbsolute( path ) == false || PathUtil.isDirectory( path ) == true || ext == null
				|| ext.equals( "exe" ) == true
				|| ext.equals( "lnk" ) == true
				|| ext.equals( "url" ) == true )
			key = path;
		if( iconCache.isEmpty() == false ) {
			if( iconCache.containsKey( key ))
				return (Image) iconCache.get( key );
		}
		// The result is stored even when it is null. A path whose icon cannot be read is then
		// never read again, and its cached null is returned.
		bi = readScaledIcon( path );
		iconCache.put( key, bi );
		return bi;
	}

	/**
	 * Returns null for a null path, or when the chooser gives no icon; an exception from getIcon
	 * is printed and treated as no icon. Otherwise the icon is painted at its own size into an
	 * ARGB image and scaled by the display scale. For example, a 16x16 icon at scale 1.5 becomes
	 * 24x24, with the int cast truncating fractions.
	 */
	private static Image readScaledIcon( String path ) {
		File f;
		Icon icon = null;
		BufferedImage bi, img2 = null;
		Graphics  g;
		float r;

		if( path == null )
			return null;
		f = new File( path );
		try {
			icon = fileChooser.getIcon( f );

		} catch( Exception e ) {
			e.printStackTrace();
		}
		if( icon != null ) {
			bi = new BufferedImage( icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB );
			g = bi.getGraphics();
			icon.paintIcon( null, g, 0, 0 );
			r = Logger.getDisplayScale();
			Logger.log( "r=" + r, 1 );
			img2 = DrawingUtils.scaleImage( bi, (int) (icon.getIconWidth() * r), (int) (icon.getIconHeight() * r ));
		}
		return img2;
	}

	public NodeFigure() {
		super.reset();
	}

	/**
	 * Binds the topic as this figure's user object and registers the figure with the topic.
	 */
	public NodeFigure( MapNode topic ) {
		super.reset();
		bindData( topic );
		topic.attachNode( this );
	}

	/**************************************
	 * Override definition
	 **************************************/
	@Override
	public final void paintContent( Graphics g, HistoryBuffer context, ArrowSide side ) {
		DrawingUtils.drawSideArrow( this, g, context, side );
	}

	@Override
	public final void paintLinks( Graphics g, HistoryBuffer context, ComponentModel clip ) {
		connectChildren( this, context, clip );
	}

	/**
	 * For each non-null id from the topic, the target is looked up in the model's node map,
	 * falling back to NodeLink.findNode. A link is added only when the target has a figure
	 * attached and the topic holds a NodeLink for that id. That existing NodeLink is updated in
	 * place with source, target, id and context before it is added. The method returns at once
	 * when the topic has no link ids.
	 */
	public static void connectChildren( GraphNode node, HistoryBuffer context, ComponentModel model ) {
		MapNode topic = (MapNode) node.getUserObject();
		Map nodes = model.getNodeMap();
		Set links = model.getLinks();
		String[] ids;

		if(( ids = topic.getLinkIds()) == null )
			return;
		for( String id : ids ) {
			if( id != null ) {
				MapNode target;
				GraphNode targetNode;

				if(( target = (MapNode) nodes.get( id )) == null )
					target = NodeLink.findNode( nodes, id );
				if( target != null && (targetNode = (GraphNode) target.getNode()) != null
						&& targetNode instanceof GraphNode ) {
					NodeLink link;

					if(( link = topic.getLink( id )) != null ) {
						link.setSource( topic );
						link.setTarget( target );
						link.setTargetId( id );
						link.setContext( context );
						links.add( link );
					}
				}
			}
		}
	}

	@Override
	public final void paintNode( Graphics g, HistoryBuffer context ) {
		MapNode topic = null;
		
		if(( topic = (MapNode) getUserObject() ) != null ) {
			drawParentLink( this, context, g, alpha );
			drawNode( this, context, g, bounds.x, bounds.y, alpha );
		}
	}

	@Override
	public final void layoutNode( Graphics g, HistoryBuffer context ) {
		MapNode topic = null;
		String str = null;
		Rectangle2D r;
		
		if(( topic = (MapNode) getUserObject() ) != null ) {
			str = topic.getTitle();
			r = DrawingUtils.measureLabelBounds( str, context.normalStyle, g );
			// Example: a label measuring 80x14 with padding 3 gives height 14+12=26 and width
			// 80+6=86.
			size.height = (int) r.getHeight() + ( context.normalStyle.padding << 2 );
			size.width  = (int) r.getWidth()  + ( context.normalStyle.padding << 1 );
			layoutSize.height = size.height;
			layoutSize.width = size.width;
			// The preferred size is fixed at 5x5 whatever the label.
			preferredSize.height = 5;
			preferredSize.width  = 5;
			setResizable( false );
		}
	}

	/**************************************
	 * Public method
	 **************************************/
	@Override
	public final GraphNode duplicate() {
		return copy( false );
	}

	@Override
	public final boolean isResizable() {
		return false;
	}

	@Override
	public final GraphNode copy( boolean layout ) {
		NodeFigure  node  = null;

		node  = new NodeFigure();
		node.updated  = updated;
		node.hasChanges = hasChanges;
		node.readOnly = readOnly;
		node.loaded   = loaded;
		node.marked   = marked;
		node.hidden   = hidden;

		node.position = position;
		node.label    = label;
		node.checked  = checked;
		node.enabled  = enabled;
		node.editing  = editing;
		node.visible  = visible;

		return node;
	}

	/**
	 * Keeps a requested area height from dropping below the node's layout height. For example,
	 * with a layout height of 30, h=20 and def=40 gives 30, h=20 and def=25 gives 25, and h=50
	 * gives 50 unchanged.
	 */
	private static double clampHeight( GraphNode node, double h, double def ) {
		double    base = node.getLayoutRect().getHeight();
		if( h < base ) {
			return Math.min( def, base);
		}
		return h;
	}

	public static final void drawNode( GraphNode node, HistoryBuffer context, Graphics g, int _x, int _y, int alpha ) {
		Graphics2D g2 = null;
		MapNode topic = null;
		Reminder data  = null;
		String title = "", comment = "";
		Rectangle rect = null, cRect = null;
		ClipRegion lis;
		DiagramView dm;
		ZoomStyle style;
		Style series = context.normalStyle, txtStyle = context.textStyle;
		Color c, outline;
		String prop = null;
		double width, height;
		int x = 0, y = 0;  // left,top coordinates
		boolean itemized = false, didTruncated = false;
		double  tHeight;        // title area height
		double  cHeight = 0.0;  // comment area height
		float scale;

		// Spare nodes are drawn 30 alpha steps more transparent.
		if( node.isSpare() == true )
			alpha -= 30;
		g2 = (Graphics2D) g;

		if(( topic = (MapNode) node.getUserObject()) != null ) {
			title   = topic.getTitle();
			comment = node.getComment();
			if( comment == null )
				comment = "";
		}
		// An active reminder switches fill, line and text colours to the selected style.
		if(( data = Reminder.forNode( topic )) != null && data.isActive() == true )  // highlight reminder feature
			series = context.selectedStyle;
		rect = node.getRectangle();
		width  = rect.getWidth();
		height = rect.getHeight();
		// context.view must be a DiagramView; the cast fails otherwise.
		dm  = (DiagramView) context.view;
		style = dm.getOptions();
		scale = dm.scale;
		lis = dm.clipRegion;
		cRect = null;
		// The clip region's bounds are shifted by the view origin so they match the node's view
		// coordinates.
		if( dm.clipActive == true && lis != null ) {
			if(( cRect = lis.getBounds()) != null )
				cRect.translate( -dm.viewOrigin.x, -dm.viewOrigin.y );
		}
		// Below 9% zoom nothing is drawn.
		if( scale < 0.09 )
			return;
		// Splits the height into a title area and a comment area. With a comment of 12 or more
		// characters, split layout, height 90 and layout height 20: tHeight = clamp(30, 60) = 30
		// and cHeight = 60. Without split layout, tHeight = 45 and cHeight stays 0. With a shorter
		// comment and split layout: base 45, limit 57.6, so tHeight = 45 and cHeight = 45.
		if( comment.equals( "" ) == false && comment.length() >= 12 ) {
			// document is written in node
			if( style.splitLayout == true ) {
				tHeight = clampHeight( node, height * ( 1.0 / 3.0 ), height * ( 2.0 / 3.0 ));
				cHeight = height - tHeight;
			} else {
				tHeight = clampHeight( node, height * 0.5, height );  // HV mode does not have divider line
			}
		} else {
			double limit, base;
			if( style.splitLayout == true ) {
				limit = height * 0.64;
				base  = height * 0.5;
			} else {
				limit = height;
				base  = height;
			}
			tHeight = clampHeight( node, base, limit );
			cHeight = height - tHeight;
		}

		// The culling test runs after the heights are computed. A node whose rectangle misses the
		// active clip is not painted.
		if( dm.clipActive == true && cRect != null && rect.getBounds().intersects( cRect ) == false )
			return;
		if( style != null && style.smoothText == true ) {
			g2.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
		}

		// create a new shape
		if( style.highlightBorder == true &&
				(node.isSelected() == true || node.isModified() == true )) {
			c = context.frameStyle.fillColor;
			if( node.isModified() == true )
				c = new Color( 128, 128, 255, alpha );
			g2.setColor( new Color( c.getRed(), c.getGreen(), c.getBlue(), alpha ));  // shows marker
			if( node.isModified() == true )
				g2.setStroke( new BasicStroke( series.strokeWidth ));
			else
				g2.setStroke( new BasicStroke( context.frameStyle.strokeWidth ));
		} else {
			String attr;
			Color color;
			// A per-node FillColor attribute, as a hex string, overrides the style's fill colour.
			attr = topic.getAttribute( "System.UI.Node", "FillColor");
			if( attr != null )
				color = TextUtils.hexToColor( attr );
			else
				color = series.fillColor;
			g2.setColor( new Color( color.getRed(), color.getGreen(), color.getBlue(), alpha ));
			g2.setStroke( new BasicStroke( series.strokeWidth ));
		}

		// set up line color
		String attr;
		Color color;
		// A per-node LineColor attribute overrides the style's line colour. Spare nodes get blue
		// raised by 128 and capped at 255, so (40,40,200) becomes (40,40,255).
		attr = topic.getAttribute( "System.UI.Node", "LineColor");
		if( attr != null )
			color = TextUtils.hexToColor( attr );
		else
			color = series.lineColor;
		if( node.isSpare() == true )
			outline = new Color( color.getRed(), color.getGreen(), Math.min( 255, color.getBlue() + 128 ), alpha );
		else
			outline = new Color( color.getRed(), color.getGreen(), color.getBlue(), alpha );
		// Itemized nodes get a rounded frame drawn above them with the frame style.
		itemized = topic.getFlag( "System.UI.Itemize", "Enabled");
		if( itemized == true )
			drawFrame( node, context.frameStyle, g2 );
		// A search-highlighted node gets a pale yellow fill and an outline only, with no header or
		// comment areas.
		if( node.isHighlighted() == true ) {  // search highlighted
			g2.setColor( new Color( 255, 240, 150 ));
			g2.fillRect( _x, _y, (int) width, (int) height );
		}
		if( node.isHighlighted() == true ) {
			g2.setColor( outline );
			g2.drawRect( _x, _y, (int) width, (int) height );
		} else if( style.splitLayout == true ) {
			g2.fillRoundRect( _x, _y, (int) width, (int)( tHeight ), 5, 5 );    // Top header
			g2.setColor( outline );
			g2.drawRoundRect( _x, _y, (int) width, (int)( tHeight ), 5, 5 );
			c = txtStyle.fillColor;
			g2.setColor( new Color( c.getRed(), c.getGreen(), c.getBlue(), alpha ));
			g2.fillRect( _x, _y + (int) tHeight + 1, (int) width, (int)( cHeight ));  // Comment area
			g2.setColor( outline );
			g2.drawRect( _x, _y + (int) tHeight + 1, (int) width, (int)( cHeight ));
		} else {
			// Without split layout, the chosen fill is mixed with white through blendColors with
			// 128 before filling the single area.
			c = g2.getColor();
			c = DrawingUtils.blendColors( c, Color.WHITE, 128 );
			g2.setColor( new Color( c.getRed(), c.getGreen(), c.getBlue(), alpha ));
			g2.fillRoundRect( _x, _y, (int) width, (int)( tHeight ), 5, 5 );    // Component common
			g2.setColor( outline );
			g2.drawRoundRect( _x, _y, (int) width, (int)( tHeight ), 5, 5 );
		}
		// Non-leaf nodes must be CompositeNode instances. When children are shown, a dashed
		// 16*scale stub is drawn from the right-edge midpoint in horizontal mode, or else from the
		// bottom centre. The dashes are 6*scale on and 2*scale off, and the previous stroke is
		// restored afterwards.
		CompositeNode composite = null;
		if( node.isLeaf() == false )
			composite = (CompositeNode) node;
		if( composite != null && composite.getChildCount() > 0 ) {
			Stroke stroke = null;

			// render children status
			stroke = g2.getStroke();
			if( style.horizontal == true ) {
				y = _y + (int)( height / 2.0 );
				x = _x + (int) width;
			} else {
				x = _x + (int)( width / 2.0 );
				y = _y + (int) height;
			}
			if( composite.isChildrenHidden() == false ) {
				g2.setStroke( new BasicStroke( series.strokeWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[] { 6.0f * scale, scale * 2.0f }, 0.0f ));
				if( style.horizontal == true )
					g2.drawLine( x, y, x + (int)( 16.0f * scale ), y );
				else
					g2.drawLine( x, y, x, y + (int)( 16.0f * scale ));
			}
			g2.setStroke( stroke );
		}
		// Nodes narrower than 20 pixels get only their shapes, with no text, icons or badges.
		if( width < 20.0 )
			return;

		///////////////////////////////////////
		// print the node string(摘要文)
		///////////////////////////////////////
		int  padding = txtStyle.padding;
		// bar is half the text padding here; it is reused later as the badge size.
		int  bar = (int)( padding / 2.0f );

		if(( prop = topic.getAttribute( "System.UI.Node", "TitleColor")) != null )
			color = TextUtils.hexToColor( prop );
		else
			color = series.textColor;
		// The current colour is saved here and restored after the text is drawn.
		c = g2.getColor();
		g2.setColor( new Color( color.getRed(), color.getGreen(), color.getBlue(), alpha ));
        if( title != null && title.length() > 0 ) {
            // In split layout the title gets the extra bar height below its area.
            if( style.splitLayout == true )
            	DrawingUtils.layoutWrappedText( g2, _x, _y, (int) width, (int)( tHeight ) + bar, padding, title, series.titleFont, true );
            else
            	DrawingUtils.layoutWrappedText( g2, _x, _y, (int) width, (int)( tHeight ), padding, title, series.titleFont, true );
        }
		// render MyComment(説明文)
		if(( style.splitLayout == false && node.equals( lis.getNode()) == false ) || comment == null || comment.length() <= 0 ) {
			node.setChecked( false );
		} else if( style.splitLayout == true || node.equals( lis.getNode()) == false ) {
			int fillStatus;
			fillStatus = DrawingUtils.layoutWrappedText( g2, _x, _y + (int) tHeight, (int) width, (int)( cHeight ), bar, comment, txtStyle.titleFont, false );
			if( fillStatus == FillStatus.TRUNCATED && width > 16.0 ) {
				int delta, half; Composite oldc;
				delta = (int)( 16.0f * scale );
				half  = delta / 2;
				oldc = g2.getComposite();
				g2.setComposite( AlphaComposite.getInstance( AlphaComposite.SRC_OVER, (float) alpha / 255.0f ));
				g2.drawImage( moreIcon, _x + (int) width - delta, _y + (int) height - half, delta, half, null );
				g2.setComposite( oldc );
				node.setChecked( true );
			} else
				node.setChecked( false );
		}
		// The description is drawn below the node, starting at 1.1 times its height.
		if( topic.hasDescription() == true ) {
			// render subTitle(小見出し)
			DrawingUtils.drawWrappedText( g2, _x, _y + (int)( height * 1.1 ), (int) width, (int)( cHeight ), bar, topic.getDescription(), txtStyle.titleFont );
		}
		g2.setColor( c );

		///////////////////////////////////////
		// print the icon
		///////////////////////////////////////
		if( scale < 0.5 )
			return;
		String iPath = null;

		// A file link is read only from DataModelTree topics, and its icon is drawn only when the
		// series icon threshold exceeds 32.
		if( topic instanceof DataModelTree )
			iPath = ((DataModelTree) topic).getAttribute( "System.Link", "FileLink");
		if( series.iconThreshold > 32 && iPath != null ) {
			Image bi;
			Composite oldc;
			String base;
			int size;

			// resolve base dir
			iPath = PathUtil.normalize( iPath );
			if( dm != null && PathUtil.isEmpty( iPath ) == false && dm.basePath != null && PathUtil.isDirectory( base = dm.basePath ) == true )
				iPath = PathUtil.resolve( base, iPath );
			// get icon image
			bi = cachedIcon( iPath );
			oldc = g2.getComposite();
			// The file icon is iconSize*scale square and drawn 12 pixels left of and 8 pixels
			// above the node's corner.
			size = (int)( style.iconSize * scale );
			g2.setComposite( AlphaComposite.getInstance( AlphaComposite.SRC_OVER, (float) alpha / 255.0f ));
			g2.drawImage( bi, _x - 12 , _y - 8, size, size, null );
			if( node.hasThumbnail() == true ) {
				BufferedImage img = null;
				int w, h, tw, th, limit;
				// The thumbnail comes from the view options by path. While it is null, a loading
				// text is drawn instead.
				img = (BufferedImage) dm.viewOptions.getImage( iPath );
				if( img != null ) {
					w = Math.max( 1, (int)( img.getWidth()  * scale ));
					h = (int)( img.getHeight() * scale );
					// fit the thumbnail into the node width and 3/4 of its height
					tw = Math.min( w, (int) width );
					// E.g. a 400x300 image at scale 1 in a 100x81 node: tw=100, th=75,
					// limit=81/4*3=60, so the result is 80x60. The scaled image width is kept at
					// least 1, so this division cannot divide by zero.
					th = h * tw / w;
					limit = (int) height / 4 * 3;
					if( th > limit ) {
						tw = tw * limit / th;
						th = limit;
					}
					if( img != null )
						g2.drawImage( DrawingUtils.scaleImageWithHint( img, tw, th, 2 ), _x + 1, _y + (int) tHeight, tw, th, null );  // render thumbnail
				} else
					g2.drawString( "LoadingThumb...", _x + 1, _y + (int) height / 4 );
			}

            DisplayOptions option = null;
            // Link sync compares the target's lastModified time with the stored TargetLastModified
            // value, or with the topic's modified time when that is absent. A newer target or a
            // manual request shows the badge at twice the icon size. AutoSync or a manual request
            // then stores the new time, so on the next paint cm equals lm and the sync does not
            // repeat.
            if( node.hasLink() == true && (option = node.getLink()) != null ) {
	            if( option.exists() == true ) {
	            	long lm, cm = 0;
	            	boolean flag = false;

					lm = option.lastModified();
					if(( prop = topic.getAttribute( "System.Link", "TargetLastModified")) != null )
						cm = TextUtils.parseEpochValue( prop ); 
					else
						cm = topic.getModifiedTime();
					flag = topic.getFlag( "System.Link.UpdateCheck", "ManualSyncReq" );
					if( cm < lm || flag == true ) {
						if( dm.showBadges == true )
							g2.drawImage( newCopyIcon, _x + (int) width / 2, _y - (int) height / 5, size << 1, size << 1, null );
						if( topic.getFlag( "System.Link.UpdateCheck", "AutoSync" ) == true || flag == true ) {
							topic.setAttribute( "System.Link", "TargetLastModified", TextUtils.formatEpochValue( lm ));
							topic.setAttribute( "System.Link.UpdateCheck", "LastSync", TextUtils.formatEpochValue( lm ));
							// folder content synchronization
							boolean include = topic.getFlag( "System.Link.UpdateCheck", "IncludeFolderContent" );
							if( include == true ) {
								LinkScanner scanner = lis.getLinkScanner();
								// The scan depth is clamped: a negative value becomes 1, a value
								// above 3 becomes 3, and 0 is kept.
								int depth = topic.getInt( "System.Link.UpdateCheck", "FolderScanDepth" );
								if( depth < 0 )
									depth = 1;
								else if( depth > 3 )
									depth = 3;
								scanner.setMaxDepth( depth );
								// lis.setUpdated runs only after a successful scan. On a
								// PreferenceException the error is printed, but the manual flag is
								// still cleared and the topic saved.
								try {
									scanner.scan( option.getPath(), topic );
									Logger.log( "Sync Folder Content: " + option.getPath(), 1 );
									lis.setUpdated( true );
								} catch( PreferenceException e ) {
									e.printStackTrace();
								}
							}
							topic.setFlag( "System.Link.UpdateCheck", "ManualSyncReq", false );
							topic.save();
						}
					}
	            } else {
	            	// A remote target that no longer exists removes the node from the "Main" model
	            	// during painting, but only when SyncNonExistence is set.
	            	if( option.isRemote() == true && topic.getFlag( "System.Link.UpdateCheck", "SyncNonExistence" ) == true ) {
		            	TreeEditor.removeNode( node, dm.findModel( "Main" ));
	            	}
	            }
            }
			g2.setComposite( oldc );
		}

		// The URL icon is 24*scale tall and 0.7 of that wide. At scale 1 it is about 16x24 and
		// placed at (x-12, y-15).
		iPath = null;  // url check
		if( topic instanceof DataModelTree )
			iPath = ((DataModelTree) topic).getAttribute( "System.Link", "URLLink");
		if( series.iconThreshold > 32 && iPath != null ) {
			Composite oldc;
			int size;

			oldc = g2.getComposite();
			size = (int)( 24.0f * scale );
			g2.setComposite( AlphaComposite.getInstance( AlphaComposite.SRC_OVER, (float) alpha / 255.0f ));
			g2.drawImage( linkIcon, _x - 12 , _y - size / 2 - 3, (int)( size * 0.7 ), size, null );
			g2.setComposite( oldc );
		}

		///////////////////////////////////////
		// print index and status badges
		///////////////////////////////////////
		FontMetrics metrics = null;
		int txtH=0, hd;
		Rectangle2D bounds2D;
		GroupFigure group;
		Composite oldc;

		// The index and badge text use the body font's ascent.
		g2.setFont( txtStyle.bodyFont );
		metrics  = g2.getFontMetrics();
		txtH    = metrics.getAscent();
		// In split layout the parent must be a GroupFigure. The 1-based position is drawn as "i/n"
		// just right of the bottom-right corner.
		if( style.splitLayout == true && (group = (GroupFigure) node.getParent()) != null ) {
			hd = group.getChildCount();
			g2.drawString( TextUtils.intToString( node.getIndex() + 1 )+ "/"+ TextUtils.intToString( hd ), _x + (int) width + 3, _y + (int) height );
		}
		oldc = g2.getComposite();
		g2.setComposite( AlphaComposite.getInstance( AlphaComposite.SRC_OVER, (float) alpha / 255.0f ));
		// bar becomes the badge size and padding the badges' top y. hd is the x of the next badge
		// and moves left by one badge width each time. At scale 1 with x=100 and width=120, badges
		// start at x=204 with their top at y-13, and after two badges hd is 172.
		bar = (int)( 16.0f * scale );
		padding = _y - bar + (int)(3.0f * scale );
		hd = (int)( (float)( _x + width ) - 16.0f * scale );
		// Folder topics always show one membership badge, either current or expired.
		if( DataModelTree.isFolder( topic )) {
			if( node.isMember() == true ) {
				g2.drawImage( memberIcon, hd, padding, bar, bar, null );
				hd -= bar;
			} else {
				g2.drawImage( memberExpiredIcon, hd, padding, bar, bar, null );
				hd -= bar;
			}
		}
		// Reminder badges use the badge font. The attention badge appears when the reminder is not
		// completed and is either active or overdue, as reported by drawDateInfo, and only when
		// badges are shown.
		if( data != null ) {
			g2.setFont( txtStyle.badgeFont );
			metrics  = g2.getFontMetrics();
			txtH     = metrics.getAscent();
			if( data.isCompleted() == true ) {
				g2.drawImage( doneIcon, hd, padding, bar, bar, null );
				hd -= bar;
			}
			didTruncated = drawDateInfo( _x, _y, (int) height, txtH, bar, g2, dm, data );
			if( data.isCompleted() == false && (data.isActive() == true || didTruncated == true )) {
				if( dm.showBadges == true ) {
					g2.drawImage( attentionIcon, hd, padding, bar, bar, null );
					hd -= bar;
				}
			}
			if( data.isPending() == true) {
				g2.drawImage( pendingIcon, hd, padding, bar, bar, null );
				hd -= bar;
			}
			// The progress bar sits above the node's top-left corner, 22*scale wide and 10*scale
			// tall. Its colour runs from red at 0% to (0,1,0.6) at 100%. At 50% and scale 1, 11 of
			// 22 pixels are filled with (0.5,0.5,0.3).
			int progress = data.getProgress();
			if( progress >= 0) {
				c = g2.getColor();
				float percent = progress / 100.0f;
				int barH = (int)( 10.0f * scale );
				int barW = (int)( 100.0f * scale * 0.22f );
				int barX = _x + 1;
				int barY = _y - barH - 2;
				g2.setColor( Color.white);
				g2.fillRect( barX, barY, barW, barH );
				g2.setColor( new Color( 1.0f - percent, percent, percent * 0.6f )); 
				g2.fillRect( barX, barY, (int)( progress * scale * 0.22f ), barH );
				g2.setColor( Color.BLACK);
				g2.drawRect( barX, barY, barW, barH );
				g2.setColor( c );
				prop = progress + "%";
				bounds2D = metrics.getStringBounds( prop, 0, prop.length(), g );
				hd = (int)( hd - bounds2D.getWidth());
				g2.drawString( progress + "%", barX + barW + 2, _y - 2 );
			}
			// The reminder label is drawn from the node's horizontal centre, 1.5 ascents below its
			// bottom edge.
			prop = data.getLabel();
			if( prop != null ) {
				bounds2D = metrics.getStringBounds( prop, 0, prop.length(), g );
				hd = (int)( hd - bounds2D.getWidth());
				g2.drawString( prop, _x + (int) width / 2 + 1, _y + (int) height + txtH * 1.5f );
			}
		}
		// Done and attention badges from the topic are checked separately from the reminder's own
		// badges.
		if( topic.isDone() == true ) {
			g2.drawImage( doneIcon, hd, padding, bar, bar, null );
			hd -= bar;
		}
		if( topic.isAttention() == true)
			g2.drawImage( attentionIcon, hd, padding, bar, bar, null );
		// Runs only for nodes whose isResizable returns true; NodeFigure's own isResizable returns
		// false.
		if( node.isResizable() == true ) {
			Rectangle r1 = null;
			r1 = NodeHitTester.bindClone( node, bar );
			g2.drawImage( commentIcon, r1.x, r1.y, r1.width, r1.height, null );
			DrawingUtils.drawCircleSymbol( g2, r1.x + 1, r1.y + 1, bar / 2 - 2, node.isLinkEnabled());
		}
		g2.setComposite( oldc );
	}

	/**
	 * Draws an elbow connector between the node and its parent. It returns false only when a clip
	 * is active and the connector box misses it; it returns true otherwise, including when there
	 * is no parent. Antialiasing is switched on for the passed graphics and left on.
	 */
	public static final boolean drawParentLink( GraphNode node, HistoryBuffer context, Graphics g, int alpha ) {
		DiagramView dm;
		Graphics2D reuse = null;
		GraphNode parent = null;
		boolean horizontal;
		Point p1, p2, mid;
		ClipRegion lis = null;
		Rectangle clip = null;
		Color b, c;
		String prop = null, label = null, lineColor = null;
		int hd = 0, vd = 0, dx = 0, dy = 0;
		boolean gesture;
		float scale;
		MapNode topic;
		AttributeMap attr;

		reuse = (Graphics2D) g;
		reuse.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
		if(( parent = node.getParent()) != null ) {
			dm = (DiagramView) context.view;
			horizontal = dm.getOptions().horizontal;
			// In horizontal mode, p1 is the node's start anchor and p2 the parent's end anchor. In
			// vertical mode the roles are reversed.
			if( horizontal == true ) {
				p1 = node.getAnchorStartAlt();
				p2 = parent.getAnchorEndAlt();
			} else {
				p2 = node.getAnchorStart();
				p1 = parent.getAnchorEnd();
			}
           	scale = dm.scale;
			lis = dm.clipRegion;
			clip = null;
			if( dm.clipActive == true && lis != null ) {
				if(( clip = lis.getBounds()) != null )
					clip.translate( -dm.viewOrigin.x, -dm.viewOrigin.y );
			}
			// dx and dy are made positive for the overlap test. hd keeps the negative offset, and
			// dy's offset replaces dx's when both are negative.
			hd = 0;
			dx = p2.x - p1.x;
			dy = p2.y - p1.y;
			if( dx < 0 ) {
				hd = dx;
				dx = Math.abs( dx );
			}
			if( dy < 0 ) {
				hd = dy;
				dy = Math.abs( dy );
			}
			if( clip != null ) {
            	gesture = DrawingUtils.rectanglesOverlap( clip.x + hd, clip.y, clip.width, clip.height, p2.x, p2.y, dx, dy );
            	if( gesture == false )
            		return false;
			}
			reuse.setStroke( new BasicStroke( 1.0f ));
			b = context.mainLinkStyle.textColor;
			topic = (MapNode) node.getUserObject();
			attr  = topic.getAttributes();

			// Per-node main-link attributes give an optional label, a line colour, and a "NOT"
			// relation that adds a red cross.
			label = attr.getAttribute( "System.UI.Mainlink", "Label");
			lineColor = attr.getAttribute( "System.UI.Mainlink", "LineColor");
            gesture = false;
			prop = attr.getAttribute( "System.UI.Mainlink", "Relation");
			if( prop != null && prop.equals( "NOT" ) == true )
				gesture = true;
			// The link colour is the main-link text colour blended with the line colour through
			// blendColors with alpha.
			if( lineColor != null ) {
				c = TextUtils.hexToColor( lineColor );
				reuse.setColor(  DrawingUtils.blendColors( b, c, alpha ));
			} else
				reuse.setColor(  DrawingUtils.blendColors( b, context.mainLinkStyle.lineColor, alpha ));
			// For an only child, or a fixed parent whose link is disabled, endpoints less than 4
			// pixels apart across the link are aligned so the line is straight. For example,
			// horizontal p1.y=102 and p2.y=100 gives hd=2, so p2.y becomes 102.
			if( parent.getChildCount() < 2 || (parent.isFixed() == true && parent.isLinkEnabled() == false )) {
				if( horizontal == true ) {
	            	hd = p1.y - p2.y;
	            	if( Math.abs( hd ) < 4 ) {
	            		if( hd < 0 )
	            			p1.y = p2.y;
	            		else
	            			p2.y = p1.y;
	            	}
				} else {
	            	vd = p1.x - p2.x;
	            	if( Math.abs( vd ) < 4 ) {
	            		if( vd < 0 )
	            			p1.x = p2.x;
	            		else
	            			p2.x = p1.x;
	            	}
				}
			}
			hd = 0;
			vd = 0;
			// Horizontal connectors turn at the middle x. For p2 (200,50) and p1 (300,80), hd=50
			// and mid.x=250, giving segments (200,50)-(250,50)-(250,80)-(300,80).
			if( horizontal == true ) {
				hd = Math.abs((p1.x - p2.x) / 2 );
				mid     = new Point( p2.x + hd, p2.y + (( p1.y - p2.y ) / 2));
				reuse.drawLine( p2.x, p2.y, mid.x, p2.y );
				reuse.drawLine( mid.x, p2.y, mid.x, p1.y );
				reuse.drawLine( mid.x, p1.y, p1.x, p1.y );
			} else {
				// Vertical connectors turn at mid.y = p1.y + |p1.y-p2.y|/2, running from p2 down
				// or up to mid.y, across, then to p1.
				vd  = Math.abs((p1.y - p2.y) / 2 );
				hd = Math.abs((p1.x - p2.x) / 2 );
				mid    = new Point( p1.x + hd, p1.y + vd );
				reuse.drawLine( p2.x, p2.y, p2.x, mid.y );
				reuse.drawLine( p2.x, mid.y, p1.x, mid.y );
				reuse.drawLine( p1.x, mid.y, p1.x, p1.y );
			}
			// render relation label and operator
			if( label != null && label.equals( "" ) == false )
				DrawingUtils.drawOutlinedString( context.textStyle.titleFont, label, context.textStyle.textColor, context.textStyle.outlineColor, p2.x, mid.y + vd / 2, reuse );
			// The cross is 16*scale square and centred horizontally above p2.
			if( gesture == true ) {
				hd = (int)( 16.0f * scale );
				DrawingUtils.drawCross( reuse, p2.x - hd / 2, p2.y - hd, hd, hd / 5, Color.RED );
			}
		}
		return true;
	}

	/**
	 * The frame takes the node's preferred size, is centred horizontally on the node and sits one
	 * node height above it. For a node at (100,200,80,30) with a 60x20 preferred size, the frame
	 * is at (110,170).
	 */
	private static void drawFrame( GraphNode node, Style style, Graphics g ) {
		Rectangle r = node.getRectangle();
		Dimension d = node.getPreferredDimension();
		drawRoundFrame( r.x + ( r.width - d.width ) / 2, r.y - r.height, d.width, d.height, style, g );
	}

	private static void drawRoundFrame( int x, int y, int w, int h, Style style, Graphics g ) {
		Graphics2D g2 = null;
		Style series = style;

		g2 = (Graphics2D) g;
		g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
		g2.setColor( series.lineColor );
		g2.drawRoundRect( x, y, w, h, 10, 10 );
	}

	/**
	 * width is the badge size and hd the text ascent. Returns true only when an uncompleted
	 * reminder is past its due time.
	 */
	private static boolean drawDateInfo( int x, int y, int h, int hd, int width, Graphics2D g2, DiagramView dm, Reminder data ) {
		Date now = null, base = null;
		long stm, dtm, nm;
		String sstr = null, dstr = null;  // start/due date time
		int w2 = 0, w4 = 0, tx, ty;
		boolean expired = false, scheduled = false;
		Color saveColor;

		now = new Date();
		nm  = now.getTime();
		w2  = width / 2;
		w4  = width / 4;
		saveColor = g2.getColor();
		stm  = data.getStartTime();
		dtm  = data.getDueTime();
		// A start date is shown only when it is still in the future.
		if( stm > 0 && stm > nm ) {
			scheduled = true;
			base = new Date( stm );
			sstr = dateFormat.format( base );
		}
		if( dtm > 0) {
			base = new Date( dtm );
			dstr = dateFormat.format( base );
		}
		// Overdue uncompleted reminders are red. Due times within 7 days (604800000 ms =
		// 7*24*3600*1000) are orange, and that also covers completed reminders already past due.
		// All other cases are green.
		if( data.isCompleted() == false && dstr != null && dtm < nm ) {  // color mapping
			expired = true;
			g2.setColor( Color.RED );
		} else if( dstr != null && dtm - 604800000L < nm )  // due within a week
			g2.setColor( new Color( 255, 112, 64 ));
		else
			g2.setColor( new Color( 0, 128, 0 ));
		// set pointer
		tx = x + w2 + 1;
		ty = y + h + hd;
		// The overdue text is drawn only when badges are shown. Precedence is overdue, then a
		// future start with a left-pointing arrow, then the due date with a right-pointing arrow.
		if( expired == true ) {  // past due
			if( dm.showBadges == true ) {
				DrawingUtils.drawArrowHead( g2, x + w4, ty - w4, g2.getColor(), w2, 0 );
				g2.drawString( dstr, tx, ty );
			}
		} else if( sstr != null && scheduled == true ) {  // before the start(左)
			DrawingUtils.drawArrowHead( g2, x + w4, ty - w4, g2.getColor(), w2, -180 );
			g2.drawString( sstr, tx, ty );
		} else if( dstr != null ) {  // due(右)
			DrawingUtils.drawArrowHead( g2, x + w4, ty - w4, g2.getColor(), w2, 0 );
			g2.drawString( dstr, tx, ty );
		}
		// The caller's colour is restored, so only the returned flag leaks out.
		g2.setColor( saveColor );
		return expired;
	}

}
