// Stand-in for Google Play services (absent here): names an API added to a GoogleApiClient.
package com.google.android.gms.common.api;

public final class Api {
}
