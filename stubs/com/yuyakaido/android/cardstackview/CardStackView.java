// Stand-in for the card stack library's CardStackView (not served by any registry here): a
// RecyclerView that snaps to one card at a time.
package com.yuyakaido.android.cardstackview;

import android.content.Context;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class CardStackView extends RecyclerView {
    public CardStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new PagerSnapHelper().attachToRecyclerView(this);
    }
}
