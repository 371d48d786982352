/*
 * Holds an answer's numeric code and message; NetManager also fills one from a failed HTTP
 * response's status code and reason phrase.
 */
package com.bridetra.dknet.bean;

import java.io.Serializable;

/** Common head of every server answer: code 200 means success. */
public class BaseResult implements Serializable {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
