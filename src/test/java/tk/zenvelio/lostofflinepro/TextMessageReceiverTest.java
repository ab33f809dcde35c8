/*
 * Robolectric tests that feed a hand-built SMS broadcast to the app's receiver and check which
 * service or device-policy action each command triggers. The @Before method stores the code
 * "secret". The receive helper builds the PDU, broadcasts it, idles the main looper so the
 * receiver runs, and returns the next started service, or null if none was started.
 */
package tk.zenvelio.lostofflinepro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.admin.DevicePolicyManager;
import android.content.*;
import android.location.*;
import android.os.*;
import android.telephony.SmsManager;
import java.nio.charset.StandardCharsets;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class TextMessageReceiverTest {
	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = app.getSharedPreferences("LostOfflineProPreferences", Context.MODE_PRIVATE);
	DevicePolicyManager policy = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);

	@Before
	public void saveCode() {
		prefs.edit().putString("code", "secret").commit();
	}

	/** Broadcasts SMS_RECEIVED with an SMS-DELIVER PDU from 15551234 in UCS-2; returns the service it started. */
	Intent receive(String body) {
		// UTF-16BE gives two bytes per character, so "secret ring" becomes 22 bytes.
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		// The last header byte holds the body length in bytes. The byte cast keeps only the low 8
		// bits, so bodies must stay within 255 bytes.
		byte[] pdu = {0, 4, 8, (byte) 0x81, 0x51, 0x55, 0x21, 0x43, 0, 8, 0x62, 0x21, 0x61, 0, 0, 0, 0, (byte) text.length};
		pdu = java.util.Arrays.copyOf(pdu, pdu.length + text.length);
		// The array grows by the body length and the body is copied in at offset 18, right after
		// the 18-byte header.
		System.arraycopy(text, 0, pdu, 18, text.length);
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {pdu}));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void ringCommandRingsUntilDestroyed() throws InterruptedException {
		Intent started = receive("secret ring");
		assertEquals(RingService.class.getName(), started.getComponent().getClassName());
		// Only create runs here, and that is enough for notification 1 and the vibration asserted
		// below.
		ServiceController<RingService> service = Robolectric.buildService(RingService.class, started).create();
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(Ring.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibration starts asynchronously, so the test polls up to 100 times at 20 ms, about two
		// seconds, until the shadow vibrator reports 750 ms.
		for (int i = 0; i < 100 && shadowOf(vibrator).getMilliseconds() != 750; i++) {
			Thread.sleep(20);
		}
		assertEquals(750, shadowOf(vibrator).getMilliseconds());
		service.destroy();
		// Destroying the service must clear its vib flag.
		assertFalse(service.get().vib);
	}

	@Test
	public void noCodeOrRingSwitchedOffStartsNothing() {
		// A message without the saved code starts nothing, and with the ring switch off even the
		// right code starts nothing.
		assertNull(receive("please ring"));
		prefs.edit().putBoolean("ring", false).commit();
		assertNull(receive("secret ring"));
	}

	@Test
	public void locationCommandTextsPositionToSender() {
		Intent started = receive("secret location");
		// The sender number from the PDU is passed to the location service as "num".
		assertEquals("15551234", started.getStringExtra("num"));
		// startCommand is needed because location does all its work in onStartCommand, not
		// onCreate.
		Robolectric.buildService(location.class, started).create().startCommand(0, 1);
		Location position = new Location(LocationManager.GPS_PROVIDER);
		position.setLatitude(36.8);
		position.setLongitude(10.18);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(position);
		// Idling delivers the simulated fix to the listener on the main looper, which then sends
		// the SMS.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("15551234", sent.getDestinationAddress());
		// The text should contain "36.8,10.18", the "latitude,longitude" pair that location
		// appends to the maps link.
		assertTrue(sent.getText().contains("36.8,10.18"));
	}

	@Test
	public void lockCommandSetsPasswordAndLocks() {
		receive("secret lock 1234");
		// The third word of the lock command becomes the device password.
		assertEquals("1234", shadowOf(policy).getLastSetPassword());
		assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
	}

	@Test
	public void eraseCommandWipes() {
		receive("secret erase");
		// An erase command must trigger exactly one wipe.
		assertEquals(1, shadowOf(policy).getWipeCalledTimes());
	}
}
