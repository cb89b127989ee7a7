// Stand-in server: favorites (items), the official catalog, categories, order, search and submissions.
package com.zalterix.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class ItemHandlers {
    final StubServer s;
    int nextId = 1;

    ItemHandlers(StubServer s) {
        this.s = s;
    }

    static String author(JsonNode n) {
        return n.path("author").path("uid").asText(null);
    }

    static List<String> ids(JsonNode array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (JsonNode n : array) {
                list.add(n.asText());
            }
        }
        return list;
    }

    ObjectNode authorOf(String uid) throws StubServer.ApiError {
        ObjectNode user = s.find("users", "uid", uid);
        ObjectNode author = StubServer.object();
        author.put("uid", uid);
        author.put("nickname", user.path("nickname").asText());
        return author;
    }

    boolean isCurator(String uid) throws StubServer.ApiError {
        int role = s.find("users", "uid", uid).path("role").asInt();
        return role == 100 || role == 101 || role == 102;
    }

    // a user's favorites, or the official catalog's without a uid
    StubServer.Filter catalog(final String uid) {
        return new StubServer.Filter() {
            @Override
            public boolean accept(JsonNode item) {
                return uid == null ? item.path("inCatalog").asBoolean() : uid.equals(author(item));
            }
        };
    }

    void register() {
        s.route("GET", "/item", new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                String type = r.param("type");
                if (!"catalog-all".equals(type) && !"user-all".equals(type)) {
                    throw new StubServer.ApiError(400, 400, "unknown type: " + type);
                }
                return StubServer.object().set("itemList", StubServer.page(s.array("items"), r,
                        catalog("user-all".equals(type) ? r.param("uid") : null)));
            }
        });
        s.route("GET", "/item/search", new StubServer.Handler() {
            @Override
            public Object handle(final StubServer.Request r) throws Exception {
                final String q = r.param("q") == null ? "" : r.param("q").toLowerCase(Locale.ROOT);
                final StubServer.Filter inCatalog = catalog(r.param("uid"));
                return StubServer.object().set("itemList", StubServer.page(s.array("items"), r, new StubServer.Filter() {
                    @Override
                    public boolean accept(JsonNode item) {
                        return !q.isEmpty() && inCatalog.accept(item) && item.path("label").asText().toLowerCase(Locale.ROOT).contains(q);
                    }
                }));
            }
        });
        s.route("GET", "/item/submission", new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                final List<String> submitted = ids(s.array("submissions"));
                return StubServer.object().set("itemList", StubServer.page(s.array("items"), r, new StubServer.Filter() {
                    @Override
                    public boolean accept(JsonNode item) {
                        return submitted.contains(item.path("itemId").asText());
                    }
                }));
            }
        });
        s.route("GET", "/item/([^/]+)", new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                return StubServer.object().set("item", s.find("items", "itemId", r.path.group(1)));
            }
        });
        s.route("POST", "/item", new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                ObjectNode item = s.array("items").insertObject(0);
                item.put("itemId", "i-new" + nextId++);
                item.put("label", r.param("label"));
                item.put("content", r.param("content"));
                item.set("author", authorOf(r.uid));
                item.put("votesCount", 0);
                item.put("createdTime", Instant.now().toString());
                return StubServer.object().set("item", item);
            }
        });
        s.route("POST", "/item/order", new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                // the listed items take the places they held, in the new order
                List<String> order = ids(r.json("itemIdList"));
                ArrayNode items = s.array("items");
                List<Integer> places = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    if (order.contains(items.get(i).path("itemId").asText())) {
                        places.add(i);
                    }
                }
                if (places.size() != order.size()) {
                    throw new StubServer.ApiError(400, 400, "unknown items in the order");
                }
                List<JsonNode> moved = new ArrayList<>();
                for (String id : order) {
                    moved.add(s.find("items", "itemId", id));
                }
                for (int i = 0; i < places.size(); i++) {
                    items.set(places.get(i), moved.get(i));
                }
                return StubServer.object();
            }
        });
        s.route("POST", "/item/([^/]+)/tag", new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                for (String categoryId : ids(r.json("categoryIdList"))) {
                    ArrayNode list = s.find("itemCategories", "categoryId", categoryId).withArray("itemIdList");
                    List<String> present = ids(list);
                    for (String itemId : ids(r.json("itemIdList"))) {
                        s.find("items", "itemId", itemId);
                        if (!present.contains(itemId)) {
                            list.add(itemId);
                        }
                    }
                }
                return StubServer.object();
            }
        });
        s.route("POST", "/item/([^/]+)/batch-delete", new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                String owner = r.param("sourceUid");
                if (owner == null ? !isCurator(r.uid) : !owner.equals(r.uid)) {
                    throw new StubServer.ApiError(403, 403, "You cannot delete these items.");
                }
                List<String> ids = ids(r.json("itemIdList"));
                ArrayNode items = s.array("items");
                for (int i = items.size() - 1; i >= 0; i--) {
                    if (!ids.contains(items.get(i).path("itemId").asText())) {
                        continue;
                    }
                    if (owner == null) {
                        ((ObjectNode) items.get(i)).put("inCatalog", false);
                    } else if (owner.equals(author(items.get(i)))) {
                        items.remove(i);
                    }
                }
                return StubServer.object();
            }
        });
        s.route("POST", "/item/([^/]+)/submission", new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                String id = s.find("items", "itemId", r.path.group(1)).path("itemId").asText();
                if (!ids(s.array("submissions")).contains(id)) {
                    s.array("submissions").add(id);
                }
                return StubServer.object();
            }
        });
        s.route("GET", "/item-category", new StubServer.Handler() {
            @Override
            public Object handle(final StubServer.Request r) throws Exception {
                final String uid = r.param("uid");
                return StubServer.object().set("itemCategoryList", StubServer.page(s.array("itemCategories"), r, new StubServer.Filter() {
                    @Override
                    public boolean accept(JsonNode c) {
                        return uid == null ? c.path("official").asBoolean() : uid.equals(author(c));
                    }
                }));
            }
        });
        s.route("POST", "/item-category(?:/([^/]+))?", new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request r) throws Exception {
                ObjectNode c;
                if (r.path.group(1) == null) {
                    c = s.array("itemCategories").addObject();
                    c.put("categoryId", "c-new" + nextId++);
                    c.set("author", authorOf(r.uid));
                    c.put("parentCategoryId", r.param("parentCategoryId"));
                    c.putArray("itemIdList");
                } else {
                    c = s.find("itemCategories", "categoryId", r.path.group(1));
                }
                c.put("label", r.param("label"));
                c.set("mediaList", r.json("mediaList"));
                return StubServer.object().set("itemCategory", c);
            }
        });
    }
}
