// Stand-in for Google Play services' exception: thrown where Play services are missing.
package com.google.android.gms.common;

/**
 * Has no errorCode, unlike Play services' class.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
