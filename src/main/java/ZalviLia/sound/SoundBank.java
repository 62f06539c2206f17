package ZalviLia.sound;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.JOptionPane;

import ZalviLia.parsers.TreeNodeProvider;
import ZalviLia.preferences.AppConfig;
import ZalviLia.preferences.SoundSystemType;
import ZalviLia.scheduling.pool.NamedThreadFactory;

/**
* SoundBank loads the sound samples listed in a text file
* and plays them by name.
*/
public final class SoundBank {

 //------------------------------------------------------------------------
 // Members
 //------------------------------------------------------------------------

    public AbstractMap sounds = null;

    /**
     * Holds names in the order register accepted them. In the pooled path that order follows
     * thread timing, not file order.
     */
    private List loadOrder = null;
          
    /**
     * Resource folder prefix handed to every ClipSound. It stays empty with the no-argument
     * constructor.
     */
    private String directory = "";

 //------------------------------------------------------------------------
 // Construction/Destruction
 //------------------------------------------------------------------------

    public SoundBank() {
        // The concurrent collections go with the same condition that makes loadFile use a thread
        // pool.
        if(AppConfig.multiCoreAvailable)
        {
        sounds = new ConcurrentHashMap<String, SoundEffect>();
        loadOrder = new CopyOnWriteArrayList();
        }
        else
        {
        sounds = new HashMap<String, SoundEffect>();
        loadOrder = new ArrayList();
        }
    }

    public SoundBank(final String samplesDir, final String samplesList) {
        // directory must be set before loadFile, because register reads it for each sample.
        this(); directory = samplesDir;
        loadFile(samplesDir + samplesList);
    }

 //------------------------------------------------------------------------
 // Loading Methods
 //------------------------------------------------------------------------

    private void loadFile(final String infoFile) {
        try {
        // A missing resource yields a null stream, and building the reader then throws into the
        // outer catch.
        final BufferedReader dataBuffer = new BufferedReader(new InputStreamReader(this.getClass().getResourceAsStream(infoFile)));
        // The executor and the futures list are null on a single core and are only used behind the
        // same check.
        final ExecutorService executor = AppConfig.multiCoreAvailable ? Executors.newFixedThreadPool(AppConfig.processorCount, new NamedThreadFactory("loadSamplesInfoFile")) : null;
        final Collection<Future<?>> loadSamples = AppConfig.multiCoreAvailable ? new LinkedList() : null;
            String line = null;
            int tokens;
        String idName = "";
            while ((line = dataBuffer.readLine()) != null) {
                if (!line.isEmpty()) {
                    if (!line.startsWith("#")) {
                    // Only lines with exactly two whitespace-separated tokens, a name then a file,
                    // are registered; lines with any other count are skipped. Leading whitespace
                    // adds an empty first token, so an indented pair counts as three.
                    tokens = line.split("\\s+").length;
                    final Scanner dataScanner = new Scanner(line);
                        switch(tokens) {
                            case 2:
                            idName = dataScanner.next();
                                if(AppConfig.multiCoreAvailable)
                                {
                                // The file token is read here, on the parsing thread; the task
                                // only calls register.
                                loadSamples.add(executor.submit(new SampleLoadTask(this, idName, dataScanner.next())));
                                }
                                else
                                {
                                register(idName, dataScanner.next());
                                }
                                break;
                        }
                    dataScanner.close();
                    }
                }
            }
        if(AppConfig.multiCoreAvailable)
        {
        try
        {
        try
        {
            for (Future<?> future : loadSamples)
            {
            // get blocks until each load ends. An ExecutionException from one task ends the wait
            // at that future.
            future.get();
            }
        }
        catch(ExecutionException ex)
        {
        }
        finally
        {
        // shutdown stops new submissions and lets queued tasks finish, but does not wait for them.
        executor.shutdown();
        }
        }
        catch(InterruptedException ex)
        {
        // Restores the interrupt flag for the caller. The finally block above has already shut the
        // pool down.
        Thread.currentThread().interrupt();
        }
        }
        dataBuffer.close();
        }
        catch(Exception ex) {
        JOptionPane.showMessageDialog(null, "Error reading file " + infoFile + ":\n" + ex.getMessage(), "SamplesLoader error", JOptionPane.ERROR_MESSAGE);
        // Any failure while reading the list ends the process with status 1 after the dialog.
        java.lang.System.exit(1);
        }
    }

 //------------------------------------------------------------------------
 // Methods
 //------------------------------------------------------------------------

    public final synchronized void register(String sampleName, String fileName)
    {
        // Because the method is synchronized and checks the key first, the first registration of a
        // name wins and later duplicates are ignored, even when pool threads race.
        if(!sounds.containsKey(sampleName))
        {
        // ClipSound loads its audio in its constructor, so this line does the file I/O while it
        // holds the bank's lock.
        sounds.put(sampleName, AppConfig.soundSystem.equals(SoundSystemType.JAVA_SOUND_SYSTEM) ? new ClipSound(sampleName, directory, fileName) : new SilentSound());
        loadOrder.add(sampleName);
        }
    }

    /**
     * Starts the sound. Unknown names are ignored.
     */
    public final void play(String sampleName)
    {
        SoundEffect sound = (SoundEffect) sounds.get(sampleName);
            if (sound != null)
            {
            sound.play(false);
            }
    }
    
    public final void rewind(String sampleName)
    {
        SoundEffect sound = (SoundEffect) sounds.get(sampleName);
            if (sound != null)
            {
            sound.rewind();
            }
    }    

    /**
     * Takes effect only after play and before any rewind or stop, because animateRange requires
     * playing to be set.
     */
    public final void fade(String sampleName, float p)
    {
        SoundEffect sound = (SoundEffect) sounds.get(sampleName);
            if (sound != null)
            {
            // Passes p as the fade target. Each fader step goes through setProgress, which clamps
            // the value to 0..1.
            sound.animateRange(0.0f, p, 3000, 100);
            }
    }    
    
    public final void setVolume(String sampleName, float p)
    {
        SoundEffect sound = (SoundEffect) sounds.get(sampleName);
            if (sound != null)
            {
            // Example: 0.5 sets about -6 dB on a ClipSound, and values above 1 clamp to full
            // volume.
            sound.setProgress(p);
            }
    }
    
    /**
     * Returns the sound's isPlaying(), or false for unknown names.
     */
    public final boolean isPlaying(String sampleName)
    {
        SoundEffect sound = (SoundEffect) sounds.get(sampleName);
            if (sound != null)
            {
            return sound.isPlaying();
            }
        return false;
    }
    
    public final void setListener(String sampleName, TreeNodeProvider tnp)
    {
        SoundEffect sound = (SoundEffect) sounds.get(sampleName);
            if (sound != null)
            {
            // ClipSound.update notifies this listener when the clip stops.
            sound.setListener(tnp);
            }
    }
    
}
