package ui.dialog;

import a.b.i.a.m;

import android.content.Context;
import android.support.v7.app.AlertController;
import android.text.TextUtils;

public class DialogHelper
{
    public DialogCallback listener;

    public Context context;

    public m dialog = null;

    public DialogHelper(Context ctx)
    {
        this.context = ctx;
        // The context must implement DialogCallback, or this cast throws ClassCastException.
        this.listener = (DialogCallback) ctx;
    }

    /**
     * A null or empty title, message or button text leaves that part unset; every button listener
     * receives the given position.
     */
    public void show(String title, String msg, String llttext, String ltext, int position, boolean outside_tapable)
    {
        m.a_2 builder = new m.a_2(context);
        if (!TextUtils.isEmpty(title))
        {
            builder.a_5.f = title;
        }
        if (!TextUtils.isEmpty(msg))
        {
            builder.a_5.h = msg;
        }
        if (!TextUtils.isEmpty(llttext))
        {
            PositiveClickListener pcl = new PositiveClickListener(this, position);
            AlertController.b_2 p = builder.a_5;
            p.i = llttext;
            p.k = pcl;
        }

        String nneutraltext = "";
        if (!TextUtils.isEmpty(nneutraltext))
        {
            NeutralClickListener pcl1 = new NeutralClickListener(this, position);
            AlertController.b_2 p1 = builder.a_5;
            p1.o = nneutraltext;
            p1.q = pcl1;
        }

        if (!TextUtils.isEmpty(ltext))
        {
            NegativeClickListener pcl = new NegativeClickListener(this, position);
            AlertController.b_2 p = builder.a_5;
            p.l = ltext;
            p.n = pcl;
        }
		else
		{
			// Without a negative text, the builder is also passed to ShowDialogThread, which shows
			// a dialog from its own looper thread.
			try
			{
				new ShowDialogThread(this,builder).start();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

        builder.a_5.r = outside_tapable;
        // This overwrites dialog; the click listeners dismiss whichever dialog the helper holds
        // when they fire.
        dialog = builder.a();
        dialog.show();
    }

    public interface DialogCallback 
    {
	    public void onNegativeClick(int position);
	    public void onPositiveClick(int position);
	    public void onNeutralClick(int position);
	    }
}
