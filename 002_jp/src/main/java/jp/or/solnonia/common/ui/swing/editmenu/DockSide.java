package jp.or.solnonia.common.ui.swing.editmenu;

/**
 * 配置位置を表す。
 */
public enum DockSide {
  /** 左 */
  Left,

  /** 右 */
  Right,

  /** 上 */
  Top,

  /** 下 */
  Bottom;
}
