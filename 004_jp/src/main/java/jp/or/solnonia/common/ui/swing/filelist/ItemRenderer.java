/*
 * Cell renderer that writes an item's details into one of FileList's shared row panels, sets its
 * colours and returns it. Because of that, every cell of a kind reuses the same panel. The folder,
 * text and image checks must come before the FileItem check, because all three are FileItem
 * subclasses and would otherwise get the plain file row.
 */
package jp.or.solnonia.common.ui.swing.filelist;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

import jp.or.solnonia.common.util.CharTypes;

/**
 * ファイルやフォルダアイコンのレンダラ
 */
final class ItemRenderer implements ListCellRenderer {

	private FileList fileList;
	
	public ItemRenderer(FileList fileList) {
		this.fileList = fileList;
	}

	/**
	 * Colours only the panel's direct children, which FileList made opaque, so the selection
	 * background shows behind each label.
	 */
	private static void applyColors(Container panel, boolean selected) {
		Component[] components = panel.getComponents();
		for (int i=0; i<components.length; ++i) {
			if (selected) {
				components[i].setForeground(FileList.selectedForeground);
				components[i].setBackground(FileList.selectedBackground);
			}
			else {
				components[i].setForeground(FileList.foreground);
				components[i].setBackground(FileList.background);
			}
		}
	}

	/**
	 * The value is cast without a check, so model entries must be NodeItems; items that are not
	 * files fall through to the node row.
	 */
	@Override
	public final Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		// 項目
		NodeItem item = (NodeItem)value;

		if (item instanceof FolderItem) {
			FolderItem folderItem = (FolderItem)item;

			// フォルダ名
			this.fileList.folderName.setText(folderItem.file.getName());

			// 説明行
			this.fileList.folderCount.setText(0 + " items");

			applyColors(this.fileList.folderRow, isSelected);

			return this.fileList.folderRow;
		} else if (item instanceof TextItem) {
			TextItem textItem = (TextItem)item;

			// テキストファイル名
			this.fileList.textName.setText(textItem.file.getName());

			// The file length is read from disk on every paint; File.length gives 0 for a missing
			// file.
			this.fileList.textSize.setText(textItem.file.length() + " bytes  ");
			this.fileList.textWords.setText(textItem.wordCount + " words");

			applyColors(this.fileList.textRow, isSelected);

			return this.fileList.textRow;
		} else if (item instanceof ImageItem) {
			ImageItem imageItem = (ImageItem)item;

			// イメージ名
			this.fileList.imageName.setText(imageItem.file.getName());

			this.fileList.imageSize.setText(imageItem.file.length() + " bytes");

			this.fileList.imageIcon.setIcon(imageItem.icon);

			applyColors(this.fileList.imageRow, isSelected);

			return this.fileList.imageRow;

		} else if (item instanceof FileItem) {
			FileItem fileItem = (FileItem)item;

			// ファイル名
			this.fileList.fileName.setText(fileItem.file.getName());

			this.fileList.fileSize.setText(fileItem.file.length() + " bytes");

			applyColors(this.fileList.fileRow, isSelected);

			return this.fileList.fileRow;
		}

		// With a null node the row is returned still holding the text and colours from the
		// previous render.
		if (item.node != null) {
			String title = item.node.getName();
			String comment = item.node.getText();
			
			if (title == null) {
				title = "";
			}

			// A null name or text becomes empty first; the name is cut at 70 and the text at 110,
			// each marked with "...".
			title = CharTypes.truncate(title, 70, "...", true);
			this.fileList.itemName.setText(title);

			if (comment == null) {
				comment = "";
			}

			// 説明行
			comment = CharTypes.truncate(comment, 110, "...", true);
			this.fileList.itemDescription.setText(comment);

			applyColors(this.fileList.itemRow, isSelected);
		}

		return this.fileList.itemRow;
	}
	
}
