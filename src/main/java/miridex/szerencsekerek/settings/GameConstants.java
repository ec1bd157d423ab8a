package miridex.szerencsekerek.settings;

public class GameConstants {

    public enum GameType {
        SINGLE,
        MULTIPLAYER
    }

    /**
     * Parallel to R.array.languagesArray; index 0 follows the system language, so it has no code.
     */
    public static final String[] LANGUAGE_TYPES = {"", "hu", "en", "de"};
}
