package jp.or.solnonia.common.system.callback;

/**
 * A consumer interface that doesn't return any result value  
 * but has a side effect (for example, printing).
 */
public interface StringConsumer
{
    /**
     * Returns nothing, so any effect happens only as a side effect.
     */
    public void accept(final String param);
}
