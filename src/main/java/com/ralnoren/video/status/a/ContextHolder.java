/*
 * Stores the Context it is constructed with, null included, in a package-private field.
 */
package com.ralnoren.video.status.a;

import android.content.Context;

/**
 * Holds the Context it is given.
 */
public class ContextHolder {
    Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
