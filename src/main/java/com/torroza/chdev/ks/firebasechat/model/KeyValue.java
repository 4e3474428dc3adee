/*
 * toString returns only the name, while getValue returns the paired value.
 */
package com.torroza.chdev.ks.firebasechat.model;

public class KeyValue {
    String name;
    String value;

    public KeyValue(String skey, String svalue) {
        name = skey;
        value = svalue;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name;
    }
}
