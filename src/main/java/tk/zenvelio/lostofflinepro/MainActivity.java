/*
 * A settings screen that stores a code, a PIN, four feature switches and a ringtone URI in the
 * "LostOfflineProPreferences" file, then asks for device-admin rights. onCreate loads the switches
 * into their checkboxes and wires four buttons: the tone button opens the system ringtone picker,
 * save writes everything, and forgot opens the forgot screen. onActivityResult receives the
 * picker's result and stores the chosen tone separately from the save button.
 */
package tk.zenvelio.lostofflinepro;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

public class MainActivity extends ActionBarActivity {
	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		prefs = getSharedPreferences("LostOfflineProPreferences", MODE_PRIVATE);
		final EditText code = (EditText) findViewById(R.id.code);
		final EditText pin = (EditText) findViewById(R.id.pin);
		// switches and boxes are parallel arrays, so the key at index i belongs to checkbox i, and
		// both the load loop and the save loop depend on keeping that order the same.
		final String[] switches = {"location", "ring", "lock", "erase"};
		final CheckBox[] boxes = {(CheckBox) findViewById(R.id.location), (CheckBox) findViewById(R.id.ring),
				(CheckBox) findViewById(R.id.lock), (CheckBox) findViewById(R.id.erase)};
		for (int i = 0; i < switches.length; i++) {
			// A key that was never saved reads as true, so on first launch all four features start
			// checked.
			boxes[i].setChecked(prefs.getBoolean(switches[i], true));
		}
		findViewById(R.id.tone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(RingtoneManager.ACTION_RINGTONE_PICKER), 1);
			}
		});
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields must be non-empty; otherwise only a toast is shown and no preference
				// is written.
				if (code.getText().length() == 0 || pin.getText().length() == 0) {
					Toast.makeText(getApplicationContext(), R.string.empty, Toast.LENGTH_SHORT).show();
					return;
				}
				SharedPreferences.Editor editor = prefs.edit().putString("code", code.getText().toString())
						.putString("pin", pin.getText().toString());
				for (int i = 0; i < switches.length; i++) {
					editor.putBoolean(switches[i], boxes[i].isChecked());
				}
				// commit writes synchronously, so the settings are stored before the device-admin
				// screen takes focus.
				editor.commit();
				DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
				ComponentName admin = new ComponentName(MainActivity.this, MyDeviceAdminReceiver.class);
				// The admin request is made only while MyDeviceAdminReceiver is inactive, so
				// saving again after rights are granted just stores the settings.
				if (!devicePolicyManager.isAdminActive(admin)) {
					startActivity(new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN).putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin));
				}
			}
		});
		findViewById(R.id.forgot).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, forgot.class));
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the previous tone in place, and a null URI, which is what the
		// picker returns for a silent choice, is not stored.
		if (resultCode == RESULT_OK) {
			Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			if (uri != null) {
				prefs.edit().putString("tone", uri.toString()).commit();
			}
		}
	}
}
