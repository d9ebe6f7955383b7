package com.lanvotra.huodongji.util;

/** A failed UpYun policy or form upload. */
public class UpYunException extends Exception {

    public UpYunException(String message) {
        super(message);
    }
}
