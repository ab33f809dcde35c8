/*
 * Raises an alarm on the phone. On creation it starts a looping tone on the alarm stream, posts a
 * notification that opens the Ring screen, and starts a thread that vibrates until the service is
 * destroyed. The vib flag is shared between that thread and onDestroy, which clears it to end the
 * loop. onDestroy also releases the player and removes the notification. Ring stops this service
 * once the right code is entered.
 */
package tk.zenvelio.lostofflinepro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

public class RingService extends Service {
	/**
	 * Stays null if an exception happens before the player is built, hence the null check in
	 * onDestroy.
	 */
	MediaPlayer mMediaPlayer;
	/**
	 * Volatile so the vibrate thread sees the false written by onDestroy. The loop checks it once
	 * per cycle, so buzzing can go on for up to one 2-second sleep after destroy.
	 */
	volatile boolean vib = true;
	@Override
	public IBinder onBind(Intent intent) {
		// TODO: Return the communication channel to the service.
		throw new UnsupportedOperationException("Not yet implemented");
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public void onCreate() {
		SharedPreferences prefs = getSharedPreferences("LostOfflineProPreferences", MODE_PRIVATE);
		String tone = prefs.getString("tone", null);
		try {
			Uri alert;
			// A stored tone string is used as the sound's URI; without one the system default
			// ringtone plays.
			if (tone != null) {
				alert = Uri.parse(tone);
			}else{
				alert = Settings.System.DEFAULT_RINGTONE_URI;
			}
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(this, alert);
			final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// The alarm stream volume is forced before playback. The player is only prepared and
			// started if that stream is then non-zero, so a silent alarm stream gives no sound
			// while the notification and vibration still run.
			audioManager.setStreamVolume(AudioManager.STREAM_ALARM,20, 0);
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mMediaPlayer.setLooping(true);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			}
		}catch (Exception e){ e.printStackTrace(); }
		Intent notificationIntent= new Intent(this, Ring.class);
	    notificationIntent.putExtra("fromNot", true);
	    PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
	            notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

	    NotificationCompat.Builder b = new NotificationCompat.Builder(this);
	    // Auto-cancel is off, so tapping the notification does not dismiss it. The second
	    // setDefaults replaces the first, leaving default sound and lights but not default
	    // vibration.
	    b.setAutoCancel(false).setDefaults(Notification.DEFAULT_ALL)
	       .setWhen(System.currentTimeMillis())
	       .setSmallIcon(R.mipmap.ic_launcher)
	       .setContentTitle(getString(R.string.app_name))
	       .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS).setContentIntent(contentIntent);
	    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    // ID 1 is the same ID that onDestroy cancels.
	    notificationManager.notify(1, b.build());
	    
	    final Vibrator vibr = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	    Thread thread = new Thread() {
	        @Override
	        public void run() {
	            // vibrate returns at once, so each cycle is a 750 ms buzz that overlaps a 2000 ms
	            // sleep: about one buzz every 2 seconds.
	            while(vib) {
	    	    	vibr.vibrate(750);
	                try {
	                    sleep(2000);
	                } catch (InterruptedException e) {
	                    e.printStackTrace();
	                }
	            }
	        }
	    };
	    thread.start();
	}
	
	@Override
	public void onDestroy() {
	  super.onDestroy();
      if (mMediaPlayer != null) mMediaPlayer.release();
      ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
      // Clearing the flag ends the vibrate loop at its next check.
      if (vib) vib = false;
	}
}
