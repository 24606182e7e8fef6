/*
 * Has no methods at all, unlike the SDK's GoogleMap.
 */
package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps SDK's GoogleMap (com.google.android.gms.maps), which the registry
 * does not serve. The app only declares fields of this type and never draws a map, so the type
 * alone is enough.
 */
public final class GoogleMap {

    private GoogleMap() {
    }
}
