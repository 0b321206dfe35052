// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (not served).
// The app only names it as the parameter of onConnectionFailed; the stand-in client never fails.
package com.google.android.gms.common;

public class ConnectionResult {
}
