/*
 * Captures the active frame's tree view as an image, writes it as PNG to the given path and
 * returns that path.
 */
package com.solnonia.s4s.desktop;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.ui.swing.util.AppIconProvider;
import jp.or.solnonia.common.ui.swing.util.FileExporter;

/**
 * 画像出力サービス
 */
@SuppressWarnings("javadoc")
final class ImageExportCallback implements FileExporter {
	/** 本体 */
	private MainWindowController owner;
  
  ImageExportCallback(MainWindowController owner) {
		this.owner = owner;
  }
  
  /* 画像出力を実行します。 */
  @Override
  public String saveTo(String path) throws IOException {
  	final TWMTreeViewComponent component = owner.activeFrame.getTreeView();
  	// The capture area is the bounds of the component's parent, and the captured image must be a
  	// BufferedImage for the cast to succeed.
  	final BufferedImage biCtrl = (BufferedImage)AppIconProvider.captureImage(component, component.getParent().getBounds());
  	final File imageFile = new File(path);
  	
		// The format is always PNG, whatever the path's extension, and an IOException from writing
		// reaches the caller.
		ImageIO.write(biCtrl, "png", imageFile);
		
		return path;
  }
}
