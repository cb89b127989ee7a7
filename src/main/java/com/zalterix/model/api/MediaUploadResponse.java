package com.zalterix.model.api;

// the address at which the server serves an uploaded picture
public class MediaUploadResponse extends ApiResponse {
    public String mediaValue;
}
