/*
 * Wraps one error summary string behind a getter and setter.
 */
package com.jallario.campusstory.domain;

public class ErrorLog {
    private String ErrorSummary;
    public String getErrorSummary() {
        return ErrorSummary;
    }

    public void setErrorSummary(String errorSummary) {
        this.ErrorSummary = errorSummary;
    }
}
