package jp.or.solnonia.common.ui.swing.cursor;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.net.URL;

/**
 * ツリービューとスケジュールビューで使うカーソル
 * 定義済みカーソルはクラスのロード時に用意され、ドラッグ＆ドロップ用のカーソルは install で
 * 一度だけ画像から作られます。画像が見つからない場合は定義済みカーソルで代用します。
 */
public final class Cursors {
	public static final Cursor DEFAULT = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
	public static final Cursor HAND = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
	public static final Cursor PRESSED = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
	public static final Cursor TOOLBOX = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);

	public static final Cursor defaultCursor = DEFAULT;
	public static final Cursor hoverCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);

	public static Cursor nodeHover = HAND;
	public static Cursor noDrop = DEFAULT;
	public static Cursor dropChild = PRESSED;
	public static Cursor dropChildCompact = PRESSED;
	public static Cursor dropInsert = PRESSED;
	public static Cursor dropInsertCompact = PRESSED;
	public static Cursor dropSibling = PRESSED;
	public static Cursor dropSiblingCompact = PRESSED;

	private static boolean loaded = false;

	private Cursors() {
	}

	/**
	 * ドラッグ＆ドロップ用カーソルを一度だけ作り、コンポーネントに既定のカーソルを設定します。
	 */
	public static synchronized void install(Component component) {
		if (!loaded) {
			noDrop = create("/jp/or/solnonia/common/resources/icons/drop.png", new Point(8, 0), "drop", noDrop);
			dropChild = create("/jp/or/solnonia/common/resources/icons/putascld_v32.png", new Point(8, 0), "drop2c_v", dropChild);
			dropSibling = create("/jp/or/solnonia/common/resources/icons/swap_v32.png", new Point(8, 0), "swap_v", dropSibling);
			dropInsert = create("/jp/or/solnonia/common/resources/icons/insert_v32.png", new Point(8, 0), "insert_v", dropInsert);
			dropChildCompact = create("/jp/or/solnonia/common/resources/icons/putascld_h32.png", new Point(16, 8), "drop2c_h", dropChildCompact);
			dropSiblingCompact = create("/jp/or/solnonia/common/resources/icons/swap_h32.png", new Point(8, 8), "swap_h", dropSiblingCompact);
			dropInsertCompact = create("/jp/or/solnonia/common/resources/icons/insert_h32.png", new Point(8, 8), "insert_h", dropInsertCompact);
			// Set only after all cursors have been assigned.
			loaded = true;
		}
		if (component != null) {
			component.setCursor(DEFAULT);
		}
	}

	private static Cursor create(String path, Point hotSpot, String name, Cursor fallback) {
		URL url = Cursors.class.getResource(path);
		if (url == null) {
			return fallback;
		}
		try {
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			return toolkit.createCustomCursor(toolkit.getImage(url), hotSpot, name);
		} catch (Exception e) {
			return fallback;
		}
	}
}
