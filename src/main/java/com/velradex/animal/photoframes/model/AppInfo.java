/*
 * Pairs a ResolveInfo with the icon, label and package name supplied by the caller and exposes
 * them only through getters, so each value stays as given at construction.
 */
package com.velradex.animal.photoframes.model;

import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

public class AppInfo {

    private String label;
    private Drawable icon;
    private String packageName;

    private final ResolveInfo resolveInfo;

    /**
     * Stores the arguments as given, with no null checks; the icon and label are not read from
     * resolveInfo here.
     */
    public AppInfo(final ResolveInfo resolveInfo, Drawable icon, String label, String packageName) {
        this.resolveInfo = resolveInfo;
        this.icon = icon;
        this.label = label;
        this.packageName = packageName;

    }

    public String getLabel() {
        return label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public ResolveInfo getResolveInfo() {
        return resolveInfo;
    }
}
