/*
 * Shows the unlock screen for the ringing alarm. The typed text is compared with the stored secret
 * code. On a match, RingService is stopped and the user is sent to the home screen; otherwise a
 * message is shown and the field is cleared.
 */
package tk.zenvelio.lostofflinepro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class Ring extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ring);
		SharedPreferences prefs = getSharedPreferences("LostOfflineProPreferences", MODE_PRIVATE);
		// Read once when the screen is created. If no code is stored this is null, and the typed
		// string never equals null, so the alarm cannot be stopped from this screen.
		final String code = prefs.getString("code", null);
		final EditText codet = (EditText) findViewById(R.id.codet);
		Button okb = (Button)findViewById(R.id.okb);
        okb.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			if (codet.getText().toString().equals(code)){
	              stopService(new Intent(Ring.this, RingService.class));
	              // A home intent with CLEAR_TOP sends the user to the launcher rather than back
	              // into the app's screens, and finish() removes this one.
	              Intent intent = new Intent(Intent.ACTION_MAIN);
	              intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	              intent.addCategory(Intent.CATEGORY_HOME);
	              startActivity(intent);
	              finish();
    			}else{
    				Toast.makeText(getApplicationContext(), getString(R.string.wrong), Toast.LENGTH_SHORT).show();
    				codet.setText("");
    			}
    		  }
    	 });
	}

}
