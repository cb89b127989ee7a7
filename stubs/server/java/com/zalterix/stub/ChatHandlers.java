// Stand-in server: chat threads, as each user sees them, and joining one.
package com.zalterix.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

class ChatHandlers {
    final StubServer s;

    ChatHandlers(StubServer s) {
        this.s = s;
    }

    static boolean contains(JsonNode array, String uid) {
        for (JsonNode n : array) {
            if (n.asText().equals(uid)) {
                return true;
            }
        }
        return false;
    }

    // the thread as this user sees it: membership, members' summaries
    ObjectNode view(ObjectNode thread, String uid) throws StubServer.ApiError {
        ObjectNode out = thread.deepCopy();
        out.remove("members");
        out.remove("invited");
        out.put("membershipStatus", contains(thread.path("members"), uid) ? 1 : contains(thread.path("invited"), uid) ? 2 : 0);
        ArrayNode summary = out.putArray("membersSummary");
        for (JsonNode member : thread.path("members")) {
            summary.add(s.find("users", "uid", member.asText()));
        }
        out.put("membersCount", summary.size());
        return out;
    }

    void register() {
        s.route("GET", "/chat/thread/([^/]+)", new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                return StubServer.object().set("thread", view(s.find("chatThreads", "threadId", r.path.group(1)), r.uid));
            }
        });
        s.route("POST", "/chat/thread/([^/]+)/member/([^/]+)", new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                ObjectNode thread = s.find("chatThreads", "threadId", r.path.group(1));
                String uid = r.path.group(2);
                if (!uid.equals(r.uid)) {
                    throw new StubServer.ApiError(403, 403, "only you can join for yourself");
                }
                if (thread.path("type").asInt() != 2 && !contains(thread.path("invited"), uid)) {
                    throw new StubServer.ApiError(403, 1605, "You are not invited to this chat.");
                }
                if (!contains(thread.path("members"), uid)) {
                    thread.withArray("members").add(uid);
                }
                ArrayNode invited = thread.withArray("invited");
                for (int i = invited.size() - 1; i >= 0; i--) {
                    if (invited.get(i).asText().equals(uid)) {
                        invited.remove(i);
                    }
                }
                return StubServer.object().set("thread", view(thread, uid));
            }
        });
    }
}
