/*
 * Holds one message string, exposed through a getter and setter.
 */
package com.jallario.campusstory.domain;

public class FindPasswordResponse {
    private String Message;

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }
}
