/*
 * Plays one sampled sound through a Java Sound Clip. The constructor loads the resource into an
 * open Clip, first converting data that is not signed PCM to 16-bit signed PCM. Later calls start,
 * pause, stop or close that line, and setProgress turns a 0..1 volume into master gain in
 * decibels, which a VolumeFader calls step by step for fades. The object listens to its own Clip,
 * so update sees each STOP. Each public method except update tests clip first, so a sound that
 * failed to load stays silent.
 */
package ZalviLia.sound;

import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

import ZalviLia.animation.EndBehavior;

public final class ClipSound extends SoundEffect implements LineListener {

 //------------------------------------------------------------------------
 // Members
 //------------------------------------------------------------------------

  private AudioFormat format = null;

  /**
   * Stays null if the resource cannot be read or no Clip line supports the format.
   */
  private Clip clip = null;
  
 //------------------------------------------------------------------------
 // Construction & Destruction
 //------------------------------------------------------------------------

  public ClipSound(final String clipID, final String clipPath, final String clipName) {
  // loadClip reads the resource at directory + clipName, so directory must be set before it
  // runs.
  label = clipID; directory = clipPath; loadClip(clipName);
  }

 //------------------------------------------------------------------------
 // Methods
 //------------------------------------------------------------------------

  private synchronized void loadClip(final String clipName) {
    AudioInputStream stream = null;
    try {
    // getResource resolves directory + clipName relative to this class's package unless the path
    // starts with a slash.
    stream = AudioSystem.getAudioInputStream( this.getClass().getResource(directory + clipName) );
    format = stream.getFormat();
      if ( format.getEncoding() != AudioFormat.Encoding.PCM_SIGNED ) {
      // Example: 44100 Hz stereo becomes 16-bit big-endian frames of 2 << 1 = 4 bytes at 44100
      // frames per second. The frame rate equals the sample rate because each frame holds one
      // sample per channel.
      final AudioFormat pcmFormat = new AudioFormat( AudioFormat.Encoding.PCM_SIGNED, format.getSampleRate(), 16, format.getChannels(), format.getChannels() << 1, format.getSampleRate(), true );
      stream = AudioSystem.getAudioInputStream( pcmFormat, stream );
      format = pcmFormat;
      }
    final DataLine.Info info = new DataLine.Info( Clip.class, format );
      // On an unsupported format the method returns with clip still null, and the finally block
      // still closes the stream.
      if ( !AudioSystem.isLineSupported( info ) ) {
      return;
      }
    clip = (Clip) AudioSystem.getLine( info );
    clip.addLineListener(this);
    clip.open(stream);
    }
    catch (UnsupportedAudioFileException exception) {
    }
    catch (LineUnavailableException exception) {
    }
    catch (IOException exception) {
    }
    catch (Exception exception) {
    }
    finally {
      // The clip holds its own copy of the data once open.
      try { if (stream != null) stream.close(); } catch (IOException exception) { }
    }
  }

  @Override
  public final void update (LineEvent event) {
    // Only STOP matters. If looping is false it reports a stop and clears playing; otherwise the
    // clip is restarted.
    if (event.getType().equals(LineEvent.Type.STOP)) {
    // A STOP also arrives when stop, pause or close halts a running clip, so those calls notify
    // the listener too.
    clip.stop();
      if(!looping) {
        if(listener != null) {
        final PlaybackEvent playbackEvent = PlaybackEvent.STOPPED;
        listener.sampleStopped(label);
        }
      playing = false;
      }
      else {
      clip.start();
        if(listener != null) {
        final PlaybackEvent playbackEvent = PlaybackEvent.REPLAYED;
        listener.sampleStopped(label);
        }
      }
    }
  }

  // Starts playback with the current volume and pan applied.
  @Override
  public final synchronized void play(final boolean pause) {
    // Sets playing to true, which animateTo and animateRange need before they will fade. pan is
    // clamped to -1..1 and applied as pan, or as balance if pan is unsupported. A pan of 0
    // leaves both controls untouched.
    if(clip!=null) {
    // With looping cleared, the STOP at the end of the data takes the reporting branch of update.
    playing = true;
    looping = false;
    // Reapplies the stored volume so the gain matches progress before any sound starts.
    setProgress(progress);
      if(pan > 1.0f) {
      pan = 1.0f;
      }
      else if(pan < -1.0f) {
      pan = -1.0f;
      }
      if(clip!=null) {
        if( pan != 0.0f ) {
          if( clip.isControlSupported(FloatControl.Type.PAN) ) {
          final FloatControl panControl = (FloatControl ) clip.getControl(FloatControl.Type.PAN);
          panControl.setValue( pan );
          }
          else if( clip.isControlSupported(FloatControl.Type.BALANCE) ) {
          final FloatControl bal = (FloatControl ) clip.getControl(FloatControl.Type.BALANCE);
          bal.setValue( pan );
          }
          else {
            format.getChannels();
          }
        }
      }
    // start continues from the current frame, so play after pause resumes where it halted, and
    // play after stop or rewind begins at the start.
    clip.start();
    }
  }

  @Override
  public final synchronized void close() {
      if ( clip != null ) {
      playing = false;
      looping = false;
      clip.stop();
      clip.flush();
      clip.drain();
      clip.close();
      }
  }

  @Override
  public final synchronized void stop() {
      if ( clip != null ) {
      playing = false;
      clip.stop();
      clip.flush();
      clip.drain();
      // Unlike pause, the position returns to frame 0.
      clip.setFramePosition(0);
      clip.setMicrosecondPosition(0l);
      }
  }

  @Override
  public final synchronized void rewind() {
      if ( clip != null ) {
      playing = false;
      looping = false;
      clip.setFramePosition(0);
      clip.setMicrosecondPosition(0l);
      }
  }

  @Override
  public final synchronized void pause() {
      if ( clip != null ) {
      playing = false;
      clip.stop();
      clip.flush();
      clip.drain();
      }
  }

  @Override
  public final void animateTo(final float end, final int duration, final int interval, final EndBehavior behavior) {
    // Fades only while playing, so a request made before play or after stop or pause is dropped.
    // Each call makes a new VolumeFader and keeps only the newest in fader, which is the one
    // finishFade can stop.
    if(clip!=null && playing) {
    fader = new VolumeFader(this);
    fader.setStopRequested(false);
    fader.start(true, end, 0.0f, 3000, 50, behavior);
    }
  }

  @Override
  public final void animateRange(final float start, final float end, final int duration, final int interval) {
    if(clip!=null && playing) {
    fader = new VolumeFader(this);
    fader.setStopRequested(false);
    // CONTINUE_AT_END leaves the sound playing at the volume the fade reaches.
    fader.start(false, 0.0f, end, 3000, 100, EndBehavior.CONTINUE_AT_END);
    }
	}

  @Override
  public final void setProgress(final float newValue) {
  progress = newValue;
      // Clamps to 0..1. Anything below 0.00001, negatives included, becomes exactly 0.
      if(progress > 1.0f) {
      progress = 1.0f;
      }
      else if(progress < 0.00001f) {
      progress = 0.0f;
      }
      if(clip!=null && progress != -1.0f) {
        if(clip.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
        final FloatControl vFloatControl = (FloatControl) clip.getControl( FloatControl.Type.MASTER_GAIN );
        // Linear to decibels: 1.0 gives 0 dB, 0.5 about -6.02 dB and 0.1 gives -20 dB. 0 gives
        // negative infinity, which Math.max lifts to the control's minimum so setValue gets a
        // value in range.
        vFloatControl.setValue(Math.max(vFloatControl.getMinimum(), (float)(20.0f * Math.log10(progress))));//LinearToDb..Log10
        }
    }
  }

}
