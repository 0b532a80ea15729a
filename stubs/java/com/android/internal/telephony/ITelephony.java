// Stand-in for the hidden framework interface ITelephony, only so that the code compiles
// against endCall(); on a device (and on Robolectric's SDK 35) the framework's own class is
// loaded instead.
package com.android.internal.telephony;

import android.os.IBinder;
import android.os.RemoteException;

public interface ITelephony {

	void endCall() throws RemoteException;

	abstract class Stub {
		public static ITelephony asInterface(IBinder obj) {
			return obj == null ? null : (ITelephony) obj.queryLocalInterface("com.android.internal.telephony.ITelephony");
		}
	}
}
