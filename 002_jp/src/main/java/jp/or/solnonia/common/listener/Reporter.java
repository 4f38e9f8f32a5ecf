/*
 * Single-method callback that is handed text and returns nothing.
 */
package jp.or.solnonia.common.listener;

/**
 * 文字列提出用
 */
public interface Reporter
{
  public void report(String text);
}
