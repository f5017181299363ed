/*
 * Activity that Unity scripts call into to share text, open a page, show toasts and a progress
 * dialog, and schedule or cancel broadcasts. LaunchBroadcast and DangerBroadcast advance a
 * persisted counter, then either send the intent at once or set an alarm for it. The counter value
 * goes on the intent as "Order" and becomes the receiver's notification id. Scheduled
 * PendingIntents are kept in PI and storedIntents so the cancel methods can remove their alarms.
 * setContext must be called before any method that uses ctxt.
 */
package com.test.fenrir.hackaton;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

// recibir los valores de UNITY, manejar gestiones de notificación y toasts


public class Manager extends UnityPlayerActivity {

	/**
	 * Holds only the most recently scheduled alarm; CancelNotification cancels just this one.
	 */
	public PendingIntent PI;
	Intent currentIntent;
	/**
	 * In-memory list of every alarm scheduled by this instance; broadcasts sent at once with a
	 * zero timer are never added.
	 */
	List<PendingIntent> storedIntents = new ArrayList<>();


	@Override
	protected void onCreate(Bundle myBundle){
		// Set before super.onCreate so instance() returns the running activity from then on.
		instance = this;
		super.onCreate(myBundle);
	}

	@Override
	protected void onResume(){
		super.onResume();
		DangerReceiver.activityResumed();
	}
	@Override
	protected void onPause(){
		super.onPause();
		DangerReceiver.activityPaused();
	}


	public int notificationIndex = 0;
	private Context ctxt;
	private static Manager instance;

	public Manager (){
		instance = this;
	}

	/**
	 * Returns the running activity when one exists; otherwise it constructs a new Manager, which
	 * has no context set.
	 */
	public static Manager instance(){
		if (instance == null){
			instance = new Manager();
		}
		return instance;
	}

	public void shareText (String subject, String body){
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		sharingIntent.putExtra(Intent.EXTRA_TEXT,    body);
		startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}

	public void ActionViewIntent(){
		Uri uri = Uri.parse ("https://social.example/studio");
		Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
		UnityPlayer.currentActivity.startActivity (myIntent);
	}

	public void setContext(Context context){
		ctxt=context;
	}

	/**
	 * Cancels every stored alarm, plus PI, then empties the list so the same alarms are not
	 * cancelled twice.
	 */
	public void CancelAllNotifications(){
		Toast toastSimple = Toast.makeText(UnityPlayer.currentActivity, "Eventos Desactivados", Toast.LENGTH_LONG);
		toastSimple.show ();
		AlarmManager am = (AlarmManager) UnityPlayer.currentActivity.getSystemService (Context.ALARM_SERVICE);

		if(!storedIntents.isEmpty()){
			for (int i = 0; i< storedIntents.size();i++){
				am.cancel(storedIntents.get(i));
			}
		}
		if (PI != null) am.cancel(PI);
		storedIntents.clear();
	}

	public void CallCustomToast(){
		Toast toastSimple = Toast.makeText(UnityPlayer.currentActivity, "Gracias por tu donación", Toast.LENGTH_LONG);
		toastSimple.show ();
	}

	public void CancelNotification(){
		AlarmManager am = (AlarmManager) ctxt.getSystemService (Context.ALARM_SERVICE);
		if (PI != null) am.cancel(PI);
		Log.i ("Cancel","Cancelando notificacion");
	}

	/**
	 * Moves the counter on. It is kept in preferences, so a restarted game goes on from it instead
	 * of reusing the request code of an alarm that is still pending.
	 */
	private void countNotification(){
		SharedPreferences prefs = ctxt.getSharedPreferences("Manager", Context.MODE_PRIVATE);
		// The stored value wins over the field, falling back to the field only the first time. For
		// example, with nothing stored and the field at 0 the result is 1; with 5 stored it is 6.
		notificationIndex = prefs.getInt("notificationIndex", notificationIndex);
		notificationIndex++;
		prefs.edit().putInt("notificationIndex", notificationIndex).apply();
	}

	public void LaunchBroadcast(int timer){
		countNotification();
		Calendar cal = Calendar.getInstance();
		// Timer is in seconds from now, so a timer of 30 fires about 30 s later.
		cal.add(Calendar.SECOND, timer);
		Intent intent = new Intent(ctxt, MyReceiver.class);
		intent.putExtra("Order",notificationIndex);
		intent.setAction ("com.test.fenrir.hackaton.Broadcast");
		currentIntent = intent;

		if (timer > 0){
			// Using the counter as the request code keeps each alarm's PendingIntent distinct, so
			// a new alarm does not replace one still pending.
			PendingIntent sender = PendingIntent.getBroadcast(ctxt, notificationIndex, intent, 0);
			AlarmManager am = (AlarmManager) ctxt.getSystemService (Context.ALARM_SERVICE);
			PI = sender;
			storedIntents.add(PI);
			am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
		}
		else{
			// A timer of 0 or less broadcasts immediately, and nothing is kept for cancellation.
			ctxt.sendBroadcast (intent);
		}
	}

	/**
	 * Same flow as LaunchBroadcast, but it targets DangerReceiver and adds the danger type (1 to 3
	 * map to disasters there).
	 */
	public void DangerBroadcast (int timer, int DangerType){
		countNotification();
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.SECOND, timer);
		Intent intent = new Intent (ctxt, DangerReceiver.class);
		intent.putExtra("Order",notificationIndex);
		intent.putExtra("danger",DangerType);
		intent.setAction ("com.test.fenrir.hackaton.Danger");

		currentIntent = intent;
		if (timer > 0){
			PendingIntent sender = PendingIntent.getBroadcast (ctxt, notificationIndex, intent, 0);
			AlarmManager am = (AlarmManager) ctxt.getSystemService (Context.ALARM_SERVICE);
			PI = sender;
			storedIntents.add(PI);
			am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
		}
		else{
			ctxt.sendBroadcast (intent);
		}
	}



	public void ProgressDialog(){
		ProgressDialog progressDialog = new ProgressDialog(ctxt);
		progressDialog.setProgressStyle (ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Realizando transaccion, favor de esperar");
		progressDialog.setProgress(0);
		progressDialog.setMax (100);
		progressDialog.show ();
		// The spinner is shown first, and Hilo is handed the dialog and started on its own thread.
		Hilo hilo = new Hilo (progressDialog);
		hilo.start ();
	}
}
