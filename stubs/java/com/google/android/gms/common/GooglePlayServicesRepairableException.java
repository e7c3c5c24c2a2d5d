// Stand-in for Google Play services (absent here).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
