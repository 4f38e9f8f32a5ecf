/*
 * Provides shared mouse cursors for the tree views. The three standard cursors are created when
 * the class loads. The seven drag-and-drop cursors are built from classpath icon images on the
 * first call to loadCursors. The loaded flag turns later calls into no-ops, and until that first
 * call the drop fields stay null.
 */
package jp.or.solnonia.common.ui.swing.cursor;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;

public final class Cursors {
	public static final Cursor DEFAULT = Cursor
			.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
	public static final Cursor HAND = Cursor
			.getPredefinedCursor(Cursor.HAND_CURSOR);
	public static final Cursor PRESSED = Cursor
			.getPredefinedCursor(Cursor.MOVE_CURSOR);
	
	/**
	 * Null until loadCursors has run, so callers must call it before using any of these.
	 */
	public static Cursor noDrop = null;
	public static Cursor dropChild = null;
	public static Cursor dropSibling = null;
	public static Cursor dropInsert = null;
	public static Cursor dropChildCompact = null;
	public static Cursor dropSiblingCompact = null;
	public static Cursor dropInsertCompact = null;
	
	private static final Toolkit toolkit = Toolkit.getDefaultToolkit();
	private static boolean loaded = false;

	/**
	 * cls is used only for getClass().getResource. The paths start with a slash, so they resolve
	 * from the classpath root whatever the package of cls.
	 */
	public static void loadCursors(Object cls){
		if(false == loaded){
			// The Point is the hotspot in image pixels: (8, 0) for the vertical icons, and (16, 8)
			// or (8, 8) for the compact ones.
			noDrop = toolkit.createCustomCursor(
					toolkit.getImage(cls.getClass().getResource("/jp/or/solnonia/common/resources/icons/drop.png")),
					new Point(8, 0), "drop");

			dropChild = toolkit.createCustomCursor(
					toolkit.getImage(cls.getClass().getResource("/jp/or/solnonia/common/resources/icons/putascld_v32.png")),
					new Point(8, 0), "drop2c_h");
			
			dropSibling = toolkit.createCustomCursor(
					toolkit.getImage(cls.getClass().getResource("/jp/or/solnonia/common/resources/icons/swap_v32.png")),
					new Point(8, 0), "swap_h");
			
			dropInsert = toolkit.createCustomCursor(
					toolkit.getImage(cls.getClass().getResource("/jp/or/solnonia/common/resources/icons/insert_v32.png")),
					new Point(8, 0), "insert_h");
			
			dropChildCompact = toolkit.createCustomCursor(
					toolkit.getImage(cls.getClass().getResource("/jp/or/solnonia/common/resources/icons/putascld_h32.png")),
					new Point(16, 8), "drop2c_h");
			
			dropSiblingCompact = toolkit.createCustomCursor(
					toolkit.getImage(cls.getClass().getResource("/jp/or/solnonia/common/resources/icons/swap_h32.png")),
					new Point(8, 8), "swap_h");
			
			dropInsertCompact = toolkit.createCustomCursor(
					toolkit.getImage(cls.getClass().getResource("/jp/or/solnonia/common/resources/icons/insert_h32.png")),
					new Point(8, 8), "insert_h");
			
			// Set only after all seven cursors are built, so if one creation throws, the next call
			// tries all of them again.
			loaded = true;
		}
	}

}
