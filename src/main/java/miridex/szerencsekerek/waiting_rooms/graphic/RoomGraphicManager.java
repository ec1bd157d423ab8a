/*
 * Keeps the on-screen list of game rooms in step with room data. A map from room id to RoomLayout
 * mirrors the children of roomsLayout, so adds, changes and removals find the view by id. Add and
 * change calls both create the layout when the id is new and refresh it otherwise. The manager
 * also listens to each layout. A click on any action button disables every button and passes the
 * room id to the activity, which can later re-enable all rooms or only the user's own.
 */
package miridex.szerencsekerek.waiting_rooms.graphic;

import android.os.Handler;
import android.widget.LinearLayout;

import java.util.HashMap;

import miridex.szerencsekerek.R;
import miridex.szerencsekerek.util.ConvertHelper;
import miridex.szerencsekerek.waiting_rooms.WaitingRoomsActivity;
import miridex.szerencsekerek.waiting_rooms.logic.RoomData;

public class RoomGraphicManager implements RoomLayout.RoomLayoutListener {

	int margin;

	WaitingRoomsActivity activity;
	Handler handler;

	/**
	 * Keyed by roomId, and each value is also a child of roomsLayout, so clear and onRoomRemoved
	 * update both together.
	 */
	HashMap<String, RoomLayout> rooms;

	LinearLayout roomsLayout;

	public RoomGraphicManager(WaitingRoomsActivity waitingRoomsActivity) {
		activity = waitingRoomsActivity;
		margin = (int) ConvertHelper.convertDpToPixel(4, waitingRoomsActivity);
		handler = activity.getHandler();
		rooms = new HashMap<>();

		roomsLayout = waitingRoomsActivity.findViewById(R.id.gameRoomsLayout);
	}

	public void onPrivateRoomSettingChanged(boolean isPrivate) {
		for(String roomId : rooms.keySet()) {
			rooms.get(roomId).onPrivateRoomSettingChanged(isPrivate);
		}
	}

	public void onRoomAdded(RoomData roomData) {

		RoomLayout r = rooms.get(roomData.roomId);

		if(r == null){ //not added
			r = new RoomLayout(activity, roomData, this);
			rooms.put(roomData.roomId, r);

			//private rooms go to the top of the list
			if(roomData.isPrivate())
				roomsLayout.addView(r, 0 ,getParams());
			else
				roomsLayout.addView(r, getParams());

		} else { //already added
			r.onRoomChanged();
		}
	}

	public void clear() {
		rooms.clear();
		roomsLayout.removeAllViews();
	}

	public void onRoomChanged(RoomData roomData) {

		RoomLayout r = rooms.get(roomData.roomId);
		if(r == null){ //not added
			onRoomAdded(roomData);
		} else { //already added
			r.onRoomChanged();
		}
	}

	public void enableAllRooms() {
		for(String key : rooms.keySet()){
			rooms.get(key).enableActionButton();
		}
	}

	public void enableOwnRoom() {
		for(String key : rooms.keySet()){
			// Rooms marked ownRoom get an enabled button and all others a disabled one.
			if(rooms.get(key).roomData.ownRoom) {
				rooms.get(key).enableActionButton();
			} else {
				rooms.get(key).disableActionButton();
			}
		}
	}

	public void disableAllRooms() {
		for(String key : rooms.keySet()){
			rooms.get(key).disableActionButton();
		}
	}

	public void onRoomRemoved(String roomId) {
		RoomLayout r = rooms.remove(roomId);
		// An unknown id is ignored.
		if(r != null)
			roomsLayout.removeView(r);
	}


	private LinearLayout.LayoutParams getParams(){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Each view gets fresh params with the convertDpToPixel(4) margin above and below.
		params.setMargins(0,margin, 0, margin);
		return params;
	}

	@Override
	public void onActionButtonClicked(String roomId) {
		// All buttons are disabled before the activity is told, and stay so until a later
		// enableAllRooms or enableOwnRoom call.
		disableAllRooms();
		activity.onUserClickedRoomActionButton(roomId);
	}



}
