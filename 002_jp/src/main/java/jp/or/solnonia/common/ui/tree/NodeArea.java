package jp.or.solnonia.common.ui.tree;

/**
 * TWMノードのノードエリア.
 */
public enum NodeArea {
    /** Body. */
    Body,
    
    /** Bottom. */
    Bottom,
    
    /** Top. */
    Top,
    
    /** Left. */
    Left,
    
    /** Right. */
    Right,
    
    /** PreferenceBox. */
    PreferenceBox,
    
    /** OutLeft. */
    OutLeft,
    
    /** OutRight. */
    OutRight,
    
    /** RefLinkのリンク領域. */
    RefLink,
    
    /** MoreButton. */
    MoreButton,
    
    /** OpenCloseIcon. */
    OpenCloseIcon,
    
    /** コメント開閉領域. */
    CommentShowHideIcon;
}
