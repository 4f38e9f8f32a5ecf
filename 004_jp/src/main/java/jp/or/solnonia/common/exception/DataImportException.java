/*
 * TreeWalkException subtype with only the implicit no-argument constructor, carrying no message.
 */
package jp.or.solnonia.common.exception;

public final class DataImportException extends TreeWalkException {
  private static final long serialVersionUID = 4440769102449656093L;
}
