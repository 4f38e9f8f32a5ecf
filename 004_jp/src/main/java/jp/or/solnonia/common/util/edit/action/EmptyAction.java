package jp.or.solnonia.common.util.edit.action;

import jp.or.solnonia.common.util.edit.command.EditCommand;

/**
 * 空のアクション.<br>
 *   なにもしません.
 */
public final class EmptyAction extends EditCommand
{

  /*
   *  (非 Javadoc)
   * @see jp.or.solnonia.common.util.edit.command.EditCommand#execute(boolean)
   */
  @Override
  public final boolean execute(boolean executeMode)
  {
    // Execution does nothing and always reports failure.
    return false;
  }

  /*
   *  (非 Javadoc)
   * @see jp.or.solnonia.common.util.edit.command.EditCommand#undo()
   */
  @Override
  public final boolean undo()
  {
    return false;
  }

  /*
   *  (非 Javadoc)
   * @see jp.or.solnonia.common.util.edit.command.EditCommand#getName()
   */
  @Override
  public final String getName()
  {
    // Both name and id are null, so callers that show or look up commands must allow null.
    return null;
  }

  /*
   *  (非 Javadoc)
   * @see jp.or.solnonia.common.util.edit.command.EditCommand#getId()
   */
  @Override
  public final String getId()
  {
    return null;
  }

}
