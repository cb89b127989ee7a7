// Stand-in server: the community, its users and their roles.
package com.zalterix.stub;

import com.fasterxml.jackson.databind.JsonNode;

class CommunityHandlers {
    final StubServer s;

    CommunityHandlers(StubServer s) {
        this.s = s;
    }

    void register() {
        s.route("GET", "/community/info", new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request r) {
                return StubServer.object().set("community", s.data.get("community"));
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
