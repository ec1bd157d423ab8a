/*
 * Lists every sound the game plays and maps each one to its raw resource. Each constant also
 * carries per-sound state that SoundManager fills in: the id SoundPool.load returned, and whether
 * loading finished. Enum constants are single instances, so this state is shared by every caller
 * in the process.
 */
package miridex.szerencsekerek.sound;

import miridex.szerencsekerek.R;

public enum SoundType {

  ALARM,
  BANKRUPT,
  BIRD,
  BIRD_HELP,
  CLICK,
  CONSONANT_PRESENT,
  DIALOG_APPEAR,
  FREE_SPIN,
  FREE_SPIN_USE,
  GAME_ENDED,
  GIVE_UP,
  GOOD_SOLUTION,
  LETTER_NOT_PRESENT,
  NEW_GAME,
  NOTI,
  PASS,
  POP,
  RESULTS,
  START,
  THUD,
  TICK,
  VOWEL_PRESENT,
  WHEEL_APPEAR,
  WHEEL_DISAPPEAR,
  WHEEL_TURN,
  WHEEL_RESULT,
  WRONG_SOLUTION;

  /**
   * Set by SoundManager's load task to whatever SoundPool.load returned; a failed load stores 0
   * here.
   */
  int mySoundId;
  /**
   * Set true by onLoadComplete on a status-0 callback, and reset to false for every constant by
   * release(). The play and stop calls in SoundManager do nothing while it is false.
   */
  boolean loaded;

  /**
   * Scans the constants in declaration order and returns the first one whose stored id equals id,
   * or null when none matches.
   */
  public static SoundType getSoundWithId(int id) {
    for (SoundType soundType : values()) {
      if (soundType.getMySoundId() == id) {
        return soundType;
      }
    }
    return null;
  }

  public boolean isLoaded() {
    return loaded;
  }

  public void setLoaded(boolean loaded) {
    this.loaded = loaded;
  }

  public void setMySoundId(int mySoundId) {
    this.mySoundId = mySoundId;
  }

  public int getMySoundId() {
    return mySoundId;
  }

  public int getWavResourceId() {
    switch (this) {
      case TICK:
        return R.raw.tick;
      case ALARM:
        return R.raw.alarm;
      case BANKRUPT:
        return R.raw.bankrupt;
      case BIRD:
        return R.raw.bird;
      case BIRD_HELP:
        return R.raw.bird_help;
      case CLICK:
        return R.raw.click;
      case CONSONANT_PRESENT:
        return R.raw.consonant_present;
      case DIALOG_APPEAR:
        return R.raw.dialog_appear;
      case FREE_SPIN:
        return R.raw.free_spin;
      case FREE_SPIN_USE:
        return R.raw.free_spin_used;
      case GAME_ENDED:
        return R.raw.game_ended;
      case GIVE_UP:
        return R.raw.give_up;
      case GOOD_SOLUTION:
        return R.raw.good_solution;
      case LETTER_NOT_PRESENT:
        return R.raw.letter_not_present;
      case NEW_GAME:
        return R.raw.new_game;
      case NOTI:
        return R.raw.noti;
      case PASS:
        return R.raw.pass;
      case POP:
        return R.raw.pop;
      case RESULTS:
        return R.raw.results;
      case START:
        return R.raw.start;
      case THUD:
        return R.raw.thud;
      case VOWEL_PRESENT:
        return R.raw.vowel_present;
      case WHEEL_APPEAR:
        return R.raw.wheel_appear;
      case WHEEL_DISAPPEAR:
        return R.raw.wheel_disappear;
      case WHEEL_TURN:
        return R.raw.wheel;
      case WHEEL_RESULT:
        return R.raw.wheel_result;
      case WRONG_SOLUTION:
        return R.raw.wrong_solution;
    }
    // Every constant has a case above, but Java still requires a return after the switch.
    return 0;
  }
}
