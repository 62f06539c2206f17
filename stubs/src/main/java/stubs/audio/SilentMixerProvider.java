package stubs.audio;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for the sound card's mixer (the JDK's DirectAudioDeviceProvider) on a machine with no
 * sound card. It offers one mixer whose only lines are {@link SilentClip}s, and is registered in
 * META-INF/services, so AudioSystem.getLine finds it when no other mixer offers a Clip.
 */
public final class SilentMixerProvider extends MixerProvider {

    private static final Mixer.Info INFO = new Mixer.Info("Silent mixer", "stubs", "Clips that play in real time without output", "1.0") { };

    private static final Mixer MIXER = new SilentMixer();

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] { INFO };
    }

    @Override
    public Mixer getMixer(final Mixer.Info info) {
        if (info == null || info.equals(INFO)) {
            return MIXER;
        }
        throw new IllegalArgumentException("Mixer not supported: " + info);
    }

    /**
     * Gives a new SilentClip for every Clip request. Everything else a Mixer must have is trivial.
     */
    private static final class SilentMixer implements Mixer {

        @Override
        public Mixer.Info getMixerInfo() { return INFO; }

        @Override
        public Line.Info[] getSourceLineInfo() { return new Line.Info[] { SilentClip.INFO }; }

        @Override
        public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }

        @Override
        public Line.Info[] getSourceLineInfo(final Line.Info info) {
            return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
        }

        @Override
        public Line.Info[] getTargetLineInfo(final Line.Info info) { return new Line.Info[0]; }

        @Override
        public boolean isLineSupported(final Line.Info info) { return info != null && info.matches(SilentClip.INFO); }

        @Override
        public Line getLine(final Line.Info info) throws LineUnavailableException {
            if (!isLineSupported(info)) {
                throw new IllegalArgumentException("Line not supported: " + info);
            }
            return new SilentClip();
        }

        /** Unlimited, which is what AudioSystem.getLine looks for in a mixer that can play clips. */
        @Override
        public int getMaxLines(final Line.Info info) { return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0; }

        @Override
        public Line[] getSourceLines() { return new Line[0]; }

        @Override
        public Line[] getTargetLines() { return new Line[0]; }

        @Override
        public void synchronize(final Line[] lines, final boolean maintainSync) { throw new IllegalArgumentException("Synchronization not supported"); }

        @Override
        public void unsynchronize(final Line[] lines) { }

        @Override
        public boolean isSynchronizationSupported(final Line[] lines, final boolean maintainSync) { return false; }

        @Override
        public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }

        @Override
        public void open() { }

        @Override
        public void close() { }

        @Override
        public boolean isOpen() { return false; }

        @Override
        public Control[] getControls() { return new Control[0]; }

        @Override
        public boolean isControlSupported(final Control.Type control) { return false; }

        @Override
        public Control getControl(final Control.Type control) { throw new IllegalArgumentException("Control not supported: " + control); }

        @Override
        public void addLineListener(final LineListener listener) { }

        @Override
        public void removeLineListener(final LineListener listener) { }
    }

}
