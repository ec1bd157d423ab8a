/*
 * STAND-IN, not the real Lingver library: a small locale switcher for running the app under
 * Robolectric. setLocale sets the default Locale and the Configuration of the application's and
 * the given context's resources, and keeps the language in SharedPreferences; init applies the
 * kept language at start and to every activity as it is created (so recreate() shows it).
 */
package com.yariksoffice.lingver;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

public class Lingver {

    private static final String PREFS = "lingver_stand_in";
    private static final String KEY_LANGUAGE = "language";

    private static Lingver instance;

    private final Application application;

    private Lingver(Application application) {
        this.application = application;
    }

    /** Applies the kept language, if any, and keeps applying it to new activities. */
    @NonNull
    public static Lingver init(@NonNull Application application) {
        final Lingver lingver = new Lingver(application);
        instance = lingver;
        Locale kept = lingver.keptLocale();
        if (kept != null) apply(application, kept);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                lingver.applyKept(activity);
            }

            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                lingver.applyKept(activity);
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
            }
        });
        application.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(@NonNull Configuration newConfig) {
                lingver.applyKept(application);
            }

            @Override
            public void onLowMemory() {
            }
        });
        return lingver;
    }

    @NonNull
    public static Lingver getInstance() {
        if (instance == null) throw new IllegalStateException("Lingver.init(Application) has not been called");
        return instance;
    }

    /** Switches the app to this language (e.g. "en") now and at every later start. */
    public void setLocale(@NonNull Context context, @NonNull String language) {
        Locale locale = new Locale(language);
        application.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_LANGUAGE, language).apply();
        apply(context, locale);
    }

    @Nullable
    private Locale keptLocale() {
        String language = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LANGUAGE, null);
        return language == null ? null : new Locale(language);
    }

    private void applyKept(Context context) {
        Locale kept = keptLocale();
        if (kept != null) apply(context, kept);
    }

    private static void apply(Context context, Locale locale) {
        Locale.setDefault(locale);
        Resources app = context.getApplicationContext().getResources();
        update(app, locale);
        if (context.getResources() != app) update(context.getResources(), locale);
    }

    @SuppressWarnings("deprecation")
    private static void update(Resources resources, Locale locale) {
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
