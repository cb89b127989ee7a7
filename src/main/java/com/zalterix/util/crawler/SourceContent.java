package com.zalterix.util.crawler;

import java.util.ArrayList;
import java.util.List;

// what a link leads to: its final address (empty when it cannot be had), title, description and pictures
public class SourceContent {
    String finalUrl = "";
    String title;
    String description;
    final List<String> images = new ArrayList<>();

    public String getFinalUrl() {
        return finalUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getImages() {
        return images;
    }
}
