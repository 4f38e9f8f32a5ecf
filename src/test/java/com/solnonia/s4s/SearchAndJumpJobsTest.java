package com.solnonia.s4s;

import static com.solnonia.s4s.MapFrameFixture.child;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import jp.or.solnonia.common.ui.swing.filelist.FileList;
import jp.or.solnonia.common.ui.swing.treeviews.dialogs.TextSearchDialog;
import jp.or.solnonia.common.ui.swing.treeviews.dialogs.TWMSelectNodeByIdDialog;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.TWMDataNodeFinder;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * Search (Edit▸Search: hits listed, a hit opens its node) and jump to a node by id
 * (Nodes▸SelectNodeById), through the dialogs the frame's menus open.
 */
class SearchAndJumpJobsTest {

	private MapFrameFixture map;
	private DataDirNode root;

	@BeforeEach
	void openMap() throws Exception {
		DataDirNode tree = MapFrameFixture.sampleTree();
		child(tree, "B").setName("Plan beta");
		child(child(tree, "A"), "A2").setName("plan two");
		map = MapFrameFixture.open(tree);
		root = map.root;
	}

	@AfterEach
	void closeMap() throws Exception {
		map.close();
	}

	/** The search dialog lists the nodes whose title holds the word; opening a hit selects it. */
	@Test
	void searchListsHitsAndOpensOne() throws Exception {
		TextSearchDialog dialog = searchFor("plan");
		FileList hits = find(dialog, FileList.class);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < hits.getModel().getSize(); i++) {
			names.add(hits.getItem(i).node.getName());
		}
		names.sort(null);
		assertEquals(List.of("Plan beta", "plan two"), names, "case-insensitive title hits");

		TWMNode first = hits.getItem(0).node;
		map.onEdt(() -> {
			hits.setSelectedIndex(0);
			dialog.openSelectedNode();
		});
		map.settle();
		assertSame(first, map.selectedNode());
	}

	/** Opens the search dialog and searches for the word. */
	private TextSearchDialog searchFor(String word) throws Exception {
		map.fire("searchAction");
		TextSearchDialog dialog = map.opened(TextSearchDialog.class);
		map.onEdt(() -> {
			withKeyListener(dialog, JTextField.class, "SearchKeyAdapter").setText(word);
			withActionListener(dialog, AbstractButton.class, "SearchActionListener").doClick(0);
		});
		map.settle();
		return dialog;
	}

	/** Each hit's row in the result list shows an icon beside its name. */
	@Test
	void searchHitRowShowsAnIcon() throws Exception {
		TextSearchDialog dialog = searchFor("plan");
		FileList hits = find(dialog, FileList.class);
		map.onEdt(() -> {
			Container row = (Container) hits.getCellRenderer().getListCellRendererComponent(hits,
					hits.getModel().getElementAt(0), 0, false, false);
			assertNotNull(((JLabel) row.getComponent(0)).getIcon(), "the row's icon");
		});
	}

	/** Replace (one by one unticked) writes the replacement once into each hit. */
	@Test
	void replaceWritesEachHitOnce() throws Exception {
		DataDirNode two = child(child(root, "A"), "plan two");
		TWMDataNodeFinder finder = new TWMDataNodeFinder();
		map.onEdt(() -> {
			// as TextSearchDialog.search sets the finder up with Replace chosen
			finder.reset();
			finder.setRegexMode(true);
			finder.setReplaceMode(false);
			finder.setReplacement("plans");
			finder.setStartNode(root);
			finder.setSearchCriteria("plan", TWMDataNodeFinder.FindType.TitleOnly);
			map.tree.getUndoManager().execute("searchAndSubstituteNodeText", null, null, false, null, false, finder);
		});
		map.settle();
		assertEquals("plans two", two.getName());
	}

	/** Replace one by one, answered Yes at each hit, replaces every hit in a title. */
	@Test
	void replaceOneByOneReplacesEveryHit() throws Exception {
		DataDirNode two = child(child(root, "A"), "plan two");
		map.onEdt(() -> two.setName("plan plan"));
		replaceOneByOne(TWMDataNodeFinder.FindType.TitleOnly);
		assertEquals("x x", two.getName());
	}

	/** Replaces "plan" by "x" in the given part of each node, one by one, answering Yes at each hit. */
	private void replaceOneByOne(TWMDataNodeFinder.FindType type) throws Exception {
		replaceOneByOne(type, null, JOptionPane.YES_OPTION);
	}

	/**
	 * Replaces "plan" by "x" one by one, under the root or, as the history search does, in the given
	 * nodes alone, giving the answer at each hit; returns the finder for its hits.
	 */
	private TWMDataNodeFinder replaceOneByOne(TWMDataNodeFinder.FindType type, TWMNode[] targets, int answer) throws Exception {
		TWMDataNodeFinder finder = new TWMDataNodeFinder();
		map.runAnswering(() -> {
			// as TextSearchDialog.search sets the finder up with Replace and one by one chosen
			finder.reset();
			finder.setRegexMode(true);
			finder.setReplaceMode(true);
			finder.setReplacement("x");
			if (targets == null) {
				finder.setStartNode(root);
			} else {
				finder.setRootNodes(targets);
			}
			finder.setSubstitutor(map.tree.getDetailView());
			finder.setSearchCriteria("plan", type);
			map.tree.getUndoManager().execute("searchAndSubstituteNodeText", null, null, false, null, false, finder);
		}, answer);
		return finder;
	}

	/** In the history's nodes (no start node), Cancel at the first hit ends the run; the next node is not asked. */
	@Test
	void replaceOneByOneInHistoryStopsAtCancel() throws Exception {
		DataDirNode beta = child(root, "Plan beta");
		DataDirNode two = child(child(root, "A"), "plan two");
		TWMDataNodeFinder finder = replaceOneByOne(TWMDataNodeFinder.FindType.TitleOnly, new TWMNode[] {two, beta}, JOptionPane.CANCEL_OPTION);
		assertEquals(1, finder.getHits().size(), "a node after the cancel was still searched");
		assertEquals("plan two", two.getName());
		assertEquals("Plan beta", beta.getName());
	}

	/** Replace one by one in the body only, answered Yes at each hit, replaces every hit in a body. */
	@Test
	void replaceOneByOneInBodyOnly() throws Exception {
		DataDirNode two = child(child(root, "A"), "plan two");
		map.onEdt(() -> two.setText("plan plan"));
		replaceOneByOne(TWMDataNodeFinder.FindType.BodyOnly);
		assertEquals("x x", two.getText());
		assertEquals("plan two", two.getName(), "the title is left alone");
	}

	/** The jump dialog takes a node id and selects that node. */
	@Test
	void jumpToNodeById() throws Exception {
		DataDirNode a1 = child(child(root, "A"), "A1");
		map.fire("selectNodeById");
		TWMSelectNodeByIdDialog dialog = map.opened(TWMSelectNodeByIdDialog.class);
		map.runAnswering(() -> {
			find(dialog, JTextField.class).setText(a1.getId());
			withActionListener(dialog, AbstractButton.class, "JumpActionListener").doClick(0);
		}, JOptionPane.OK_OPTION);
		assertTrue(map.asked.isEmpty(), "no 'not found' message for an existing id");
		assertSame(a1, map.selectedNode());
	}

	/** An id that no node has is answered with the 'not found' message and the selection stays. */
	@Test
	void jumpToUnknownIdSaysNotFound() throws Exception {
		TWMNode before = map.selectedNode();
		map.fire("selectNodeById");
		TWMSelectNodeByIdDialog dialog = map.opened(TWMSelectNodeByIdDialog.class);
		map.runAnswering(() -> {
			find(dialog, JTextField.class).setText("no-such-id");
			withActionListener(dialog, AbstractButton.class, "JumpActionListener").doClick(0);
		}, JOptionPane.OK_OPTION);
		assertEquals(1, map.asked.size());
		assertTrue(map.asked.get(0).contains("no-such-id"));
		assertSame(before, map.selectedNode());
	}

	private static <T extends Component> T find(Container c, Class<T> type) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) {
				return type.cast(k);
			}
			if (k instanceof Container) {
				T t = find((Container) k, type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	private static <T extends Component> T withActionListener(Container c, Class<T> type, String listener) {
		return matching(c, type, k -> {
			if (k instanceof AbstractButton) {
				for (ActionListener l : ((AbstractButton) k).getActionListeners()) {
					if (l.getClass().getSimpleName().equals(listener)) {
						return true;
					}
				}
			}
			return false;
		});
	}

	private static <T extends Component> T withKeyListener(Container c, Class<T> type, String listener) {
		return matching(c, type, k -> {
			for (KeyListener l : k.getKeyListeners()) {
				if (l.getClass().getSimpleName().equals(listener)) {
					return true;
				}
			}
			return false;
		});
	}

	private static <T extends Component> T matching(Container c, Class<T> type,
			java.util.function.Predicate<Component> test) {
		T found = search(c, type, test);
		if (found == null) {
			throw new AssertionError("no " + type.getSimpleName() + " in " + c.getClass().getSimpleName());
		}
		return found;
	}

	private static <T extends Component> T search(Container c, Class<T> type,
			java.util.function.Predicate<Component> test) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k) && test.test(k)) {
				return type.cast(k);
			}
			if (k instanceof Container) {
				T t = search((Container) k, type, test);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
