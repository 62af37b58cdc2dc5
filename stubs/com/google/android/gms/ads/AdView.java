// Ads stand-in: the banner of Google's ads SDK, which no served package holds. It is a plain
// view that shows what the layout gives it; no ad service is asked.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
