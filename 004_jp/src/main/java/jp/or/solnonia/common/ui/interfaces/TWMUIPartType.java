/*
 * Part kinds an element reports through getPartType.
 */
package jp.or.solnonia.common.ui.interfaces;

public enum TWMUIPartType
{
	Body,Bottom,Top,Left,Right,PreferenceBox,OutLeft,OutRight,RefLink,MoreButton,OpenCloseIcon,CommentShowHideIcon
}
