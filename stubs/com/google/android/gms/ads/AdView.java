// Stands in for AdMob's AdView: the banner view (all its work is in e_2).
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends e_2 {
    public AdView(Context context) {
        super(context);
    }
}
