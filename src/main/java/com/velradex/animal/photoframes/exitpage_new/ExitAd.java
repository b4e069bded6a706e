/*
 * Serializable value holder for one exit-screen ad: title, icon link, store link, local icon path
 * and version number, each set and read through plain accessors.
 */
package com.velradex.animal.photoframes.exitpage_new;

import java.io.Serializable;

public class ExitAd implements Serializable {

    String title;

    String iconLink;

    String storeLink;

    String localPath;

    int versionNumber;

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIconLink(String iconLink) {
        this.iconLink = iconLink;
    }

    public void setStoreLink(String storeLink) {
        this.storeLink = storeLink;
    }

    public void setVersionNumber(int versionNumber) {
        this.versionNumber = versionNumber;
    }

    public String getTitle() {
        return title;
    }

    public String getIconLink() {
        return iconLink;
    }

    public String getStoreLink() {
        return storeLink;
    }

    public int getVersionNumber() {
        return versionNumber;
    }

    /**
     * Builds a new ExitAd from the argument's fields, not from this instance; string fields are
     * shared between the two objects, which is harmless since strings are immutable.
     */
    public ExitAd copy(ExitAd oldAd) {
        ExitAd exitAd = new ExitAd();
        exitAd.setTitle(oldAd.title);
        exitAd.setIconLink(oldAd.iconLink);
        exitAd.setStoreLink(oldAd.storeLink);
        exitAd.setLocalPath(oldAd.localPath);
        exitAd.setVersionNumber(oldAd.versionNumber);
        return exitAd;
    }
}
