package ZalviLia.display;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.concurrent.TimeUnit;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import ZalviLia.effects.PlasmaEffect;
import ZalviLia.preferences.AppConfig;
import ZalviLia.tuples.Link;

/**
 * This class handles the core rendering tasks of the sample-application.
 */
public final class RenderPanel extends JPanel implements RenderSurface {

	/**
	 * Unique identifier for the panel.
	 */
	public static final long serialVersionUID = 111222333444555668L;

	/**
	 * Configuration associated with panel.
	 */
	VisualizationFrame frame = null;

	/**
	 * Sample scene renderer.
	 */
	static PlasmaEffect sceneRenderer = null;

	/**
	 * Back buffer.
	 */
	private Graphics bufferGraphics = null;

	/**
	 * Back buffer image.
	 */
	private Image backBuffer = null;

	/**
	 * Thread for updating the rendered scene.
	 */
	Thread renderThread = null;

	/**
	 * Check to indicate if the renderer is engaged.
	 */
	volatile boolean running = false;

	/**
	 * Check to indicate if the render operation is pending.
	 */
	boolean refreshPending = false;

	/**
	 * Thread for asynchronous rendering.
	 */
	RenderThread workerThread = null;

	/**
	 * Check to indicate worker-thread has been initialized.
	 */
	volatile boolean workerReady = false;

	/**
	 * Used to prevent going past the maximum FPS - specifies the time
	 * (nanoseconds) at rendering was started.
	 */
	private long startNanos = 0;

	/**
	 * Used for estimating and displaying the current FPS.
	 */
	private long lastFpsNanos = 0;

	/**
	 * Used for estimating and displaying the current FPS.
	 */
	private long frameCounter = 0;

	/**
	 * Used for estimating and displaying the current FPS.
	 */
	private long lastFrameCounter = 0;

	/**
	 * Used for estimating and displaying the current FPS.
	 */
	private double fps = 0;

	/**
	 * Font used to render performance information when profile mode is on.
	 */
	Font font = null;

	/**
	 * Background image used for rendering textual information associated with
	 * profile mode.
	 */
	BufferedImage profileBackground = null;

	/**
	 * Duration of a single frame (determined by the configured FPS requested by
	 * the application).
	 */
	private long frameNanos = 0;

	/**
	 * Check to indicate if profile mode is active.
	 */
	private boolean showProfile = true;

	/**
	 * Check to indicate if the layered sample-image is rendered onto the
	 * background.
	 */
	private boolean showScene = true;

	/**
	 * Check to indicate if scene needs to be updated and rendered to screen.
	 */
	boolean updateEnabled = true;

	/**
	 * Check to indicate whether antialiasing is turned on/off.
	 */
	private boolean antialiasEnabled = true;

	/**
	 * Used to setup a background.
	 */
	BufferedImage sceneImage = null;

	/**
	 * Constructor.
	 * 
	 * @param frame			A VisualizationFrame instance.
	 * @param frameDuration	Time taken to render a frame. This is determined by
	 *                      the configured FPS requested by the application.
	 */
	public RenderPanel(final VisualizationFrame frame, final long frameDuration) {
		// Everything else is set up later on the event dispatch thread by InitTask. Until that
		// task has run, font, the images, sceneRenderer and both threads are null.
		this.frame = frame;
		frameNanos = frameDuration;
		SwingUtilities.invokeLater(new InitTask(this));
	}

	@Override
	public final void addNotify() {
		super.addNotify();
	}

	/**
	 * Helper method to change the rendering hints to speed up back-buffer
	 * construction.
	 * 
	 * @param graphics	A Graphics2D instance.
	 */
	private static void applyFastHints(final Graphics2D graphics) {
		// These hints favour speed over quality. They are used when antialiasing is off and again
		// after the profile text, so each frame's clear and scene images are drawn with them.
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_OFF);
		graphics.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,
				RenderingHints.VALUE_COLOR_RENDER_SPEED);
		graphics.setRenderingHint(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_SPEED);
		graphics.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
				RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
		graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
		graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
	}

	/**
	 * No implementation.
	 */
	@Override
	public final void takeScreenshot() {
	}

	/**
	 * Stops the rendering thread.
	 */
	@Override
	public final void stop() {
		// Clearing workerReady ends the worker loop the next time it checks the flag; clearing
		// running does the same for run().
		if (AppConfig.multiCoreAvailable) {
			workerReady = false;
		}
		running = false;
		if (AppConfig.multiCoreAvailable) {
			try {
				// This brief pause between clearing the flags and dropping the thread references
				// is only taken when a worker exists.
				TimeUnit.MILLISECONDS.sleep(50);
			} catch (InterruptedException ex) {
				// Restore the interrupt status so the caller can still see it.
				Thread.currentThread().interrupt();
			}
		}
		if (AppConfig.multiCoreAvailable) {
			workerThread = null;
		}
		renderThread = null;
		/*
		 * Disable listeners.
		 */
		removeMouseListener(this);
		removeMouseMotionListener(this);
		removeMouseWheelListener(this);
		removeKeyListener(this);
		/*
		 * Clean up before exitting.
		 */
		if (frame.fullScreen) {
			frame.restoreDisplayMode();
			frame.exitFullScreen();
		} else {
			frame.dispose();
		}
		frame.exit(0);
	}

	/**
	 * Renders the plasma demo.
	 */
	@Override
	public final void run() {
		/**
		 * Represents the duration by which sleeps have overshot the time
		 * requested for them.
		 */
		long excessNanos = 0;
		/**
		 * Counts frames that ran over their time budget; a yield is forced
		 * after every 16 of them.
		 */
		int skips = 0;
		/**
		 * Accumulated time by which frames have overrun their budget.
		 */
		long slippage = 0;
		/*
		 * Time at which the current frame started.
		 */
		startNanos = System.nanoTime();
		long now = startNanos, nowNanos = startNanos;
		/*
		 * Set a running flag.
		 */
		running = true;
		// stop() ends this loop by clearing running; the frame in progress still completes.
		while (running) {
			/*
			 * Check if application is single-core and if so, update the
			 * scene before painting.
			 */
			if (!AppConfig.multiCoreAvailable) {
				// Without a worker the scene advances on this thread, so its cost counts against
				// the frame budget.
				if (updateEnabled) {
					sceneRenderer.nextFrame();
				}
			} else {
				/*
				 * Resume the worker thread if it is waiting for the next
				 * frame; otherwise mark that it is still busy with the
				 * current one.
				 */
				synchronized (this) {
					// This is the handshake with RenderThread. A signalled worker has finished its
					// frame and is woken for the next one. A busy worker gets refreshPending
					// instead, so it skips parking after its current frame and starts another at
					// once.
					if (updateEnabled) {
						if (workerThread.isSignaled()) {
							workerThread.resumeWork();
						} else {
							/*
							 * Set a flag indicating that the worker thread is
							 * still involved with the task for the current
							 * frame.
							 */
							if (!refreshPending) {
								refreshPending = true;
							}
						}
					}
				}
			}
			/*
			 * Setup a back buffer and paint the required scene (with profiling
			 * information overlaid). Painting is skipped for this frame if
			 * the back buffer cannot be created.
			 */
			renderFrame: {
				// The buffer is created lazily because createImage returns null while the panel is
				// not displayable. In that case nothing is drawn, but the timing below still runs.
				// The buffer keeps the size from its first successful creation.
				if (backBuffer == null) {
					backBuffer = createImage(frame.width, frame.height);
					if (backBuffer == null) {
						break renderFrame;
					} else {
						bufferGraphics = backBuffer.getGraphics();
					}
				}
				final Graphics2D bufferG2d = (Graphics2D) bufferGraphics;
				/*
				 * Reset previous frame.
				 */
				bufferG2d.setColor(Color.BLACK);
				// The buffer is reused, so it must be cleared every frame.
				bufferG2d.fillRect(0, 0, frame.width, frame.height);
				/*
				 * Render the sample scene if required.
				 */
				if (showScene) {
					/*
					 * Render a background.
					 */
					Link.drawImageOrPlaceholder(bufferG2d, sceneImage, 0, 0,
							frame.width, frame.height);
					/*
					 * Render the plasma-effect centred, at half the width and
					 * height of the panel.
					 */
					Link.drawImageOrPlaceholder(bufferG2d, sceneRenderer.getImage(),
							(int) (frame.width * 0.25),
							(int) (frame.height * 0.25), frame.width / 2,
							frame.height / 2);
				}
				/*
				 * Render profiling information if required.
				 */
				if (showProfile) {
					/*
					 * Collect the text lines.
					 */
					final String[] profileTexts = {
							" - Profile Mode - ",
							"Resol:    " + Integer.toString(frame.width) + " x "
									+ Integer.toString(frame.height),
							"Color Depth: "
									+ ((frame.fullScreen)
											? Integer.toString(frame.bitDepth) : "n/a"),
							"Refresh Rate: "
									+ ((frame.fullScreen)
											? Integer.toString(frame.refreshRate) : "n/a"),
							"Buffer Mode: DB", 
							"Frameskip:  OFF",
							"MultiCore: " 
									+ ((AppConfig.multiCoreAvailable) ? "ON" : "OFF"),
							"Target  FPS:  " + frame.tickRate,
							"Current FPS: " + decimalFormat.format(fps), };
					// The box behind the text is sized from the widest and the tallest line.
					double maxWidth = 0;
					double maxHeight = 0;
					/*
					 * Compute dimensions for the background.
					 */
					for (int i = 0; i < profileTexts.length; i++) {
						final Rectangle2D stringBounds = bufferG2d
								.getFontMetrics(font).getStringBounds(
										profileTexts[i], bufferG2d);
						if (maxWidth < stringBounds.getWidth()) {
							maxWidth = stringBounds.getWidth();
						}
						if (maxHeight < stringBounds.getHeight()) {
							maxHeight = stringBounds.getHeight();
						}
					}
					// The margin is 0.5% of the width and is used for both x and y; a width of 800
					// gives 4. The 2x2 background is stretched to the text width plus the margin,
					// and to 1.3 line heights per line plus half a line plus the margin. The two
					// size arguments are a width and a height, not corner coordinates.
					final int xOffset = (int) (0.005 * frame.width);
					/*
					 * Render a transparent background for text.
					 */
					bufferG2d
							.drawImage(profileBackground, xOffset, xOffset,
									(int) (maxWidth + xOffset),
									(int) ((maxHeight * 1.3f * profileTexts.length)
											+ (maxHeight * 0.5) + xOffset), null);
					/*
					 * Apply the rendering hints selected by the user.
					 */
					if (antialiasEnabled) {
						bufferG2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
								RenderingHints.VALUE_ANTIALIAS_ON);
						bufferG2d.setRenderingHint(
								RenderingHints.KEY_COLOR_RENDERING,
								RenderingHints.VALUE_COLOR_RENDER_QUALITY);
						bufferG2d.setRenderingHint(RenderingHints.KEY_RENDERING,
								RenderingHints.VALUE_RENDER_QUALITY);
						bufferG2d.setRenderingHint(
								RenderingHints.KEY_ALPHA_INTERPOLATION,
								RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
						bufferG2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
								RenderingHints.VALUE_INTERPOLATION_BICUBIC);
						bufferG2d
								.setRenderingHint(
										RenderingHints.KEY_TEXT_ANTIALIASING,
										RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
					} else {
						// applyFastHints is also applied after the text, so each frame starts with
						// speed hints.
						applyFastHints(bufferG2d);
					}
					/*
					 * Render text.
					 */
					bufferG2d.setFont(font);
					bufferG2d.setColor(Color.CYAN);
					// The line pitch is 1.3 times the tallest line, and the first baseline lands
					// at the margin plus 1.25 pitches. Example: with maxHeight 16 (pitch 20.8) and
					// margin 4, maxY starts at 9 and the title is drawn at 29.
					int maxY = xOffset + (int) (maxHeight * 1.3f / 4.0f);
					for (int i = 0; i < profileTexts.length; i++) {
						maxY = (int) (maxY + maxHeight * 1.3f);
						// Text is indented half a margin further than the background.
						bufferG2d.drawString(profileTexts[i], xOffset + xOffset / 2,
								maxY);
						if (i == 0) {
							// An extra 0.3 line heights separate the title from the values.
							maxY = (int) (maxY + maxHeight * 0.3);
						}
					}
					/*
					 * Reset the anti-aliasing hints.
					 */
					applyFastHints(bufferG2d);
				}
			}
			/*
			 * Render the back buffer to the display.
			 */
			try {
				final Graphics g;
				// getGraphics returns null while the panel is not displayable. A fresh context is
				// obtained and disposed every frame, and any failure only drops this frame's copy
				// to the screen.
				if ((g = getGraphics()) != null && backBuffer != null) {
					g.drawImage(backBuffer, 0, 0, null);
					g.dispose();
				}
			} catch (Exception ex) {
				/*
				 * Ignore errors.
				 */
			}
			/*
			 * Update statistics.
			 */
			frameCounter++;
			now = System.nanoTime();
			// The FPS is sampled roughly once per second as the number of frames since the last
			// sample. The window runs just over a second, so the count can exceed tickRate by a
			// frame; it is capped there.
			if ((now - lastFpsNanos) / 1000000 > 1000) {
				fps = frameCounter - lastFrameCounter;
				if (fps > frame.tickRate) {
					fps = frame.tickRate;
				}
				lastFrameCounter = frameCounter;
				lastFpsNanos = now;
			}
			nowNanos = System.nanoTime();
			/*
			 * Prevent application from exceeding the configured frame-rate by
			 * either sleeping or yielding.
			 */
			final long delta = nowNanos - startNanos;
			// This is the budget left after this frame's work and the previous sleep's overshoot.
			// At 60 FPS (16,666,667 ns), 10 ms of work and a 1 ms overshoot leave about 5.67 ms to
			// sleep.
			final long remainingTime = frameNanos - delta - excessNanos;
			/*
			 * Sleep for the rest of the frame if there is time left.
			 */
			if (remainingTime > 0) {
				try {
					TimeUnit.NANOSECONDS.sleep(remainingTime);
				} catch (InterruptedException ignored) {
					Thread.currentThread().interrupt();
				}
				// The measured oversleep is subtracted from the next frame's sleep.
				excessNanos = System.nanoTime() - nowNanos - remainingTime;
			} else {
				/*
				 * The loop took longer to run than the required specified FPS.
				 * Add this diff to the slippage.
				 */
				excessNanos = 0;
				// remainingTime is zero or negative here, so this adds the overrun to slippage.
				slippage -= remainingTime;
				/*
				 * Yield after every 16 consecutive ticks that left no time
				 * to sleep.
				 */
				if (++skips >= 16) {
					// skips counts overrun frames in total, not in a row; it is only reset here.
					Thread.yield();
					skips = 0;
				}
			}
			// Restart the frame clock after the sleep, so the next delta covers only the next
			// frame's work.
			startNanos = System.nanoTime();
			/*
			 * Work off the accumulated slippage, at most two frames' worth
			 * per tick.
			 */
			int framesRendered = 0;
			// Slippage drains by at most two frame budgets per tick while it exceeds one budget.
			// This loop only adjusts the counter.
			while (slippage > frameNanos && framesRendered < 2) {
				slippage -= frameNanos;
				framesRendered++;
			}
		}
	}

	/**
	 * Handles the keyboard button press events.
	 * 
	 * @param e
	 *            KeyEvent instance.
	 */
	@Override
	public final void keyPressed(final KeyEvent e) {
		final int keyCode = e.getKeyCode();
		// On Mac OS X, Meta is the modifier key instead of Control.
		final boolean controlKeyDown = (!AppConfig.isMacOSX)
				? (e.isControlDown())
				: (e.isMetaDown());
		if (keyCode == KeyEvent.VK_P && controlKeyDown) {
			/*
			 * Toggle profile mode.
			 */
			showProfile = !showProfile;
		} else if (keyCode == KeyEvent.VK_I && controlKeyDown) {
			/*
			 * Toggle scene.
			 */
			showScene = !showScene;
		} else if (keyCode == KeyEvent.VK_U && controlKeyDown) {
			/*
			 * Toggle Update mode.
			 */
			updateEnabled = !updateEnabled;
			// With a worker, enabling updates wakes it, and disabling marks it to park after its
			// current frame.
			if (AppConfig.multiCoreAvailable) {
				if (updateEnabled) {
					workerThread.resumeWork();
				} else {
					workerThread.signal();
				}
			}
		} else if (keyCode == KeyEvent.VK_Q && controlKeyDown) {
			/*
			 * Toggle antialias mode.
			 */
			antialiasEnabled = !antialiasEnabled;
		}
	}

	/**
	 * No implementation.
	 */
	@Override
	public final void keyReleased(final KeyEvent e) {
	}

	/**
	 * No implementation.
	 */
	@Override
	public final void keyTyped(final KeyEvent e) {
	}

	/**
	 * No implementation.
	 */
	@Override
	public final void mouseClicked(final MouseEvent e) {
	}

	/**
	 * No implementation.
	 */
	@Override
	public final void mouseEntered(final MouseEvent e) {
	}

	/**
	 * No implementation.
	 */
	@Override
	public final void mouseExited(final MouseEvent e) {
	}

	/**
	 * No implementation.
	 */
	@Override
	public final void mousePressed(final MouseEvent e) {
	}

	/**
	 * No implementation.
	 */
	@Override
	public final void mouseReleased(final MouseEvent e) {
	}

	/**
	 * No implementation.
	 */
	@Override
	public final void mouseDragged(final MouseEvent e) {
	}

	/**
	 * No implementation.
	 */
	@Override
	public final void mouseMoved(final MouseEvent e) {
	}

	@Override
	public final void mouseWheelMoved(final MouseWheelEvent ev) {
	}
}
