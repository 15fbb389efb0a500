// Stand-in for the Google Mobile Ads listener: only the close callback that the screens use.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdClosed() {
    }
}
