/*
 * Stand-in for the Google Mobile Ads SDK's banner view, which no registry here serves: a plain
 * text view that the layout holds; loadAd fetches nothing and only shows that a banner was asked
 * for.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void loadAd(AdRequest request) {
        setText("Ad banner (stand-in)");
    }
}
