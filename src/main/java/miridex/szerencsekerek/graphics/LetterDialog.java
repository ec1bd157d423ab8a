/*
 * Shows and hides a shared card that holds whatever content view a subclass returns from getView,
 * scaling it in and out over 250 ms and keeping an active flag that callers can read or clear.
 */
package miridex.szerencsekerek.graphics;

import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;

import miridex.szerencsekerek.R;
import miridex.szerencsekerek.logic.CustomActivity;

public abstract class LetterDialog {

    protected boolean active;
    protected CardView dialog;

    public LetterDialog(CustomActivity caller) {
        dialog = caller.findViewById(R.id.letterCard);
        active = false;
    }

    /**
     * The active flag drops at once, but the card is hidden and emptied only after the 250 ms
     * shrink ends, and the optional callback runs after that.
     */
    protected void hide(final Runnable doWhenHidden) {
        active = false;
        dialog.animate().scaleY(0).scaleX(0).setDuration(250)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setVisibility(View.GONE);
                        dialog.removeAllViews();
                        if(doWhenHidden != null) doWhenHidden.run();
                    }
                });
    }

    protected abstract View getView();

    public void show() {
        active = true;
        View v = getView();
        // A View can have only one parent, so a view reused from an earlier show is detached
        // first; otherwise addView would throw.
        if(v.getParent() != null) ((ViewGroup)v.getParent()).removeView(v);
        dialog.addView(v);
        dialog.setVisibility(View.VISIBLE);
        dialog.animate().setDuration(250).scaleX(1).scaleY(1);
    }

    public void setInactive(){
        active = false;
    }

    public boolean isActive(){
        return active;
    }
}
