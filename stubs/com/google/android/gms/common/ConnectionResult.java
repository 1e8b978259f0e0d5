// Stand-in for Google Play services' ConnectionResult: Play services do not run here, so no
// connection fails and none is made; the type is only what onConnectionFailed takes.
package com.google.android.gms.common;

public class ConnectionResult {
}
