// Stand-in for Google Play services' result status, which is not served here.
package com.google.android.gms.common.api;

/**
 * Empty here; Play services' Status carries a status code and message.
 */
public class Status {
}
