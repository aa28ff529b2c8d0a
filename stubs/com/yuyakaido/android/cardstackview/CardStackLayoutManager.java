// Stand-in for the card stack library's CardStackLayoutManager: one card across the screen, the
// next one a swipe away, laid out by recyclerview-v7's LinearLayoutManager.
package com.yuyakaido.android.cardstackview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class CardStackLayoutManager extends LinearLayoutManager {
    private float floatSetting;
    private b setting;

    public CardStackLayoutManager(Context context) {
        super(context, HORIZONTAL, false);
    }

    public void a(float value) {
        floatSetting = value;
    }

    public void a(b value) {
        setting = value;
    }
}
