/*
 * Holds the link part of a post, built either by Jackson through the empty constructor or from a
 * crawled SourceContent. The getters give null-safe access to the first picture, and a title that
 * falls back to the address.
 */
package com.zalterix.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zalterix.util.crawler.SourceContent;

import java.util.ArrayList;
import java.util.List;

// what a link post shows of its link: the address, title, description (body) and first picture
@JsonIgnoreProperties(ignoreUnknown = true)
public class LinkSummary {
    public String link;
    public String title;
    public String body;
    public List<Media> mediaList;

    public LinkSummary() {
    }

    public LinkSummary(SourceContent content) {
        link = content.getFinalUrl();
        title = content.getTitle();
        body = content.getDescription();
        // Only the first image is kept. With none, mediaList stays null, which getFirstMedia
        // treats like an empty list.
        if (!content.getImages().isEmpty()) {
            mediaList = new ArrayList<>();
            mediaList.add(new Media(Media.TYPE_IMAGE, content.getImages().get(0)));
        }
    }

    public void setLink(String link) {
        this.link = link;
    }

    @JsonIgnore
    public Media getFirstMedia() {
        return mediaList == null || mediaList.isEmpty() ? null : mediaList.get(0);
    }

    @JsonIgnore
    public String getFirstMediaUrl() {
        Media m = getFirstMedia();
        return m == null ? null : m.url;
    }

    public String getTitle() {
        // A null title falls back to link, so a page without a title shows its address.
        return title == null ? link : title;
    }
}
