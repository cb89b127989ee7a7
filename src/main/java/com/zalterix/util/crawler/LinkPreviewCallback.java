package com.zalterix.util.crawler;

public interface LinkPreviewCallback {
    void onPre();

    // directSave: the link is not an HTML page and stands for itself
    void onPos(SourceContent sourceContent, boolean directSave);
}
