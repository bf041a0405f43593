package ir.torretra.clas;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin receiver; while active the app cannot be uninstalled (Setting turns it on and off).
 */
public class DeviceAdmin extends DeviceAdminReceiver {
}
