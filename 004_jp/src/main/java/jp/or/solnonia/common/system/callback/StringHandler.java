/*
 * Callback that takes one string argument and returns no result.
 */
package jp.or.solnonia.common.system.callback;

/**
 * Callback interface.
 */
public interface StringHandler
{
    public void handle(final String param);
}
