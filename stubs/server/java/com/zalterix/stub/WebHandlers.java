// Stand-in server: a few web pages with their pictures for the link crawler, publishing posts and their uploaded pictures.
package com.zalterix.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.nio.file.Files;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

class WebHandlers {
    static final String WEB = "stubs/server/web/";
    final StubServer s;
    int nextId = 1;
    // the uploaded pictures, by id
    final Map<String, byte[]> media = new HashMap<>();

    WebHandlers(StubServer s) {
        this.s = s;
    }

    void register() {
        // a moved page
        s.route("GET", "/web/moved", new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                throw new StubServer.Redirect("/web/article.html");
            }
        });
        s.route("GET", "/web/([a-z0-9.\\-]+)", new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                String name = r.path.group(1);
                File file = new File(WEB + name);
                if (!file.isFile()) {
                    throw new StubServer.ApiError(404, 404, "no such page: " + name);
                }
                return new StubServer.Page(Files.readAllBytes(file.toPath()), name.endsWith(".html") ? "text/html; charset=utf-8" : "image/png");
            }
        });
        s.route("POST", "/media/upload", new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                String id = "m" + (media.size() + 1);
                media.put(id, r.raw);
                return StubServer.object().put("mediaValue", s.address() + "/media/" + id);
            }
        });
        s.route("GET", "/media/([a-z0-9]+)", new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                return new StubServer.Page(media.get(r.path.group(1)), "application/octet-stream");
            }
        });
        s.route("POST", "/blog", new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                ObjectNode blog = s.array("blogs").addObject();
                blog.put("blogId", "b-new" + nextId++);
                blog.put("type", r.intParam("type", 0));
                blog.put("title", r.param("title"));
                blog.put("content", r.param("content"));
                for (String field : new String[]{"mediaList", "extensions", "extensionMediaList"}) {
                    JsonNode value = r.json(field);
                    if (value != null && !value.isNull()) {
                        blog.set(field, value);
                    }
                }
                blog.set("author", new ItemHandlers(s).authorOf(r.uid));
                blog.put("createdTime", Instant.now().toString());
                return StubServer.object().set("blog", blog);
            }
        });
    }
}
