/*
 * Wraps one page name string behind a getter and setter.
 */
package com.jallario.campusstory.domain;

public class PageStatistics {
    private String PageName;

    public String getPageName() {
        return PageName;
    }

    public void setPageName(String pageName) {
        PageName = pageName;
    }
}
