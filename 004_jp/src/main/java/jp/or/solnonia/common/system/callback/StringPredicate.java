package jp.or.solnonia.common.system.callback;

/**
 * A conditional judgement interface (Returns boolean type).
 */
public interface StringPredicate
{
    /**
     * Returns true when the string meets the implementation's condition.
     */
    public boolean test(final String param);
}
