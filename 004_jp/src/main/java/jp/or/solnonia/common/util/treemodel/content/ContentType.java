/*
 * Declares three enum constants, whose ordinals follow declaration order: PlainText 0, HTML 1,
 * None 2.
 */
package jp.or.solnonia.common.util.treemodel.content;

//
// コンテント種
//
public enum ContentType {
  PlainText,
  HTML,
  None
}
