/*
 * Runs a recording Tweener subclass through two sequences: a stop request followed by a fresh
 * start, and a second start that cuts into a running tween. Each end callback is queued as a
 * string. The test thread can then wait on the queue with a timeout and check afterwards that no
 * other end was queued.
 */
package ZalviLia.animation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The tween thread behind the sound fades: a tween that was stopped, or that a new one replaces,
 * leaves the next one to run to its own end.
 */
class TweenerTest {

	/** Records how each tween ends. */
	private static final class Recorder extends Tweener {
		/**
		 * A blocking queue, because the ends are added on the tween thread while the test thread
		 * waits on poll with a timeout.
		 */
		final BlockingQueue<String> ends = new LinkedBlockingQueue<>();
		/**
		 * Volatile so the test thread sees the last value the tween thread wrote.
		 */
		volatile float progress;

		@Override protected void onProgress(float p) { this.progress = p; }
		@Override protected void onReverseComplete() { this.ends.add("reverse complete"); }
		@Override protected void onComplete() { this.ends.add("complete"); }
		@Override protected void onFinish() { }
	}

	@Test
	void aTweenAfterAStopRuns() throws Exception {
		final Recorder tween = new Recorder();
		tween.start(false, 0.0f, 1.0f, 1000, 10, EndBehavior.CONTINUE_AT_END);
		// The stop is asked at once, on a 1000 ms tween, and 300 ms later no end may have been
		// queued.
		tween.setStopRequested(true);
		Thread.sleep(300);
		assertEquals(null, tween.ends.poll(), "a stopped tween does not complete");

		tween.setStopRequested(false);
		tween.start(false, 0.0f, 1.0f, 100, 10, EndBehavior.CONTINUE_AT_END);
		assertEquals("complete", tween.ends.poll(3, TimeUnit.SECONDS));
	}

	@Test
	void aTweenStartedWhileOneRunsGoesItsOwnWay() throws Exception {
		final Recorder tween = new Recorder();
		tween.start(false, 0.0f, 1.0f, 1000, 10, EndBehavior.CONTINUE_AT_END);
		Thread.sleep(150);
		// The reverse tween, 1 to 0 over 100 ms, starts 150 ms into the 1000 ms one. Only its
		// reverse-complete end may arrive, even after waiting past the first tween's own end.
		tween.start(true, 1.0f, 0.0f, 100, 10, EndBehavior.CONTINUE_AT_END);
		assertEquals("reverse complete", tween.ends.poll(3, TimeUnit.SECONDS));
		assertTrue(tween.progress <= 0.0f, "the new tween goes down to its target: " + tween.progress);
		Thread.sleep(1200);
		assertEquals(null, tween.ends.poll(), "the replaced tween does not complete");
	}
}
