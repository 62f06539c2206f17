/*
 * Wraps one name and file registration with a SoundBank as a Runnable, so loadFile can hand
 * registrations to its thread pool. Each task does nothing but call back into the bank.
 */
package ZalviLia.sound;

final class SampleLoadTask implements Runnable {

 //------------------------------------------------------------------------
 // Members
 //------------------------------------------------------------------------

  private String name;
  private String file;
  private SoundBank loader;

 //------------------------------------------------------------------------
 // Construction & Destruction
 //------------------------------------------------------------------------

  SampleLoadTask(final SoundBank nloader, final String nname, final String nfile) {
  loader = nloader; name = nname; file = nfile;
  }

 //------------------------------------------------------------------------
 // Methods
 //------------------------------------------------------------------------

  @Override
  public final void run() {
    // Runs on a pool thread. register is synchronized on the bank, so concurrent tasks add entries
    // one at a time.
    loader.register(name, file);
  }

}
