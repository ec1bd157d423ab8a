/*
 * Manages the waiting-room player's name, points, leaderboard rank and two game option flags, and
 * the dialogs and settings panel that show them. The name, the points and both flags are kept in
 * the "online_user_data" preferences, and points are written, negated, to a leaderboard node keyed
 * by the signed-in Firebase user id. After each write completes, the whole leaderboard is read
 * ordered by "p" and cut down to at most ten rows for the rank dialog. The fields userPoints,
 * lastSentPoints and loadedPlayers together decide whether updateRank writes, only reads, or does
 * nothing. UI work is posted to the activity's handler.
 */
package miridex.szerencsekerek.waiting_rooms.graphic;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import miridex.szerencsekerek.R;
import miridex.szerencsekerek.result.Results;
import miridex.szerencsekerek.sound.SoundType;
import miridex.szerencsekerek.util.ActivityUtils;
import miridex.szerencsekerek.util.ConvertHelper;
import miridex.szerencsekerek.util.CustomTitle;
import miridex.szerencsekerek.util.CustomTypefaceSpan;
import miridex.szerencsekerek.util.Moderator;
import miridex.szerencsekerek.util.TypeFaces;
import miridex.szerencsekerek.waiting_rooms.WaitingRoomsActivity;
import miridex.szerencsekerek.waiting_rooms.logic.OnlineConstants;

/**
 * One instance serves as click listener for three views and as checked-change listener for both
 * checkboxes, telling them apart by comparing the view passed in with its own fields.
 */
public class UserDataManager implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    WaitingRoomsActivity activity;
    View waitingRoomSettings, waitingRoomSettingsLayout;
    CheckBox noVowelTryCheckBox, noBankruptCheckBox;

    AlertDialog currentDialog;
    SharedPreferences userPrefs;
    String userName;
    TextView nameAndPointsTextView;
    boolean noVowelTry, noBankrupt;

    TextView rankTextView;
    Typeface iconFont, textFont;
    ValueEventListener rankLoadListener, initialLoadListener;
    DatabaseReference.CompletionListener pointsSentListener;

    Handler handler;
    /**
     * Null until the first leaderboard read finishes; updateRank treats null as a reason to write
     * even when points are unchanged, and each read replaces the whole list.
     */
    ArrayList<PlayerOnLeaderboard> loadedPlayers;

    /**
     * rank is 1-based, with 0 meaning the user was not found and shown as "-"; lastSentPoints
     * stays 0 until a write succeeds.
     */
    int userPoints, rank, lastSentPoints;

    /**
     * One row of the rank dialog; points here are already turned back to positive, rank is the
     * 1-based position and user marks the signed-in player's row.
     */
    public static class PlayerOnLeaderboard {
        public int rank, points;
        public String name;
        public boolean user;

        public PlayerOnLeaderboard(int rank,int points, String name, boolean user) {
            this.rank = rank;
            this.points = points;
            this.name = name;
            this.user = user;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Each box saves its own key with apply as soon as it changes, and the constructor reads
        // the same keys back on the next start.
        if (compoundButton == noBankruptCheckBox) {
            noBankrupt = isChecked;
            userPrefs.edit().putBoolean("nbr", noBankrupt).apply();
        }
        else if (compoundButton == noVowelTryCheckBox) {
            noVowelTry = isChecked;
            userPrefs.edit().putBoolean("nvt", noVowelTry).apply();
        }
    }

    public UserDataManager(WaitingRoomsActivity activity) {
        this.activity = activity;
        handler = this.activity.getHandler();
        waitingRoomSettings = this.activity.findViewById(R.id.waitingRoomSettings);
        waitingRoomSettings.setOnClickListener(this);

        waitingRoomSettingsLayout = this.activity.findViewById(R.id.waitingRoomSettingsLayout);
        waitingRoomSettingsLayout.setPivotX(0);

        noVowelTryCheckBox = this.activity.findViewById(R.id.noVowelTryCb);
        noBankruptCheckBox = this.activity.findViewById(R.id.noBankruptCb);

        userPrefs = this.activity.getApplicationContext().getSharedPreferences("online_user_data", Context.MODE_PRIVATE);

        userName = userPrefs.getString("username", "");
        noVowelTry = userPrefs.getBoolean("nvt", false);
        noBankrupt = userPrefs.getBoolean("nbr", false);

        // The stored values are set before the listeners are attached, so restoring them does not
        // call onCheckedChanged or save them again.
        noVowelTryCheckBox.setChecked(noVowelTry);
        noBankruptCheckBox.setChecked(noBankrupt);
        noVowelTryCheckBox.setOnCheckedChangeListener(this);
        noBankruptCheckBox.setOnCheckedChangeListener(this);

        noVowelTryCheckBox.setTypeface(TypeFaces.getTypeFace(this.activity, "fonts/tv_simple.ttf"));
        noBankruptCheckBox.setTypeface(TypeFaces.getTypeFace(this.activity, "fonts/tv_simple.ttf"));

        // On a first start the random name is saved before the dialog opens, so it remains the
        // name if the dialog is closed without OK.
        if (userName.equals("")) {
            setUserName(getRandomName());
            showChangeUsernameDialog();
        }

        nameAndPointsTextView = this.activity.findViewById(R.id.waitingRoomTextViewLeft);
        nameAndPointsTextView.setOnClickListener(this);

        rankTextView = this.activity.findViewById(R.id.waitingRoomTextViewRight);
        rankTextView.setOnClickListener(this);

        iconFont = TypeFaces.getTypeFace(this.activity, "fonts/icon_filled.ttf");
        textFont = TypeFaces.getTypeFace(this.activity, "fonts/zantroke.otf");

        rankLoadListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                loadLeaderboardPlayers(snapshot);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };

        initialLoadListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Both "n" and "p" must exist and read as non-null; any other node, or a cancelled
                // read, is handled as having no online data.
                if (snapshot.hasChild("n") && snapshot.hasChild("p")) {
                    String name = snapshot.child("n").getValue(String.class);
                    Integer points = snapshot.child("p").getValue(Integer.class);
                    if (name != null && points != null) {
                        onOnlineDataParsed(name, points);
                        return;
                    }
                }
                onNoOnlineData();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                onNoOnlineData();
            }
        };

        pointsSentListener = new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference ref) {
                // A failed write leaves lastSentPoints as it was, so the next update writes again.
                // The rank query then reads the leaderboard after the write.
                if (activity.getFirebaseUser() != null && activity.getFirebaseDatabase() != null && userPoints != 0) {
                    if (error == null) lastSentPoints = userPoints;
                    DatabaseReference leaderboardRef = activity.getFirebaseDatabase().getReference().child(OnlineConstants.LEADERBOARD);
                    leaderboardRef.orderByChild("p").addListenerForSingleValueEvent(rankLoadListener);

                }
            }
        };
    }

    private void doCleaning(DataSnapshot snapshot) {
        Log.d("DEBUG", "c c now:" + snapshot.getChildrenCount());

        DatabaseReference db = activity.getFirebaseDatabase().getReference();
        DatabaseReference leaderboardRef = db.child(OnlineConstants.LEADERBOARD);

        int removed = 0;
        for (DataSnapshot child : snapshot.getChildren()) {
            if (child.child("n").getValue(String.class).contains("Passz")) {
                Log.d("DEBUG", "Papuska: " + child.getKey());
                removed++;
                leaderboardRef.child(child.getKey()).removeValue();
            }
            if (child.child("p").getValue(Integer.class) < -1000000000) {
                removed++;
                leaderboardRef.child(child.getKey()).removeValue();
            }
        }

        Log.d("DEBUG", "Removed: " + removed);
    }

    /**
     * The server keeps points negated, so a stored -250 becomes 250 here; saving them locally
     * makes the next loadPoints skip the server read.
     */
    public void onOnlineDataParsed(String name, int points) {
        userName = name;
        userPoints = -points;
        userPrefs.edit().putString("username", userName).putInt("user_points", userPoints).apply();
        setNameAndPoints();
        updateRank();
    }

    /**
     * userPoints is still 0 on this path, so updateRank only reads the leaderboard and writes
     * nothing.
     */
    public void onNoOnlineData() {
        setNameAndPoints();
        sendPointsAndLoadRank();
    }

    /**
     * The snapshot arrives ordered by ascending "p", so the best score comes first; the first pass
     * finds the user's 0-based index, or -1 when the user has no node.
     */
    private void loadLeaderboardPlayers(DataSnapshot snapshot) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                FirebaseUser user = activity.getFirebaseUser();

                // With no signed-in user, loadedPlayers and rank keep their earlier values.
                if (user == null)
                    return;

                loadedPlayers = new ArrayList<>();

                int userRank = -1, rank = 0;
                for (DataSnapshot child : snapshot.getChildren()) {
                    if (user.getUid().equals(child.getKey())) {
                        userRank = rank;
                        break;
                    }
                    rank++;
                }

                rank = 0;
                DataSnapshot previousChild = null;

                // Top 7 always; if the user is outside the top 10, the user and the player before them fill the rest
                for (DataSnapshot child : snapshot.getChildren()) {
                    // Once seven rows are in, the walk keeps adding rows only when rank 8 or later
                    // is reached and the user sits at index 10 or later. Example: the user at
                    // index 14 gives indexes 0-6, then index 13 (held in previousChild) shown as
                    // rank 14, then the user as rank 15. With the user at index 8, every row up to
                    // ten is added as it comes.
                    if (rank >= 7 && (rank >= 10 || userRank >= 10)) {
                        // The user row is added along with the row just before it. previousChild
                        // holds it because previousChild is set after each pass of the loop.
                        if (rank == userRank) {
                            addPlayerToLeaderboard(previousChild, false, rank);
                            addPlayerToLeaderboard(child, true, rank + 1);
                        }
                        else {
                            // With seven top rows plus the pair, the size is nine here, so the row
                            // just after the user is added as the tenth and the walk stops; a user
                            // in last place leaves nine rows.
                            if (loadedPlayers.size() == 9) {
                                addPlayerToLeaderboard(child, false, rank+1);
                                break;
                            }
                        }
                    }
                    else
                        addPlayerToLeaderboard(child, rank == userRank, rank+1);

                    // With the user inside the top ten or absent, this stops the walk after index
                    // 9, giving the plain top ten.
                    if (loadedPlayers.size() == 10)
                        break;

                    rank++;
                    previousChild = child;
                }

                // Converts the 0-based index to the 1-based rank shown in the rank text view.
                if (userRank != -1)
                    UserDataManager.this.rank = userRank + 1;
                else
                    UserDataManager.this.rank = 0;

                setRank();
            }
        });
    }

    /**
     * Rows lacking "n" or "p" are skipped, so the list can be shorter while the rank passed in
     * still counts them; newlines are removed so each name fits on one row.
     */
    private void addPlayerToLeaderboard(DataSnapshot child, boolean user, int rank) {
        Integer points = child.child("p").getValue(Integer.class);
        String name = child.child("n").getValue(String.class);

        if (points == null || name == null)
            return;

        name = name.replaceAll("\n", "");
        loadedPlayers.add(new PlayerOnLeaderboard(rank, -points, name, user));
    }

    /**
     * Nonzero local points, or no database, go straight to the display and send path; only zero
     * points with a database read the user's own node once, and only when a user is signed in.
     */
    public void loadPoints() {
        userPoints = userPrefs.getInt("user_points", 0);
        if (userPoints != 0 || activity.getFirebaseDatabase() == null) {
            setNameAndPoints();
            sendPointsAndLoadRank();
        }
        else {
            DatabaseReference leaderboardRef = activity.getFirebaseDatabase().getReference().child(OnlineConstants.LEADERBOARD);
            if (activity.getFirebaseUser() != null)
                leaderboardRef.child(activity.getFirebaseUser().getUid()).addListenerForSingleValueEvent(initialLoadListener);
        }
    }

    public void sendPointsAndLoadRank() {
        updateRank();
    }

    public void onUserNameChanged() {
        // The name is part of the leaderboard entry, so points already sent are written again.
        lastSentPoints = 0;
        setNameAndPoints();
        updateRank();
    }

    /**
     * Three outcomes: zero points only reads the leaderboard; points differing from the last
     * successful write, or no list yet, write name and points and read after completion; otherwise
     * nothing. Example: userPoints 300, lastSentPoints 300 and a loaded list do nothing.
     */
    private void updateRank() {
        if (activity.getFirebaseUser() != null && activity.getFirebaseDatabase() != null) {
            DatabaseReference leaderboardRef = activity.getFirebaseDatabase().getReference().child(OnlineConstants.LEADERBOARD);
            if (userPoints == 0)
                leaderboardRef.orderByChild("p").addListenerForSingleValueEvent(rankLoadListener);
            else if (lastSentPoints != userPoints || loadedPlayers == null) {
                Log.d("DEBUG", "Loading rank");
                FirebaseUser user = activity.getFirebaseUser();
                Map<String, Object> nodeData = new HashMap<>();
                nodeData.put("n", userName);
                // Points are stored negated so that ordering by "p" puts the best first
                nodeData.put("p", -userPoints);
                // updateChildren sets only "n" and "p", leaving any other children of the user's
                // node in place.
                leaderboardRef.child(user.getUid()).updateChildren(nodeData, pointsSentListener);
            }
        }
    }

    /**
     * Only the field and preferences change; the text view and leaderboard follow when callers
     * call onUserNameChanged.
     */
    public void setUserName(String userName) {
        this.userName = userName;
        userPrefs.edit().putString("username", userName).apply();
    }

    private void setNameAndPoints() {
        // The text is the name, a space, one icon character and the points with no separator.
        // Example: "Player7" gives iconStart 8 and iconEnd 9, so index 8 uses iconFont and the
        // rest uses textFont.
        String textNameAndPoint = userName + " \uf51e" + userPoints;
        int iconStart = userName.length() + 1, iconEnd = iconStart + 1;

        SpannableStringBuilder str = new SpannableStringBuilder(textNameAndPoint);

        str.setSpan(new CustomTypefaceSpan("", textFont), 0, iconStart, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        str.setSpan(new CustomTypefaceSpan("", iconFont), iconStart, iconEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        str.setSpan(new CustomTypefaceSpan("", textFont), iconEnd, textNameAndPoint.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        nameAndPointsTextView.setText(str);
    }

    private void setRank() {
        // The icon occupies index 0 and the space and number follow in textFont; rank 0 shows "-".
        String textRank = "\uf5a2 " + (rank == 0 ? "-" : rank);

        SpannableStringBuilder str = new SpannableStringBuilder(textRank);

        str.setSpan(new CustomTypefaceSpan("", iconFont), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        str.setSpan(new CustomTypefaceSpan("", textFont), 1, textRank.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        rankTextView.setText(str);
    }

    public String getUserName() {
        return userName;
    }

    public int getUserPoints() {
        return userPoints;
    }
    public int getRank() {
        return rank;
    }

    /**
     * Appends a number from 0 to 999 to the localized player string, so two players can get the
     * same name.
     */
    private String getRandomName() {
        Random rnd = new Random();
        return activity.getResources().getString(R.string.player) + rnd.nextInt(1000);
    }

    public void onActivityDestroy() {

    }

    @Override
    public void onClick(View view) {
        // The click sound plays for every handled view before the action is chosen.
        activity.playSound(SoundType.CLICK);
        if (view == rankTextView) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showRankDialog();
                }
            });
        }
        else if (view == nameAndPointsTextView) {
            showChangeUsernameDialog();
        }
        else if (view == waitingRoomSettings) {
            showOrHideWaitingRoomSettingsLayout();
        }
    }


    /**
     * Starts false; it flips only inside the posted runnable, so the rotation direction below uses
     * the value from before the flip.
     */
    boolean settingsShown;
    private void showOrHideWaitingRoomSettingsLayout() {
        // Cancelling lets a quick second tap start from the current state; the end action sets
        // rotation back to 0, which looks the same after a full turn.
        waitingRoomSettings.animate().cancel();
        waitingRoomSettings.animate().rotationBy(settingsShown ? -360 : 360).setDuration(250).withEndAction(new Runnable() {
            @Override
            public void run() {
                waitingRoomSettings.setRotation(0);
            }
        });

        handler.post(new Runnable() {
            @Override
            public void run() {
                waitingRoomSettingsLayout.animate().cancel();
                settingsShown = !settingsShown;

                // The activity's pulse is stopped while the panel is open and started again when
                // it closes.
                if (settingsShown)
                    activity.stopPulse();
                else
                    activity.startPulse();

                // The panel is made visible before it grows from the left edge, since pivot X is
                // 0, and is hidden only after shrinking to 0 ends.
                if (settingsShown)
                    waitingRoomSettingsLayout.setVisibility(View.VISIBLE);
                waitingRoomSettingsLayout.animate().scaleX(settingsShown ? 1.0f : 0).setDuration(200).withEndAction(settingsShown ? null : new Runnable() {
                    @Override
                    public void run() {
                        waitingRoomSettingsLayout.setVisibility(View.GONE);
                    }
                });
            }
        });

    }

    public boolean isNoBankrupt() {
        return noBankrupt;
    }

    public boolean isNoVowelTry() {
        return noVowelTry;
    }





    /**
     * Only one dialog is tracked in currentDialog, so any open one is dismissed first.
     */
    private void showChangeUsernameDialog() {
        if (currentDialog != null && currentDialog.isShowing())
            currentDialog.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogTheme));
        final EditText editText = new AppCompatEditText(activity);
        editText.setHint(R.string.giveYourName);
        editText.setText(userName);
        editText.setMaxLines(1);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        int padding = (int) ConvertHelper.convertDpToPixel(8, activity);
        editText.setPadding(padding, padding, padding, padding);


        builder.setCustomTitle(CustomTitle.getCustomDialogTitleWithIcon(activity, R.string.usernameDialogTitle,
                18, "\uf4fe"))
                .setView(editText)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Newlines are removed and an empty entry keeps the old name; longer names
                        // are cut to 12 characters before the word filter runs, so the final
                        // length can differ.
                        String newUserName = editText.getText().toString().replaceAll("\n", "");

                        if (!newUserName.equals("")) {
                            if (newUserName.length() > 12)
                                newUserName = newUserName.substring(0, 12);
                            newUserName = Moderator.removeUglyWords(newUserName);

                            setUserName(newUserName);
                            onUserNameChanged();
                        }

                        ActivityUtils.hideSoftKeyboard(editText);
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        ActivityUtils.hideSoftKeyboard(editText);
                        currentDialog = null;
                    }
                });

        // The keyboard opens when the dialog appears and is hidden both on OK and on dismiss.
        currentDialog = builder.create();
        currentDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                ActivityUtils.showSoftKeyboard(activity);
            }
        });
        currentDialog.show();
    }

    /**
     * Nothing is shown until a leaderboard read has filled at least one row; the progress dialog
     * covers inflating and filling the table and is hidden in onShow.
     */
    private void showRankDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loadedPlayers != null && !loadedPlayers.isEmpty()) {
                    if (currentDialog != null && currentDialog.isShowing())
                        currentDialog.dismiss();

                    activity.showProgressDialog();

                    View leaderboardLayout = LayoutInflater.from(activity).inflate(R.layout.leaderboard, null);

                    Results.loadOnlineResultTable(leaderboardLayout, loadedPlayers);

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setView(leaderboardLayout).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            currentDialog = null;
                        }
                    });

                    currentDialog = builder.create();

                    // The title feature must be requested before show is called.
                    currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    currentDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            activity.hideProgressDialog();
                        }
                    });
                    currentDialog.show();

                    // The window background is cleared after show so only the inflated layout is
                    // visible; the null check covers a dialog without a window.
                    if (currentDialog.getWindow() != null)
                        currentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
            }
        });
    }
}
