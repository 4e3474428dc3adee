// Stand-in for com.google.android.gms.common.GooglePlayServicesNotAvailableException (Google Play
// services). The stand-ins never throw it.
package com.google.android.gms.common;

/**
 * No errorCode field here, unlike the Play services exception.
 */
public final class GooglePlayServicesNotAvailableException extends Exception {
}
