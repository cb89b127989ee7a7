package com.zalterix.util.text;

import com.twitter.Extractor;

public class MyExtractor extends Extractor {
    public MyExtractor() {
        // bare links such as "example.com/page" are links too
        setExtractURLWithoutProtocol(true);
    }
}
