/*
 * Keeps one Context per thread. put stores it for the calling thread, and get returns it, or null
 * on a thread that never called put.
 */
package com.talriren.app.utils;

import android.content.Context;

public class ActivityContext {

    public static ThreadLocal<Context> contexts = new ThreadLocal<>();

    public static void put(Context context) {
        contexts.set(context);
    }

    public static Context get() {
        return contexts.get();
    }
}
