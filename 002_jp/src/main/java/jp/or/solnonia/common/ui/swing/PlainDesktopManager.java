/*
 * A DefaultDesktopManager subclass that adds nothing and uses the inherited behaviour as it is.
 */
package jp.or.solnonia.common.ui.swing;

import javax.swing.DefaultDesktopManager;

public class PlainDesktopManager extends DefaultDesktopManager {}
