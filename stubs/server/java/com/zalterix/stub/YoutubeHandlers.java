// Stand-in for YouTube: the streams of the videos it knows, an error for the others.
package com.zalterix.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

class YoutubeHandlers {
    final StubServer s;

    YoutubeHandlers(StubServer s) {
        this.s = s;
    }

    void register() {
        s.route("GET", "/youtube/video", new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                String id = r.param("id");
                JsonNode known = s.data.path("youtube").get(id == null ? "" : id);
                if (known == null) {
                    throw new StubServer.ApiError(404, 404, "Video unavailable");
                }
                ObjectNode answer = StubServer.object();
                answer.put("videoId", id);
                ArrayNode streams = answer.putArray("streams");
                for (JsonNode stream : known) {
                    streams.addObject().put("url", s.address() + stream.path("path").asText()).put("quality", stream.path("quality").asText());
                }
                return answer;
            }
        });
    }
}
