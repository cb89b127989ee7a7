// Stand-in server: the feeds, announcements, public chats and the communities to explore.
package com.zalterix.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;
import java.util.ArrayList;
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
        s.array(array).forEach(list::add);
        list.sort(Comparator.comparing((JsonNode n) -> Instant.parse(n.path("createdTime").asText())).reversed());
        return list;
    }

    void blogs(String path, final String array, final StubServer.Filter filter) {
        s.route("GET", path, new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                return StubServer.object().set("blogList", StubServer.page(newest(array), r, filter == null ? n -> true : filter));
            }
        });
    }

    void communities(String path, final StubServer.Filter filter) {
        s.route("GET", path, new StubServer.Handler() {
            @Override
            public Object handle(final StubServer.Request r) throws Exception {
                return StubServer.object().set("communityList", StubServer.page(s.array("communities"), r, filter));
            }
        });
    }

    void register() {
        blogs("/feed/blog-all", "blogs", null);
        blogs("/feed/featured", "blogs", n -> n.path("featured").asBoolean());
        s.route("GET", "/feed/blog-following", new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                final JsonNode following = s.find("users", "uid", r.uid).path("following");
                return StubServer.object().set("blogList", StubServer.page(newest("blogs"), r, n -> {
                    for (JsonNode uid : following) {
                        if (uid.asText().equals(n.path("author").path("uid").asText())) {
                            return true;
                        }
                    }
                    return false;
                }));
            }
        });
        blogs("/announcement", "announcements", null);
        s.route("GET", "/chat/thread", new StubServer.Handler() {
            @Override
            public Object handle(final StubServer.Request r) throws Exception {
                ArrayNode threads = StubServer.page(s.array("chatThreads"), r,
                        n -> n.path("type").asInt() == 2 && (r.param("q") == null
                                || n.path("title").asText().toLowerCase(Locale.ROOT).contains(r.param("q").toLowerCase(Locale.ROOT))));
                ArrayNode out = StubServer.MAPPER.createArrayNode();
                for (JsonNode t : threads) {
                    out.add(new ChatHandlers(s).view((ObjectNode) t, r.uid));
                }
                return StubServer.object().set("threadList", out);
            }
        });
        communities("/community/suggested", n -> n.path("suggested").asBoolean());
        communities("/community/explore", n -> true);
        s.route("GET", "/community/search", new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                if (r.param("q") == null || r.param("q").isEmpty()) {
                    return StubServer.object().set("communityList", StubServer.MAPPER.createArrayNode());
                }
                return StubServer.object().set("communityList", StubServer.page(s.array("communities"), r,
                        n -> n.path("name").asText().toLowerCase(Locale.ROOT).contains(r.param("q").toLowerCase(Locale.ROOT))));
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
