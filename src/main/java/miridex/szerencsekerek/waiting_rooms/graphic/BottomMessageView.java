/*
 * Slides a bottom bar, holding an icon text and a message text, up into view and back down after a
 * delay. show() fills both texts, animates the bar to translation zero and schedules hide(true) on
 * the activity's handler. hide() moves the bar down by dist, either at once or over 250 ms.
 */
package miridex.szerencsekerek.waiting_rooms.graphic;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import miridex.szerencsekerek.R;
import miridex.szerencsekerek.util.ConvertHelper;
import miridex.szerencsekerek.waiting_rooms.WaitingRoomsActivity;

public class BottomMessageView {

	AppCompatActivity activity;
	Handler handler;
	View mainView;
	TextView icon;
	TextView mainText;
	/**
	 * Downward offset of the hidden bar, taken from convertDpToPixel for 56.
	 */
	float dist;

	Runnable hideRunnable;

	public BottomMessageView(WaitingRoomsActivity waitingRoomsActivity){
		activity = waitingRoomsActivity;

		handler = waitingRoomsActivity.getHandler();

		mainView = activity.findViewById(R.id.bottomMessageLayout);
		icon = mainView.findViewById(R.id.bottomMessageIcon);
		mainText = mainView.findViewById(R.id.bottomMessageText);

		dist = ConvertHelper.convertDpToPixel(56, activity);

		hideRunnable = new Runnable() {
			@Override
			public void run() {
				hide(true);
			}
		};
	}

	public void hide(boolean animated){

		if(!animated) {
			mainView.setTranslationY(dist);
		} else {
			mainView.animate()
					.translationY(dist)
					.setDuration(250);
		}
	}

	public void show(String text, String iconString, int ms){

		icon.setText(iconString);
		mainText.setText(text);

		// The slide-in is queued on the view's message queue rather than started inline.
		mainView.post(new Runnable() {
			@Override
			public void run() {
				mainView.animate()
					.translationY(0)
					.setDuration(250);
			}
		});

		// The pending hide is dropped before a new one is scheduled. A second show within the
		// delay then keeps the new message up for its own full ms, instead of the old timer
		// cutting it short.
		handler.removeCallbacks(hideRunnable);
		handler.postDelayed(hideRunnable, ms);
	}
}
