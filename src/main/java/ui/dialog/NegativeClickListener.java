/*
 * Forwards a negative-button click to the helper's DialogCallback with the position fixed at
 * construction, then dismisses the helper's current dialog.
 */
package ui.dialog;

import android.content.DialogInterface;

public class NegativeClickListener implements DialogInterface.OnClickListener
{
	public final DialogHelper dialogHelper;
	public final int position;

	public NegativeClickListener(DialogHelper dialogHelper, int position)
	{
		this.position = position;
		this.dialogHelper = dialogHelper;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialogHelper.listener.onNegativeClick(this.position);
		dialogHelper.dialog.dismiss();
	}
}
