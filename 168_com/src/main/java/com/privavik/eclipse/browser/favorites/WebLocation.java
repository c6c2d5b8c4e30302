/*
 * Holds a favorite's display name and URL as a mutable pair that is compared by value.
 */
package com.privavik.eclipse.browser.favorites;

/**
 * Simple bean holding a web location
 */
public class WebLocation {
    private String name;
    private String url;

    public WebLocation() {
        // "bean" style constructor
    }

    public WebLocation(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setName(String string) {
        name = string;
    }

    public void setUrl(String string) {
        url = string;
    }

    /**
     * Two locations are equal when both name and URL match; the favorites dialog relies on this
     * for indexOf, remove and its first/last checks.
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof WebLocation))
            return false;
        WebLocation other = (WebLocation) obj;
        if (name.equals(other.name) && url.equals(other.url))
            return true;
        return false;
    }

    /**
     * Built from the concatenated name and URL, so equal locations always give equal hashes.
     */
    public int hashCode() {
        return new StringBuffer().append(name).append(url).toString().hashCode();
    }

}
