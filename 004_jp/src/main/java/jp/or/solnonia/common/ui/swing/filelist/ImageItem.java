/*
 * File item that fetches the file's thumbnail from the shared static cache and scales it down into
 * an icon for the image row. When the cache is not set, or no thumbnail comes back, icon stays
 * null and the image row shows no picture.
 */
package jp.or.solnonia.common.ui.swing.filelist;

import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.ui.swing.util.SwingDialogUtil;
import jp.or.solnonia.common.ui.treeview.TreeViewController;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * イメージ表示
 */
public final class ImageItem extends FileItem {

	public ImageIcon icon;

	public static TreeViewController imageCache;

	public ImageItem(TWMNode node, String basePath) {
		super(node, basePath);

		AppEnvironment.logDebug("image filepath="+file.getPath(), 1);

		if (imageCache != null) {
			float dpiScale = AppEnvironment.getDpiScale();
			float scaledSize = 64f * dpiScale;

			Image image = imageCache.imageCache.getThumbnail(file.getPath());
			BufferedImage bufferedImage = (BufferedImage)image;

			// 画像ファイルならDPIに合わせた大きさ、そうでなければ32
			float maxSize = 32f;
			
			String path = file.getPath();
			if (FileHelper.isImageFile(path)) {
				maxSize = scaledSize;
			}

			if (image != null) {
				int w = bufferedImage.getWidth();
				int h = bufferedImage.getHeight();

				icon = new ImageIcon(image);

				AppEnvironment.logDebug("*** IMG (cached)" + this.file.getPath(), 1);

				float scale;
				// The longer side sets the scale, and a square falls to the height branch; the cap
				// at 1 keeps small images from being enlarged.
				if (w > h) {
					scale = Math.min(maxSize / w, 1.0f);
				} else {
					scale = Math.min(maxSize / h, 1.0f);
				}

				AppEnvironment.logDebug("w=" + w + ", h=" + h + ", f=" + scale, 1);

				BufferedImage scaledImage = SwingDialogUtil.scaleImage((BufferedImage)image, scale);

				icon.setImage(scaledImage);

				if (scaledImage == null) {
					AppEnvironment.logDebug("Scaled image is null.("+file.getName()+")", 1);
				}
			}
			else  {
				AppEnvironment.logDebug("*** NULL IMG (cached)" + this.file.getPath(), 1);
			}
		}
	}

}
