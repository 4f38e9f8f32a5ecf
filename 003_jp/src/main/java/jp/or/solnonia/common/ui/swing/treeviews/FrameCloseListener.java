/*
 * Drives the life cycle of tree-view internal frames. On closing it asks whether to save a
 * modified frame and then either removes and disposes it or keeps it open. On closed it refreshes
 * the toolbar handler and lowers an open-frame count. On activation it counts the frame once,
 * hands it to the toolbar handler and copies the editor's view flags into the frame's settings.
 * The count and the set of counted frames are shared by the activated and closed handlers.
 * setToolbar must be called before frames close or activate, because those handlers call it.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.util.HashSet;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.ui.config.ViewSettings;
import jp.or.solnonia.common.ui.editor.EditorController;
import jp.or.solnonia.common.ui.layout.LayoutParams;
import jp.or.solnonia.common.ui.resources.MessageBundle;
import jp.or.solnonia.common.ui.swing.TreeNodeHandler;

public final class FrameCloseListener extends InternalFrameAdapter
{
	private TreeNodeHandler toolbar = null;
	private JFrame parentFrame = null;
	/**
	 * Only appears in log output next to the count.
	 */
	private int maxFrames = 3;
	private int openFrameCount = 0;
	/**
	 * Frames already counted, so that reactivating a frame does not raise openFrameCount again.
	 */
	private final Set<JInternalFrame> countedFrames = new HashSet<JInternalFrame>();
	private MessageBundle mapResource = AppEnv.getUiResources().getMessageRoot()
			.getBundle("/Main/System/Map");
	private MessageBundle messageResource = AppEnv.getUiResources().getMessageRoot()
			.getBundle("/Messages/");

	public FrameCloseListener()
	{
		super();
	}

	public final void setToolbar(TreeNodeHandler nodes)
	{
		this.toolbar = nodes;
	}

	public final void setParentFrame(JFrame frame)
	{
		this.parentFrame = frame;
	}

	@Override
	public synchronized final void internalFrameClosing(InternalFrameEvent e)
	{
		// The cast assumes this listener is only attached to TreeInternalFrame instances; any
		// other frame throws ClassCastException here.
		TreeInternalFrame frame = (TreeInternalFrame) e.getInternalFrame();
		AppEnv.logAtLevel(
				"内部フレームクローズ処理開始:" + frame.fileName + " " + "EventInfo:"
						+ e.toString(),
				3);

		frame.setClosing(false);

		String titleString = "";
		String contentString = "";
		if (frame.isModified())
		{
			titleString = messageResource
					.getString("保存の確認", "File/Save/Warnings/MapModified/Title");
			contentString = messageResource
					.getString("更新を保存しますか？", "File/Save/Warnings/MapModified");
			// An unnamed frame is given the default untitled name before the prompt, so the save
			// and the log lines below use that name.
			if (frame.fileName == null)
			{
				frame.fileName = mapResource
						.getString("新規ファイル.tvm", "File/UntitledDefaultFileName");
			}

			// YES saves, NO discards and CANCEL keeps the frame. Dismissing the dialog matches
			// none of these branches, so nothing is disposed and only the final setClosing(false)
			// runs.
			int result = JOptionPane.showConfirmDialog(frame, contentString,
					titleString, JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.WARNING_MESSAGE);
			if (result == JOptionPane.YES_OPTION)
			{
				AppEnv.logAtLevel("保存してクローズ:" + frame.fileName, 3);
				boolean isOk = false;
				try
				{
					isOk = toolbar.save(frame);
				}
				catch (Exception asp)
				{
					AppEnv.logAtLevel("保存失敗:" + frame.fileName, 3);
					// 保存失敗
					frame.setClosing(true);
					toolbar.onClose();

					String contentsString = messageResource.getString(
							"ファイルの保存に失敗しました。(%s)",
							"File/Save/Errors/SaveFailed");
					String title = messageResource.getString("保存失敗",
							"File/Save/Errors/SaveFailed/Title");
					JOptionPane.showMessageDialog(null,
							String.format(contentsString,
									asp.getLocalizedMessage()),
							title, JOptionPane.WARNING_MESSAGE);
					return;
				}
				// A false result from save keeps the frame open, the same as a cancel.
				if (!isOk)
				{
					AppEnv.logAtLevel("保存失敗:" + frame.fileName, 3);
					// 保存キャンセル
					frame.setClosing(true);
					toolbar.onClose();
					return;
				}
				else
				{
					AppEnv.logAtLevel("保存成功:" + frame.fileName, 3);
					// 保存成功
					TreeInternalFrame.removeFrame(toolbar.getNodes(), frame);
					super.internalFrameClosing(e);
					frame.dispose();
				}
			}
			else
			{
				if (result == JOptionPane.NO_OPTION)
				{
					AppEnv.logAtLevel("破棄してクローズ:" + frame.fileName, 3);
					// 破棄してクローズ
					if (TreeInternalFrame.removeFrame(toolbar.getNodes(), frame))
					{
						AppEnv.logAtLevel("破棄成功:" + frame.fileName, 3);
					}
					frame.dispose();
				}
				else
				{
					if (result == JOptionPane.CANCEL_OPTION)
					{
						// クローズキャンセル、
						AppEnv.logAtLevel("クローズキャンセル:" + frame.fileName, 3);
						frame.setClosing(true);
						toolbar.onClose();
						return;
					}
				}
			}
		}
		else
		{
			// An unmodified frame is closed without a prompt.
			if (TreeInternalFrame.removeFrame(toolbar.getNodes(), frame))
			{
				AppEnv.logAtLevel("破棄成功:" + frame.fileName, 3);

			}
			frame.dispose();
		}

		frame.setClosing(false);
	}

	@Override
	public final void internalFrameClosed(InternalFrameEvent e)
	{
		super.internalFrameClosed(e);
		TreeInternalFrame frame = (TreeInternalFrame) e.getInternalFrame();

		AppEnv.logAtLevel("フレームクローズ後処理:" + frame.fileName, 3);

		// During application exit the refresh and the count update are skipped, so openFrameCount
		// and countedFrames keep their values.
		if (frame.isAppExiting())
		{
			AppEnv.logAtLevel("アプリ終了＆クローズ処理キャンセル:" + frame.fileName, 3);
			return;
		}
		AppEnv.logAtLevel("クローズ後処理:" + frame.fileName, 3);

		toolbar.refresh();

		// The count goes down here and up on a frame's first activation in internalFrameActivated.
		countedFrames.remove(frame);
		FrameCloseListener.this.openFrameCount--;
		AppEnv.logAtLevel("フレーム数:" + openFrameCount + "/" + maxFrames, 1);

	}

	@Override
	public final void internalFrameActivated(InternalFrameEvent e)
	{
		super.internalFrameActivated(e);

		JInternalFrame component = e.getInternalFrame();

		if (component != null && component instanceof TreeInternalFrame)
		{
			// Set.add returns true only the first time, so each frame adds one to the count
			// however often it is activated.
			if (countedFrames.add(component))
			{
				FrameCloseListener.this.openFrameCount++;
			}
			AppEnv.logAtLevel(
					"フレーム数:" + openFrameCount + "/" + maxFrames, 1);
			TreeInternalFrame activeFrame = (TreeInternalFrame) component;

			toolbar.process(activeFrame);

			TreeViewComponent focusNode = activeFrame.getTreeView();
			LayoutParams mapController = focusNode.mapController;
			EditorController mapController2 = mapController.getEditor();

			ViewSettings setting = activeFrame.getViewSettings();
			// The editor state is stored as strings: detailed true gives simple "0", horizontal
			// true gives layoutHorizontal "1", and centerSelected becomes "true" or "false".
			setting.put("pers",
					mapController2.getPerspective());
			setting.put("simple",
					mapController2.detailed ? "0" : "1");
			setting.put("layoutHorizontal",
					mapController2.horizontal ? "1" : "0");
			setting.put("centeringSelectedObjInFrame",
					mapController2.centerSelected ? "true" : "false");

			// Focus moves to the tree view so that keyboard input after activation reaches it.
			focusNode.requestFocusInWindow();
		}
	}
}
