/*
 * A JList that shows tree nodes as icon rows. The constructor builds one shared panel for each
 * item kind (node, file, text, folder, image) and keeps their labels in public fields, which
 * ItemRenderer fills and returns for each cell. addNodes sorts each node by its file link into a
 * TextItem, ImageItem, FileItem or NodeItem and appends it to the model. The list colours are read
 * from the look and feel once, when the class loads. Set basePath, and call setImageCache, before
 * addNodes, because each item reads them in its constructor.
 */
package jp.or.solnonia.common.ui.swing.filelist;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.ui.treeview.TreeViewController;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * ファイルを表すJList
 */
public final class FileList extends JList {

	private static final long serialVersionUID = 5365973066052097637L;

	/**
	 * One panel per item kind, built once here; the renderer refills and returns the same panel
	 * for every cell of that kind.
	 */
	public JComponent itemRow;
	public JComponent fileRow;
	public JComponent textRow;
	public JComponent imageRow;
	public JComponent folderRow;

	private ImageIcon fileIcon;
	private ImageIcon textIcon;
	private ImageIcon folderIcon;

	/**
	 * Directory that file links are resolved against; each file item reads it when addNodes
	 * creates it, so changing it later does not move existing items.
	 */
	public String basePath;

	/**
	 * Shared by every grid cell: a 2 pixel gap on the right only.
	 */
	private static Insets cellInsets = new Insets(0, 0, 0, 2);
	
	/**
	 * ItemRenderer copies these onto each row's children, choosing the selected pair or the plain
	 * pair.
	 */
	public static Color foreground;
	public static Color background;
	public static Color selectedForeground;
	public static Color selectedBackground;

	/**
	 * Labels the renderer fills for the matching row; each label is reused across all cells of
	 * that kind.
	 */
	public JLabel itemName;
	
	public JLabel textName;
	public JLabel folderName;
	public JLabel imageName;
	public JLabel itemDescription;
	public JLabel fileName;
	public JLabel fileSize;

	public JLabel textSize;
	public JLabel textWords;
	public JLabel folderCount;
	public JLabel imageSize;
	public JLabel imageIcon;

	static {
		JFileChooser chooser = new JFileChooser();

		// テーブルの色など
		UIDefaults defaults = UIManager.getLookAndFeel().getDefaults();
		// These values are taken once at class load, so a look and feel installed after FileList
		// is first used does not change them.
		foreground = defaults.getColor("List.foreground");
		background = defaults.getColor("List.background");
		selectedForeground = defaults.getColor("List.selectionForeground");
		selectedBackground = defaults.getColor("List.selectionBackground");
	}

	/**
	 * Each row has an icon at column 0 spanning two grid rows, the name at row 0 and the details
	 * at row 1 of the text column.
	 */
	public FileList() {
		super();

		this.fileIcon = new ImageIcon(FileList.class.getResource("/jp/or/solnonia/common/resources/icons/newdoc32.png"));
		this.textIcon = new ImageIcon(FileList.class.getResource("/jp/or/solnonia/common/resources/icons/text32.png"));
		this.folderIcon = new ImageIcon(FileList.class.getResource("/jp/or/solnonia/common/resources/icons/openfolder32.png"));

		/*NodeItem*/
		this.itemRow = new JPanel();
		// Only the plain node row gets the padding border: 4 pixels on each side and 1 pixel at
		// the bottom.
		itemRow.setBorder(new PaddingBorder());
		itemRow.setLayout(new GridBagLayout());
		addGridCell(new JLabel(this.fileIcon), itemRow, 0, 0, 1, 2, GridBagConstraints.WEST, GridBagConstraints.BOTH, 0, 0);

		// アイテム名
		this.itemName = new JLabel();
		Font font = itemName.getFont();
		// Bold and 2 points larger than the default label font; every row's name label shares this
		// font.
		Font newFont = font.deriveFont(Font.BOLD, font.getSize() + 2);
		itemName.setFont(newFont);	// 項目名のときに使うフォント

		// weightx 1 lets the text column take the spare width, so the icon column keeps its own
		// size.
		addGridCell(this.itemName, itemRow, 1, 0, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, 1, 0);

		this.itemDescription = new JLabel();
		addGridCell(this.itemDescription, itemRow, 1, 1, 1, 1, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, 1, 0);

		// Children must be opaque, or the background that applyColors sets for a selection would
		// not be painted.
		makeOpaque(itemRow);

		/*FileItem*/
		// アイコン
		this.fileRow = new JPanel();
		this.fileRow.setLayout(new GridBagLayout());
		addGridCell(new JLabel(this.fileIcon), fileRow, 0, 0, 1, 2, GridBagConstraints.WEST, GridBagConstraints.BOTH, 0, 0);

		// ファイル名
		this.fileName = new JLabel();
		this.fileName.setFont(newFont);
		addGridCell(this.fileName, fileRow, 1, 0, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, 1, 0);

		this.fileSize = new JLabel();
		addGridCell(this.fileSize, this.fileRow, 1, 1, 1, 1, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, 1, 0);

		makeOpaque(this.fileRow);

		// TextItem
		// アイコン
		this.textRow = new JPanel();
		this.textRow.setLayout(new GridBagLayout());
		addGridCell(new JLabel(this.textIcon), this.textRow, 0, 0, 1, 2, GridBagConstraints.WEST, GridBagConstraints.BOTH, 0, 0);

		// ファイル名
		this.textName = new JLabel();
		this.textName.setFont(newFont);
		// gridwidth 2 spans both detail columns below, the size and the word count.
		addGridCell(this.textName, this.textRow, 1, 0, 2, 1, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, 1, 0);

		// テキストの情報
		this.textSize = new JLabel();
		this.textWords = new JLabel();

		// The size label has weight 0, so the word count label takes the spare width.
		addGridCell(this.textSize, this.textRow, 1, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, 0, 0);
		addGridCell(this.textWords, this.textRow, 2, 1, 1, 1, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, 1, 0);

		makeOpaque(this.textRow);

		// FolderItem
		// アイコン
		this.folderRow = new JPanel();
		this.folderRow.setLayout(new GridBagLayout());
		addGridCell(new JLabel(this.folderIcon), this.folderRow, 0, 0, 1, 2, GridBagConstraints.WEST, GridBagConstraints.BOTH, 0, 0);

		// フォルダ名
		this.folderName = new JLabel();
		this.folderName.setFont(newFont);
		addGridCell(this.folderName, this.folderRow, 1, 0, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, 1, 0);

		this.folderCount = new JLabel();
		addGridCell(this.folderCount, this.folderRow, 1, 1, 1, 1, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, 1, 0);

		makeOpaque(this.folderRow);

		// ImageItem
		// イメージ
		this.imageRow = new JPanel();
		this.imageRow.setLayout(new GridBagLayout());

		// 画像
		this.imageIcon = new JLabel();
		// Starts with no icon; the renderer sets each ImageItem's scaled icon here.
		addGridCell(this.imageIcon, this.imageRow, 0, 0, 1, 2, GridBagConstraints.WEST, GridBagConstraints.BOTH, 0, 0);

		// イメージ名
		this.imageName = new JLabel();
		this.imageName.setFont(newFont);
		addGridCell(this.imageName, this.imageRow, 1, 0, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, 1, 0);

		this.imageSize = new JLabel();
		addGridCell(this.imageSize, this.imageRow, 1, 1, 1, 1, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, 1, 0);

		makeOpaque(this.imageRow);

		// The renderer gets this list so it can reach the shared panels and labels.
		this.setCellRenderer(new ItemRenderer(this));

	    // リストモデル
	    this.setModel(new DefaultListModel<NodeItem>());
	}

	/**
	 * Sets the static cache that each ImageItem reads in its constructor; items created before
	 * this call keep a null icon.
	 */
	public static void setImageCache(TreeViewController imageCache) {
		ImageItem.imageCache = imageCache;
	}

	/**
	 * A null set adds nothing; the nodes are appended in the set's iteration order, after any
	 * items already in the model.
	 */
	public final void addNodes(Set nodes) {
		if (nodes == null)
			return;

		// For an empty set, toArray returns the given one-slot array holding null; the null check
		// before a NodeItem is added skips that slot.
		TWMNode[] nodeArray = (TWMNode[])nodes.toArray(new TWMNode[1]);

		AppEnvironment.logDebug("node count : " + nodes.size(), 1);

		if (nodeArray != null) {
			DefaultListModel model = (DefaultListModel)this.getModel();
			for (int i=0; i < nodeArray.length; ++i) {
				boolean isText = false;

				String filepath = DataDirNode.getFileLink(nodeArray[i]);
				if (filepath != null) {
					// filename extensions
					if (filepath.endsWith(".txt") || filepath.endsWith(".html") || filepath.endsWith(".xml") ||
							filepath.endsWith(".xhtml") || filepath.endsWith(".java") || filepath.endsWith(".c") ||
							filepath.endsWith(".cpp") || filepath.endsWith(".c++") || filepath.endsWith(".m") ||
							filepath.endsWith(".h")) {
						isText = true;
					}
				}
				if (isText) {
					model.addElement(new TextItem(nodeArray[i], this.basePath));
				}
				else {
					boolean isImage = false;
					if ((filepath = DataDirNode.getFileLink(nodeArray[i])) != null) {
						isImage = FileHelper.isImageFile(filepath);
					}
					if (isImage) {
						model.addElement(new ImageItem(nodeArray[i], this.basePath));
					} else {
						boolean isFile = false;

						// Any remaining node with a file link becomes a plain FileItem, whatever
						// its extension.
						if ((filepath = DataDirNode.getFileLink(nodeArray[i])) != null) {
							isFile = true;
						}

						if (isFile) {
							model.addElement(new FileItem(nodeArray[i], this.basePath));
						} else {
							// Only a node with no file link reaches this branch; it is shown by
							// name and text alone.
							if (nodeArray[i] != null) {
								model.addElement(new NodeItem(nodeArray[i]));
								
								AppEnvironment.logDebug("set list item: "+nodeArray[i].getName(), 1);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Index is a model position; DefaultListModel.get throws for an index outside 0 to size-1.
	 */
	public final NodeItem getItem(int i) {
	    // アイテムの表示用インスタンス
		DefaultListModel model = (DefaultListModel)this.getModel();
		return (NodeItem)model.get(i);
	}

	private static void addGridCell(Component component, Container panel, int x, int y, int width, int height,
			int anchor, int fill, int wx, int wy) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = x;
		c.gridy = y;
		c.gridwidth = width;
		c.gridheight = height;
		c.anchor = anchor;
		c.fill = fill;
		c.weightx = wx;
		// Vertical weight is fixed at 0 whatever wy is passed, so rows keep their preferred
		// height.
		c.weighty = 0;
		c.insets = cellInsets;
		panel.add(component, c);
	}

	/**
	 * Only direct children are made opaque, not the panel itself or anything nested deeper.
	 */
	private static void makeOpaque(Container container) {
		Component[] components = container.getComponents();
		for (int i=0; i<components.length; ++i) {
			if (components[i] instanceof JComponent) {
				((JComponent)components[i]).setOpaque(true);
			}
		}
	}

}
