package com.zalterix.youtube;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

// the streams of one video, best first
@JsonIgnoreProperties(ignoreUnknown = true)
public class YoutubeVideoList {
    public List<Stream> streams;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Stream {
        public String url;
    }

    // the stream to play
    public String getUrl() {
        return streams == null || streams.isEmpty() ? null : streams.get(0).url;
    }
}
