/*
 * A blog post as read from JSON, with unknown fields skipped; two Blogs are equal when they share
 * a non-null blogId.
 */
package com.zalterix.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Blog {
    public String blogId;
    public int type;
    public String title;
    public String content;
    public User author;
    public Date createdTime;
    public List<Media> mediaList;

    public Media firstMedia() {
        return mediaList == null || mediaList.isEmpty() ? null : mediaList.get(0);
    }

    @JsonIgnore
    public String getShowTitle() {
        return title == null ? "" : title;
    }

    // the content without its media references ([IMG=...])
    @JsonIgnore
    public String getShowContent() {
        // Removes each [IMG=...] tag and trims only the ends, so "Hi [IMG=a] there" becomes "Hi
        // there" with two inner spaces.
        return content == null ? "" : content.replaceAll("\\[IMG=[^\\]]*\\]", "").trim();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Blog && blogId != null && blogId.equals(((Blog) o).blogId);
    }

    @Override
    public int hashCode() {
        return blogId == null ? 0 : blogId.hashCode();
    }
}
