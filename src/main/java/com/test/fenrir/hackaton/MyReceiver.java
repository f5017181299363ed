/*
 * Posts a fixed come-back notification when the broadcast scheduled by Manager.LaunchBroadcast
 * arrives. onReceive stores the context and the "Order" id, then createNotification builds and
 * posts a notification that opens Manager when tapped.
 */
package com.test.fenrir.hackaton;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

public class MyReceiver extends BroadcastReceiver{

    private Context ctxt;
    public int notificationIndex = 0;
    @Override
    public void onReceive(Context context, Intent intent) {

        ctxt = context;
        Bundle bundle = intent.getExtras();
        // The id comes from Manager's persisted counter, so each launch broadcast gets a separate
        // notification.
        notificationIndex = bundle.getInt("Order");
        createNotification();

    }

    public void createNotification() {

	    String title = "";
        // Prepare intent which is triggered if the
        // notification is selected
        Intent notificationIntent = new Intent(ctxt, Manager.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Shares request code 0 with DangerReceiver's notifications, so every notification opens
        // the same content PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(ctxt, 0, notificationIntent, 0);

        // Prepare notification builder
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctxt);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(title));
        Uri sound = Uri.parse("android.resource://" + ctxt.getPackageName() + "/" + R.raw.sound1);
        builder.setSound(sound);
        builder.setSmallIcon(R.raw.chuleta);
        builder.setTicker("Vuelve pronto a Villeder!");
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle("Vuelve Pronto!");
        builder.setContentText("No te preocupes, hemos guardado tus cambios para que tu villa siga como la dejaste cuando vuelvas");
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);
        // Blue light, on for 1500 ms and off for 1500 ms, unlike the red light of danger
        // notifications.
        builder.setLights(Color.BLUE, 1500, 1500);

        // Build and post the notification
        NotificationManager manager = (NotificationManager) ctxt.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifying with an id already shown replaces that notification.
        manager.notify(notificationIndex, builder.build());

    }
}
