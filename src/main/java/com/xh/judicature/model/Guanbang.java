/*
 * Serializable holder for three strings, a head URL, a sign URL and a city. The fields are public
 * as well as having getters and setters, so code can assign them directly and skip the setters.
 */
package com.xh.judicature.model;

import java.io.Serializable;

public class Guanbang implements Serializable {
    public String headurl;
    public String signurl;
    public String city;

    public String getHeadurl() {
        return headurl;
    }

    public void setHeadurl(String headurl) {
        this.headurl = headurl;
    }

    public String getSignurl() {
        return signurl;
    }

    public void setSignurl(String signurl) {
        this.signurl = signurl;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
