/*
 * Captures the active frame's view as an image clipped to its parent's bounds, writes it as a PNG
 * to the requested path, and returns that same path.
 */
package com.solnonia.s4s.base;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import jp.or.solnonia.common.ui.swing.actions.DrawingUtils;
import jp.or.solnonia.common.ui.swing.actions.FileExporter;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;

//--------------------------------------------------
// 現在編集中のMapをPNG形式でエクスポートする

final class ImageExporter implements FileExporter {
  private MainFrameController owner;

  ImageExporter(MainFrameController owner) {
    this.owner = owner;
  }

  @Override
  public final String export(String path) throws IOException {
    // An active frame is required here; owner.activeFrame is read without a null check.
    TreeViewPanel view = owner.activeFrame.getView();
    // The cast requires captureComponent to return a BufferedImage, otherwise a ClassCastException
    // is thrown.
    BufferedImage image = (BufferedImage) 
      DrawingUtils.captureComponent(view, view.getParent().getBounds());
    ImageIO.write(image, "png", new File(path));
    return path;
  }
}
