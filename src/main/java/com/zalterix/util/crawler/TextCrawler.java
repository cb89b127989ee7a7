/*
 * Builds a link preview. makePreview calls onPre, then on a new thread crawl follows the link's
 * redirects, and for an HTML page parse fills the title, description and one picture into a
 * SourceContent. onPos gets the result through Utils.handler only while the fragment still has an
 * activity. directSave is true only for a page that answers 200 with a non-HTML type.
 */
package com.zalterix.util.crawler;

import com.zalterix.app.NVFragment;
import com.zalterix.util.UriUtils;
import com.zalterix.util.Utils;
import com.zalterix.util.http.ApiService;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Fetches the page of a link on a background thread and reads its title, description and first picture.
public class TextCrawler {
    static final int MAX_REDIRECTS = 5;
    final NVFragment fragment;

    public TextCrawler(NVFragment fragment) {
        this.fragment = fragment;
    }

    public void makePreview(final LinkPreviewCallback callback, final String text) {
        callback.onPre();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final SourceContent content = new SourceContent();
                // When extractUrl gives null, crawl answers false and finalUrl stays empty.
                final boolean directSave = crawl(UriUtils.extractUrl(text), content);
                Utils.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fragment.getActivity() != null) {
                            callback.onPos(content, directSave);
                        }
                    }
                });
            }
        }).start();
    }

    // true when the link is not an HTML page
    static boolean crawl(String url, SourceContent content) {
        if (url == null) {
            return false;
        }
        try {
            // Redirects are followed by hand: i runs from 0 to 5, so at most six requests are
            // made, and a sixth redirect ends the loop with false and no finalUrl.
            for (int i = 0; i <= MAX_REDIRECTS; i++) {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setInstanceFollowRedirects(false);
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                int code = conn.getResponseCode();
                if (code >= 300 && code < 400 && conn.getHeaderField("Location") != null) {
                    // A relative Location such as "../b" is resolved against the address just
                    // asked.
                    url = new URL(new URL(url), conn.getHeaderField("Location")).toString();
                    conn.disconnect();
                    continue;
                }
                if (code != 200) {
                    conn.disconnect();
                    return false;
                }
                String type = conn.getContentType();
                // A reply with no Content-Type counts as not HTML.
                if (type == null || !type.toLowerCase().contains("text/html")) {
                    conn.disconnect();
                    content.finalUrl = url;
                    return true;
                }
                String html = ApiService.read(conn.getInputStream());
                conn.disconnect();
                content.finalUrl = url;
                parse(html, url, content);
                return false;
            }
        } catch (Exception e) {
            // Any failure, even in parse after finalUrl was set, leaves finalUrl empty and answers
            // false.
            content.finalUrl = "";
        }
        return false;
    }

    static void parse(String html, String baseUrl, SourceContent content) throws Exception {
        content.title = first(html, meta("og:title"), "<title[^>]*>([^<]*)</title>");
        content.description = first(html, meta("og:description"), meta("description"));
        // Without og:image, the src of the first img tag in page order is taken.
        String image = first(html, meta("og:image"), "<img[^>]+src=[\"']([^\"']+)[\"']");
        if (image != null) {
            try {
                content.images.add(new URL(new URL(baseUrl), image).toString());
            } catch (MalformedURLException e) {
                // a picture at no address this app can read: the preview goes without it
            }
        }
    }

    static String meta(String name) {
        // Matches only tags whose property or name comes before content; the name is quoted, so
        // the colon in og:title is taken literally.
        return "<meta[^>]+(?:property|name)=[\"']" + Pattern.quote(name) + "[\"'][^>]*content=[\"']([^\"']*)[\"']";
    }

    static String first(String html, String... patterns) {
        for (String p : patterns) {
            // Patterns are tried in the order given, compiled on each call and case-insensitive;
            // the first match's group 1 is trimmed, so og:title wins over the title tag.
            Matcher m = Pattern.compile(p, Pattern.CASE_INSENSITIVE).matcher(html);
            if (m.find()) {
                return m.group(1).trim();
            }
        }
        return null;
    }

}
