/*
 * Fades a dialog, frame or mini tool box in from transparent to opaque on Swing timer ticks. Call
 * reset() to rewind the tick count and clear the opacity, then start(). Each tick after the delay
 * raises opacity with the square of the step number until maxSteps is passed, and then the timer
 * stops itself. reset, setEnabled and the tick handler are synchronized on the instance.
 */
package jp.or.solnonia.common.ui.swing.util.timer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.Timer;

import jp.or.solnonia.common.ui.swing.treeviews.MiniToolBox;
import jp.or.solnonia.common.ui.swing.util.AppIconProvider;

public final class FadeTimer implements ActionListener {
	private int tick = 0;
	private JDialog dialog = null;
	private JFrame frame = null;
	private MiniToolBox panel = null;
	private float fadeStep = 0.2f;
	private boolean enabled = true;
	private int maxSteps = 5;
	private Timer timer = null;
	private int delay = 0;
	private boolean fadeIn = true;
	/**
	 * Set from the platform transparency check when the timer is created. While false, ticks leave
	 * targets untouched until the computed opacity reaches 1.
	 */
	private boolean fadeEnabled = false;
	
	private synchronized void createTimer(int interval) {
		this.timer = new Timer(interval, this);

		this.fadeEnabled = AppIconProvider.isTransparencySupported();
	}
	
	public final void setFadeEnabled(boolean enabled) {
		// Stays on whatever is passed: reset() hides the targets only while fading is on, and the
		// tree view hides its mini tool box through reset().
		this.fadeEnabled = true;
	}
	
	public FadeTimer() {
		createTimer(1000);
	}
	
	public FadeTimer(int intervalValue, JDialog window) {
		createTimer(intervalValue);
		this.dialog = window;
	}
	
	public FadeTimer(int intervalValue, MiniToolBox p) {
		createTimer(intervalValue);
		this.panel = p;
	}

	public final void setDelay(int delayValue) {
		this.delay = delayValue;
	}
	
	public final synchronized void start() {
		this.timer.start();
	}
	
	public final synchronized void stop() {
		this.timer.stop();
	}
	
	public final void setPanel(MiniToolBox p) {
		this.panel = p;
	}
	
	public final void setMaxSteps(int stepCount) {
		this.maxSteps = stepCount;
	}

	public final void setFadeStep(float step) {
		this.fadeStep = step;
	}
	
	/**
	 * While disabled, ticks neither change opacity nor advance the tick count, so the fade resumes
	 * where it paused.
	 */
	public final synchronized void setEnabled(boolean b) {
		this.enabled = b;
	}
	
	/**
	 * Re-enables the fade and rewinds it to the first tick; targets are made fully transparent
	 * only while fading is on. The timer itself is not started here.
	 */
	public final synchronized void reset() {
		this.enabled = true;
		if (this.dialog != null) {
			if (this.fadeEnabled) {
				this.dialog.setOpacity(0.0f);
			}
		}
		if (this.frame != null) {
			if (this.fadeEnabled) {
				this.frame.setOpacity(0.0f);
			}
		}
		if (this.panel != null) {
			if (this.fadeEnabled) {
				this.panel.setAlpha(0.0f);
			}
		}
		this.tick = 0;
	}
	
	@Override
	public final synchronized void actionPerformed(ActionEvent arg0) {
		if (this.enabled) {
					// Ticks counted from the end of the delay. With delay 0, fadeStep 0.2 and
					// maxSteps 5, ticks 1 and 2 give opacity 0.2 and 0.8. Ticks 3 to 5 give 1.0,
					// clamped from 1.8, 3.2 and 5.0, and tick 6 stops the timer without changing
					// anything.
					int validTick = this.tick - this.delay;
					if (validTick > this.maxSteps) {
						this.stop();
					}
					if (this.tick > this.delay && validTick <= this.maxSteps) {
						float result = this.fadeStep * validTick * validTick;
						float opacityValue = (result >= 1.0f) ? 1.0f : result;
						// Without fading, targets are touched only once opacity has reached 1, so
						// they jump straight to opaque.
						if ((this.fadeEnabled && this.fadeIn) || opacityValue >= 1.0f) {
							
							if (this.dialog != null) {
								this.dialog.setOpacity(opacityValue);
							}
							
							if (this.frame != null) {
								this.frame.setOpacity(opacityValue);
							}
							
							if (this.panel != null) {
								this.panel.setAlpha(opacityValue);
							}
						}
					}
					this.tick++;
		}
	}

}
