/*
 * Builds and shows a dialog on a new thread that runs its own Looper. The dialog is stored in the
 * helper's dialog field so the click listeners can dismiss it, the negative button is hidden, and
 * the thread loops until the dialog is dismissed.
 */
package ui.dialog;

import android.support.v7.app.AlertDialog;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

public class ShowDialogThread extends Thread
{
	public final AlertDialog.Builder builder;
	public final DialogHelper helper;

	public ShowDialogThread(DialogHelper dialogHelper, AlertDialog.Builder builder)
	{
		this.helper = dialogHelper;
		this.builder = builder;
	}

	@Override
	public void run()
	{
		// Creating the dialog needs a Looper on this thread, so it is prepared before create.
		Looper.prepare();
		helper.dialog = builder.create();
		helper.dialog.show();
		helper.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);		
		// The loop ends with the dialog, so the thread does not outlive it.
		helper.dialog.setOnDismissListener(dialog -> Looper.myLooper().quit());
		Looper.loop();
	}


}
