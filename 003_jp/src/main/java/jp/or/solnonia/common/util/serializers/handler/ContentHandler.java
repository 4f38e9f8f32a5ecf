package jp.or.solnonia.common.util.serializers.handler;

import jp.or.solnonia.common.shell.Shell;
import jp.or.solnonia.common.ui.layout.LayoutParams;
import jp.or.solnonia.common.ui.source.ConfigSource;
import jp.or.solnonia.common.util.node.view.Labeled;

/**
 * Producer(Serializer)からEventを受け取るSubscriberのIF.
 */
public interface ContentHandler {

  // ------------------------------------------------------------------
  // Accessor
  // ------------------------------------------------------------------

  /**
   * このFormatterにLayoutParamsを渡す
   *
   * @param params パラメータ
   */
  public abstract void accepts(LayoutParams params);

  /**
   * 画像URLを解決するため、Base-URLを伴ってURLを返す
   *
   * @param inputSource 入力ソース
   * @return url of image specified
   */
  public abstract String resolveUrl(ConfigSource inputSource);

  /**
   * このFormatterが受け入れるスタイルかどうか判断する
   *
   * @param style スタイル
   * @return true if accept the given style
   */
  public abstract boolean accepts(final Labeled style);

  /**
   * このSerializerのスタイルを取得する。
   */
  public abstract Shell getStyle();

  // ------------------------------------------------------------------
  // State manipulate
  // ------------------------------------------------------------------

  /** このTransformerのステータスを返す */
  public boolean isEnabled();

  /** このFormatterの状態を清掃する */
  public void reset();

  // ------------------------------------------------------------------
  // Event handling (on Parse)
  // ------------------------------------------------------------------

  public abstract void addText(final String text);

  /**
   * Link event raised while parsing; only the label text is passed here, no link address.
   */
  public abstract void addLink(String label);

}
