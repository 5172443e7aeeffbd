/*
 * Looks up layout and view ids by name in the app's own package at run time; getIdentifier returns
 * 0 when no such resource exists.
 */
package com.lormebex.sdk.util;

import android.content.Context;

public class ResourceHelper {

    public static int getLayoutId(Context ctx, String name) {
        return ctx.getResources().getIdentifier(name, "layout", ctx.getPackageName());
    }

    public static int getViewId(Context ctx, String name) {
        return ctx.getResources().getIdentifier(name, "id", ctx.getPackageName());
    }
}
