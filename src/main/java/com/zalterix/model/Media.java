package com.zalterix.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Media {
    public static final int TYPE_IMAGE = 100;
    public static final int TYPE_YOUTUBE = 103;

    public int type;
    public String url;
    public String caption;
    // the name under which the post's text refers to it: [IMG=refId]
    public String refId;

    public Media() {
    }

    public Media(int type, String url) {
        this.type = type;
        this.url = url;
    }
}
