/*
 * Handles incoming SMS. Each message in the broadcast is rebuilt from its PDUs, and those whose
 * body contains the stored code are scanned for command words in English or Arabic. Each command
 * has its own preference, all on by default, and one message can trigger several. Location starts
 * the location service with the sender's number, ring starts RingService, lock sets a new screen
 * password from the text after the keyword and locks the device, and erase wipes data.
 */
package tk.zenvelio.lostofflinepro;

import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsMessage;

public class TextMessageReceiver extends BroadcastReceiver {
	@SuppressLint("InlinedApi")
	public void onReceive(Context context, Intent intent) {      
	    Bundle bundle = intent.getExtras();
	    SmsMessage[] msgs = null;
	    SharedPreferences prefs = context.getSharedPreferences("LostOfflineProPreferences", Context.MODE_PRIVATE);
	    // With no code stored, or an empty one, the check below fails for every message, so no
	    // command runs.
	    String code = prefs.getString("code", null);
	    Boolean location1 = prefs.getBoolean("location", true);
	    Boolean ring = prefs.getBoolean("ring", true);
	    Boolean lock = prefs.getBoolean("lock", true);
	    Boolean erase = prefs.getBoolean("erase", true);
	    // pdus holds one raw byte array per message part, and each is turned into an SmsMessage.
	    Object[] pdus = (Object[]) bundle.get("pdus");
	    msgs = new SmsMessage[pdus.length];            
	    for (int i=0; i<msgs.length; i++){
	        msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);                
	    }                     
	    for (SmsMessage msg : msgs) { 
	        // The code may appear anywhere in the body, and command words are matched on their
	        // own. For example, with code 1234 the body "1234 ring" starts RingService.
	        if (code != null && !code.isEmpty() && msg.getMessageBody().contains(code)) {
	        	// English keywords are matched case-insensitively through toLowerCase; Arabic
	        	// keywords are matched as written.
	        	if ((location1) && ((msg.getMessageBody().toLowerCase().contains("location")) || msg.getMessageBody().contains("موقع"))) {
	        	    try{
	            	    Intent i = new Intent(context, location.class);
	            	    i.putExtra("num", msg.getOriginatingAddress());
	            	    context.startService(i);
	            	}catch (Exception e){
	            		e.printStackTrace();
	            	}
	        	}
	        	if ((ring) && ((msg.getMessageBody().toLowerCase().contains("ring")) || msg.getMessageBody().contains("رنين"))) {
	            	Intent startServiceIntent = new Intent(context, RingService.class);
	          		context.startService(startServiceIntent);
	        	}
	        	if ((lock) && ((msg.getMessageBody().toLowerCase().contains("lock")) || msg.getMessageBody().contains("قفل"))) {
	        		String after_lock = null;
	        		// The checks run in order, and each later match overwrites after_lock.
	        		// Example: "1234 lock abcd" gives " abcd", which is trimmed to "abcd".
	        		// Everything after the keyword is kept, so "lock abcd 1234" yields "abcd
	        		// 1234". The Arabic keyword is 3 characters long, hence the +3.
	        		if (msg.getMessageBody().toLowerCase().contains("lock")) {
	        			after_lock = msg.getMessageBody().substring(msg.getMessageBody().toLowerCase().indexOf("lock") + 4);
	        		}
	        		if (msg.getMessageBody().contains("Lock")) {
	        			after_lock = msg.getMessageBody().substring(msg.getMessageBody().indexOf("Lock") + 4);
	        		}
	        		if (msg.getMessageBody().contains("LOCK")) {
	        			after_lock = msg.getMessageBody().substring(msg.getMessageBody().indexOf("LOCK") + 4);
	        		}
	        		if (msg.getMessageBody().contains("قفل")) {
	        			after_lock = msg.getMessageBody().substring(msg.getMessageBody().indexOf("قفل") + 3);
	        		}
	        		String password = null;
	        		if (after_lock != null){
	        			password = after_lock.trim();
	        		}
	        		// resetPassword replaces the screen-lock password and lockNow locks at once.
	        		// Both need this app to be an active device administrator.
	        		DevicePolicyManager devicePolicyManager= (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
	        		devicePolicyManager.resetPassword(password, DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY);
	        		devicePolicyManager.lockNow();
	        	}
	        	if ((erase) && ((msg.getMessageBody().toLowerCase().contains("erase")) || msg.getMessageBody().toLowerCase().contains("مسح"))) {
	            	DevicePolicyManager devicePolicyManager= (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
	               	// Flag 0 wipes user data with no extra options.
	               	devicePolicyManager.wipeData(0);
	        	}
            }
        }
    }
}
