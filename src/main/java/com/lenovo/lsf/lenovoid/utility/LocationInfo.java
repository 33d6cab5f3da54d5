/*
 * An immutable pair of a country code and its display name, built by Utility.getLocations.
 */
package com.lenovo.lsf.lenovoid.utility;

/** A country offered at registration: its code (sent as reglocation) and display name. */
public class LocationInfo {
    private final String id;
    private final String name;

    public LocationInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
