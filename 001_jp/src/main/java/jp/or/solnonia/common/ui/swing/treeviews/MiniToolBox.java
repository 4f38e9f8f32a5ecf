/*
 * Builds a floating two-row panel of icon labels that act as quick commands for one graph node in
 * a tree view. The constructor lays out the labels and wires each one to a small click listener,
 * which calls back into the owning TreeViewPanel through the package-visible treeView and target
 * fields. setTarget and fadeTo both rerun updateButtons, which shows or hides labels based on
 * whether the node is virtual, executable or has a file path. fadeTo also captures the screen area
 * under the panel with a Robot, and paintComponent draws that image as the background. setTreeView
 * has to be called before any nonzero fade, since fadeTo reads the tree view's screen location and
 * action map.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.AWTException;
import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.swing.actions.DrawingUtils;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.node.MapNode;

public final class MiniToolBox extends JPanel {
    /** ui resources */
    private MessageBundle resources = 
        Logger.getInstance().getMessages().getBundle("/Main/Desktop/MenuBar/");

    private static final long serialVersionUID = 2309979281442174857L;
    /**
     * Alias of this that the listeners reach through owner.self; fadeTo and both setLocation
     * overloads repaint or revalidate through it.
     */
    public MiniToolBox self = this;

    private MapNode node = null;

    private Map attributes = null;

    private int depth = 3;
    
    /** 対象のGraphNode */
    GraphNode target = null;

    private final Toolkit toolkit = Toolkit.getDefaultToolkit();
    /** 透明度（透過度=1.0-opacity） */
    private float opacity = 0.0f;
    
    /** マウスカーソルがミニツールバーに乗っているかどうか */
    public boolean hovered = false;

    /**
     * The detach and edit-task listeners read these labels' enabled state before acting, and
     * updateButtons toggles the visibility of most labels.
     */
    public JLabel openLinkLabel = null;
    public JLabel addChildLabel = null;
    private JLabel insertParentLabel = null;
    private JLabel deleteLabel = null;
    public JLabel editTaskLabel = null;
    private JLabel copyLabel = null;
    private JLabel copyFormatLabel = null;
    public JLabel pasteLabel = null;
    public JLabel commentLabel = null;
    private JLabel editLabel = null;
    private JLabel nodeStyleLabel = null;
    public JLabel detachLabel = null;
    /**
     * Screen image of the area under the toolbox, taken in fadeTo and drawn in paintComponent;
     * while it is null the panel area is cleared instead.
     */
    private BufferedImage snapshot = null;
    /**
     * Stays null if creating the Robot throws AWTException, and then no snapshot is ever taken.
     */
    private Robot robot = null;
    /**
     * ミニツールバーのアイコンサイズ概念。サイズは16と32とする。 適切な大きさの画像のファイル名を得るのに使う．
     */
    private String iconSize;
    /** ミニツールバーのサイズを大きくするときtrue */
    private boolean large = false;

    /** 小さいほうのツールバーのサイズ */
    private Dimension smallSize = new Dimension(133, 25);
    /** 大きいほうのツールバーのサイズ */
    private Dimension largeSize = new Dimension(262, 40);
    private JPanel upperPanel = new JPanel();
    private JPanel lowerPanel = new JPanel();
    /**
     * Built here rather than in the constructor; it is shown only for non-virtual nodes with a
     * non-empty file path.
     */
    private JLabel updateCheckLabel = new JLabel("");

    /** x,y レイアウトが逆転しているときtrue */
    private boolean mirrored = false;

    /** ミニツールバーの所有者である TreeViewPanel */
    TreeViewPanel treeView = null;

    /** 対象のGraphNodeを返す */
    public final GraphNode getTarget() {
        return this.target;
    }

    /**
     * Synchronized like setNode; changing the target immediately recomputes label visibility, so a
     * new node never keeps the previous node's buttons.
     */
    public final synchronized void setTarget(GraphNode tgt) {
        this.target = tgt;
        this.updateButtons();
    }
    
    /**
     * Sets label visibility from the target's user object: a non-virtual node allows editing and
     * adding children. With a null target, every label keeps its previous visibility. Example: a
     * virtual, executable, unfocused node whose parent tree is not virtual gets insert-parent and
     * delete, but no edit, comment, paste, style, task, detach or add-child labels.
     */
    private void updateButtons() {
        if (this.target != null) {
        	//再構築
        	 boolean allow_edit = false; //詳細、編集、コメント有効
        	 boolean allow_add  = false; //子を追加する
        	 boolean allow_ii = false; //親のみ挿入
        	 boolean allow_del = false; //ノード削除
            // The user object has to be a MapNode, or this cast throws ClassCastException.
            MapNode gtarget = (MapNode)this.target.getUserObject();
        	if (gtarget !=null){
            	if (DataModelTree.isVirtual(gtarget)) {
            		//仮想ノード
            	}else{
            		allow_edit = true;
            		allow_add = true;
            	}
            	// A null or empty path hides the update-check label; otherwise the label follows
            	// allow_edit, so virtual nodes never show it.
            	String filepath=DataModelTree.getFilePath(gtarget);
            	if(filepath !=null && !filepath.equals("")){
            		updateCheckLabel.setVisible(allow_edit);
            	}else{
            		updateCheckLabel.setVisible(false);
            	}
        	}
        	boolean exec = DataModelTree.isExecutable(gtarget);
        	//すべて非表示の場合
        	if((this.treeView != null && this.treeView.isFocusedNode(this.target))||(!allow_edit && !exec)){
        		//insert,deleteをinvisible
        		if(!allow_edit){
        			insertParentLabel.setVisible(false);
        		}
        		deleteLabel.setVisible(false);
        	}else{	
        		DataModelTree parent = gtarget.getParentTree();
        		//親ノードが仮想ノードでなければ表示可
        		boolean parentNotVirtual = true;
        		// A target with no parent tree counts as having a non-virtual parent.
        		if(parent != null){
        			parentNotVirtual = !DataModelTree.isVirtual(parent);
        		}    		
        		
        		if(allow_edit || (exec && parentNotVirtual)){
        			allow_ii = true;
        		}
        		if(allow_edit || (exec && parentNotVirtual)){
        			allow_del = true;
        		}
        		insertParentLabel.setVisible(allow_ii);
        		deleteLabel.setVisible(allow_del);
        	}
        	
        	commentLabel.setVisible(allow_edit);
        	editTaskLabel.setVisible(allow_edit); 
        	editLabel.setVisible(allow_edit); 
        	addChildLabel.setVisible(allow_add); 
            pasteLabel.setVisible(allow_edit);
            nodeStyleLabel.setVisible(allow_edit); 
            // Detach is hidden for the tree view's root node, but only when this toolbox's direct
            // parent is a TreeViewPanel; otherwise the root check is skipped.
            boolean detachVisible = true;
            if(this.getParent() instanceof TreeViewPanel){
            	TreeViewPanel panel = (TreeViewPanel)this.getParent();
            	if(gtarget != null && gtarget.equals(panel.getRootNode())){
            		detachVisible = false;
            	}
            }
    		
            detachLabel.setVisible(allow_edit && detachVisible); 
        }
    }

    /** ミニツールバーの所有者を設定する */
    public final void setTreeView(TreeViewPanel treeView) {
        this.treeView = treeView;
    }

    /**
     * largeToolBox selects 32-pixel icons and 262x40 rows, otherwise 16-pixel icons and 133x25
     * rows. The panel is sized for two rows, giving 262x80 or 133x50.
     */
    public MiniToolBox(boolean largeToolBox) {
        super();

        this.large = largeToolBox;

        // align to image size

        if (this.large) {
            // Large
            this.iconSize = "32";
            Dimension size = new Dimension(this.largeSize.width,
                    this.largeSize.height * 2);
            this.setSize(size);
            this.setPreferredSize(size);
            this.upperPanel.setPreferredSize(this.largeSize);
            this.lowerPanel.setPreferredSize(this.largeSize);
        } else {
            // Small
            this.iconSize = "16";
            Dimension size = new Dimension(this.smallSize.width,
                    this.smallSize.height * 2);
            this.setSize(size);
            this.setPreferredSize(size);
            this.upperPanel.setPreferredSize(this.smallSize);
            this.lowerPanel.setPreferredSize(this.smallSize);
        }

        // manage my events
        this.addComponentListener(new ToolBoxComponentListener(this));
        this.addFocusListener(new ToolBoxFocusListener(this));

        // A failed Robot is only printed, so the toolbox still works but without background
        // snapshots.
        try {
            robot = new Robot();
        } catch (AWTException e) {
            e.printStackTrace();
        }

        this.addMouseListener(new ToolBoxMouseListener(this));

        // ToolBox's Configure
        final MiniToolBox this$ = this;

        Logger.log("iconsz=" + this.iconSize, 1);

        // A vertical BoxLayout stacks the upper row, a separator and the lower row.
        BoxLayout layout = new BoxLayout(this, BoxLayout.PAGE_AXIS);
        this.setLayout(layout);
        this.upperPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        this.upperPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        this.upperPanel.setOpaque(false);
        this.add(this.upperPanel);
        
        this.upperPanel.setLayout(new BoxLayout(this.upperPanel,
                BoxLayout.X_AXIS));
        JLabel label = new JLabel("");
        this.upperPanel.add(label);
        label.setAlignmentX(Component.CENTER_ALIGNMENT);
        label.addMouseListener(new ShowDetailClickListener(this$));
        label.setToolTipText(resources.getText("詳細","Nodes/ShowDetail/ToolTipText"));
        // Icon paths end with iconSize, so each icon must exist in both variants, for example
        // detail16.png and detail32.png.
        label.setIcon(DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/detail" 
                + this.iconSize + ".png"));


        this.openLinkLabel = new JLabel("");
        this.upperPanel.add(this.openLinkLabel );
        this.openLinkLabel.setToolTipText(resources.getText("外部リンクを開く","Nodes/OpenLink/ToolTipText"));
        this.openLinkLabel.addMouseListener(new OpenLinkClickListener(this$));
        this.openLinkLabel.setIcon(DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/open" 
                + this.iconSize + ".png"));


        this.editLabel = new JLabel("");
        this.upperPanel.add(this.editLabel );
        this.editLabel.addMouseListener(new EditNodeClickListener(this$));
        this.editLabel.setToolTipText(resources.getText("編集","Edit/EditNode/ToolTipText"));
        this.editLabel.setIcon(DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/edit" 
                + this.iconSize + ".png"));
        
        this.nodeStyleLabel  = new JLabel("");
        this.upperPanel.add(this.nodeStyleLabel );
        this.nodeStyleLabel.addMouseListener(new NodeStyleClickListener(this$));
        this.nodeStyleLabel.setToolTipText(resources.getText("ノードの書式設定","Edit/NodeStyle/ToolTipText"));
        this.nodeStyleLabel.setIcon(DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/pcan" 
                + this.iconSize + ".png"));

        this.copyLabel  = new JLabel("");
        this.upperPanel.add(this.copyLabel);
        this.copyLabel.addMouseListener(new CopyClickListener(this$));
        this.copyLabel.setToolTipText(resources.getText("コピー","Edit/Copy/ToolTipText"));
        this.copyLabel.setIcon(DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/copy" 
                + this.iconSize + ".png"));

        this.copyFormatLabel = new JLabel("");
        this.upperPanel.add(this.copyFormatLabel);
        this.copyFormatLabel.addMouseListener(new CopyWithFormatClickListener(this$));
        this.copyFormatLabel.setToolTipText(resources.getText("コピー(テキスト章立てつき)","Edit/CopyWithFormat/ToolTipText"));
        this.copyFormatLabel.setIcon(DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/copywf" 
                + this.iconSize + ".png"));


        this.pasteLabel = new JLabel("");
        this.upperPanel.add(this.pasteLabel);
        this.pasteLabel.addMouseListener(new PasteClickListener(this$));
        this.pasteLabel.setToolTipText(resources.getText("ペースト","Edit/Paste/ToolTipText"));
        this.pasteLabel.setIcon(DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/paste" 
                + this.iconSize + ".png"));


        this.commentLabel = new JLabel("");
        this.commentLabel.addMouseListener(new AddCommentClickListener(this$));
        this.commentLabel.setToolTipText(resources.getText("コメント追加","Edit/AddCommentNode/ToolTipText"));
        this.commentLabel.setIcon(DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/comment" 
                + this.iconSize + ".png"));
        
        // The comment, detach and task-edit labels share the same Logger feature check for their
        // enabled state and are added to a row only in file mode. Outside file mode they are built
        // but never placed, though updateButtons still toggles them.
        commentLabel.setEnabled(Logger.isFeatureEnabled((byte) 70));
        if(Logger.isFileMode()){
        	this.upperPanel.add(this.commentLabel);
        }

        this.add(new JSeparator());

        this.lowerPanel.setAlignmentY(Component.TOP_ALIGNMENT);
        this.lowerPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        this.lowerPanel.setOpaque(false);
        this.add(this.lowerPanel);
        this.lowerPanel.setLayout(new BoxLayout(this.lowerPanel,
                BoxLayout.X_AXIS));

        this.insertParentLabel = new JLabel("");
        this.lowerPanel.add(this.insertParentLabel );
        this.insertParentLabel.addMouseListener(new InsertParentClickListener(this$));
        this.insertParentLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        this.insertParentLabel.setToolTipText(resources.getText("親挿入","Edit/InsertParent/ToolTipText"));
        this.insertParentLabel.setIcon(DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/plusupper" 
                + this.iconSize + ".png"));

        this.addChildLabel = new JLabel("");
        this.lowerPanel.add(this.addChildLabel );
        this.addChildLabel.addMouseListener(new AddChildClickListener(this$));
        this.addChildLabel.setToolTipText(resources.getText("子追加","Edit/AddChild/ToolTipText"));
        this.addChildLabel.setIcon(DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/pluslower" 
                + this.iconSize + ".png"));

        this.detachLabel = new JLabel("");
        this.detachLabel.setToolTipText(resources.getText("枝の分離と仮想リンク","Edit/Detach/DetachAndVirtualize"));
        this.detachLabel.setIcon(DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/detach" 
                + this.iconSize + ".png"));
        // A disabled detach label makes DetachClickListener ignore clicks, because that listener
        // checks isEnabled first.
        this.detachLabel.setEnabled(Logger.isFeatureEnabled((byte) 70));
        this.detachLabel.addMouseListener(new DetachClickListener(this$));
        if (Logger.isFileMode()){
        	this.lowerPanel.add(this.detachLabel);
        }

        this.editTaskLabel = new JLabel("");
        this.editTaskLabel.addMouseListener(new EditTaskClickListener(this$));
        this.editTaskLabel.setToolTipText(resources.getText("タスク情報の編集","Edit/EditTask/ToolTipText"));
        this.editTaskLabel.setIcon(DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/stopw" 
                + this.iconSize + ".png"));
        // EditTaskClickListener checks this enabled state before opening the detail dialog.
        this.editTaskLabel.setEnabled(Logger.isFeatureEnabled((byte) 70));
        if (Logger.isFileMode()){
            this.lowerPanel.add(this.editTaskLabel);
        }
        
        // Added in every mode, unlike the file-mode-only labels; its visibility is then driven by
        // the file-path check in updateButtons.
        this.lowerPanel.add(this.updateCheckLabel);
        this.updateCheckLabel.addMouseListener(new UpdateCheckerClickListener(this$));
        this.updateCheckLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        this.updateCheckLabel.setToolTipText(resources.getText("ファイルリンク更新チェックプロパティ","Edit/UpdateChecker/ToolTipText"));
        this.updateCheckLabel.setIcon(DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/folderconf" 
                + this.iconSize + ".png"));

        this.deleteLabel = new JLabel("");
        this.lowerPanel.add(this.deleteLabel );
        this.deleteLabel.addMouseListener(new DeleteClickListener(this$));
        this.deleteLabel.setToolTipText(resources.getText("削除","Edit/Delete/ToolTipText"));
        this.deleteLabel.setIcon(DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/trash" 
                + this.iconSize + ".png"));

        // The panel stays non-opaque; what looks like its background is the screen snapshot
        // painted in paintComponent.
        this.setOpaque(false);
    }

    /**
     * Draws the captured screen image at full opacity so the toolbox blends with the window
     * beneath it, or clears the area when there is no snapshot yet. The composite set last applies
     * opacity to anything painted afterwards with this Graphics.
     */
    @Override
    protected final void paintComponent(Graphics g) {
        super.paintComponent(g);

        Graphics2D g2 = (Graphics2D)g;

        // ToolBoxに背景のスクリーンショット貼り付け
        if (this.snapshot == null) {
            g2.clearRect(0, 0, this.getSize().width, this.getSize().height);
        } else {
            g2.setComposite(AlphaComposite.SrcOver.derive(1.0f));
            g2.drawImage(this.snapshot, 0, 0, null);
        }

        // ToolBoxの前面の塗り
        g2.setComposite(AlphaComposite.SrcOver.derive(this.opacity));
    }

    public final float getOpacity() {
        return this.opacity;
    }

    public final synchronized void setNode(MapNode node) {
        this.node = node;
    }

    /**
     * Stores alpha as the opacity. Zero hides the panel. A hidden panel, or an alpha of at least
     * 1, triggers a rebuild: icons are swapped if the orientation changed, buttons are refreshed,
     * a snapshot is taken, and the panel is shown. Example: fadeTo(0.5f) while hidden rebuilds and
     * shows the panel, while fadeTo(0.5f) on a visible panel only repaints it.
     */
    public final void fadeTo(float alpha) {
        final MiniToolBox this$ = this;

        // フェード アルファ値更新
        this.opacity = alpha;

        // 透明度が0の場合、隠す
        if (alpha == 0) {
            this.setVisible(false);
        }
        // 隠してあるか完全に不透明ならば、再構築する
        else if (!this.isVisible() || alpha >= 1f) {

            // laying(x,y)レイアウト方向が、前に描画したときと違っている場合、
            // アイコンイメージをセットし直す必要がある。
            if (this.treeView != null) {
            	if (this.treeView.mapModel != null) {
                    // x,y レイアウトが以前のものと異なっているか
                    boolean mirrored = this.treeView.mapModel.getLayout().xySwapped;
                    if (mirrored != this.mirrored) {
                        Logger.log("Layout changed. reset related icons.",
                                1);
                        // Only the large toolbox switches to left/right arrows when x and y are
                        // swapped; the small one keeps the upper/lower icons in both orientations.
                        if (mirrored && this.large) {
                            // 反転している場合、Largeに適用されるアイコンイメージ
                            this.insertParentLabel.setIcon(DrawingUtils
                                    .loadIcon("/jp/or/solnonia/common/resources/icons/plusleft"
                                            + this.iconSize + ".png"));
                            this.addChildLabel.setIcon(DrawingUtils
                                    .loadIcon("/jp/or/solnonia/common/resources/icons/plusright"
                                            + this.iconSize + ".png"));
                        } else {
                            // 非反転時は、上下になるアイコンイメージ
                            this.insertParentLabel.setIcon(DrawingUtils
                                    .loadIcon("/jp/or/solnonia/common/resources/icons/plusupper"
                                            + this.iconSize + ".png"));
                            this.addChildLabel.setIcon(DrawingUtils
                                    .loadIcon("/jp/or/solnonia/common/resources/icons/pluslower"
                                            + this.iconSize + ".png"));
                        }
                        // Remembering the orientation lets later fades skip reloading icons until
                        // the layout flips again.
                        this.mirrored = mirrored;
                    }
                }
            }

            // must update the button
            this.updateButtons();

            // スクリーンショットをとる
            Dimension d = this$.getSize();
            // The capture rectangle is the toolbox bounds shifted by the tree view's screen
            // origin. Example: tree view at (100,200) and toolbox at (10,20), sized 133x50, gives
            // a capture of (110,220,133,50).
            Point p = this$.getLocation();
            Rectangle r = new Rectangle(d);
            try {
                Point po = this$.treeView.getLocationOnScreen();
                r.x = po.x + p.x;
                r.y = po.y + p.y;
                if (this$.robot != null){
                	this$.snapshot = robot.createScreenCapture(r);
                } 
            } catch (Exception ex) {
                Logger.log("" + ex.getLocalizedMessage(), 1);
            }

            // When the panel was hidden, the capture above happens before it is shown, so the
            // image holds what lies beneath the toolbox.
            this.setVisible(true);
            // Gives the toolbox the tree view's action map, so key bindings on the toolbox resolve
            // to the tree view's actions.
            this.setActionMap(this.treeView.getActionMap());
        }

        self.repaint();

    }

    /**
     * Both overloads revalidate after moving so the rows are laid out at the new position; only
     * this Point overload is synchronized.
     */
    @Override
    public final synchronized void setLocation(Point p) {
        super.setLocation(p);

        self.invalidate();
        self.validate();

    }

    @Override
    public final void setLocation(int x, int y) {
        super.setLocation(x, y);

        self.invalidate();
        self.validate();

    }
}
