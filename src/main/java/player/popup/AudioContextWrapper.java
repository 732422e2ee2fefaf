/*
 * Wraps a Context and changes only system service lookup: AUDIO_SERVICE is answered elsewhere, and
 * every other service name goes through the wrapped context unchanged.
 */
package player.popup;

import android.content.Context;
import android.content.ContextWrapper;

public class AudioContextWrapper extends ContextWrapper {
    public AudioContextWrapper(final Context base) {
        super(base);
    }

    @Override
    public Object getSystemService(final String name) {
        if (Context.AUDIO_SERVICE.equals(name)) {
            // The audio service is taken from the application context.
            return

				getApplicationContext().getSystemService(name);
        }else
    	    return super.getSystemService(name);
    }

}
