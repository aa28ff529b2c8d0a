/*
 * A result holder whose payload type depends on the calling method.
 */
package com.brarono.trueorfalse.utils;

public interface ResultCallback {
    void onSuccess(Object object);

    void onError(Object object);
}
