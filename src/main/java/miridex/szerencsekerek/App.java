package miridex.szerencsekerek;

import android.app.Application;

import com.yariksoffice.lingver.Lingver;

/** The application: starts Lingver, so the language chosen in the settings applies from the start. */
public class App extends Application {
    /**
     * Runs before any activity is created, so every screen opens in the stored language.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Must follow super.onCreate(), since Lingver needs the application to be set up first.
        Lingver.init(this);
    }
}
