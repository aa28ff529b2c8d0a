// Stand-in for the card stack library's setting enum, with the one constant the app passes.
package com.yuyakaido.android.cardstackview;

public enum b {
    g
}
