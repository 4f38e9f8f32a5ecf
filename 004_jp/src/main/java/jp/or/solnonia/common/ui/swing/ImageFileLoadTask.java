/*
 * Loads an ordinary image file with ImageIO on ImageCache's pool and hands it to cacheImage; an
 * I/O error marks the path Failed instead.
 */
package jp.or.solnonia.common.ui.swing;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

final class ImageFileLoadTask implements Runnable {

    private String path = null;

    /** 親のイメージキャッシュ */
    private ImageCache cache = null;

    /**
     * コンストラクタ
     *
     * @param cache 呼び出し元
     * @param path 対象の画像のフルパス
     */
    ImageFileLoadTask(ImageCache cache, String path) {

        this.cache = cache;
        this.path = path;
    }

    /**
     * ワーカロジック
     */
    @Override
    public final void run() {

        // Set before reading, so getThumbnail sees this path as in progress while the file is
        // decoded.
        this.cache.loadStates.put(this.path, LoadState.Loading);
        File file = new File(this.path);

        try {
            // サムネイル
            BufferedImage img = ImageIO.read(file);
            // ImageIO.read returns null for formats it has no reader for; cacheImage then stores
            // nothing and the state stays Loading.
            this.cache.cacheImage(img, this.path);
        } catch (IOException e) {
            // Failed is a non-null state, so the path is not retried until evict or clear.
            this.cache.loadStates.put(this.path, LoadState.Failed);
            e.printStackTrace();
        }
    }
}
