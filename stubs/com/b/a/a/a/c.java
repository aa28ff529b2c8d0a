// Stand-in for the in-app billing library's processor. It answers unpaid: nothing is owned and a
// purchase ends in the handler's error call, unless a test has called own(productId).
package com.b.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class c {
    // the store's answer to a purchase it did not make
    public static final int PURCHASE_FAILED = 6;
    private static final List<String> owned = new ArrayList<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final b handler;
    private boolean ready = true;

    public interface b {
        void a();

        void a(int errorCode, Throwable error);

        void a(String productId, i details);

        void b();
    }

    public c(Context context, String key, String payload, final b handler) {
        this.handler = handler;
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                handler.a();
            }
        });
    }

    // for tests only: the store now says that productId is owned
    public static void own(String productId) {
        owned.add(productId);
    }

    public boolean d() {
        return ready;
    }

    public h c(String productId) {
        if (!ready) {
            return null;
        }
        h listing = new h();
        listing.o = "$0.99";
        return listing;
    }

    public List<String> e() {
        return new ArrayList<>(owned);
    }

    public void a(Activity activity, final String productId) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                if (owned.contains(productId)) {
                    handler.a(productId, new i());
                } else {
                    handler.a(PURCHASE_FAILED, null);
                }
            }
        });
    }

    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void c() {
        ready = false;
    }
}
