/*
 * Builds and shows the start screen's dialogs for a StartActivity: the results table,
 * continue-or-new-game, the puzzle-type picker, info and settings. The dialog on screen is kept in
 * currentDialog, and each show method calls hideShownDialog first, so a new dialog replaces the
 * previous one. Most of them show the activity's waiting layout before building and call
 * stopWaiting from the show listener. A new game runs from the continue-or-new dialog to the
 * puzzle picker. From there it goes straight into a single-player game or, 200 ms later, to the
 * activity's names dialog.
 */
package miridex.szerencsekerek.start;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import miridex.szerencsekerek.R;
import miridex.szerencsekerek.logic.data.PuzzleType;
import miridex.szerencsekerek.multiplayer.MultiplayerGameActivity;
import miridex.szerencsekerek.result.Results;
import miridex.szerencsekerek.settings.GameConstants.GameType;
import miridex.szerencsekerek.single_player.SingleGameActivity;
import miridex.szerencsekerek.sound.SoundType;
import miridex.szerencsekerek.start.dialogs.SettingsDialog;
import miridex.szerencsekerek.util.CustomTitle;

public class Dialogs {
  StartActivity activity;
  /**
   * The dialog last shown through this class; cleared by the dismiss listeners where one is set.
   */
  AlertDialog currentDialog;

  public Dialogs(StartActivity activity) {
    this.activity = activity;
  }

  public void onActivityDestroy() {
    hideShownDialog();
  }

  /**
   * Dismisses only a dialog that is still showing, and clears the field only then. The info and
   * settings dialogs set no dismiss listener, so once the user closes them the field still holds
   * the closed dialog; this method skips it because isShowing is false.
   */
  public void hideShownDialog() {
    if (currentDialog != null && currentDialog.isShowing()) {
      currentDialog.dismiss();
      currentDialog = null;
    }
  }

  /**
   * Fills the result table from the activity's saved-game preferences and shows it without a
   * title. The waiting layout stays up until the show listener stops it.
   */
  void showResultDialog() {
    hideShownDialog();
    activity.showWaitingLayout();
    View tableLayout = LayoutInflater.from(activity)
            .inflate(R.layout.result_table, null);

    Results.loadTable(tableLayout, activity.savedGamePrefs);

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setView(tableLayout).
            setPositiveButton(R.string.back, null).
            setOnDismissListener(new DialogInterface.OnDismissListener() {
              @Override
              public void onDismiss(DialogInterface dialog) {
                currentDialog = null;
              }
            });

    final AlertDialog dialog = builder.create();
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialogInterface) {
        activity.stopWaiting();
      }
    });

    currentDialog = dialog;
    dialog.show();
    // The transparent background is applied after show(), guarded because getWindow() can return
    // null.
    if (dialog.getWindow() != null) {
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
  }

  /**
   * Continue opens the single-player or multiplayer game activity, chosen by gameType. New game
   * deletes that type's saved game and moves on to the puzzle picker.
   */
  void showNewGameOrContinueDialog(final GameType gameType) {
    hideShownDialog();

    final AlertDialog.Builder builder = new AlertDialog.Builder(
            new ContextThemeWrapper(activity, R.style.AlertDialogTheme));

    View view = CustomTitle.getCustomDialogTitleWithIcon(activity,
            R.string.newGame, 24, "\uf059");
    builder.setCustomTitle(view)
            .setMessage(R.string.newGameMessage)
            .setPositiveButton(R.string.continueButton,
                    new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialogInterface, int i) {
                        activity.playSound(SoundType.CLICK);
                        Class<?> activityToStart = gameType == GameType.SINGLE ?
                                SingleGameActivity.class :
                                MultiplayerGameActivity.class;

                        activity.showWaitingLayout();
                        activity.startActivity(new Intent(activity, activityToStart));
                      }
                    })
            .setNeutralButton(R.string.newGame,
                    new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialogInterface, int i) {
                        activity.playSound(SoundType.CLICK);
                        activity.removeSavedGame(gameType);
                        showChoosePuzzlesDialog(gameType);
                      }
                    }).setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        currentDialog = null;
      }
    });

    currentDialog = builder.create();
    currentDialog.show();
  }

  public void showChoosePuzzlesDialog(final GameType gameType) {
    // Returns before touching the dialogs or the waiting layout if the activity is finishing.
    if (activity.isFinishing()) {
      return;
    }

    hideShownDialog();
    activity.showWaitingLayout();
    final PuzzleType[] puzzleTypes = activity.getAllPuzzleTypes();
    final int length = puzzleTypes.length;
    // Item 0 is the choose-all entry showing the total question count, and item i is puzzleTypes[i
    // - 1]. For example, 3 types give 4 items, and checked has length 4.
    String[] items = new String[length + 1];
    final boolean[] checked = new boolean[items.length];
    Arrays.fill(checked, false);

    items[0] = String.format(Locale.getDefault(),
            activity.getResources().getString(R.string.chooseAllTypes),
            activity.getAllQuestionsCount());

    for (int i = 1; i < items.length; i++) {
      PuzzleType p = puzzleTypes[i - 1];
      items[i] = p.getListName(activity.getCategoryQuestionCount(p));
    }

    final AlertDialog.Builder builder = new AlertDialog.Builder(
            new ContextThemeWrapper(activity, R.style.AlertDialogTheme));

    View customTitle = CustomTitle.getCustomDialogTitleWithIcon(activity,
            R.string.choosePuzzleTypes, 20, "\uf49e");

    builder.setCustomTitle(customTitle).setMultiChoiceItems(items, checked,
            new DialogInterface.OnMultiChoiceClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int which,
                                  boolean isChecked) {

                // Toggling item 0 sets every type to the same state. Unchecking a single type
                // while item 0 is checked also unchecks item 0, so item 0 does not stay checked
                // beside an unchecked type.
                if (which == 0) {
                  // currentDialog is set only in the show listener, so lv is null before then.
                  // When lv is present, the list's own check marks are updated so the screen
                  // matches checked[].
                  ListView lv = currentDialog != null ? currentDialog.getListView() : null;
                  for (int i = 1; i < checked.length; i++) {
                    checked[i] = isChecked;

                    if (lv != null) {
                      lv.setItemChecked(i, isChecked);
                    }
                  }
                } else {
                  checked[which] = isChecked;

                  if (!isChecked && checked[0]) {
                    checked[0] = false;
                    ListView lv = currentDialog != null ? currentDialog.getListView() : null;

                    if (lv != null) {
                      lv.setItemChecked(0, false);
                    }
                  }
                }
              }
            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        currentDialog = null;
      }
    }).setPositiveButton(gameType == GameType.SINGLE ? R.string.startGameButton : R.string.nextButton, null);

    final AlertDialog dialog = builder.create();
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(final DialogInterface dialogInterface) {
        currentDialog = dialog;
        activity.stopWaiting();

        Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            activity.playSound(SoundType.CLICK);
            final ArrayList<PuzzleType> chosenPuzzleTypes = new ArrayList<>();
            // Only items 1..length are read, shifted by one. For example, checked = {true, true,
            // false, true} selects puzzleTypes[0] and puzzleTypes[2]; item 0 counts only through
            // the boxes it set.
            for (int i = 0; i < length; i++) {
              if (checked[i + 1]) {
                chosenPuzzleTypes.add(puzzleTypes[i]);
              }
            }

            if (chosenPuzzleTypes.isEmpty()) {
              activity.playSound(SoundType.NOTI);
              Toast.makeText(activity, R.string.youHaveToChooseAtLeastOnePack,
                      Toast.LENGTH_SHORT).show();
            } else {
              dialogInterface.dismiss();

              if (gameType == GameType.SINGLE) {
                activity.startSingleGame(chosenPuzzleTypes);
              } else if (gameType == GameType.MULTIPLAYER) {
                // The names dialog opens 200 ms later on the activity's handler, and the finishing
                // check runs again because the activity may have ended in the meantime.
                activity.handler.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    if (activity == null || activity.isFinishing()) {
                      return;
                    }
                    activity.showNamesDialog(chosenPuzzleTypes);
                  }
                }, 200);
              }
            }
          }
        });
      }
    });

    dialog.show();
  }

  /**
   * Shows the info layout with only a back button. No dismiss listener is set, so currentDialog is
   * not cleared when this dialog closes.
   */
  void showInfoDialog() {
    if (activity == null || activity.isFinishing()) {
      return;
    }

    hideShownDialog();
    activity.showWaitingLayout();
    View view = LayoutInflater.from(activity).inflate(R.layout.info_dialog, null);

    currentDialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogTheme))
            .setCustomTitle(CustomTitle.getCustomDialogTitleWithIcon(activity, R.string.gameInfoTitle, 20, "\uf05a"))
            .setView(view)
            .setPositiveButton(R.string.backAlt, null)
            .create();

    currentDialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {
        activity.stopWaiting();
      }
    });

    currentDialog.show();
  }

  void showSettingsDialog() {
    if (activity == null || activity.isFinishing()) {
      return;
    }

    hideShownDialog();
    activity.showWaitingLayout();
    SettingsDialog settingsLayout = (SettingsDialog) LayoutInflater
            .from(activity).inflate(R.layout.settings_dialog, null);
    // The settings layout is initialised with the activity's settings and its soundOn value before
    // the dialog is built.
    settingsLayout.init(activity, activity.settings, activity.soundOn);

    currentDialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogTheme))
            .setCustomTitle(CustomTitle.getCustomDialogTitleWithIcon(activity, R.string.settingsTitle, 20, "\uf013"))
            .setView(settingsLayout)
            .setPositiveButton(R.string.backAlt, null)
            .create();

    currentDialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {
        activity.stopWaiting();
      }
    });

    currentDialog.show();
  }
}
