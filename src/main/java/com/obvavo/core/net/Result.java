package com.obvavo.core.net;

/**
 * Base of every parsed reply. The tag is copied from the request and is not part of the JSON.
 */
public class Result {

    private transient Object tag;

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
