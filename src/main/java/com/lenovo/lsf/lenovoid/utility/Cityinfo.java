/*
 * Serializable holder pairing a region's id with its display name, filled by CitycodeUtil from the
 * JSON it parses.
 */
package com.lenovo.lsf.lenovoid.utility;

import java.io.Serializable;

public class Cityinfo implements Serializable {

    /**
     * Keeping this value fixed lets serialized instances be read back while the fields stay the
     * same.
     */
    private static final long serialVersionUID = -1676301309845638718L;
    private String id;
    private String city_name;

    public String getCity_name() {
        return city_name;
    }

    public String getId() {
        return id;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "Cityinfo [id=" + id + ", city_name=" + city_name
                + "]";
    }

}
