package jp.or.solnonia.common.ui.swing.cursor;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;

/**
 * Holds shared drag-and-drop cursors. The three predefined ones exist as soon as the class loads.
 * The seven custom ones stay null until loadCursors has run.
 */
public final class DndCursors {
	public static final Cursor defaultCursor = Cursor
			.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
	public static final Cursor handCursor = Cursor
			.getPredefinedCursor(Cursor.HAND_CURSOR);
	public static final Cursor moveCursor = Cursor
			.getPredefinedCursor(Cursor.MOVE_CURSOR);
	
	public static Cursor dropCursor = null;
	public static Cursor dropCopyCursor = null;
	public static Cursor swapCursor = null;
	public static Cursor insertCursor = null;
	public static Cursor dropHorizontalCursor = null;
	public static Cursor swapHorizontalCursor = null;
	public static Cursor insertHorizontalCursor = null;
	
	private static final Toolkit toolkit = Toolkit.getDefaultToolkit();
	private static boolean loaded = false;

	/**
	 * Builds the custom cursors once, and later calls return at once. Images are found through the
	 * class of the given object, using absolute classpath paths. Each Point is the hotspot in
	 * image pixels.
	 */
	public static void loadCursors(Object cls){
		if(false == loaded){
			dropCursor = toolkit.createCustomCursor(
					toolkit.getImage(cls.getClass().getResource("/jp/or/solnonia/common/resources/icons/drop.png")),
					new Point(8, 0), "drop");

			dropCopyCursor = toolkit.createCustomCursor(
					toolkit.getImage(cls.getClass().getResource("/jp/or/solnonia/common/resources/icons/putascld_v32.png")),
					new Point(8, 0), "drop2c_h");
			
			swapCursor = toolkit.createCustomCursor(
					toolkit.getImage(cls.getClass().getResource("/jp/or/solnonia/common/resources/icons/swap_v32.png")),
					new Point(8, 0), "swap_h");
			
			insertCursor = toolkit.createCustomCursor(
					toolkit.getImage(cls.getClass().getResource("/jp/or/solnonia/common/resources/icons/insert_v32.png")),
					new Point(8, 0), "insert_h");
			
			dropHorizontalCursor = toolkit.createCustomCursor(
					toolkit.getImage(cls.getClass().getResource("/jp/or/solnonia/common/resources/icons/putascld_h32.png")),
					new Point(16, 8), "drop2c_h");
			
			swapHorizontalCursor = toolkit.createCustomCursor(
					toolkit.getImage(cls.getClass().getResource("/jp/or/solnonia/common/resources/icons/swap_h32.png")),
					new Point(8, 8), "swap_h");
			
			insertHorizontalCursor = toolkit.createCustomCursor(
					toolkit.getImage(cls.getClass().getResource("/jp/or/solnonia/common/resources/icons/insert_h32.png")),
					new Point(8, 8), "insert_h");
			
			// Set only after all seven cursors have been assigned.
			loaded = true;
		}
	}

}
