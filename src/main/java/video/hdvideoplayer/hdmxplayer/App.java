/*
 * Sets up process-wide services when the application starts. It registers two low-importance
 * notification channels on Android O and later, starts analytics, creates the shared static
 * EventBus and initialises the Sugar ORM context. onTerminate shuts analytics down before the base
 * class teardown runs.
 */
package video.hdvideoplayer.hdmxplayer;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import lib.analytics.Analytics;
import com.orm.SugarContext;
import org.greenrobot.eventbus.EventBus;

public class App extends Application {
    public static EventBus eventBus;

    public void createNotificationChannels() {
        // NotificationChannel needs API 26, so older versions return without creating any channel.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        // Create the notification channel
        String id = getString(R.string.notification_channel_id);
        // Both channels share this low importance, so their notifications are not audibly
        // intrusive.
        int importance = NotificationManager.IMPORTANCE_LOW;
        String name = getString(R.string.notification_channel_name);
        String description = getString(R.string.notification_channel_description);

        NotificationChannel notificationChannel = new NotificationChannel(id, name, importance);
        notificationChannel.setDescription(description);

        // Register the channel with the system
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists only updates its name and description, so
        // repeating this on every launch adds no duplicates.
        notificationManager.createNotificationChannel(notificationChannel);

        // Create the app update notification channel
        String app_update_channel_id = getString(R.string.app_update_notification_channel_id);
        String app_update_channel_name = getString(R.string.app_update_notification_channel_name);
        String app_update_channel_description = getString(R.string.app_update_notification_channel_description);

        NotificationChannel notificationChannel1 = new NotificationChannel(app_update_channel_id, app_update_channel_name, importance);
        notificationChannel1.setDescription(app_update_channel_description);


        // Register the channel with the system
        NotificationManager notificationManager1 = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        notificationManager1.createNotificationChannel(notificationChannel1);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        createNotificationChannels();
        Analytics.init(this);
        // App.eventBus stays null until this point in onCreate.
        eventBus = new EventBus();
        SugarContext.init(this);

    }

    @Override
    public void onTerminate() {
        // Analytics is stopped first, while the application object is still in place.
        Analytics.shutdown();
        super.onTerminate();
    }

}
