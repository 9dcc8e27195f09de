/*
 * Stand-in for the ad library's start-up status (an ad service that is not rebuilt here).
 */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
