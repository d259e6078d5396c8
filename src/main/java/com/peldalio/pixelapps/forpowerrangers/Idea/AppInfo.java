/*
 * Immutable record of one catalog entry: a name, a logo address, a package name and an image
 * string, each set once by the constructor and read through getters.
 */
package com.peldalio.pixelapps.forpowerrangers.Idea;

/**
 * An app of the more-apps catalog.
 */
public class AppInfo {
    private final String name;
    private final String logo;
    private final String packageName;
    private final String image;

    /**
     * Stores each value as given; nothing is checked, so nulls stay null.
     */
    public AppInfo(String name, String logo, String packageName, String image) {
        this.name = name;
        this.logo = logo;
        this.packageName = packageName;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    /** The logo's address. */
    public String getLogo() {
        return logo;
    }

    public String getPackageName() {
        return packageName;
    }
}
