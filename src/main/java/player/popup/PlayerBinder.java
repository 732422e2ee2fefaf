/*
 * A Binder built from a BasePlayer that adds no state or methods.
 */
package player.popup;

import android.os.Binder;
import android.support.annotation.NonNull;

public class PlayerBinder extends Binder
{
	public PlayerBinder(@NonNull BasePlayer service) {
	}
}
