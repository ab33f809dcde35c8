/*
 * Robolectric tests that drive MainActivity and, through it, the forgot and Ring screens. They
 * check results by reading the same preferences file the app writes. The save helper types the
 * given code and the fixed PIN "1234" and then clicks save, so later steps that enter "1234"
 * depend on that helper.
 */
package tk.zenvelio.lostofflinepro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.admin.DevicePolicyManager;
import android.content.*;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("LostOfflineProPreferences", Context.MODE_PRIVATE);
	/**
	 * setupActivity runs the activity through create, start and resume, so its views and click
	 * listeners exist before any test step.
	 */
	MainActivity main = Robolectric.setupActivity(MainActivity.class);

	void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	void save(String code) {
		type(main, R.id.code, code);
		type(main, R.id.pin, "1234");
		main.findViewById(R.id.save).performClick();
	}

	@Test
	public void saveStoresSettingsAndAsksForDeviceAdmin() {
		// Clicking flips erase from its default checked state to unchecked, so a stored false
		// shows the checkbox value was saved rather than the default.
		main.findViewById(R.id.erase).performClick();
		save("secret");
		assertEquals("secret", prefs.getString("code", null));
		assertEquals("1234", prefs.getString("pin", null));
		assertFalse(prefs.getBoolean("erase", true));
		// In a fresh environment the admin receiver is inactive, so saving always starts the
		// device-admin request.
		Intent admin = shadowOf(main).getNextStartedActivity();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.getAction());
		assertEquals(new ComponentName(main, MyDeviceAdminReceiver.class), admin.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
	}

	@Test
	public void emptyCodeShowsToastAndSavesNothing() {
		save("");
		assertEquals(main.getString(R.string.empty), ShadowToast.getTextOfLatestToast());
		// A missing "pin" key shows that the early return came before any editor call.
		assertFalse(prefs.contains("pin"));
	}

	@Test
	public void pickedToneIsSaved() {
		main.findViewById(R.id.tone).performClick();
		Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		Uri tone = Uri.parse("content://media/tone/7");
		// receiveResult routes the fake picker result into onActivityResult as if the user had
		// picked tone 7.
		shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		assertEquals(tone.toString(), prefs.getString("tone", null));
	}

	@Test
	public void forgotChecksPinAndChangesCode() {
		save("secret");
		main.findViewById(R.id.forgot).performClick();
		shadowOf(main).getNextStartedActivity(); // the device-admin request
		// The second started intent is the one the forgot button launched, and it is used to build
		// the forgot screen.
		forgot screen = Robolectric.buildActivity(forgot.class, shadowOf(main).getNextStartedActivity()).setup().get();
		type(screen, R.id.userInput, "0000");
		screen.findViewById(R.id.ok).performClick();
		// A PIN that differs from the saved "1234" must be rejected with the wrongp toast.
		assertEquals(screen.getString(R.string.wrongp), ShadowToast.getTextOfLatestToast());
		type(screen, R.id.userInput, "1234");
		screen.findViewById(R.id.ok).performClick();
		// The correct PIN opens a dialog with its own userInput field, and its positive button
		// stores the new code.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.userInput)).setText("newcode");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs work posted by the dialog click before the stored code is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("newcode", prefs.getString("code", null));
		// After the code changes, the forgot screen goes back to MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void ringTakesOnlyTheSavedCode() {
		save("secret");
		Ring ring = Robolectric.setupActivity(Ring.class);
		type(ring, R.id.codet, "guess");
		ring.findViewById(R.id.okb).performClick();
		// A wrong code must show the wrong toast, and the next assertion checks that the input
		// field is cleared.
		assertEquals(ring.getString(R.string.wrong), ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) ring.findViewById(R.id.codet)).getText().toString());
		type(ring, R.id.codet, "secret");
		ring.findViewById(R.id.okb).performClick();
		// The correct code must stop RingService, send the user to the home screen and finish the
		// Ring screen.
		assertEquals(RingService.class.getName(), shadowOf(ring.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertTrue(shadowOf(ring).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(ring.isFinishing());
	}
}
