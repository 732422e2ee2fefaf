/*
 * Forwards a neutral-button click to the helper's DialogCallback with the position fixed at
 * construction, then dismisses the helper's current dialog.
 */
package ui.dialog;

import android.content.DialogInterface;

public class NeutralClickListener implements DialogInterface.OnClickListener
{
	public final DialogHelper dialogHelper;
	public final int position;
	public NeutralClickListener(DialogHelper dialogHelper, int position)
	{
		this.position = position;
		this.dialogHelper = dialogHelper;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialogHelper.listener.onNeutralClick(this.position);
	    dialogHelper.dialog.dismiss();		
	}
	
}
