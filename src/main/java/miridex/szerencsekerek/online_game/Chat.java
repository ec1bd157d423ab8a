/*
 * Puts a chat panel over the game screen and keeps it in step with a Firebase chat node. The
 * constructor inflates the panel, wires sending to the button and to the keyboard's send action,
 * fills the online-players line and then listens to the node, whose child events, both earlier
 * messages and new ones, go through onMessageAdded. send pushes a message and records its key in
 * sentKeys so onMessageAdded can style it as the user's own. onPlayerExited adds notices and
 * setOnlinePlayerNames refreshes the players line. Every line goes through newLine and addLine,
 * which keeps the list scrolled to the bottom.
 */
package miridex.szerencsekerek.online_game;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import miridex.szerencsekerek.R;
import miridex.szerencsekerek.sound.SoundType;
import miridex.szerencsekerek.util.ConvertHelper;

/**
 * The chat of the game room after the game, over the game screen: every message of the room's
 * chat node in order (those already there too), sending, and who is still online.
 */
public class Chat {

    /**
     * Child names inside each message node; send writes both and onMessageAdded reads them back.
     */
    static final String NAME = "name";
    static final String TEXT = "text";

    OnlineGameActivity activity;
    DatabaseReference chatRef;
    String userName;
    ChildEventListener messageListener;
    /**
     * Keys of the messages sent from here, so they show as the user's own.
     */
    HashSet<String> sentKeys = new HashSet<>();
    /**
     * A push key made when the chat opened: later keys are new messages and get a sound.
     */
    String openedKey;

    View chatView;
    LinearLayout messagesLayout;
    ScrollView scrollView;
    EditText input;
    TextView onlinePlayersView;

    public Chat(final OnlineGameActivity activity, DatabaseReference chatRef, String userName) {
        this.activity = activity;
        this.chatRef = chatRef;
        this.userName = userName;
        // push() only makes a key locally here and writes nothing, so the node gets no empty
        // child; the key just marks the moment the chat opened.
        this.openedKey = chatRef.push().getKey();

        // The panel goes into the game's overlay when the layout has one, otherwise into the
        // activity's content root.
        ViewGroup parent = activity.findViewById(R.id.onlineOverlay);
        if (parent == null) parent = activity.findViewById(android.R.id.content);
        // Inflated against the parent for its layout params but not attached, so it can be added
        // explicitly on the next line.
        chatView = LayoutInflater.from(activity).inflate(R.layout.online_chat, parent, false);
        parent.addView(chatView);
        messagesLayout = chatView.findViewById(R.id.chatMessages);
        scrollView = chatView.findViewById(R.id.chatScroll);
        input = chatView.findViewById(R.id.chatInput);
        onlinePlayersView = chatView.findViewById(R.id.chatOnlinePlayers);

        chatView.findViewById(R.id.chatSendButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's send action is taken; returning false leaves every other
                // action to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    send();
                    return true;
                }
                return false;
            }
        });

        // Filled before any message arrives, so the players line is never blank.
        setOnlinePlayerNames();

        messageListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                onMessageAdded(snapshot);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };
        // A child event comes for each message already in the node and then for each new one, so
        // the whole history is shown.
        chatRef.addChildEventListener(messageListener);

        // The activity has no hook for the chat, so the chat stops listening when it is destroyed.
        activity.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY)
                    Chat.this.chatRef.removeEventListener(messageListener);
            }
        });

        // Starts invisible and fades in over 200 ms.
        chatView.setAlpha(0f);
        chatView.animate().alpha(1f).setDuration(200);
    }

    private void send() {
        String text = input.getText().toString().trim();
        // Whitespace-only input is ignored and left in the field.
        if (text.isEmpty()) return;
        DatabaseReference messageRef = chatRef.push();
        // The key is recorded before the write, since the child event for this message may reach
        // onMessageAdded right away and must already find it.
        sentKeys.add(messageRef.getKey());
        HashMap<String, Object> message = new HashMap<>();
        message.put(NAME, userName);
        message.put(TEXT, text);
        messageRef.setValue(message);
        // Cleared only after the message has been handed to the database.
        input.setText("");
    }

    private void onMessageAdded(DataSnapshot snapshot) {
        String name = snapshot.child(NAME).getValue(String.class);
        String text = snapshot.child(TEXT).getValue(String.class);
        String key = snapshot.getKey();
        // Children without text are skipped, and nothing is drawn once the activity is finishing;
        // a missing name still shows, as "?".
        if (text == null || activity.isFinishing()) return;
        if (name == null) name = "?";

        boolean own = sentKeys.contains(key);
        // Push keys compare in time order, so a key above openedKey was pushed after the chat
        // opened; history and the user's own messages stay silent.
        if (!own && key != null && key.compareTo(openedKey) > 0) activity.playSound(SoundType.NOTI);

        // The span ends at name.length() + 1 so bold and colour cover the name and its colon: for
        // "Anna" and "hi" the line is "Anna: hi" and the span covers indices 0 to 5, "Anna:".
        SpannableStringBuilder line = new SpannableStringBuilder(name + ": " + text);
        line.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        line.setSpan(new ForegroundColorSpan(activity.getResources().getColor(own ? R.color.gold_light : R.color.yellow)),
                0, name.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView view = newLine(line);
        // White applies to the message text; the span keeps its own colour on the name.
        view.setTextColor(activity.getResources().getColor(android.R.color.white));
        // The user's own lines sit at the end side, everyone else's at the start.
        view.setGravity(own ? Gravity.END : Gravity.START);
        addLine(view);
    }

    /**
     * A notice line that someone left.
     */
    public void onPlayerExited(String name) {
        // The string resource holds a format placeholder that receives the name.
        TextView view = newLine(String.format(Locale.getDefault(), activity.getResources().getString(R.string.playerExited), name));
        view.setTextColor(activity.getResources().getColor(R.color.gold_middle));
        view.setTypeface(view.getTypeface(), Typeface.ITALIC);
        view.setGravity(Gravity.CENTER);
        addLine(view);
    }

    /**
     * Shows the other players still in the room.
     */
    public void setOnlinePlayerNames() {
        // With no players manager yet the list is empty and the line says nobody else is there.
        ArrayList<String> names = activity.playersManager != null
                ? activity.playersManager.getOtherOnlinePlayerNames() : new ArrayList<String>();
        if (names.isEmpty())
            onlinePlayersView.setText(R.string.online_chat_nobody_else);
        else
            onlinePlayersView.setText(String.format(Locale.getDefault(),
                    activity.getResources().getString(R.string.online_chat_online), TextUtils.join(", ", names)));
    }

    private TextView newLine(CharSequence text) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        // 3 dp converted to pixels for this screen, used on all four sides.
        int padding = (int) ConvertHelper.convertDpToPixel(3f, activity);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    private void addLine(TextView view) {
        messagesLayout.addView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Posted so the scroll runs after the new line has been laid out and messagesLayout's
        // height includes it; scrolling to the full height lands at the bottom because ScrollView
        // clamps the position.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                // Not fullScroll: that would take the focus from the text field.
                scrollView.scrollTo(0, messagesLayout.getHeight());
            }
        });
    }
}
