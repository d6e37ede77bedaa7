// Stand-in for the ad service's SDK (not served by the registries).
package com.google.android.gms.ads;

public class AdError {
}
