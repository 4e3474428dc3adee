// Stand-in for com.google.android.gms.common.GooglePlayServicesRepairableException (Google Play
// services). The stand-ins never throw it.
package com.google.android.gms.common;

/**
 * The Play services version is a UserRecoverableException with a repair Intent.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
