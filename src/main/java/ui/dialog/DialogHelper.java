/*
 * Shows an AlertDialog built from an optional title, message and button texts. Each button carries
 * a caller-supplied position, which its click listener passes back to the context's DialogCallback
 * before dismissing the dialog through the shared dialog field. Without a negative text the
 * builder goes to ShowDialogThread instead.
 */
package ui.dialog;

import android.support.v7.app.AlertDialog;

import android.content.Context;
import android.text.TextUtils;

public class DialogHelper
{
    public DialogCallback listener;

    public Context context;

    /**
     * Set by show or by ShowDialogThread; the click listeners dismiss through it, so it must be
     * set before any click arrives.
     */
    public AlertDialog dialog = null;

    public DialogHelper(Context ctx)
    {
        this.context = ctx;
        // The context itself must implement DialogCallback; any other context fails here with
        // ClassCastException.
        this.listener = (DialogCallback) ctx;
    }

    /**
     * A null or empty text leaves out that part; the dialog never uses position and only echoes it
     * to the callback.
     */
    public void show(String title, String msg, String positiveText, String negativeText, int position, boolean cancelable)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title))
        {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(msg))
        {
            builder.setMessage(msg);
        }
        if (!TextUtils.isEmpty(positiveText))
        {
            PositiveClickListener positiveListener = new PositiveClickListener(this, position);
            builder.setPositiveButton(positiveText, positiveListener);
        }

        String neutralText = "";
        if (!TextUtils.isEmpty(neutralText))
        {
            NeutralClickListener neutralListener = new NeutralClickListener(this, position);
            builder.setNeutralButton(neutralText, neutralListener);
        }

        builder.setCancelable(cancelable);
        if (!TextUtils.isEmpty(negativeText))
        {
            NegativeClickListener negativeListener = new NegativeClickListener(this, position);
            builder.setNegativeButton(negativeText, negativeListener);
        }
		else
		{
			// Without a negative text, ShowDialogThread alone builds and shows the dialog, from its
			// own looper thread.
			try
			{
				new ShowDialogThread(this,builder).start();
				return;
			}
			catch (Exception e)
			{
				// If starting the thread throws, control falls through and the dialog is built and
				// shown on the calling thread.
				e.printStackTrace();
			}
		}

        dialog = builder.create();
        dialog.show();
    }

    public interface DialogCallback 
    {
	    public void onNegativeClick(int position);
	    public void onPositiveClick(int position);
	    public void onNeutralClick(int position);
	    }
}
