/*
 * Represents a leaf tree node that carries one string value, which serves as its text and as its
 * toString result. Name, id, parent, attributes and flags come from AbstractTreeNode. copy clones
 * those fields and either shares or resets the attribute map; duplicate builds on copy to give the
 * new node its own attribute copy and, optionally, a new id. getStringChild finds a string child
 * by name under a directory node.
 */
package jp.or.solnonia.common.util.treemodel;

import jp.or.solnonia.common.util.treemodel.base.AbstractTreeNode;
import jp.or.solnonia.common.util.treemodel.interfaces.NodeType;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * ツリーノードを構成する事ができる文字列データ(プロパティ項目)。
 */
final public class StringNode extends AbstractTreeNode implements TWMNode 
{
    /**
	 * {@inheritDoc}
	 */
	@Override
	public final NodeType getNodeType() {
		return NodeType.TWMString;
	}

	/** 値 */
    private String value = null;
    
    /**
     * 新規構築。
     */
    public StringNode()
    {
        // An empty string, not null, so that getText and toString return a value for a
        // default-constructed node.
        value = "";
    }
    
    /**
     * 新規構築。
     * 
     * @param name           ノード名
     * @param value          値 
     */
    public StringNode(String name, String value)
    {
        this.name = name;
        // value may be null here, and then toString and getText also return null.
        this.value = value;
    }
    
    /**
     * 値のセット。
     * 
     * @param v     値。
     */
    public final void setValue(final String v)
    {
        value = v;
    }
    
    /**
     * 値の取得。
     * 
     * @return    値。
     */
    final public String getValue()
    {
        return value;
    }

    /**
     * ノード名称のセット。
     */
    @Override
    public final void setName(String name) {
        this.name = name;
    }

    /**
     * 文字列の取得
     */
    @Override
    public final String toString() {
        return this.value;
    }
    
    /**
     * ノード名称の取得。
     * 
     * @return          名称。
     */
    @Override
    public final String getName() {
        return this.name;
    }
    
    /**
     * コピー操作。
     * 
     * @return          コピーの実体。
     */
    @Override
    public final Object clone() {
        return new StringNode(this.name, this.value);
    }
    
    /**
     * 一致比較の実行。
     */
    @Override
    public final boolean equals(Object obj)
    {
        // Equality is decided entirely by AbstractTreeNode, not by value.
        return super.equals(obj);
    }
    
    @Override
    public final boolean isLeaf() {
        return true;
    }

    @Override
    public final boolean isDirectory() {
        return false;
    }

    @Override
    public final String getText() {
        return value;
    }

    @Override
    public final void setText(String text) {
        value = text;
    }

    /**
     * 複製を生成する。属性は複写する。
     *
     * @param newId     新しいIDを割り当てる場合true
     * @return          新規の複製
     */
    @Override
    public final TWMNode duplicate(boolean newId) {
        // copy(false) resets the attributes, and the next line replaces them with a copy of this
        // node's map, so the duplicate never shares its attribute map with the original.
        StringNode copied = (StringNode) copy(false);
        copied.attributes = this.attributes.copy();
        if (newId) {
            // Without newId the duplicate keeps the original's id.
            copied.assignNewId();
        }
        return copied;
    }
    
    /**
     * 複写し、複製を生成する 
     * 
     * @param copyAttr 属性を引き継ぐ場合true
     * @return          新規の複写
     */
    @Override
    public final TWMNode copy(boolean copyAttr) {
        // The copy is shallow: parent, the path cache and extra are the same references as in this
        // node.
        StringNode copied = new StringNode();
        
	     // ノード名
	     copied.name = this.name;
	     // 親ノード
	     copied.parent = this.parent;
	     // ノード識別ID
	     copied.id = id;       
	     // パス指定のcache
	     copied.path = this.path;     
	     if (copyAttr) {
	         // 属性
	         copied.attributes = this.attributes;        
	     } else {
	         copied.resetAttributes();
	     }
	     // 情報付加
	     copied.extra = extra; 
	     
	     // 値
	     copied.value = this.value;
	     // 読取専用状態
	     copied.readOnly = this.readOnly;
	     // ユーザ非表示
	     copied.hidden = this.hidden;
	     // ロック状態
	     copied.locked = this.locked;
        
        return copied;
    }
    
    /**
     * StringNodeの取得
     *
     * @param parent            親ノード
     * @param name              検索名
     * @return                  Node or null
     */
    public static StringNode getStringChild(TWMNode parent, String name)
    {
    	DataDirNode dir;
    	TWMNode node;
    	
    	// A directory parent is cast to DataDirNode, so any directory passed in must be of that
    	// class.
    	if (parent.isDirectory()) {
    		dir = (DataDirNode)parent;
    		node = dir.getChildByName(name);
    		// A child with this name that is not a string node is treated the same as a missing
    		// child.
    		if (node != null && node.getNodeType() == NodeType.TWMString) {
    			return (StringNode)node;
    		}	
    	}
    	return null;
    }

}
