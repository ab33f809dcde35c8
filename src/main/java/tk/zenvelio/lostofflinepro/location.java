/*
 * A started service that texts a Google Maps link with one GPS fix to the number in the "num"
 * extra. onStartCommand asks LocationManager for a single GPS update, and the listener sends the
 * SMS and then stops the service. onBind returns null, so the service can only be started, not
 * bound.
 */
package tk.zenvelio.lostofflinepro;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.SmsManager;

public class location extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent is read without a null check; START_NOT_STICKY keeps the system from
		// restarting the service later with a null intent.
		final String num = intent.getStringExtra("num");
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, new LocationListener() {
			public void onLocationChanged(Location loc) {
				SmsManager.getDefault().sendTextMessage(num, null,
						"http://maps.google.com/maps?q=" + loc.getLatitude() + "," + loc.getLongitude(), null, null);
				// The service stops only after a fix arrives, so without a GPS fix it keeps
				// running.
				stopSelf();
			}
			public void onStatusChanged(String provider, int status, Bundle extras) {}
			public void onProviderEnabled(String provider) {}
			public void onProviderDisabled(String provider) {}
		}, null);
		return START_NOT_STICKY;
	}
}
