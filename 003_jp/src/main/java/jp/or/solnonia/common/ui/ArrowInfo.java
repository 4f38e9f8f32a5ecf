package jp.or.solnonia.common.ui;

import jp.or.solnonia.common.ui.model.ConfigSource;

/**
 * Public fields, all null until set.
 */
public final class ArrowInfo {

	public String label = null;
	public ConfigSource startNode = null;
	public ConfigSource endNode = null;
}
