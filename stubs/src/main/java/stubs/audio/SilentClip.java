/*
 * Keeps no samples, only a frame count, and derives the playback position from System.nanoTime at
 * the format's frame rate, unlike a JDK Clip, which holds the audio data and advances as the sound
 * device plays it.
 */
package stubs.audio;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

/**
 * Stand-in for a sound card's Clip on a machine with no sound card. It plays PCM data in real
 * time without output: the frame position advances at the format's frame rate from the moment of
 * start, and listeners get OPEN, START, STOP and CLOSE events as from a real Clip. Events are sent
 * on one daemon thread, so a listener may call the clip back.
 */
public final class SilentClip implements Clip {

    /** PCM in any rate, size, channel count and byte order. */
    static final DataLine.Info INFO = new DataLine.Info(Clip.class, new AudioFormat[] {
        new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, true),
        new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false),
        new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, true),
        new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false)
    }, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);

    private static final ExecutorService EVENTS = Executors.newSingleThreadExecutor(runnable -> {
        final Thread thread = new Thread(runnable, "SilentClip events");
        thread.setDaemon(true);
        return thread;
    });

    private final List<LineListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Setting this gain changes nothing in this stub, since no sound is written anywhere; on a JDK
     * Clip the master gain scales the output level.
     */
    private final FloatControl gain = new FloatControl(FloatControl.Type.MASTER_GAIN, -80.0f, 6.0f, 0.01f, -1, 0.0f, "dB") { };

    private AudioFormat format = null;

    private int frames = 0;

    private boolean open = false;

    private boolean running = false;

    /** Position while stopped, and where the current playback started. */
    private long position = 0;

    private long startNanos = 0;

    /** Counts starts, so that the thread of an earlier start ends. */
    private int generation = 0;

    private int loopStart = 0;

    /** Last frame of the loop, or -1 for the last frame of the data. */
    private int loopEnd = -1;

    private int loops = 0;

    //------------------------------------------------------------------------
    // Opening and closing
    //------------------------------------------------------------------------

    @Override
    public void open(final AudioInputStream stream) throws IOException {
        final AudioFormat streamFormat = stream.getFormat();
        final byte[] buffer = new byte[Math.max(1, streamFormat.getFrameSize()) * 4096];
        long bytes = 0;
        int read;
        // The stream is read to its end only to count its bytes; the samples are dropped, whereas
        // a JDK Clip loads them to play.
        while ((read = stream.read(buffer)) != -1) {
            bytes += read;
        }
        openFrames(streamFormat, bytes);
    }

    @Override
    public void open(final AudioFormat format, final byte[] data, final int offset, final int bufferSize) {
        // The data array and offset are ignored here; only bufferSize counts, to set the frame
        // length, whereas a JDK Clip loads those bytes as the audio it plays.
        openFrames(format, bufferSize);
    }

    /** Opens an empty clip of 16-bit stereo PCM at 44.1 kHz. */
    @Override
    public void open() {
        openFrames(new AudioFormat(44100.0f, 16, 2, true, true), 0);
    }

    private synchronized void openFrames(final AudioFormat newFormat, final long bytes) {
        if (open) {
            throw new IllegalStateException("Clip is already open");
        }
        if (!INFO.isFormatSupported(newFormat)) {
            throw new IllegalArgumentException("Format not supported: " + newFormat);
        }
        format = newFormat;
        frames = (int) (bytes / newFormat.getFrameSize());
        position = 0;
        loopStart = 0;
        loopEnd = -1;
        open = true;
        fire(LineEvent.Type.OPEN);
    }

    @Override
    public synchronized void close() {
        if (open) {
            stop();
            open = false;
            fire(LineEvent.Type.CLOSE);
        }
    }

    @Override
    public synchronized boolean isOpen() { return open; }

    //------------------------------------------------------------------------
    // Playing
    //------------------------------------------------------------------------

    @Override
    public void start() { play(0); }

    @Override
    public void loop(final int count) { play(count); }

    /**
     * Starts a daemon thread that waits until the data is played out, unless a stop or another
     * start comes first.
     */
    private synchronized void play(final int count) {
        if (!open || running) {
            return;
        }
        loops = count;
        running = true;
        startNanos = System.nanoTime();
        final int current = ++generation;
        fire(LineEvent.Type.START);
        final Thread thread = new Thread(() -> waitForEnd(current), "SilentClip");
        thread.setDaemon(true);
        thread.start();
    }

    private synchronized void waitForEnd(final int current) {
        try {
            while (running && generation == current) {
                final long left = framesToPlay() - elapsedFrames();
                if (left <= 0) {
                    position = frames;
                    running = false;
                    notifyAll();
                    fire(LineEvent.Type.STOP);
                    return;
                }
                wait(Math.max(1, (long) Math.ceil(left * 1000.0 / format.getFrameRate())));
            }
        }
        catch (InterruptedException exception) {
        }
    }

    @Override
    public synchronized void stop() {
        if (running) {
            position = getLongFramePosition();
            running = false;
            notifyAll();
            fire(LineEvent.Type.STOP);
        }
    }

    /** Waits until the data is played out or the clip is stopped. */
    @Override
    public synchronized void drain() {
        try {
            while (running) {
                wait();
            }
        }
        catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
        }
    }

    /** Nothing is buffered, so there is nothing to discard. */
    @Override
    public void flush() { }

    @Override
    public synchronized boolean isRunning() { return running; }

    @Override
    public synchronized boolean isActive() { return running; }

    //------------------------------------------------------------------------
    // Position
    //------------------------------------------------------------------------

    private long elapsedFrames() {
        return (long) ((System.nanoTime() - startNanos) * (double) format.getFrameRate() / 1.0e9);
    }

    private long lastLoopFrame() { return loopEnd < 0 ? frames - 1 : loopEnd; }

    private boolean looping() { return loops != 0 && position <= lastLoopFrame(); }

    /** Frames from the start of playback to the end of the data, counting the loops. */
    private long framesToPlay() {
        if (!looping()) {
            return frames - position;
        }
        if (loops == LOOP_CONTINUOUSLY) {
            return Long.MAX_VALUE;
        }
        return frames - position + (long) loops * (lastLoopFrame() + 1 - loopStart);
    }

    @Override
    public synchronized long getLongFramePosition() {
        if (!running) {
            return position;
        }
        final long elapsed = elapsedFrames();
        if (!looping() || elapsed < lastLoopFrame() + 1 - position) {
            return Math.min(position + elapsed, frames);
        }
        final long length = lastLoopFrame() + 1 - loopStart;
        final long past = elapsed - (lastLoopFrame() + 1 - position);
        if (loops == LOOP_CONTINUOUSLY || past < loops * length) {
            return loopStart + past % length;
        }
        return Math.min(lastLoopFrame() + 1 + past - loops * length, frames);
    }

    @Override
    public int getFramePosition() { return (int) getLongFramePosition(); }

    @Override
    public synchronized long getMicrosecondPosition() {
        return open ? (long) (getLongFramePosition() * 1.0e6 / format.getFrameRate()) : 0;
    }

    /** A running clip goes on playing from the new position. */
    @Override
    public synchronized void setFramePosition(final int frame) {
        position = Math.max(0, Math.min(frame, frames));
        startNanos = System.nanoTime();
        notifyAll();
    }

    @Override
    public synchronized void setMicrosecondPosition(final long microseconds) {
        if (open) {
            setFramePosition((int) (microseconds * (double) format.getFrameRate() / 1.0e6));
        }
    }

    @Override
    public synchronized int getFrameLength() { return open ? frames : AudioSystem.NOT_SPECIFIED; }

    @Override
    public synchronized long getMicrosecondLength() {
        return open ? (long) (frames * 1.0e6 / format.getFrameRate()) : AudioSystem.NOT_SPECIFIED;
    }

    @Override
    public synchronized void setLoopPoints(final int start, final int end) {
        if (start < 0 || start >= frames || (end != -1 && (end < start || end >= frames))) {
            throw new IllegalArgumentException("Invalid loop points: " + start + ", " + end);
        }
        loopStart = start;
        loopEnd = end;
    }

    //------------------------------------------------------------------------
    // Controls, listeners and the rest of DataLine
    //------------------------------------------------------------------------

    @Override
    public Control[] getControls() { return new Control[] { gain }; }

    @Override
    public boolean isControlSupported(final Control.Type control) { return FloatControl.Type.MASTER_GAIN.equals(control); }

    @Override
    public Control getControl(final Control.Type control) {
        if (!isControlSupported(control)) {
            throw new IllegalArgumentException("Control not supported: " + control);
        }
        return gain;
    }

    @Override
    public void addLineListener(final LineListener listener) { listeners.add(listener); }

    @Override
    public void removeLineListener(final LineListener listener) { listeners.remove(listener); }

    private void fire(final LineEvent.Type type) {
        final LineEvent event = new LineEvent(this, type, getLongFramePosition());
        for (final LineListener listener : listeners) {
            EVENTS.execute(() -> listener.update(event));
        }
    }

    @Override
    public Line.Info getLineInfo() { return INFO; }

    @Override
    public synchronized AudioFormat getFormat() { return format != null ? format : INFO.getFormats()[0]; }

    @Override
    public synchronized int getBufferSize() { return open ? frames * format.getFrameSize() : 0; }

    @Override
    public int available() { return 0; }

    @Override
    public float getLevel() { return AudioSystem.NOT_SPECIFIED; }

}
