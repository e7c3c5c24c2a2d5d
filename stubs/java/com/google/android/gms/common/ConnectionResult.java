// Stand-in for Google Play services (absent here): the failure of a GoogleApiClient connection.
package com.google.android.gms.common;

public final class ConnectionResult {
}
