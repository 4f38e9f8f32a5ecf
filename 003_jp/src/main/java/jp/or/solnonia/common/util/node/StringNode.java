/*
 * A leaf tree node that holds a title and a text string, where toString, initCodec and getIconName
 * all return the text and the node type is reported as TWMString. findString looks up a child by
 * ID under a container and returns it only when it is a string node.
 */
package jp.or.solnonia.common.util.node;

import jp.or.solnonia.common.util.node2.NodeBase;
import jp.or.solnonia.common.util.node.view.Labeled;
import jp.or.solnonia.common.util.node.view.NodeType;

/**
 * ツリーノード文字列テキスト格納ノード．
 *
 */
public final class StringNode extends NodeBase implements Labeled {

	private String text = null;

	@Override
	public final NodeType getIconInfo() {

		return NodeType.TWMString;
	}

	/**
	 * デフォルトコンストラクタ
	 */
	public StringNode() {

		super();

		// The default text is empty, not null.
		text = "";
	}

	/**
	 * コンストラクタ
	 */
	public StringNode(final String t, final String s) {

		super();

		this.title = t;
		this.text = s;
	}

	/**
	 * テキストを設定する
	 * @param t
	 */
	public final void setText(final String t){

		this.text = t;
	}

	public final String initCodec() {

		return text;
	}

	@Override
	public final void setName(final String t) {

		this.title = t;
	}

	@Override
	public final String toString() {

		return this.text;
	}

	@Override
	public final String getName() {

		return this.title;
	}

	@Override
	public final Object clone(){

		// Unlike copy, a clone keeps only the title and the text.
		return new StringNode(this.title, this.text);
	}

	@Override
	public final boolean equals(final Object obj){

		return super.equals(obj);
	}

	@Override
	public final boolean isLeaf3() {

		return true;
	}

	@Override
	public final boolean isContainer() {

		return false;
	}

	@Override
	public final String getIconName() {

		return this.text;
	}

	/**
	 * コピーノード生成
	 *
	 * @param ref
	 * @return
	 */
	@Override
	public final Labeled copy(final boolean ref) {

		final StringNode copy = new StringNode();

		copy.title = this.title;
		copy.userData = this.userData;
		copy.active = this.active;
		copy.parent = this.parent;

		// With ref the copy shares this node's token; otherwise it calls encryptId to get its own.
		if (ref==true){

			copy.token = this.token;
		}else{

			copy.encryptId();
		}

		copy.comment = this.comment;
		copy.text = this.text;
		copy.createdTime = this.createdTime;
		copy.modifiedTime = this.modifiedTime;
		copy.label = this.label;

		return copy;
	}

    public static StringNode findString(final Labeled parentNode, final String nodeID) {

		final Labeled node;

		if (parentNode.isContainer()==true){

            // A container is cast to TwmDataDirNode, and a child with the ID that is not a string
            // node gives null, as does any non-container parent.
            if ((node=((TwmDataDirNode) parentNode).getChild(nodeID))!=null && node.getIconInfo()==NodeType.TWMString){

            	return (StringNode) node;
            }else{

            	return null;
            }
		}else{

			return null;
		}
	}
}
