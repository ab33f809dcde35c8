/*
 * Lets the user set a new secret code after proving they know the stored PIN. The typed PIN is
 * compared with the saved one. On a match, a dialog asks for the new code, writes it over the code
 * preference used by TextMessageReceiver and Ring, and returns to MainActivity. A wrong PIN only
 * shows a message.
 */
package tk.zenvelio.lostofflinepro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class forgot extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot);
		final SharedPreferences prefs = getSharedPreferences("LostOfflineProPreferences", MODE_PRIVATE);
		// Null when no PIN is saved; the typed text then never matches, so the dialog cannot be
		// reached.
		final String pin = prefs.getString("pin", null);
		Button ok = (Button) findViewById(R.id.ok);
		final EditText userInput = (EditText) findViewById(R.id.userInput);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String ep = userInput.getText().toString();
				if (ep.equals(pin)) {
					View promptView = LayoutInflater.from(forgot.this).inflate(R.layout.change, null);
					AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(forgot.this);
					alertDialogBuilder2.setView(promptView);
					// The lookup is done on promptView, not the activity, so it finds the dialog's
					// field even though it shares the id userInput.
					final EditText input2 = (EditText) promptView.findViewById(R.id.userInput);
					// Not cancelable, so only the two buttons close the dialog.
					alertDialogBuilder2.setCancelable(false)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							String newc = input2.getText().toString();
							// commit writes synchronously, so the new code is stored before the
							// next screen starts. Any text is accepted, and an empty code makes
							// TextMessageReceiver ignore every SMS.
							prefs.edit().putString("code", newc).commit();
							Intent myIntent = new Intent(forgot.this, MainActivity.class);
							startActivity(myIntent);
							finish();
						}
					})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog alert = alertDialogBuilder2.create();
					alert.show();
				}else {
					Toast.makeText(getApplicationContext(), R.string.wrongp, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
