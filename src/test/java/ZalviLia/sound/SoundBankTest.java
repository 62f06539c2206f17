/*
 * Loads a SoundBank from the samples resource folder and its list file, then plays real clips. One
 * test checks the loaded names and that a listener set for one sample is called only when that
 * sample plays out. The other reads the master gain of the clip behind a SoundEffect, through
 * ClipSound's private clip field. It watches that gain rise during a fade-in, then fall during a
 * fade-out started from the current progress. Timed conditions are polled with awaitTrue.
 */
package ZalviLia.sound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Rectangle2D;
import java.lang.reflect.Field;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;

import org.junit.jupiter.api.Test;

import ZalviLia.TreeMaps.nodes.TreeNode;
import ZalviLia.animation.EndBehavior;
import ZalviLia.parsers.TreeNodeProvider;

class SoundBankTest
{
    /**
     * Each test gets its own bank, because JUnit creates a new instance for every test method.
     */
    private final SoundBank bank = new SoundBank("/Resources/Samples/", "samplesData.txt");

    @Test
    void loadsTheListAndTellsTheListenerWhenASamplePlaysOut() throws Exception
    {
        assertEquals(Set.of("Ambience-Track1", "Ambience-Track2", "ZoomIn-Level1", "ZoomIn-Level2", "ZoomOut-Level1", "ZoomOut-Level2"), bank.sounds.keySet());
        final BlockingQueue<String> told = new LinkedBlockingQueue<>();
        // Only sampleStopped records anything; the other two methods exist only to satisfy the
        // interface.
        bank.setListener("ZoomIn-Level1", new TreeNodeProvider()
        {
            public void sampleStopped(String sampleName) { told.add(sampleName); }
            public void layout(TreeNodeProvider tnp, Rectangle2D.Double bounds) { }
            public TreeNode [ ] getNodes() { return null; }
        });
        bank.setVolume("ZoomIn-Level1", 0.25f);
        final long start = System.nanoTime();
        bank.play("ZoomIn-Level1");

        assertTrue(bank.isPlaying("ZoomIn-Level1"));
        // The cue lasts 0.5 s, so the listener hears of it only at its end.
        assertEquals("ZoomIn-Level1", told.poll(3, TimeUnit.SECONDS));
        // Allows 50 ms of slack under the 0.5 s cue length.
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(450));
    }

    @Test
    void fadeInRaisesTheGainAndFadeOutLowersIt() throws Exception
    {
        final SoundEffect sound = (SoundEffect) bank.sounds.get("Ambience-Track1");
        final Field clip = ClipSound.class.getDeclaredField("clip");
        clip.setAccessible(true);
        // The gain is read straight from the clip's control, so the test sees each change the fade
        // makes.
        final FloatControl gain = (FloatControl) ((Clip) clip.get(sound)).getControl(FloatControl.Type.MASTER_GAIN);
        bank.setVolume("Ambience-Track1", 0.0f);
        bank.play("Ambience-Track1");
        // The baseline is taken after play at volume 0, so any rise comes from the fade.
        final float silent = gain.getValue();
        bank.fade("Ambience-Track1", 0.8f);

        awaitTrue(() -> gain.getValue() > silent);
        // Progress is still below the 0.8 target once the gain has begun to rise.
        assertTrue(sound.getProgress() < 0.8f, "the gain rises over the fade time, not at once");

        // As the canvas's close path does: end the fade-in, then fade out from where it stands.
        sound.finishFade();
        awaitTrue(() -> sound.getProgress() >= 0.8f);
        final float full = gain.getValue();
        // Animates over 3000 ms, starting from whatever progress the finished fade-in left.
        sound.animateTo(sound.getProgress(), 3000, 50, EndBehavior.STOP_AT_END);
        awaitTrue(() -> gain.getValue() < full);
    }

    private static void awaitTrue(BooleanSupplier condition) throws InterruptedException
    {
        // A 2 s deadline with 10 ms polls; the assertion inside the loop fails with the message as
        // soon as time runs out.
        final long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(2);
        while (!condition.getAsBoolean())
        {
            assertTrue(System.nanoTime() < end, "not within 2 s");
            TimeUnit.MILLISECONDS.sleep(10);
        }
    }
}
