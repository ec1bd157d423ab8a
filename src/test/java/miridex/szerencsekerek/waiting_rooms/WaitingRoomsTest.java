/*
 * Tests the online waiting rooms with several clients in one process that share a single database
 * and sign-in service. Online.reset() runs before every test. The tests cover how a user name is
 * masked and shortened, and how one client opens a room and another joins it, after which both
 * start OnlineGameActivity. They also cover private rooms and their codes, the top bar and the
 * leaderboard, a room holding an unknown pack, and an owner leaving their own room. Most steps
 * idle the main looper because database answers arrive there.
 */
package miridex.szerencsekerek.waiting_rooms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static miridex.szerencsekerek.Ui.click;
import static miridex.szerencsekerek.Ui.idle;
import static miridex.szerencsekerek.Ui.text;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import miridex.szerencsekerek.Online;
import miridex.szerencsekerek.R;
import miridex.szerencsekerek.online_game.OnlineGameActivity;
import miridex.szerencsekerek.waiting_rooms.graphic.RoomLayout;
import miridex.szerencsekerek.waiting_rooms.logic.OnlineConstants;

@RunWith(RobolectricTestRunner.class)
public class WaitingRoomsTest {

    @Before
    public void emptyServer() {
        Online.reset();
    }

    @Test
    public void twoClientsMeetInAnOpenRoom() {
        WaitingRoomsActivity anna = Online.client("Anna Karenina Long");
        // A listed word in capitals with accents is masked too.
        WaitingRoomsActivity bela = Online.client("Bela GYÖKÉR");
        // The masked word becomes exactly three asterisks, whatever its length.
        assertEquals("Bela ***", bela.getUserName());
        assertEquals("Anna Kareni", anna.getUserName().substring(0, 11));
        // The 18-character name is cut to 12. Only the first 11 characters are checked, so the
        // last one may be any character.
        assertEquals(12, anna.getUserName().length());
        // signInAnonymously reuses a signed-in user, so different uids show that each client got
        // its own sign-in.
        assertNotEquals(anna.getFirebaseUser().getUid(), bela.getFirebaseUser().getUid());
        // The progress bar being gone means sign-in and loading have finished.
        assertEquals(View.GONE, anna.findViewById(R.id.progressBar).getVisibility());

        Online.newRoom(anna, null);
        ViewGroup annaRooms = anna.findViewById(R.id.gameRoomsLayout);
        ViewGroup belaRooms = bela.findViewById(R.id.gameRoomsLayout);
        // The same room is marked as one's own only on the creator's screen.
        assertTrue(((RoomLayout) annaRooms.getChildAt(0)).roomData.ownRoom);
        RoomLayout room = (RoomLayout) belaRooms.getChildAt(0);
        assertFalse(room.roomData.ownRoom);

        click(room.findViewById(R.id.roomActionButton));
        // The idle lets the join, the room update and both game starts run.
        idle(1500);
        Intent[] games = Online.startedGames(anna);
        // Intent 1 belongs to the joining client, so its user_index is 1. Both intents must share
        // the room id and the "p" array, and after the start the room leaves both lists.
        assertEquals(OnlineGameActivity.class.getName(), games[1].getComponent().getClassName());
        assertEquals(games[0].getStringExtra("room_id"), games[1].getStringExtra("room_id"));
        assertEquals(1, games[1].getIntExtra("user_index", -1));
        assertArrayEquals(games[0].getStringArrayExtra("p"), games[1].getStringArrayExtra("p"));
        assertEquals(0, annaRooms.getChildCount());
        assertEquals(0, belaRooms.getChildCount());
    }

    @Test
    public void aClosedRoomShowsOnlyWhenAskedAndNeedsItsCode() {
        WaitingRoomsActivity anna = Online.client("Anna");
        WaitingRoomsActivity bela = Online.client("Bela");

        // No pack ticked: the toast, and no room.
        click(anna, R.id.newGameRoomButton);
        // Picking row 0 twice must leave no pack ticked, which the toast then confirms.
        Online.pick(0);
        Online.pick(0);
        click(Online.dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        assertEquals(anna.getString(R.string.youHaveToChooseAtLeastOnePack), ShadowToast.getTextOfLatestToast());
        Online.dialog().dismiss();

        Online.newRoom(anna, "7");
        RoomLayout room = (RoomLayout) ((ViewGroup) bela.findViewById(R.id.gameRoomsLayout)).getChildAt(0);
        // The typed code "7" is stored zero-padded to three digits, giving "007".
        assertEquals("007", room.roomData.privateRoomCode);
        // A private room stays hidden from others until they tick the hidden-rooms box; the
        // creator cannot use that box.
        assertEquals(View.GONE, room.getVisibility());
        assertFalse(anna.findViewById(R.id.hiddenRoomsCheckBox).isEnabled());
        ((CheckBox) bela.findViewById(R.id.hiddenRoomsCheckBox)).setChecked(true);
        idle(500);
        assertEquals(View.VISIBLE, room.getVisibility());

        click(room.findViewById(R.id.roomActionButton));
        // A wrong code leaves the room at one player.
        Online.type("8");
        idle(1500);
        assertEquals(1, room.roomData.getPlayersCount());
        // After a wrong code New room opens its dialog again.
        Dialog players = click(bela, R.id.newGameRoomButton);
        assertTrue(players.isShowing());
        players.cancel();
        click(room.findViewById(R.id.roomActionButton));
        Online.type("7");
        idle(1500);
        // The joiner's user_index 1 plus one gives two players, so the right code let the second
        // client in.
        assertEquals(2, Online.startedGames(anna)[1].getIntExtra("user_index", -1) + 1);
    }

    @Test
    public void theTopShowsTheUserAndOthersOnlineAndTheRankOpensTheLeaderboard() {
        // commit() writes at once, so the points are stored before the client reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("online_user_data", 0).edit()
                .putInt("user_points", 500).commit();
        WaitingRoomsActivity anna = Online.client("Anna");
        Online.client("Bela");
        assertTrue(text(anna, R.id.waitingRoomTextViewLeft).contains("Anna"));
        // The count is 1 here even though two clients are open.
        assertEquals(String.format(anna.getString(R.string.onlinePlayersCount), 1),
                text(anna, R.id.onlinePlayerCountTextView));
        ViewGroup rows = click(anna, R.id.waitingRoomTextViewRight).findViewById(R.id.leaderboardRows);
        // The first leaderboard row carries the 500 points stored above.
        assertTrue(text(rows.getChildAt(0)).contains("500"));
        // A new name reaches the leaderboard after the points were sent.
        click(anna, R.id.waitingRoomTextViewLeft);
        Online.type("Anni");
        // Bela has the same points, so the rows of the two may come in either order.
        rows = click(anna, R.id.waitingRoomTextViewRight).findViewById(R.id.leaderboardRows);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) names.append(text(rows.getChildAt(i)));
        assertTrue(names.toString().contains("Anni"));

        // The room rules are kept for the next start.
        click(anna, R.id.waitingRoomSettings);
        click(anna, R.id.noBankruptCb);
        // A client created later shows the box already ticked, so the rule was stored and not just
        // toggled on screen.
        assertTrue(((CheckBox) Online.client("Cili").findViewById(R.id.noBankruptCb)).isChecked());
    }

    @Test
    public void aRoomWithAnUnknownPackIsNotShownAndStaysInTheDatabase() {
        WaitingRoomsActivity anna = Online.client("Anna");
        // A room of a newer version, with a pack this one does not know: no crash, not shown,
        // and not removed for the clients that know it.
        Map<String, Object> room = new HashMap<>();
        // The room is written straight into the waiting rooms node, bypassing the app, under a
        // push key like real rooms.
        room.put(OnlineConstants.TIMESTAMP, System.currentTimeMillis());
        room.put(OnlineConstants.PLAYERS, Collections.singletonMap("0", "Dora"));
        room.put(OnlineConstants.PACKS, "NEWER_PACK");
        room.put(OnlineConstants.ROUND_COUNT, 3);
        DatabaseReference newer = FirebaseDatabase.getInstance().getReference()
                .child(OnlineConstants.WAITING_ROOMS).push();
        newer.setValue(room);
        Online.newRoom(anna, null);
        // Only the client's own room is listed; the room with the unknown pack is skipped.
        assertEquals(1, ((ViewGroup) anna.findViewById(R.id.gameRoomsLayout)).getChildCount());
        // A one-element array, because the anonymous listener can only write through an
        // effectively final reference.
        final boolean[] kept = new boolean[1];
        newer.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                kept[0] = snapshot.exists();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The single-value answer arrives on the main looper, so the idle must come before the
        // check.
        idle(100);
        assertTrue(kept[0]);
    }

    @Test
    public void theOwnRoomsButtonLeavesIt() {
        WaitingRoomsActivity anna = Online.client("Anna");
        WaitingRoomsActivity bela = Online.client("Bela");
        Online.newRoom(anna, null);
        ViewGroup belaRooms = bela.findViewById(R.id.gameRoomsLayout);
        assertEquals(1, belaRooms.getChildCount());
        // The owner's own action button leaves the room, and after the idle the room is gone from
        // the other client's list.
        click(((ViewGroup) anna.findViewById(R.id.gameRoomsLayout)).getChildAt(0).findViewById(R.id.roomActionButton));
        idle(1500);
        assertEquals(0, belaRooms.getChildCount());
    }
}
