/*
 * Holds two hash sets, one of nodes and one of selected nodes, both initially empty.
 */
package jp.or.solnonia.common.util.edit.state;

import java.util.HashSet;
import java.util.Set;

/**
 *
 * Class NodeSets <br>
 * <p>
 * ノード群と選択ノード群を保持する.<br>
 */
public final class NodeSets {

    private Set nodes = new HashSet();
    private Set selectedNodes = new HashSet();
}
