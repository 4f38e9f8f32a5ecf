package jp.or.solnonia.common.util.nodeapi;

import jp.or.solnonia.common.ui.anchor.Anchor;

public interface NodeViews {



  Anchor getFrom();

  Anchor getTo();



  /**
   * Returns a NodeViews; whether its anchors are shared is up to implementations.
   */
  NodeViews copy();

}
