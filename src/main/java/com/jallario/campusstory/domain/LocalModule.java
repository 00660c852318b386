/*
 * Adds an int icon to Module; the inline note marks it as a resource value.
 */
package com.jallario.campusstory.domain;

public class LocalModule extends Module{
    protected int icon ;/*in resource*/

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
