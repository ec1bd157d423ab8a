/*
 * Base activity shared by the game and online screens. onCreate makes a main-thread handler, reads
 * the "settings" preferences and creates a SoundManager only when "sound" is true. Every sound
 * method forwards to that manager and does nothing while it is null, and onResume and onPause
 * create and release its resources. loadScreenData caches the orientation and height for the
 * getters. An interstitial ad is loaded with loadInterstitial and is shown only once it reports
 * loaded.
 */
package miridex.szerencsekerek.logic;

import android.content.Context;
import android.content.res.Configuration;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.InterstitialAd;

import miridex.szerencsekerek.logic.game.Wheel;
import miridex.szerencsekerek.sound.SoundManager;
import miridex.szerencsekerek.sound.SoundType;

/**
 * Base of the game and online screens: the handler the screen parts post to, the "settings"
 * preferences, sound while the "sound" setting is on, screen data, the open game dialog and ads.
 */
public abstract class CustomActivity extends MyDatabaseActivity implements SoundManager.SoundPlayer {

    protected Handler handler;
    protected SharedPreferences settings;
    /**
     * Nothing in the app sells ad removal, so ads are always asked for.
     */
    protected boolean adFree;
    SoundManager soundManager;
    AlertDialog currentDialog;
    InterstitialAd interstitialAd;
    boolean landscape;
    int screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built without a looper argument, so it is bound to the thread that runs onCreate, the
        // main thread, where posted UI work must run.
        handler = new Handler();
        settings = getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
        // The flag is read only here, so a change to the sound setting takes effect the next time
        // the activity is created.
        if (settings.getBoolean("sound", false)) soundManager = new SoundManager(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Creating on every resume and releasing on every pause ties the sound resources to the
        // time the screen is in the foreground.
        if (soundManager != null) soundManager.create();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (soundManager != null) soundManager.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending runnable, including delayed ad requests, so none of them runs after
        // the activity is gone; an open dialog is dismissed for the same reason.
        handler.removeCallbacksAndMessages(null);
        if (currentDialog != null && currentDialog.isShowing()) currentDialog.dismiss();
    }

    public Handler getHandler() {
        return handler;
    }

    public boolean isAdFree() {
        return adFree;
    }

    @Override
    public void playSound(SoundType soundType) {
        if (soundManager != null) soundManager.playSoundEffect(soundType);
    }

    @Override
    public void startPlay(SoundType soundType) {
        if (soundManager != null) soundManager.startPlay(soundType);
    }

    @Override
    public void stopPlay(SoundType soundType) {
        if (soundManager != null) soundManager.stopPlay(soundType);
    }

    public Wheel.WheelType getWheelType() {
        // The base returns the single-player wheel, so isMultiplayer is false unless a subclass
        // overrides this.
        return Wheel.WheelType.SINGLE_PLAYER;
    }

    public boolean isMultiplayer() {
        Wheel.WheelType type = getWheelType();
        return type == Wheel.WheelType.MULTIPLAYER || type == Wheel.WheelType.MULTIPLAYER_NO_BANKRUPT;
    }

    public void loadScreenData() {
        // Must be called before isLandscape or getScreenHeight; until then they return false and
        // 0.
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setCurrentDialog(AlertDialog dialog) {
        currentDialog = dialog;
    }

    public void loadInterstitial(String adId) {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(adId);
        // Loading is asynchronous. showInterstitialAd does nothing until isLoaded is true, and it
        // also does nothing before this method has created the ad.
        interstitialAd.loadAd();
    }

    public void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) interstitialAd.show();
    }

    public void showInterstitialAdDelayed(int delayMs) {
        // The delay goes through handler, so onDestroy's removeCallbacksAndMessages discards it if
        // the activity is destroyed first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showInterstitialAd();
            }
        }, delayMs);
    }
}
