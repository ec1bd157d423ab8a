package miridex.szerencsekerek.graphics;

import android.view.View;
import android.widget.TextView;

import miridex.szerencsekerek.R;
import miridex.szerencsekerek.logic.CustomActivity;
import miridex.szerencsekerek.sound.SoundType;

/**
 * The overlay over the board with the start button, shown before every puzzle. With showPuzzle
 * the overlay is translucent, so the board behind stays visible; otherwise it is opaque and hides
 * the board.
 */
public class BeforeStartLayout implements View.OnClickListener {

    public interface StartButtonListener {
        void onStartButtonClicked();
    }

    CustomActivity activity;
    StartButtonListener listener;
    View layout;
    View startButton;
    TextView title;

    /**
     * The layout must hold beforeStartLayout and startButton; the title may be absent.
     */
    public BeforeStartLayout(CustomActivity activity, StartButtonListener listener) {
        this.activity = activity;
        this.listener = listener;

        layout = activity.findViewById(R.id.beforeStartLayout);
        startButton = activity.findViewById(R.id.startButton);
        title = activity.findViewById(R.id.beforeStartTitle);

        startButton.setOnClickListener(this);
    }

    public void showForNewGame(boolean showPuzzle) {
        show(showPuzzle, R.string.game_before_start_new_game);
    }

    public void showForNextGame(boolean showPuzzle, boolean showAd) {
        show(showPuzzle, R.string.game_before_start_next_puzzle);
        if (showAd) {
            // This does nothing unless an ad has finished loading; it is not retried later.
            activity.showInterstitialAd();
        }
    }

    private void show(boolean showPuzzle, int titleRes) {
        // The title view is optional, and layouts without it still get the overlay.
        if (title != null) {
            title.setText(titleRes);
        }
        layout.setBackgroundResource(showPuzzle
                ? R.drawable.game_overlay_bg : R.color.colorPrimaryDark);
        // Re-enabled on every show, because onClick disabled it when the previous puzzle started.
        startButton.setEnabled(true);
        // Alpha is reset to 1, so an overlay faded out earlier shows fully.
        layout.setAlpha(1f);
        layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Disabled at once so a double tap cannot start the game twice.
        if (view != startButton || !startButton.isEnabled()
                || layout.getVisibility() != View.VISIBLE) {
            return;
        }
        startButton.setEnabled(false);
        // Hidden before the listener runs, so anything the listener shows is not left under the
        // overlay.
        layout.setVisibility(View.GONE);
        activity.playSound(SoundType.START);
        listener.onStartButtonClicked();
    }
}
