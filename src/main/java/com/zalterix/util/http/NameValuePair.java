/*
 * An immutable name and value pair, such as the response headers passed to onFail.
 */
package com.zalterix.util.http;

public class NameValuePair {
    public final String name;
    public final String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
