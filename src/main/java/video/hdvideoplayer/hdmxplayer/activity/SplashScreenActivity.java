/*
 * Shows the logo, then opens MainActivity once storage read and write permissions are held. On
 * Android M and later it requests both if either is missing and, while a prompt is pending, waits
 * for onRequestPermissionsResult. Granting the first permission starts the transition, and
 * refusing closes the splash screen with a toast. The transition fades in the logo, sleeps one
 * second on a background thread, then starts MainActivity and finishes on the UI thread.
 */
package video.hdvideoplayer.hdmxplayer.activity;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import app.media.MediaLibrary;

import video.hdvideoplayer.hdmxplayer.R;

public class SplashScreenActivity extends AppCompatActivity {

    public ImageView logoImage;
    public Animation fadeInAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new MediaLibrary(this).applyTheme();
        setContentView(R.layout.activity_splash_screen);

        // Initialize
        fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
        logoImage = (ImageView) findViewById(R.id.imgLogo);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // Request code 1 is the case handled in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(SplashScreenActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }

        // Checked again after any request: the prompt is asynchronous, so while it shows these are
        // not both granted and the transition waits for the callback. Below M they are granted at
        // install when declared, so this passes straight through.
        int granted1 = checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        int granted2 = checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (granted1 == PackageManager.PERMISSION_GRANTED && granted2 == PackageManager.PERMISSION_GRANTED) {
            startMainActivityDelayed();
        }
    }

    public void startMainActivityDelayed()

    {
        logoImage.setAnimation(fadeInAnimation);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The one-second wait runs off the UI thread, and runOnUiThread brings the
                    // activity start back onto it; an interrupt skips the start entirely.
                    Thread.sleep(1000);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
                            startActivity(i);

                            finish();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startMainActivityDelayed();

                } else {

                    Toast.makeText(SplashScreenActivity.this, "Please Allow Permission", Toast.LENGTH_SHORT).show();
                    finish();
                }
                return;
            }

        }
    }
}
