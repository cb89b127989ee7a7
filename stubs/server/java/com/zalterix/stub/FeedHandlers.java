// Stand-in server: the feeds, announcements, public chats and the communities to explore.
package com.zalterix.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

class FeedHandlers {
    final StubServer s;

    FeedHandlers(StubServer s) {
        this.s = s;
    }

    // newest first
    List<JsonNode> newest(String array) {
        List<JsonNode> list = new ArrayList<>();
        for (JsonNode n : s.array(array)) {
            list.add(n);
        }
        Collections.sort(list, new Comparator<JsonNode>() {
            @Override
            public int compare(JsonNode a, JsonNode b) {
                return Instant.parse(b.path("createdTime").asText()).compareTo(Instant.parse(a.path("createdTime").asText()));
            }
        });
        return list;
    }

    static StubServer.Filter flag(final String field) {
        return new StubServer.Filter() {
            @Override
            public boolean accept(JsonNode item) {
                return field == null || item.path(field).asBoolean();
            }
        };
    }

    static boolean contains(JsonNode node, String field, String query) {
        return node.path(field).asText().toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT));
    }

    void blogs(String path, final String array, final StubServer.Filter filter) {
        s.route("GET", path, new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                return StubServer.object().set("blogList", StubServer.page(newest(array), r, filter));
            }
        });
    }

    void communities(String path, final StubServer.Filter filter) {
        s.route("GET", path, new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                return StubServer.object().set("communityList", StubServer.page(s.array("communities"), r, filter));
            }
        });
    }

    void register() {
        blogs("/feed/blog-all", "blogs", flag(null));
        blogs("/feed/featured", "blogs", flag("featured"));
        blogs("/announcement", "announcements", flag(null));
        s.route("GET", "/feed/blog-following", new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                final JsonNode following = s.find("users", "uid", r.uid).path("following");
                return StubServer.object().set("blogList", StubServer.page(newest("blogs"), r, new StubServer.Filter() {
                    @Override
                    public boolean accept(JsonNode blog) {
                        return ChatHandlers.contains(following, blog.path("author").path("uid").asText());
                    }
                }));
            }
        });
        s.route("GET", "/chat/thread", new StubServer.Handler() {
            @Override
            public Object handle(final StubServer.Request r) throws Exception {
                ArrayNode threads = StubServer.page(s.array("chatThreads"), r, new StubServer.Filter() {
                    @Override
                    public boolean accept(JsonNode t) {
                        return t.path("type").asInt() == 2 && (r.param("q") == null || contains(t, "title", r.param("q")));
                    }
                });
                ArrayNode out = StubServer.MAPPER.createArrayNode();
                for (JsonNode t : threads) {
                    out.add(new ChatHandlers(s).view((ObjectNode) t, r.uid));
                }
                return StubServer.object().set("threadList", out);
            }
        });
        communities("/community/suggested", flag("suggested"));
        communities("/community/explore", flag(null));
        s.route("GET", "/community/search", new StubServer.Handler() {
            @Override
            public Object handle(final StubServer.Request r) throws Exception {
                final String q = r.param("q") == null ? "" : r.param("q");
                return StubServer.object().set("communityList", StubServer.page(s.array("communities"), r, new StubServer.Filter() {
                    @Override
                    public boolean accept(JsonNode c) {
                        return !q.isEmpty() && contains(c, "name", q);
                    }
                }));
            }
        });
        s.route("GET", "/community/([0-9]+)", new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                return StubServer.object().set("community", s.find("communities", "ndcId", r.path.group(1)));
            }
        });
    }
}
