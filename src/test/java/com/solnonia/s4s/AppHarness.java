package com.solnonia.s4s;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.MenuElement;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import com.sun.net.httpserver.HttpServer;

import jp.or.solnonia.common.ui.swing.treeviews.dialogs.EulaDialog;
import jp.or.solnonia.common.ui.swing.treeviews.dialogs.TWMLangSelectorDialog;

/**
 * The program started in this JVM as a new user starts it (S4SApp.main, once per JVM, under a fresh
 * user home below the given one), its start-up dialogs answered as a user answers them (language
 * "ja" unless set, EULA agreed, update check allowed, notices closed); then its menus clicked and its dialogs
 * read and closed, all on the event thread.
 */
final class AppHarness {
	static S4SApp app;
	/** The language chosen at the first start; set before boot. */
	static String language = "ja";
	/** Each dialog the start showed, in order: "class | title | text". */
	static final List<String> startDialogs = new ArrayList<>();

	private AppHarness() {
	}

	static synchronized S4SApp boot(String... args) throws Exception {
		if (app != null) {
			return app;
		}
		Path base = Paths.get(System.getProperty("user.home")).toAbsolutePath();
		Files.createDirectories(base);
		System.setProperty("user.home", Files.createTempDirectory(base, "user").toString());
		Thread main = new Thread(() -> S4SApp.main(args), "S4SApp.main");
		main.setDaemon(true);
		main.start();
		long deadline = System.currentTimeMillis() + 90_000;
		long quietSince = System.currentTimeMillis();
		while (true) {
			Window w = edt(() -> shownWindow(x -> x instanceof Dialog));
			if (w != null) {
				startDialogs.add(describe(w));
				answerStartDialog(w, "Agree");
				quietSince = System.currentTimeMillis();
			} else if (S4SApp.instance != null && S4SApp.instance.mainFrame != null
					&& edt(() -> S4SApp.instance.mainFrame.isShowing())
					&& System.currentTimeMillis() - quietSince > 3000) {
				app = S4SApp.instance;
				return app;
			}
			if (System.currentTimeMillis() > deadline) {
				fail("the main window did not come up; dialogs seen: " + startDialogs);
			}
			Thread.sleep(100);
		}
	}

	/** Answers a start dialog: the language, the EULA's radio button eulaChoice, then OK. */
	static void answerStartDialog(Window w, String eulaChoice) throws Exception {
		edt(() -> {
			for (Component c : components(w)) {
				if (w instanceof TWMLangSelectorDialog && c instanceof JList) {
					JList<?> list = (JList<?>) c;
					for (int i = 0; i < list.getModel().getSize(); i++) {
						if (String.valueOf(list.getModel().getElementAt(i)).contains(language)) {
							list.setSelectedIndex(i);
						}
					}
				}
				if (w instanceof EulaDialog && c instanceof JRadioButton
						&& eulaChoice.equals(((JRadioButton) c).getText())) {
					((JRadioButton) c).doClick();
				}
			}
			return null;
		});
		press(w, w instanceof EulaDialog ? "OK" : null);
	}

	/** A showing window of the program (not the main window) that matches. */
	static Window shownWindow(Predicate<Window> match) {
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && (app == null || w != app.mainFrame) && match.test(w)) {
				return w;
			}
		}
		return null;
	}

	/** Waits for a window whose class name, title or text contains the word. */
	static Window waitWindow(String word) throws Exception {
		return waitWindow(x -> describe(x).contains(word), word);
	}

	static Window waitWindow(Predicate<Window> match, String what) throws Exception {
		for (int i = 0; i < 150; i++) {
			Window w = edt(() -> shownWindow(match));
			if (w != null) {
				idle();
				return w;
			}
			Thread.sleep(100);
		}
		List<String> shown = edt(() -> {
			List<String> all = new ArrayList<>();
			for (Window x : Window.getWindows()) {
				if (x.isShowing()) {
					all.add(describe(x));
				}
			}
			return all;
		});
		return fail("no window with \"" + what + "\"; showing: " + shown);
	}

	/** Clicks the button with the text (null: the default button) and waits until the window hides. */
	static void press(Window w, String buttonText) throws Exception {
		push(w, buttonText);
		for (int i = 0; i < 100 && edt(w::isShowing); i++) {
			Thread.sleep(50);
		}
		assertTrue(!edt(w::isShowing), "still showing after " + buttonText + ": " + describe(w));
	}

	/** Clicks the button with the text (null: the default button); a dialog it opens stays open. */
	static void push(Window w, String buttonText) throws Exception {
		AbstractButton b = edt(() -> {
			if (buttonText == null && w instanceof RootPaneContainer
					&& ((RootPaneContainer) w).getRootPane().getDefaultButton() != null) {
				return ((RootPaneContainer) w).getRootPane().getDefaultButton();
			}
			for (Component c : components(w)) {
				if (c instanceof JButton && c.isShowing()
						&& (buttonText == null || buttonText.equals(((JButton) c).getText()))) {
					return (JButton) c;
				}
			}
			return null;
		});
		assertNotNull(b, "no button " + buttonText + " in " + describe(w));
		SwingUtilities.invokeLater(b::doClick);
		idle();
	}

	/** Closes the dialogs still showing and tells what they were (a test leaves none open). */
	static List<String> closeLeftDialogs() throws Exception {
		List<String> left = new ArrayList<>();
		for (Window w; (w = edt(() -> shownWindow(x -> x instanceof Dialog))) != null;) {
			left.add(describe(w));
			SwingUtilities.invokeLater(w::dispose);
			idle();
		}
		return left;
	}

	/** The menu item (menu bar of the main window) whose listener or action is of the type. */
	static JMenuItem menuItem(Class<?> type) throws Exception {
		JMenuItem item = edt(() -> find(app.mainFrame.getJMenuBar().getSubElements(), type));
		assertNotNull(item, "no menu item with a " + type.getSimpleName());
		return item;
	}

	private static JMenuItem find(MenuElement[] elements, Class<?> type) {
		for (MenuElement e : elements) {
			if (e instanceof JMenu) {
				for (Component c : ((JMenu) e).getMenuComponents()) {
					JMenuItem hit = c instanceof JMenuItem ? find(new MenuElement[] { (JMenuItem) c }, type) : null;
					if (hit != null) {
						return hit;
					}
				}
			} else if (e instanceof JMenuItem) {
				JMenuItem item = (JMenuItem) e;
				if (type.isInstance(item.getAction()) || type.isInstance(item)
						|| Arrays.stream(item.getActionListeners()).anyMatch(type::isInstance)) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * As a user does: opens the item's menus (their menu listeners set what is enabled), then clicks
	 * the item; a dialog it opens stays open for the test.
	 */
	static void click(JMenuItem item) throws Exception {
		boolean enabled = edt(() -> {
			List<JMenu> menus = new ArrayList<>();
			for (Container p = item.getParent(); p != null; p = p.getParent()) {
				if (p instanceof javax.swing.JPopupMenu && ((javax.swing.JPopupMenu) p).getInvoker() instanceof JMenu) {
					p = (JMenu) ((javax.swing.JPopupMenu) p).getInvoker();
					menus.add(0, (JMenu) p);
				}
			}
			menus.forEach(m -> m.setSelected(true));
			boolean on = item.isEnabled();
			menus.forEach(m -> m.setSelected(false));
			return on;
		});
		assertTrue(enabled, "menu item disabled: " + item.getText());
		SwingUtilities.invokeLater(item::doClick);
		idle();
	}

	static void click(Class<?> type) throws Exception {
		click(menuItem(type));
	}

	/** Lets the event queue run what is queued now (also while a modal dialog is open). */
	static void idle() throws Exception {
		for (int i = 0; i < 5; i++) {
			SwingUtilities.invokeAndWait(() -> { });
			Thread.sleep(40);
		}
	}

	static <T> T edt(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null) {
			throw failure.get();
		}
		return result.get();
	}

	/** Class, title and the text of every label, text component and button of the window. */
	static String describe(Window w) {
		StringBuilder s = new StringBuilder(w.getClass().getSimpleName()).append(" | ");
		s.append(w instanceof Dialog ? ((Dialog) w).getTitle() : w instanceof Frame ? ((Frame) w).getTitle() : "");
		s.append(" |");
		for (Component c : components(w)) {
			try {
				if (c instanceof JLabel) {
					s.append(' ').append(((JLabel) c).getText());
				} else if (c instanceof JTextComponent) {
					JTextComponent t = (JTextComponent) c;
					s.append(' ').append(t.getDocument().getText(0, t.getDocument().getLength()));
				} else if (c instanceof AbstractButton && c.isShowing()) {
					s.append(" [").append(((AbstractButton) c).getText()).append(']');
				}
			} catch (javax.swing.text.BadLocationException e) {
				throw new IllegalStateException(e);
			}
		}
		return s.toString();
	}

	static List<Component> components(Container root) {
		List<Component> all = new ArrayList<>();
		for (Component c : root.getComponents()) {
			all.add(c);
			if (c instanceof Container) {
				all.addAll(components((Container) c));
			}
		}
		return all;
	}

	/** Where the desktop stand-in (stubs/desktop) records what it is handed. */
	static Path openLog() {
		String log = System.getenv("S4S_OPEN_LOG");
		return Paths.get(log != null ? log : System.getenv("HOME") + "/.s4s-opened.txt");
	}

	static long openLogSize() throws Exception {
		return Files.exists(openLog()) ? Files.size(openLog()) : 0;
	}

	/** Waits until the stand-in recorded, after the mark, a line that contains the text. */
	static String waitOpened(long mark, String text) throws Exception {
		for (int i = 0; i < 100; i++) {
			if (openLogSize() > mark) {
				byte[] all = Files.readAllBytes(openLog());
				String added = new String(all, (int) mark, all.length - (int) mark, "UTF-8");
				for (String line : added.split("\n")) {
					if (line.contains(text)) {
						return line;
					}
				}
			}
			Thread.sleep(100);
		}
		return fail("the desktop stand-in got nothing with " + text);
	}

	/** A web page on this machine whose title is the given one, served at /page until stopped. */
	static HttpServer titledPage(String title) throws Exception {
		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/page", x -> {
			byte[] page = ("<html><head><title>" + title + "</title></head></html>").getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(200, page.length);
			x.getResponseBody().write(page);
			x.close();
		});
		web.start();
		return web;
	}
}
