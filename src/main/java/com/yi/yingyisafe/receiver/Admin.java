/*
 * Empty device-admin receiver; all of its behaviour comes from the platform's DeviceAdminReceiver
 * defaults.
 */
package com.yi.yingyisafe.receiver;

import android.app.admin.DeviceAdminReceiver;

public class Admin extends DeviceAdminReceiver{

}
