/*
 * Builds a MainMenuBar for a fresh frame on the event thread, then clicks Help, About from a
 * separate event-thread task while the test thread polls the dialog. The dialog is taken as the
 * frame's first owned window, so it already exists, hidden, before any click. A latch counts down
 * only once doClick returns, which shows that the modal dialog holds the click until Close hides
 * it. The frame is disposed in finally.
 */
package ZalviLia.about;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import ZalviLia.preferences.AppConfig;

/**
 * Tests the About job through the menu bar: Help, About shows the modal About dialog, and its
 * Close button hides it.
 */
class MainMenuBarTest {

	@Test
	void aboutItemShowsModalDialogAndCloseHidesIt() throws Exception {
		final JFrame frame = new JFrame();
		final MainMenuBar[] bar = new MainMenuBar[1];
		// The one-slot array lets the lambda hand the bar back, and invokeAndWait makes sure it is
		// set before the next line reads it.
		SwingUtilities.invokeAndWait(() -> bar[0] = new MainMenuBar(frame));
		try {
			final JMenu help = bar[0].getMenu(0);
			assertEquals("Help", help.getText());
			final JDialog dialog = (JDialog) frame.getOwnedWindows()[0];
			assertFalse(dialog.isVisible());

			final CountDownLatch returned = new CountDownLatch(1);
			// invokeLater, not invokeAndWait: doClick does not return while the modal dialog
			// shows, so the test thread must stay free to poll it and to press Close.
			SwingUtilities.invokeLater(() -> {
				help.getItem(0).doClick();
				returned.countDown();
			});
			assertTrue(waitFor(dialog::isShowing));
			assertEquals("About", dialog.getTitle());
			assertTrue(dialog.isModal());
			assertTrue(components(dialog).anyMatch(c -> c instanceof JLabel l && l.getIcon() instanceof ImageIcon i && i.getImage() == AppConfig.logoImage));
			assertEquals(1, returned.getCount()); // The click stays blocked while the modal dialog shows.

			// components searches nested containers, so the button is found however deep the
			// dialog's panels put it.
			final JButton close = (JButton) components(dialog).filter(c -> c instanceof JButton b && "Close".equals(b.getText())).findFirst().orElseThrow();
			SwingUtilities.invokeLater(close::doClick);
			assertTrue(waitFor(() -> !dialog.isVisible()));
			// The latch reaches zero only after the modal loop ends and doClick returns on the
			// event thread.
			assertTrue(returned.await(10, TimeUnit.SECONDS));
		} finally {
			// The dispose call sits in finally, so a failed assertion still releases the frame and
			// the dialog it owns.
			SwingUtilities.invokeLater(frame::dispose);
		}
	}

	/**
	 * Polls every 20 ms for up to 10 s and returns false on timeout, so the caller's assertTrue
	 * reports the failure.
	 */
	private static boolean waitFor(final BooleanSupplier condition) throws InterruptedException {
		final long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > deadline)
				return false;
			Thread.sleep(20);
		}
		return true;
	}

	private static Stream<Component> components(final Container container) {
		// Depth-first, each container before its children: a panel holding a label and a button
		// yields panel, label, button.
		return Stream.of(container.getComponents()).flatMap(c -> c instanceof Container k ? Stream.concat(Stream.of(c), components(k)) : Stream.of(c));
	}
}
