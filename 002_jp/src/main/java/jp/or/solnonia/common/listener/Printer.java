/*
 * Single-method callback that receives a string value and returns nothing.
 */
package jp.or.solnonia.common.listener;

/**
 * 文字列印刷用
 */
public interface Printer
{
  public void print(String value);
}
