/*
 * Adds no behaviour: only calls DefaultDesktopManager's default constructor.
 */
package jp.or.solnonia.common.ui.swing;

import javax.swing.DefaultDesktopManager;

public class CustomDesktopManager extends DefaultDesktopManager {

    public CustomDesktopManager() { super(); }
}
