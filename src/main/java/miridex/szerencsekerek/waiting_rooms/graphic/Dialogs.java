/*
 * Builds the themed dialogs that gather room settings and room codes, and passes each choice to
 * the activity. Choices travel forward as parameters: the player count reaches
 * showRoundCountDialog, both counts reach showChoosePuzzlesDialog, and all three reach the private
 * room dialogs. One dialog at a time is tracked in shownDialog. Every show method dismisses the
 * tracked dialog first, sets the field once the new one reports shown, and clears it on dismiss.
 * Every cancel reports to activity.onDialogDismissed.
 */
package miridex.szerencsekerek.waiting_rooms.graphic;

import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import miridex.szerencsekerek.R;
import miridex.szerencsekerek.logic.data.PuzzleType;
import miridex.szerencsekerek.sound.SoundType;
import miridex.szerencsekerek.util.ActivityUtils;
import miridex.szerencsekerek.util.ConvertHelper;
import miridex.szerencsekerek.util.CustomTitle;
import miridex.szerencsekerek.waiting_rooms.WaitingRoomsActivity;

public class Dialogs {

	WaitingRoomsActivity activity;


	/**
	 * Dialog now on screen, or null. The puzzle dialog also reads its ListView through this field,
	 * so it stays null until onShow has run.
	 */
	AlertDialog shownDialog;

	public Dialogs(WaitingRoomsActivity waitingRoomsActivity) {
		activity = waitingRoomsActivity;
	}

	public void showPlayerCountDialog() {
		// Close any dialog still open so two never stack; its own dismiss listener then clears
		// shownDialog.
		if(shownDialog != null && shownDialog.isShowing())
			shownDialog.dismiss();

		final CharSequence[] items = new CharSequence[]{
				activity.getResources().getString(R.string.twoPlayers),
				activity.getResources().getString(R.string.threePlayers),
				activity.getResources().getString(R.string.fourPlayers),
				activity.getResources().getString(R.string.fivePlayers),
				activity.getResources().getString(R.string.sixPlayers)
		};
		// Parallel to items, so the tapped index picks the count; for example, which 2 gives 4
		// players.
		final int[] playersCount = {2, 3, 4, 5, 6};

		final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogTheme));
		// No row is preselected (-1), so the first tap is the choice.
		builder.setCustomTitle(CustomTitle.getCustomDialogTitleWithIcon(activity, R.string.howManyPlayers, 20, "\uf0c0"))
				.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Dismissing directly does not fire the cancel listener, so a real choice
						// never reaches onDialogDismissed.
						dialog.dismiss();
						activity.onPlayerCountChosen(playersCount[which]);
					}
				})
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						shownDialog = null;
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// A cancel, such as a back press, ends in a dismiss as well, so both this
						// and the dismiss listener run.
						activity.onDialogDismissed();
					}
				});
		final AlertDialog dialog = builder.create();


		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface d) {
				// The field is set only when the dialog reports shown, not when it is created.
				shownDialog = dialog;
			}
		});

		dialog.show();
	}

	public void showRoundCountDialog(final int playersCount) {

		if(shownDialog != null && shownDialog.isShowing())
			shownDialog.dismiss();

		final CharSequence[] items = new CharSequence[]{
				activity.getResources().getString(R.string.threeRounds),
				activity.getResources().getString(R.string.fiveRounds),
				activity.getResources().getString(R.string.tenRounds),
				activity.getResources().getString(R.string.fifteenRounds)
		};
		// Parallel to items; for example, which 3 gives 15 rounds, while playersCount passes
		// through unchanged.
		final int[] roundCount = {3, 5, 10, 15};

		final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogTheme));
		builder.setCustomTitle(CustomTitle.getCustomDialogTitleWithIcon(activity, R.string.howManyRounds, 20, "\uf140"))
				.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.onRoundCountChosen(playersCount, roundCount[which]);
					}
				})
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						shownDialog = null;
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						activity.onDialogDismissed();
					}
				});
		final AlertDialog dialog = builder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface d) {
				shownDialog = dialog;
			}
		});
		dialog.show();
	}

	public void showChoosePuzzlesDialog(final int playersCount, final int roundCount) {

		if(shownDialog != null && shownDialog.isShowing())
			shownDialog.dismiss();

		final PuzzleType[] types = activity.getAllPuzzleTypes();
		// One extra slot: index 0 is the all-types row and index i stands for types[i - 1].
		final int length = types.length + 1;
		final String[] items = new String[length];
		final boolean[] checked = new boolean[length];
		Arrays.fill(checked, false);


		// The all-types row shows the total question count formatted into its string; each type
		// row gets its own count through getListName.
		items[0] = String.format(Locale.getDefault(), activity.getResources().getString(R.string.chooseAllTypes),
				activity.getAllQuestionsCount());
		for(int i = 1; i < length; i++){
			PuzzleType t = types[i - 1];
			items[i] = t.getListName(activity.getCategoryQuestionCount(t));
		}

		final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogTheme));
		builder.setCustomTitle(CustomTitle.getCustomDialogTitleWithIcon(activity, R.string.choosePuzzleTypes, 20, "\uf49e"))
				.setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {



						//first one is the All Types Checkbox
						if(which == 0){
							// The ListView keeps its own checked state, so rows are changed there
							// as well as in the array. Before shownDialog is set, listView stays
							// null and only the array changes.
							ListView listView = null;
							if(shownDialog != null)
								listView = shownDialog.getListView();

							// Ticking or unticking the all row copies that state to every type row
							// from index 1 on.
							for(int i = 1; i < checked.length; i++) {
								checked[i] = isChecked;

								if(listView != null)
									listView.setItemChecked(i,isChecked);
							}
						} else { // non-first Checkbox is clicked

							checked[which] = isChecked;

							//if a sub category turns off, then uncheck the all choice
							if(!isChecked && checked[0]) {

								checked[0] = false;

								ListView listView = null;
								if(shownDialog != null)
									listView = shownDialog.getListView();

								if(listView != null)
									listView.setItemChecked(0, false);
							}
						}
					}
				})
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						shownDialog = null;
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						activity.onDialogDismissed();
					}
				})
				.setPositiveButton(R.string.nextButton, null); //without listener
		final AlertDialog dialog = builder.create();


		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface d) {
				shownDialog = dialog;
				// the default listener closes the dialog automatically
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.playSound(SoundType.CLICK);
						// Only type rows count, with checked[i + 1] mapping back to types[i]. For
						// example, with three types and checked {false, true, false, true}, the
						// first and third types are chosen.
						ArrayList<PuzzleType> chosen = new ArrayList<>();
						for(int i = 0; i < types.length; i++)
							if(checked[i + 1])
								chosen.add(types[i]);

						// With nothing chosen the dialog stays open. A warning sound and a toast
						// are shown, and onDialogDismissed is still reported.
						if(chosen.isEmpty()){
							activity.playSound(SoundType.NOTI);
							activity.onDialogDismissed();
							Toast.makeText(activity, R.string.youHaveToChooseAtLeastOnePack, Toast.LENGTH_LONG).show();
						} else {
							// A dismiss, not a cancel, so success does not call onDialogDismissed.
							d.dismiss();
							activity.onPuzzleTypesChosen(playersCount, roundCount, chosen);
						}
					}
				});
			}
		});

		dialog.show();
	}

	public void showPrivateRoomDialog(final int playersCount, final int roundCount, final ArrayList<PuzzleType> chosenTypes) {
		if(shownDialog != null && shownDialog.isShowing())
			shownDialog.dismiss();

		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogTheme));
		builder.setCustomTitle(CustomTitle.getCustomDialogTitleWithIcon(activity, R.string.gameRoomType, 20, "\uf023"))
				.setMessage(R.string.gameRoomTypeDesc)
				.setPositiveButton(R.string.openGameRoom, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The open choice goes to openRoom with no code. The neutral, closed
						// choice hands the same three values to onOpenPrivateRoom instead.
						activity.openRoom(playersCount, roundCount, chosenTypes);
					}
				})
				.setNeutralButton(R.string.closedGameRoom, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.onOpenPrivateRoom(playersCount, roundCount, chosenTypes);
					}
				})
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						shownDialog = null;
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						activity.onDialogDismissed();
					}
				});
		final AlertDialog dialog = builder.create();


		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface d) {
				shownDialog = dialog;

			}
		});

		dialog.show();
	}

	public void showPrivateRoomGiveCodeDialog(final int playersCount, final int roundCount, final ArrayList<PuzzleType> chosenTypes) {

		if(shownDialog != null && shownDialog.isShowing())
			shownDialog.dismiss();

		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogTheme));

		// The field is built in code and set as the dialog's view. It is final so the button,
		// dismiss and cancel listeners can read it and hide the keyboard.
		final EditText editText = new AppCompatEditText(activity);
		editText.setHint(R.string.giveTheCode);
		// At most three characters. The number type with the decimal flag lets a dot be typed,
		// which the click handler strips.
		editText.setFilters( new InputFilter[] {new InputFilter.LengthFilter(3)});
		editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		// The padding comes from convertDpToPixel for 8, truncated to whole pixels.
		int padding = (int) ConvertHelper.convertDpToPixel(8, activity);
		editText.setPadding(padding,padding,padding,padding);


		builder.setCustomTitle(CustomTitle.getCustomDialogTitleWithIcon(activity, R.string.roomCodeTitle, 20, "\uf023"))
				.setView(editText)
				.setPositiveButton(R.string.readyButton, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String code = editText.getText().toString();
						//completing with zero until its 3 digit
						code = code.replace(".", "");

						// For example, '7' gives '007', and '4.2' loses its dot to become '42',
						// then '042'.
						while(code.length() < 3)
								code = "0" + code;

						// After this the standard positive button also dismisses the dialog,
						// firing the dismiss listener but not the cancel one.
						activity.openRoom(playersCount, roundCount, chosenTypes, code);
						ActivityUtils.hideSoftKeyboard(editText);
					}
				})
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						shownDialog = null;
						// The keyboard opened in onShow is hidden on every exit path: confirm,
						// dismiss and cancel.
						ActivityUtils.hideSoftKeyboard(editText);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						activity.onDialogDismissed();
						ActivityUtils.hideSoftKeyboard(editText);
					}
				});


		final AlertDialog dialog = builder.create();


		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface d) {
				shownDialog = dialog;
				// The keyboard opens together with the dialog so the code can be typed at once.
				ActivityUtils.showSoftKeyboard(activity);
			}
		});

		dialog.show();
	}

	public void showEnterPrivateRoomGiveCodeDialog(final String roomId, final String rightCode) {
		if(shownDialog != null && shownDialog.isShowing())
			shownDialog.dismiss();

		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogTheme));

		final EditText editText = new AppCompatEditText(activity);
		editText.setHint(R.string.giveTheCode);
		editText.setFilters( new InputFilter[] {new InputFilter.LengthFilter(3)});
		editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		int padding = (int) ConvertHelper.convertDpToPixel(8, activity);
		editText.setPadding(padding,padding,padding,padding);


		builder.setCustomTitle(CustomTitle.getCustomDialogTitleWithIcon(activity, R.string.roomCodeTitle, 20, "\uf023"))
				.setView(editText)
				.setPositiveButton(R.string.readyButton, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String code = editText.getText().toString();
						//completing with zero until its 3 digit
						code = code.replace(".", "");

						while(code.length() < 3)
							code = "0" + code;

						// Exact string match after padding, so rightCode must be in the same
						// three-digit form to pass. For example, a typed '42' becomes '042' and
						// matches only '042'.
						if(code.equals(rightCode)){
							//close and move to the room
							String rightCodeStr = activity.getResources().getString(R.string.rightCode);
							// 1500 ms is how long the bottom bar stays up before its scheduled
							// hide.
							activity.showBottomMessage(rightCodeStr, "\uf084", 1500);
							activity.onUserHasGivenRightCode(roomId);
						} else { //wrong code
							String wrongCodeStr = activity.getResources().getString(R.string.wrongCode);
							activity.showBottomMessage(wrongCodeStr, "\uf057", 1500);
							// A wrong code is reported both as a dismissed dialog and as a wrong
							// code.
							activity.onDialogDismissed();
							activity.onUserHasGivenWrongCode();
						}

						ActivityUtils.hideSoftKeyboard(editText);
					}
				})
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						ActivityUtils.hideSoftKeyboard(editText);
						shownDialog = null;

					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						ActivityUtils.hideSoftKeyboard(editText);
						activity.onDialogDismissed();
						// Backing out counts as giving a wrong code, so cancelling ends the same
						// way as a failed entry.
						activity.onUserHasGivenWrongCode();
					}
				});


		final AlertDialog dialog = builder.create();


		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface d) {
				// Of all these dialogs, only this one tells the activity when it is shown.
				activity.onDialogShow();
				shownDialog = dialog;
				ActivityUtils.showSoftKeyboard(activity);
			}
		});

		dialog.show();

	}
}
