/*
 * Pool worker for one path. It records Loading, draws the first slide through loadPptxThumbnail
 * and passes the image to cacheImage, which scales it when thumbnails are on.
 */
package jp.or.solnonia.common.ui.swing;

import java.awt.image.BufferedImage;

final class PptxLoadTask implements Runnable {

    private String path = null;

    /** 親のイメージキャッシュ */
    private ImageCache cache = null;

    /**
     * コンストラクタ
     *
     * @param cache 呼び出し元
     * @param path 対象の画像のフルパス
     */
    PptxLoadTask(ImageCache cache, String path) {

        this.cache = cache;
        this.path = path;
    }

    /**
     * ワーカロジック
     */
    @Override
    public final void run() {

        this.cache.loadStates.put(this.path, LoadState.Loading);

        // サムネイル PPTX
        BufferedImage img = ImageCache.loadPptxThumbnail(this.path);

        // A null image is not cached, and the state stays Loading.
        this.cache.cacheImage(img, this.path);
    }
}
