/*
 * Mutable row and column pair, both starting at zero.
 */
package jp.or.solnonia.common.util.serializers;

public final class CellPosition
{
    public int row    = 0;
    public int column = 0;
}
