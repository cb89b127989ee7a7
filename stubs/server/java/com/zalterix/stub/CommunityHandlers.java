// Stand-in server: the community, its users and their roles.
package com.zalterix.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

class CommunityHandlers {
    static final StubServer.Filter ALL = new StubServer.Filter() {
        @Override
        public boolean accept(JsonNode item) {
            return true;
        }
    };
    static final StubServer.Filter RECOMMENDED = new StubServer.Filter() {
        @Override
        public boolean accept(JsonNode item) {
            return item.path("recommended").asBoolean();
        }
    };

    final StubServer s;

    CommunityHandlers(StubServer s) {
        this.s = s;
    }

    void register() {
        s.route("GET", "/community/info", new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                // the community that the request names: this app's own, or another one
                JsonNode own = s.data.get("community");
                String id = r.param("ndcId");
                return StubServer.object().set("community", own.path("ndcId").asText().equals(id) ? own : s.find("communities", "ndcId", id));
            }
        });
        s.route("GET", "/community/configuration", new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request r) {
                return StubServer.object().set("configuration", s.data.get("configuration"));
            }
        });
        s.route("GET", "/community/probation-log", new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                ObjectNode answer = StubServer.object();
                answer.put("communityProbationLogCount", s.array("probationLogs").size());
                answer.set("communityProbationLogList", StubServer.page(s.array("probationLogs"), r, ALL));
                return answer;
            }
        });
        s.route("GET", "/user-profile/recommended", new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request r) {
                return StubServer.object().set("userList", StubServer.page(s.array("users"), r, RECOMMENDED));
            }
        });
        s.route("GET", "/feed/blog-recommended", new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request r) {
                return StubServer.object().set("blogList", StubServer.page(s.array("blogs"), r, RECOMMENDED));
            }
        });
        s.route("GET", "/user-profile/([^/]+)", new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                return StubServer.object().set("userProfile", s.find("users", "uid", r.path.group(1)));
            }
        });
        s.route("GET", "/user-profile", new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                final String type = r.param("type");
                if (!"leaders".equals(type) && !"curators".equals(type)) {
                    throw new StubServer.ApiError(400, 400, "unknown type: " + type);
                }
                return StubServer.object().set("userList", StubServer.page(s.array("users"), r, new StubServer.Filter() {
                    @Override
                    public boolean accept(JsonNode user) {
                        int role = user.path("role").asInt();
                        return "leaders".equals(type) ? role == 100 || role == 102 : role == 101;
                    }
                }));
            }
        });
    }
}
