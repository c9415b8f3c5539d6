// Stand-in for the Mobile Ads initialization status (callers read nothing from it).
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
