/*
 * One card in the waiting-room list. The constructor inflates the layout, finds the views and
 * draws everything once. onRoomChanged rebuilds the whole card from the roomData it holds, so
 * callers change that data and call it again. Whether the card is shown depends on whether the
 * room is private, on the activity's show-private setting and on whether it is the user's own
 * room. A click plays a sound and passes the room id to the listener.
 */
package miridex.szerencsekerek.waiting_rooms.graphic;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Locale;

import miridex.szerencsekerek.R;
import miridex.szerencsekerek.logic.data.PuzzleType;
import miridex.szerencsekerek.sound.SoundType;
import miridex.szerencsekerek.util.ConvertHelper;
import miridex.szerencsekerek.waiting_rooms.WaitingRoomsActivity;
import miridex.szerencsekerek.waiting_rooms.logic.RoomData;

/**
 * One waiting room in the list: its players and free seats, rounds, packs and rules, a lock when
 * it is private, and the button that joins it or, in the user's own room, leaves it. It shows the
 * RoomData it was made with, which RoomManager keeps up to date.
 */
public class RoomLayout extends LinearLayout implements View.OnClickListener {

    public interface RoomLayoutListener {
        void onActionButtonClicked(String roomId);
    }

    /**
     * Read on every onRoomChanged call; the card shows whatever this object holds at that moment.
     */
    public RoomData roomData;
    WaitingRoomsActivity activity;
    RoomLayoutListener listener;

    View lockLayout;
    TextView playerCountText, roundsText, packsText, rulesText;
    LinearLayout playersLayout;
    Button actionButton;

    public RoomLayout(WaitingRoomsActivity activity, RoomData roomData, RoomLayoutListener listener) {
        super(activity);
        this.activity = activity;
        this.roomData = roomData;
        this.listener = listener;

        setOrientation(VERTICAL);
        // Same 8 dp on all four sides.
        int padding = (int) ConvertHelper.convertDpToPixel(8, activity);
        setPadding(padding, padding, padding, padding);
        // Inflated straight into this LinearLayout (attach true), so the ids below are found in
        // its children.
        LayoutInflater.from(activity).inflate(R.layout.room_layout, this, true);

        lockLayout = findViewById(R.id.roomLockLayout);
        playerCountText = findViewById(R.id.roomPlayerCountText);
        roundsText = findViewById(R.id.roomRoundsText);
        playersLayout = findViewById(R.id.roomPlayersLayout);
        packsText = findViewById(R.id.roomPacksText);
        rulesText = findViewById(R.id.roomRulesText);
        actionButton = findViewById(R.id.roomActionButton);
        actionButton.setOnClickListener(this);

        // First draw; later updates call onRoomChanged again.
        onRoomChanged();
    }

    /**
     * Can be called any number of times: the player rows are cleared first, and every other view
     * is set anew.
     */
    public void onRoomChanged() {
        lockLayout.setVisibility(roomData.isPrivate() ? VISIBLE : GONE);
        // Each entry of playerNames is a seat and a null entry is a free seat. Example: ["Anna",
        // null] gives two slots, with a white "Anna" row and an italic gray free-seat row.
        int slots = roomData.playerNames.length;
        playerCountText.setText(String.format(Locale.getDefault(),
                getResources().getString(R.string.rooms_players), roomData.getPlayersCount(), slots));
        roundsText.setText(String.format(Locale.getDefault(),
                getResources().getString(R.string.rooms_rounds), roomData.roundCount));

        playersLayout.removeAllViews();
        for (String name : roomData.playerNames) {
            TextView slot = new TextView(getContext());
            slot.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            if (name != null) {
                slot.setText(name);
                slot.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
            } else {
                slot.setText(R.string.rooms_free_slot);
                slot.setTypeface(null, Typeface.ITALIC);
                slot.setTextColor(ContextCompat.getColor(getContext(), R.color.light_gray));
            }
            playersLayout.addView(slot);
        }

        ArrayList<String> packNames = new ArrayList<>();
        for (PuzzleType pack : roomData.packs) {
            packNames.add(pack.getShortName());
        }
        // Lists each pack by its short name, separated by commas; no packs gives an empty list.
        packsText.setText(String.format(getResources().getString(R.string.rooms_packs),
                TextUtils.join(", ", packNames)));

        ArrayList<String> rules = new ArrayList<>();
        if (roomData.noBankrupt) rules.add(getResources().getString(R.string.rooms_no_bankrupt));
        if (roomData.noVowelTry) rules.add(getResources().getString(R.string.rooms_no_vowel_try));
        // The active rules are joined with a bullet, and the line is hidden when no rule is on.
        rulesText.setText(TextUtils.join(" \u2022 ", rules));
        rulesText.setVisibility(rules.isEmpty() ? GONE : VISIBLE);

        // In the user's own room the same button leaves the room; in any other room it joins.
        actionButton.setText(roomData.ownRoom ? R.string.rooms_leave : R.string.rooms_join);

        // The user's own room stands out with a yellow frame.
        GradientDrawable background = new GradientDrawable();
        background.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        background.setCornerRadius(ConvertHelper.convertDpToPixel(8, getContext()));
        // Own room: 3 dp yellow border. Any other room: 1 dp gold border.
        background.setStroke((int) ConvertHelper.convertDpToPixel(roomData.ownRoom ? 3 : 1, getContext()),
                ContextCompat.getColor(getContext(), roomData.ownRoom ? R.color.yellow : R.color.gold_middle));
        setBackground(background);

        // Applied last, because visibility also depends on the current show-private setting.
        onPrivateRoomSettingChanged(activity.isShowPrivateRooms());
    }

    /** A private room shows only when private rooms are shown, or when it is the user's own. */
    public void onPrivateRoomSettingChanged(boolean showPrivateRooms) {
        // Public rooms are always visible. A private one is visible when private rooms are shown
        // or when it is the user's own room.
        setVisibility(!roomData.isPrivate() || showPrivateRooms || roomData.ownRoom ? VISIBLE : GONE);
    }

    public void enableActionButton() {
        actionButton.setEnabled(true);
        // Alpha 0.4 marks the button as disabled; full alpha restores it.
        actionButton.setAlpha(1f);
    }

    public void disableActionButton() {
        actionButton.setEnabled(false);
        actionButton.setAlpha(0.4f);
    }

    @Override
    public void onClick(View view) {
        // The listener gets only the room id, whether the button reads join or leave.
        activity.playSound(SoundType.CLICK);
        listener.onActionButtonClicked(roomData.roomId);
    }
}
