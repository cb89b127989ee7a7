package com.zalterix.blog.post;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.zalterix.model.LinkSummary;
import com.zalterix.model.Media;
import com.zalterix.util.JacksonUtils;

import java.util.List;

// a post being written: its draft is kept until it is published
@JsonIgnoreProperties(ignoreUnknown = true)
public class BlogPost {
    public static final int TYPE_LINK = 5;

    // set for a post that is already published and being edited
    public String blogId;
    public int type;
    public String title;
    public String content;
    public List<Media> mediaList;
    public ObjectNode extensions;
    public List<Media> extensionMediaList;

    @JsonIgnore
    public boolean isEmpty() {
        return (title == null || title.isEmpty()) && (content == null || content.isEmpty())
                && (mediaList == null || mediaList.isEmpty()) && extensions == null;
    }

    // the link summary, kept under extensions.pageSnippet
    @JsonIgnore
    public LinkSummary getLinkSummary() {
        JsonNode node = extensions == null ? null : extensions.get("pageSnippet");
        return node == null || node.isNull() ? null : JacksonUtils.DEFAULT_MAPPER.convertValue(node, LinkSummary.class);
    }
}
