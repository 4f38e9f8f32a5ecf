package jp.or.solnonia.common.validation;

import jp.or.solnonia.common.util.node.DataDirNode;

/**
 * Entity Validator
 *
 */
public interface Validator
{
  /**
   * 検証用メソッド
   * @param dataValue
   */
  public boolean validate(String dataValue);
  
  /**
   * データ処理用メソッド
   * @param keyPath
   * @param dataValue
   */
  public void process(DataDirNode keyPath, Object dataValue);
  
  /**
   * キー名の一覧を返す
   */
  public String[] getNames();
}
