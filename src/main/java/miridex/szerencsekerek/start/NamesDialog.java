/*
 * Collects player names for a multiplayer game in a dialog and hands them to StartActivity
 * together with the chosen puzzle types. A name typed in the text field is added by the plus
 * button or the keyboard's send action, and the minus button removes the last one. Both actions
 * run as Runnables posted to the activity's handler. The list holds up to 6 distinct names of at
 * most 10 characters each, and the ready button closes the dialog only once there are at least
 * two. Any dismissal, unless the activity is finishing, hides the keyboard and calls
 * onNamesDialogClosed.
 */
package miridex.szerencsekerek.start;

import android.content.DialogInterface;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import miridex.szerencsekerek.R;
import miridex.szerencsekerek.logic.data.PuzzleType;
import miridex.szerencsekerek.sound.SoundType;
import miridex.szerencsekerek.util.ActivityUtils;

public class NamesDialog {
  AlertDialog dialog;
  StartActivity activity;
  Handler handler;
  /**
   * Names in the order they were added; emptied at the start of each show().
   */
  ArrayList<String> names = new ArrayList<>();
  ArrayList<PuzzleType> chosenPuzzleTypes;

  public NamesDialog(StartActivity activity, ArrayList<PuzzleType> chosenPuzzleTypes) {
    this.activity = activity;
    this.handler = activity.handler;
    this.chosenPuzzleTypes = chosenPuzzleTypes;
  }

  public void onActivityDestroy() {
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
  }

  /**
   * Ignores empty input, and any name once 6 are held. The name is cut to 10 characters before the
   * exact, case-sensitive duplicate check. For example, adding "Alexandrina1" and then
   * "Alexandrina2" stores "Alexandrin" only once.
   */
  private void onNameAdded(String newName, TextView shownNames) {
    if (newName.equals("") || names.size() == 6) {
      return;
    }
    if (newName.length() > 10) {
      newName = newName.substring(0, 10);
    }
    for (String name : names) {
      if (newName.equals(name)) {
        return;
      }
    }
    names.add(newName);
    shownNames.setText(getNameText());
  }

  /**
   * Removing from an empty list does nothing, but the shown text is refreshed either way.
   */
  private void onLastNameRemoved(TextView shownNames) {
    if (names.size() > 0) {
      names.remove(names.size() - 1);
    }
    shownNames.setText(getNameText());
  }

  /**
   * Joins the names with ", ", so [Ann, Bob] becomes "Ann, Bob".
   */
  private String getNameText() {
    if (names.size() == 0) {
      return "";
    }
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < names.size(); i++) {
      sb.append(names.get(i));
      if (i < names.size() - 1) {
        sb.append(", ");
      }
    }
    return sb.toString();
  }

  public void show() {
    names.clear();
    View nameLayout = LayoutInflater.from(activity)
            .inflate(R.layout.player_names_layout, null);

    final EditText nameText = nameLayout.findViewById(R.id.nameText);
    View namePlusButton = nameLayout.findViewById(R.id.namePlusButton);
    View nameMinusButton = nameLayout.findViewById(R.id.nameMinusButton);
    final TextView shownNames = nameLayout.findViewById(R.id.playerNames);

    final Runnable addName = new Runnable() {
      @Override
      public void run() {
        // The sound plays and the field is cleared even when onNameAdded then rejects the name.
        activity.playSound(SoundType.POP);
        String newName = nameText.getText().toString();
        nameText.setText("");
        onNameAdded(newName, shownNames);
      }
    };

    final Runnable removeLastName = new Runnable() {
      @Override
      public void run() {
        activity.playSound(SoundType.WHEEL_DISAPPEAR);
        onLastNameRemoved(shownNames);
      }
    };

    namePlusButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        handler.post(addName);
      }
    });

    nameMinusButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        handler.post(removeLastName);
      }
    });

    nameText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only the send action adds a name and is consumed; other editor actions fall through to
        // the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
          handler.post(addName);
          return true;
        }
        return false;
      }
    });

    final AlertDialog.Builder builder = new AlertDialog.Builder(
            new ContextThemeWrapper(activity, R.style.AlertDialogTheme));
    builder.setView(nameLayout).setPositiveButton(R.string.readyButton, null)
            .setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialogInterface) {
        if (activity.isFinishing()) {
          return;
        }
        ActivityUtils.hideSoftKeyboard(nameText);
        activity.onNamesDialogClosed();
      }
    });

    dialog = builder.create();
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface d) {
        // Overriding the positive button's listener after show keeps the dialog open while fewer
        // than two names are entered.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                    if (names.size() < 2) {
                      activity.playSound(SoundType.NOTI);
                      Toast.makeText(activity, R.string.theGameNeedsAtLeastTwoPlayers,
                              Toast.LENGTH_SHORT).show();
                    } else {
                      activity.playSound(SoundType.CLICK);
                      ActivityUtils.hideSoftKeyboard(nameText);
                      // Dismissing also runs the dismiss listener, so onNamesDialogClosed is
                      // reached on this path too, unless the activity is finishing by then.
                      dialog.dismiss();
                      activity.onNameChooseReady(chosenPuzzleTypes, names);
                    }
                  }
                });
      }
    });

    dialog.show();
    // The soft keyboard is requested right after show(), while the name field is on screen.
    ActivityUtils.showSoftKeyboard(activity);
  }
}
