/*
 * Turns a scheduled danger broadcast into an in-game event or a system notification. Manager's
 * onResume and onPause set the static visibility flag. onReceive reads that flag and the "danger"
 * and "Order" extras that Manager.DangerBroadcast puts on the intent. When the game is showing, it
 * shows a toast and forwards the danger to the Unity scene; otherwise it posts a notification
 * whose title depends on the danger type.
 */
package com.test.fenrir.hackaton;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class DangerReceiver extends BroadcastReceiver {

    private Context ctxt;
    public int notificationIndex = 0;
    /**
     * Static, so a value set from the activity is seen by every receiver instance in the same
     * process. It starts false, so a broadcast that arrives before any onResume is handled as if
     * the game were in the background.
     */
    private static boolean activityVisible;

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        ctxt = context;
        Bundle bundle = intent.getExtras();
        int Danger = bundle.getInt("danger");
        // "Order" becomes the notification id, so each scheduled danger gets its own notification
        // instead of replacing the last one.
        notificationIndex = bundle.getInt("Order");

        if(isActivityVisible()){
            Toast.makeText(context, "Tu villa esta en problemas!", Toast.LENGTH_LONG).show();
            // Codes 1, 2 and 3 are sent to GetDisasterFromCall on the Unity object
            // DisasterManager. Any other value, including 0 when the extra is missing, still shows
            // the toast but sends nothing to Unity.
            switch (Danger){
                case 1:
                    UnityPlayer.UnitySendMessage("DisasterManager", "GetDisasterFromCall", "_terremoto");
                    break;
                case 2:
                    UnityPlayer.UnitySendMessage("DisasterManager", "GetDisasterFromCall", "_tornado");
                    break;
                case 3:
                    UnityPlayer.UnitySendMessage("DisasterManager", "GetDisasterFromCall", "_epidemia");
                    break;
            }
        }
        else{
            createNotification(Danger);
        }
    }

    /**
     * Relies on ctxt and notificationIndex having been set by onReceive.
     */
    public void createNotification(int _danger) {

        // Prepare intent which is triggered if the
        // notification is selected
        Intent notificationIntent = new Intent(ctxt, Manager.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 makes every notification share one content PendingIntent. CLEAR_TOP with
        // SINGLE_TOP brings back the running Manager activity instead of stacking a new one.
        PendingIntent contentIntent = PendingIntent.getActivity(ctxt, 0, notificationIntent, 0);

        // Prepare notification builder
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctxt);
        builder.setStyle(new NotificationCompat.InboxStyle());
        Uri sound = Uri.parse("android.resource://" + ctxt.getPackageName() + "/" + R.raw.sound1);
        builder.setSound(sound);
        builder.setSmallIcon(R.mipmap.critical);
        Bitmap icon = BitmapFactory.decodeResource(ctxt.getResources(),
                R.mipmap.critical);
        builder.setLargeIcon(icon);
        // For a type outside 1 to 3 no title is set.
        switch (_danger){
            case 1:
                builder.setContentTitle("Amenaza de Terremoto!");
                break;
            case 2:
                builder.setContentTitle("Amenaza de Tornado!");
                break;
            case 3:
                builder.setContentTitle("Amenaza de Epidemia!");
                break;
        }
        builder.setWhen(System.currentTimeMillis());
        builder.setTicker("Tu villa esta en apuros!");
        builder.setContentText("Apresurate en entrar a Villeder para ayudar a tus aldeanos");
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);
        // Red light, on for 1500 ms and off for 1500 ms.
        builder.setLights(Color.RED, 1500, 1500);

        // Build and post the notification
        NotificationManager manager = (NotificationManager) ctxt.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationIndex, builder.build());

    }
}
