/*
 * Single-method callback that takes a string and returns a boolean.
 */
package jp.or.solnonia.common.listener;

/**
 * 文字列検査用
 */
public interface Checker
{
  public boolean check(String text);
}
