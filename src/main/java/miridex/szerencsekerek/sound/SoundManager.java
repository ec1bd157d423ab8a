package miridex.szerencsekerek.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Wraps one SoundPool that is built off the main thread by create(). It is also its own load
 * listener, so each SoundType is marked as loaded when its sample finishes decoding.
 */
public class SoundManager implements SoundPool.OnLoadCompleteListener {

  public interface SoundPlayer {
    void playSound(SoundType soundType);
    void startPlay(SoundType soundType);
    void stopPlay(SoundType soundType);
  }

  WeakReference<Context> contextRef;

  public SoundManager(Context c) {
    this.contextRef = new WeakReference<>(c);
  }

  volatile SoundPool mySoundPool;
  int currentStreamId;
  SoundLoadTask loadTask;

  /**
   * Does nothing until create() has built the pool and this sound's sample has loaded. TICK and
   * WHEEL_RESULT play at 0.6 volume and all other sounds at 0.99.
   */
  public void playSoundEffect(SoundType soundType) {
    if (mySoundPool == null) {
      return;
    }

    try {
      if (soundType.isLoaded()) {
        if (isSoundTooLoud(soundType)) {
          mySoundPool.play(soundType.getMySoundId(), 0.6f, 0.6f, 0, 0, 1.0f);
        } else {
          mySoundPool.play(soundType.getMySoundId(), 0.99f, 0.99f, 0, 0, 1.0f);
        }
      }
    } catch (Exception e) {
      Log.d("DEBUG", "Error while playing sound: " + e.getMessage());
    }
  }

  public void startPlay(SoundType soundType) {
    if (mySoundPool == null) {
      return;
    }

    try {
      if (soundType.isLoaded()) {
        if (isSoundTooLoud(soundType)) {
          // A loop value of 1 replays the sample once, so it sounds twice in total. Only the
          // stream id of the most recent startPlay is kept.
          currentStreamId = mySoundPool.play(soundType.getMySoundId(), 0.6f, 0.6f, 0, 1, 1.0f);
        } else {
          currentStreamId = mySoundPool.play(soundType.getMySoundId(), 0.99f, 0.99f, 0, 1, 1.0f);
        }
      }
    } catch (Exception e) {
      Log.d("DEBUG", "Error while playing sound: " + e.getMessage());
    }
  }

  public void stopPlay(SoundType soundType) {
    if (mySoundPool == null) {
      return;
    }

    try {
      if (soundType.isLoaded()) {
        // The stop falls back to the sound id only when no stream has been started yet
        // (currentStreamId is 0). The stop uses the stored stream id, not soundType, so it ends
        // the latest stream of whichever sound was started.
        if (currentStreamId != 0) {
          mySoundPool.stop(currentStreamId);
        } else {
          mySoundPool.stop(soundType.getMySoundId());
        }
      }
    } catch (Exception e) {
      Log.d("DEBUG", "Error while playing sound: " + e.getMessage());
    }
  }

  private boolean isSoundTooLoud(SoundType soundType) {
    return soundType == SoundType.WHEEL_RESULT || soundType == SoundType.TICK;
  }

  public void create() {
    loadTask = new SoundLoadTask(this);
    loadTask.execute();
  }

  /**
   * The WeakReferences let the manager and the Context be collected while the task is still
   * pending. If either has gone by the time it runs, nothing is loaded.
   */
  static class SoundLoadTask extends AsyncTask<Void, Void, Void> {
    WeakReference<SoundManager> soundManagerRef;
    WeakReference<Context> contextRef;

    public SoundLoadTask(SoundManager soundManager) {
      this.soundManagerRef = new WeakReference<>(soundManager);
      contextRef = soundManager.contextRef;
    }

    @Override
    protected Void doInBackground(Void... voids) {
      SoundManager soundManager = soundManagerRef.get();
      Context context = contextRef.get();

      if (soundManager == null || context == null) {
        return null;
      }

      // The pool allows at most 3 sounds to play at once. The field is assigned from the
      // background thread, under the lock of release(), which cancels a task that has not got
      // here yet.
      SoundPool pool;
      synchronized (soundManager) {
        if (isCancelled()) return null;
        pool = soundManager.mySoundPool =
                new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
      }

      // The listener has to be set before load() is called, so that no completion callback is
      // missed.
      pool.setOnLoadCompleteListener(soundManager);

      // A failed load returns 0 from load(). That value is stored as the sound id and is never
      // marked loaded. Loading stops once release() has taken the pool.
      for (SoundType soundType : SoundType.values()) {
        if (soundManager.mySoundPool == pool && soundType != null) {
          soundType.setMySoundId(pool
                  .load(context, soundType.getWavResourceId(), 1));
        } else {
          return null;
        }
      }
      return null;
    }
  }

  /**
   * After release, the play and stop calls return early until create() runs again, and no sound
   * counts as loaded until the new pool has loaded it.
   */
  public synchronized void release() {
    if (loadTask != null) loadTask.cancel(false);
    if (mySoundPool != null) {
      mySoundPool.release();
      mySoundPool = null;
    }
    for (SoundType soundType : SoundType.values()) soundType.setLoaded(false);
  }

  @Override
  public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
    // A status of 0 means the load succeeded. The sound id is mapped back to its SoundType by a
    // linear search.
    if (status == 0) {
      SoundType soundType = SoundType.getSoundWithId(sampleId);

      if (soundType != null) {
        soundType.setLoaded(true);
      }
    } else {
      Log.d("DEBUG", "Error while loading sound " + sampleId + ", status " + status);
    }
  }
}
