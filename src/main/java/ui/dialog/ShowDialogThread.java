package ui.dialog;

import a.b.i.a.m;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

public class ShowDialogThread extends Thread
{
	public final m.a_2 builder;
	public final DialogHelper helper;

	public ShowDialogThread(DialogHelper dialogHelper, m.a_2 builder)
	{
		this.helper = dialogHelper;
		this.builder = builder;
	}

	@Override
	public void run()
	{
		// Looper.prepare must run before any work on this thread that needs a looper; Looper.loop
		// blocks, so it stays last.
		Looper.prepare();
		helper.dialog = builder.a();
		helper.dialog.show();
		helper.dialog.c.a(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);		
		Looper.loop();
	}


}
