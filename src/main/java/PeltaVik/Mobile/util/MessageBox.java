/*
 * Shows alert dialogs whose buttons can finish the calling screen or start another, all built with
 * AlertDialog.Builder from the given Context. The button handlers cast that Context to Activity,
 * so callers must pass an Activity whenever a button finishes a screen or starts one. show and
 * showAndFinish share one private builder that has a single OK button. The Intent overloads of
 * showAndActivity all lead to the six-argument form, passing no cancel intent.
 */
package PeltaVik.Mobile.util;

import PeltaVik.Mobile.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

public class MessageBox {
	public void show(Context context, String title, String text) {
		show(context, title, text, false);
	}
	
	public void showAndFinish(final Context context, String title, String text) {
		show(context, title, text, true);
	}
	
	/**
	 * On OK, starts an Intent built from actionActivity used as an action string. On cancel,
	 * finishes the caller only when cancelFinish is true.
	 */
	public void showAndActivity(final Context context, String title, String text, String actionActivity, boolean cancelFinish) {
		final Context activity = context;
		final boolean bFinish = cancelFinish;
		final String activityName = actionActivity;
		
		new AlertDialog.Builder(context)
		.setTitle(title)
		.setMessage(text)
		.setPositiveButton(context.getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				((Activity) activity).startActivity(new Intent(activityName));
			}
		}).setCancelable(true)
		.setNegativeButton(context.getString(R.string.alert_dialog_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				
				if (bFinish) {
					((Activity) activity).finish();
				}
			}
		}).show();
	}
	
	public void showAndActivity(Context context, String title, String text, Intent intentmove) {
		showAndActivity(context, title,	text, intentmove, null, false);
	}
	
	public void showAndActivity(Context context, String title, String text, Intent intentmove, boolean cancelFinish) {
		showAndActivity(context, title,	text, intentmove, null, cancelFinish);
	}

	/**
	 * On OK, starts intentmove only if it is non-null. On cancel, finishing takes precedence, so
	 * intentcancel is started only when cancelFinish is false.
	 */
	public void showAndActivity(final Context context, String title, String text, final Intent intentmove, final Intent intentcancel, final boolean cancelFinish) {
		final Context activity = context;
		new AlertDialog.Builder(context)
		.setTitle(title)
		.setMessage(text)
		.setPositiveButton(context.getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
 
				if(intentmove != null) {
					((Activity) activity).startActivity(intentmove);
				}
			}
		}).setCancelable(true)
		.setNegativeButton(context.getString(R.string.alert_dialog_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();

				if (cancelFinish) {
					((Activity) activity).finish();	
				} else if (intentcancel != null) {
					((Activity) activity).startActivity(intentcancel);
				}				
			}
		}).show();
	}

	/**
	 * The only button is OK; with cancelFinish true it also finishes the calling activity, which
	 * is the whole difference between showAndFinish and show. Closing the dialog with Back skips
	 * the finish.
	 */
	private void show(final Context context, String title, String text, boolean cancelFinish) {
		final Context activity = context;
		final boolean bFinish = cancelFinish;

		new AlertDialog.Builder(context)
		.setTitle(title)
		.setMessage(text)
		.setPositiveButton(context.getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();

				if (bFinish) {
					((Activity) activity).finish();
				}
			}
		}).show();
	}
}
