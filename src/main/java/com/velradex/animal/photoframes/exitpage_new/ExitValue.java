/*
 * Serializable holder for a single string, set and read through its two accessors.
 */
package com.velradex.animal.photoframes.exitpage_new;

import java.io.Serializable;

public class ExitValue implements Serializable {

    String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
