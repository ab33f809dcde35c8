/*
 * An empty device-admin receiver whose component name MainActivity uses to request and check admin
 * rights.
 */
package tk.zenvelio.lostofflinepro;

import android.app.admin.DeviceAdminReceiver;

public class MyDeviceAdminReceiver extends DeviceAdminReceiver {
}
