/*
 * Forwards a positive-button click to the helper's DialogCallback with the position fixed at
 * construction, then dismisses the dialog stored in the helper.
 */
package ui.dialog;

import android.content.DialogInterface;

public class PositiveClickListener implements DialogInterface.OnClickListener {
	public final DialogHelper dialogHelper;
	public final int position;
	
	public PositiveClickListener(DialogHelper dialogHelper, int position)
	{
		this.position = position;
		this.dialogHelper = dialogHelper;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialogHelper.listener.onPositiveClick(this.position);
	    dialogHelper.dialog.dismiss();
	}
}
