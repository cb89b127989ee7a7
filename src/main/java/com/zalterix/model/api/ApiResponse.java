package com.zalterix.model.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiResponse {
    @JsonProperty("api:statuscode")
    public int statusCode;
    @JsonProperty("api:message")
    public String message;
    // the server's time at the first page: later pages ask for what stood then (stoptime)
    @JsonProperty("api:timestamp")
    public String timestamp;
}
