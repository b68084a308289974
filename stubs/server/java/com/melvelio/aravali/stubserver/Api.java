// Stand-in for the app's remote API (the endpoints of IAPIService): the state, seeded from data.json, and a handler per endpoint family.
package com.melvelio.aravali.stubserver;

import static com.melvelio.aravali.stubserver.StubServer.map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.melvelio.aravali.stubserver.StubServer.ApiError;
import com.melvelio.aravali.stubserver.StubServer.Req;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Each request is answered as the user its sign-in token names ({@link #signedIn}); one without a token as
 * data.json's "me". Entities are kept as the JSON objects of data.json; who follows,
 * likes or saves what, and the order of a channel's episodes, are kept as id sets in {@link #rel}. Every
 * answer is rendered from that state in the shapes of the app's model and response classes.
 */
final class Api {
    private static final int PAGE_SIZE = 10;
    private final StubServer server;
    private final String base;
    private final JsonObject data;
    /** data.json's "me": the user a request without a token is answered as. */
    private final int seeded;
    /** The user the request being answered is made as. */
    private int me;
    private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> channels = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> episodes = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> playlists = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> radios = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> comments = new LinkedHashMap<>();
    /** "kind.relation:id" -> ids, e.g. "channel.followers:3" -> the users who follow channel 3. */
    private final Map<String, Set<Integer>> rel = new HashMap<>();
    /** Counters: user claps, per-day channel stats, promotion events. */
    private final Map<String, Integer> counts = new HashMap<>();
    /** Details stored by key: "payment:<user>", "verification:<user>", "fcm:<token>". */
    private final Map<String, JsonObject> stored = new HashMap<>();
    /** What the app reports and nothing reads back: player events, invites, merges, feedback. */
    private final List<JsonElement> received = new ArrayList<>();
    private final Set<String> playSessions = new HashSet<>();
    private int nextId;

    Api(StubServer server, String base, JsonObject data) {
        this.server = server;
        this.base = base;
        this.data = data;
        seeded = data.get("me").getAsInt();
        index("users", users, "user", "following", "content_languages", "notification_groups", "listens");
        index("channels", channels, "channel", "followers");
        for (JsonObject c : channels.values()) {
            for (JsonElement e : c.remove("episodes").getAsJsonArray()) {
                JsonObject ep = e.getAsJsonObject();
                ep.addProperty("channel", id(c));
                episodes.put(id(ep), ep);
                take(ep, "episode", "likes");
                rel("channel.episodes", id(c)).add(id(ep));
            }
        }
        index("playlists", playlists, "playlist", "followers", "episodes");
        index("radios", radios, "radio");
        index("comments", comments, "comment", "likes");
        nextId = 1 + List.of(users, channels, episodes, playlists, radios, comments).stream()
                .flatMap(m -> m.keySet().stream()).max(Integer::compare).orElse(0);
        routes();
        server.before = r -> me = signedIn(r.token);
    }

    /**
     * The user that a token of the sign-in stand-in (an unsigned JWT) names: the one whose account id, phone number
     * or email it carries, else a new user with no name, kept from then on. No token: data.json's "me".
     */
    private int signedIn(String token) {
        if (token == null) return seeded;
        JsonObject claims;
        String uid;
        try {
            claims = new JsonParser().parse(new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            uid = claims.get("user_id").getAsString();
        } catch (RuntimeException e) {
            throw new ApiError(401, "Invalid token");
        }
        String phone = s(claims, "phone_number");
        String email = s(claims, "email");
        JsonObject u = users.values().stream().filter(x -> uid.equals(s(x, "uid"))
                || phone != null && phone.equals(s(x, "phone")) || email != null && email.equals(s(x, "email"))).findFirst().orElse(null);
        if (u == null) {
            u = new JsonObject();
            u.addProperty("id", nextId++);
            u.addProperty("uid", uid);
            u.addProperty("phone", phone);
            u.addProperty("email", email);
            u.addProperty("sign_up_source", String.valueOf(s(claims, "provider")).replace(".com", ""));
            users.put(id(u), u);
        }
        return id(u);
    }

    // ---- state helpers

    private void index(String key, Map<Integer, JsonObject> into, String kind, String... relations) {
        for (JsonElement e : data.getAsJsonArray(key)) {
            JsonObject o = e.getAsJsonObject();
            into.put(id(o), o);
            take(o, kind, relations);
        }
    }

    private void take(JsonObject o, String kind, String... keys) {
        for (String key : keys) {
            JsonElement ids = o.remove(key);
            Set<Integer> set = rel(kind + "." + key, id(o));
            if (ids != null) ids.getAsJsonArray().forEach(x -> set.add(x.getAsInt()));
        }
    }

    private Set<Integer> rel(String kind, int id) {
        return rel.computeIfAbsent(kind + ":" + id, k -> new LinkedHashSet<>());
    }

    private static int id(JsonObject o) {
        return o.get("id").getAsInt();
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int n(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static void bump(JsonObject o, String key, int by) {
        o.addProperty(key, n(o, key) + by);
    }

    private List<JsonObject> list(String key) {
        List<JsonObject> out = new ArrayList<>();
        data.getAsJsonArray(key).forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    private JsonObject find(String key, String field, String value) {
        return list(key).stream().filter(o -> value != null && value.equals(s(o, field))).findFirst().orElse(null);
    }

    /** By id or by slug, as the app sends either for a content type or a genre. */
    private JsonObject findIdOrSlug(String key, String value) {
        JsonObject o = find(key, "slug", value);
        return o != null ? o : find(key, "id", value);
    }

    private static <T> T found(T o, String what) {
        if (o == null) throw new ApiError(404, what + " not found");
        return o;
    }

    /** Something a form names: an unknown one makes the request a bad one, a 400. */
    private static <T> T known(T o, String what) {
        if (o == null) throw new ApiError(400, "Unknown " + what);
        return o;
    }

    private JsonObject user(String idOrMe) {
        if ("me".equals(idOrMe)) return users.get(me);
        try {
            return found(users.get(Integer.parseInt(idOrMe)), "User");
        } catch (NumberFormatException e) {
            throw new ApiError(404, "User not found");
        }
    }

    private JsonObject channelBySlug(String slug) {
        return found(channels.values().stream().filter(c -> slug.equals(s(c, "slug"))).findFirst().orElse(null), "Channel");
    }

    private JsonObject playlistBySlug(String slug) {
        return found(playlists.values().stream().filter(p -> slug.equals(s(p, "slug"))).findFirst().orElse(null), "Playlist");
    }

    private JsonObject episode(int id) {
        return found(episodes.get(id), "Episode");
    }

    private JsonObject mine(JsonObject channel) {
        if (n(channel, "author") != me) throw new ApiError(403, "This channel is not yours");
        return channel;
    }

    private static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    private String slugOf(String title, Predicate<String> taken) {
        String slug = title.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
        if (slug.isEmpty()) slug = "item";
        String candidate = slug;
        for (int i = 2; taken.test(candidate); i++) candidate = slug + "-" + i;
        return candidate;
    }

    private static boolean matches(String query, String... texts) {
        String q = query.toLowerCase(Locale.ROOT).trim();
        for (String t : texts) if (t != null && t.toLowerCase(Locale.ROOT).contains(q)) return true;
        return false;
    }

    private static List<Integer> ints(String commaSeparated) {
        List<Integer> out = new ArrayList<>();
        if (commaSeparated == null) return out;
        for (String part : commaSeparated.split(",")) {
            if (part.isBlank()) continue;
            try {
                out.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException e) {
                throw new ApiError(400, "Not an id: " + part);
            }
        }
        return out;
    }

    private static String required(String value, String name) {
        if (value == null || value.isBlank()) throw new ApiError(400, name + " is required");
        return value.trim();
    }

    private void stat(int channelId, String kind) {
        counts.merge("stat:" + channelId + ":" + kind + ":" + LocalDate.now(ZoneOffset.UTC), 1, Integer::sum);
    }

    // ---- paging

    private record Page<T>(List<T> items, boolean more) {
    }

    private static <T> Page<T> page(Req r, List<T> all, int defaultSize) {
        int size = r.qi("page_size", defaultSize);
        if (size <= 0) size = defaultSize;
        int from = (Math.max(1, r.qi("page", 1)) - 1) * size;
        if (from >= all.size()) return new Page<>(List.of(), false);
        int to = Math.min(all.size(), from + size);
        return new Page<>(all.subList(from, to), to < all.size());
    }

    private static <T> Page<T> page(Req r, List<T> all) {
        return page(r, all, PAGE_SIZE);
    }

    /** Newest first, older than the id the app last saw (none: from the newest), ten at a time. */
    private Page<JsonObject> olderThan(Req r, List<JsonObject> all) {
        int latest = r.qi("latest_comment_id", 0);
        List<JsonObject> older = all.stream().filter(c -> latest <= 0 || id(c) < latest)
                .sorted(Comparator.comparingInt(Api::id).reversed()).collect(Collectors.toList());
        return new Page<>(older.subList(0, Math.min(PAGE_SIZE, older.size())), older.size() > PAGE_SIZE);
    }

    // ---- rendering, in the app's JSON shapes

    private String image(String name) {
        return base + "/media/" + name + ".png";
    }

    private Map<String, Object> imageSizes(String name) {
        return map("100", image(name), "150", image(name), "200", image(name), "300", image(name));
    }

    private Map<String, Object> iconSizes(String name) {
        return map("16", image(name), "32", image(name), "64", image(name), "128", image(name), "256", image(name));
    }

    private String audio(String name) {
        return base + "/media/" + name + ".wav";
    }

    private Map<String, Object> language(JsonObject l, boolean selected) {
        return map("id", n(l, "id"), "title", s(l, "title"), "slug", s(l, "slug"), "lang", s(l, "lang"), "is_selected", selected);
    }

    private Map<String, Object> languageBySlug(String slug) {
        JsonObject l = find("languages", "slug", slug);
        return l == null ? null : language(l, false);
    }

    private Map<String, Object> genre(JsonObject g) {
        String img = "genre-" + s(g, "slug");
        return map("id", n(g, "id"), "title", s(g, "title"), "slug", s(g, "slug"), "icon_sizes", iconSizes(img),
                "is_primary", false);
    }

    private Map<String, Object> contentType(JsonObject ct) {
        return map("id", n(ct, "id"), "title", s(ct, "title"), "slug", s(ct, "slug"), "sub_types", ct.get("sub_types"));
    }

    private Map<String, Object> author(JsonObject u) {
        return map("id", id(u), "name", s(u, "name"), "avatar", avatar(u));
    }

    private Map<String, Object> avatar(JsonObject u) {
        String img = avatarName(u);
        return map("32", image(img), "64", image(img), "128", image(img), "256", image(img));
    }

    private static String avatarName(JsonObject u) {
        return u.has("avatar") ? s(u, "avatar") : "avatar-" + id(u);
    }

    private int followers(int userId) {
        return (int) users.keySet().stream().filter(u -> rel("user.following", u).contains(userId)).count();
    }

    private Map<String, Object> user(JsonObject u, boolean full) {
        int uid = id(u);
        boolean self = uid == me;
        Map<String, Object> m = map("id", uid, "name", s(u, "name"), "avatar", avatar(u), "avatar_cdn", image(avatarName(u)),
                "sign_up_source", s(u, "sign_up_source"), "is_followed", rel("user.following", me).contains(uid),
                "is_self", self, "n_fans", followers(uid), "n_followers", followers(uid),
                "n_followed_channels", followedChannels(uid).size());
        if (full) {
            m.putAll(map("email", s(u, "email"), "phone", s(u, "phone"), "insta_handle", s(u, "insta_handle"),
                    "facebook_profile", s(u, "facebook_profile"), "youtube_channel", s(u, "youtube_channel"),
                    "payment_details_required", self && !stored.containsKey("payment:" + uid),
                    "verification_details_required", self && !stored.containsKey("verification:" + uid),
                    "creator_policy_accepted", stored.containsKey("verification:" + uid)
                            && stored.get("verification:" + uid).get("creator_policy_accepted").getAsBoolean(),
                    "channels", visibleChannels().stream().filter(c -> n(c, "author") == uid).map(this::channel).toList()));
        }
        return m;
    }

    private List<JsonObject> visibleChannels() {
        return channels.values().stream().filter(c -> "live".equals(s(c, "status")) || n(c, "author") == me).toList();
    }

    private List<JsonObject> followedChannels(int userId) {
        return channels.values().stream().filter(c -> rel("channel.followers", id(c)).contains(userId)).toList();
    }

    /** A channel's episodes in their order; its owner sees them all, others the live ones. */
    private List<JsonObject> channelEpisodes(JsonObject c) {
        boolean own = n(c, "author") == me;
        return rel("channel.episodes", id(c)).stream().map(episodes::get)
                .filter(e -> own || isLive(e)).toList();
    }

    /** Live, or scheduled for a time that has come (the app sends "yyyy-MM-dd'T'HH:mm:ssZ"). */
    private static boolean isLive(JsonObject e) {
        if ("live".equals(s(e, "status"))) return true;
        if (!"scheduled".equals(s(e, "status"))) return false;
        for (DateTimeFormatter f : List.of(DateTimeFormatter.ISO_OFFSET_DATE_TIME, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ"))) {
            try {
                return !OffsetDateTime.parse(s(e, "to_be_published_on"), f).toInstant().isAfter(Instant.now());
            } catch (DateTimeParseException ignored) {
                // the other form
            }
        }
        return false;
    }

    private List<JsonObject> commentsOfChannel(JsonObject c) {
        Set<Integer> eps = rel("channel.episodes", id(c));
        return comments.values().stream().filter(x -> eps.contains(n(x, "episode")) && !x.has("parent")).toList();
    }

    private Map<String, Object> channel(JsonObject c) {
        int cid = id(c);
        boolean self = n(c, "author") == me;
        JsonObject ct = find("content_types", "slug", s(c, "content_type"));
        List<JsonObject> eps = channelEpisodes(c);
        JsonObject owner = users.get(n(c, "author"));
        List<Object> subTypes = new ArrayList<>();
        if (ct != null && c.has("sub_types")) {
            for (JsonElement st : ct.getAsJsonArray("sub_types")) {
                if (c.getAsJsonArray("sub_types").contains(st.getAsJsonObject().get("id"))) subTypes.add(st);
            }
        }
        String img = channelImage(c);
        return map("id", cid, "slug", s(c, "slug"), "title", s(c, "title"), "title_secondary", s(c, "title_secondary"),
                "lang", languageBySlug(s(c, "language")), "language", s(c, "language"), "description", s(c, "description"),
                "author", owner == null ? null : author(owner), "image", image(img), "image_sizes", imageSizes(img),
                "is_followed", rel("channel.followers", cid).contains(me), "n_followers", rel("channel.followers", cid).size(),
                "n_episodes", eps.size(), "n_new_episodes", rel("channel.followers", cid).contains(me)
                        ? eps.stream().filter(e -> !rel("user.listens", me).contains(id(e))).count() : 0, "status", s(c, "status"), "is_self", self, "is_default_channel", false,
                "content_type", ct == null ? null : contentType(ct), "content_types", ct == null ? List.of() : List.of(contentType(ct)),
                "subcontent_types", subTypes, "genres", genresOf(c), "n_listens", eps.stream().mapToInt(e -> n(e, "n_plays")).sum(),
                "is_verified", c.has("verified") && c.get("verified").getAsBoolean(), "updated_on", s(c, "updated_on"),
                "can_view_stats", self, "n_comments", commentsOfChannel(c).size(), "can_download_all", true);
    }

    private static String channelImage(JsonObject c) {
        return c.has("image") ? s(c, "image") : "channel-" + s(c, "slug");
    }

    private List<Map<String, Object>> genresOf(JsonObject o) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (o.has("genres")) o.getAsJsonArray("genres").forEach(g -> {
            JsonObject genre = find("genres", "slug", g.getAsString());
            if (genre == null) return;
            Map<String, Object> m = genre(genre);
            m.put("is_primary", g.getAsString().equals(s(o, "primary_genre")));
            out.add(m);
        });
        return out;
    }

    private Map<String, Object> channelWithResume(JsonObject c) {
        Map<String, Object> m = channel(c);
        List<Integer> listened = new ArrayList<>(rel("user.listens", me));
        for (int i = listened.size() - 1; i >= 0; i--) {
            JsonObject e = episodes.get(listened.get(i));
            if (e != null && n(e, "channel") == id(c)) {
                m.put("resume_episode", episode(e, false));
                break;
            }
        }
        return m;
    }

    private Map<String, Object> episode(JsonObject e, boolean withChannel) {
        int eid = id(e);
        JsonObject c = channels.get(n(e, "channel"));
        String img = e.has("image") ? s(e, "image") : channelImage(c);
        List<Object> tags = new ArrayList<>();
        if (e.has("tags")) e.getAsJsonArray("tags").forEach(t -> {
            JsonObject tag = find("episode_tags", "id", t.getAsString());
            if (tag != null) tags.add(tag);
        });
        String url = e.has("media_url") ? s(e, "media_url") : audio("episode-" + s(e, "slug"));
        Map<String, Object> m = map("id", eid, "title", s(e, "title"), "slug", s(e, "slug"), "description", s(e, "description"),
                "image", image(img), "image_sizes", imageSizes(img), "thumbnail_image", image(img),
                "content", map("url", url, "type", "audio", "medium", "wav", "duration", String.format("%02d:%02d", n(e, "duration_s") / 60, n(e, "duration_s") % 60)),
                "channelId", n(e, "channel"), "tags", tags, "duration_s", n(e, "duration_s"),
                "is_liked", rel("episode.likes", eid).contains(me), "n_likes", rel("episode.likes", eid).size(),
                "n_comments", comments.values().stream().filter(x -> n(x, "episode") == eid && !x.has("parent")).count(),
                "n_shares", n(e, "n_shares"), "n_plays", n(e, "n_plays"), "n_claps", n(e, "n_claps"),
                "n_user_claps", counts.getOrDefault("claps:" + eid + ":" + me, 0), "published_on", s(e, "published_on"),
                "published_on_formatted", s(e, "published_on"), "to_be_published_on", s(e, "to_be_published_on"),
                "status", s(e, "status"), "share_media_url", audio("share-" + s(e, "slug")), "can_download", true,
                "media_size", StubServer.tone(440).length, "credits", e.get("credits"),
                "is_new", !rel("user.listens", me).contains(eid));
        if (withChannel) m.put("channel", channel(c));
        return m;
    }

    private List<Map<String, Object>> episodesOut(List<JsonObject> list, boolean withChannel) {
        return list.stream().map(e -> episode(e, withChannel)).toList();
    }

    private List<Map<String, Object>> channelsOut(List<JsonObject> list) {
        return list.stream().map(this::channel).toList();
    }

    private Map<String, Object> comment(JsonObject c) {
        int cid = id(c);
        return map("id", cid, "text", s(c, "text"), "user", user(users.get(n(c, "user")), false),
                "comment_on", s(c, "created"), "n_replies", comments.values().stream().filter(x -> n(x, "parent") == cid).count(),
                "reactions", map("n_likes", rel("comment.likes", cid).size()), "is_liked", rel("comment.likes", cid).contains(me));
    }

    private Map<String, Object> playlist(JsonObject p) {
        int pid = id(p);
        JsonObject owner = users.get(n(p, "author"));
        return map("id", pid, "slug", s(p, "slug"), "title", s(p, "title"), "description", s(p, "description"),
                "author", author(owner), "image", image("playlist-" + s(p, "slug")), "image_sizes", imageSizes("playlist-" + s(p, "slug")),
                "is_followed", rel("playlist.followers", pid).contains(me), "n_followers", rel("playlist.followers", pid).size(),
                "n_episodes", rel("playlist.episodes", pid).size(), "status", "live", "is_self", n(p, "author") == me);
    }

    private Map<String, Object> radio(JsonObject r) {
        String img = "radio-" + s(r, "slug");
        JsonObject g = find("genres", "slug", s(r, "genre"));
        return map("id", id(r), "slug", s(r, "slug"), "title", s(r, "title"), "status", s(r, "status"), "image", image(img),
                "image_sizes", imageSizes(img), "language", s(r, "language"), "n_listens", n(r, "n_listens"),
                "lang", languageBySlug(s(r, "language")), "content", map("url", audio(img), "type", "audio", "medium", "wav"),
                "genres", g == null ? List.of() : List.of(genre(g)));
    }

    private Map<String, Object> dataItem(JsonObject o) {
        return map("id", n(o, "id"), "title", s(o, "title"), "slug", s(o, "slug"));
    }

    /** A home row ("group", "content-type", "genre") of the channels it holds, six at most. */
    private Map<String, Object> row(String type, JsonObject o, List<JsonObject> list) {
        return map("type", type, "id", n(o, "id"), "title", s(o, "title"), "slug", s(o, "slug"),
                "icon_sizes", iconSizes(type + "-" + s(o, "slug")), "channels", channelsOut(list.subList(0, Math.min(6, list.size()))),
                "has_next", list.size() > 6, "is_active", true);
    }

    /** A tile that opens what it names through the app's deep link (https://app.example/<kind>/<slug>). */
    private Map<String, Object> mixedItem(String kind, JsonObject o) {
        return map("id", n(o, "id"), "title", s(o, "title"), "slug", s(o, "slug"), "uri", "https://app.example/" + kind + "/" + s(o, "slug"),
                "icon", image(kind + "-" + s(o, "slug")), "icon_sizes", iconSizes(kind + "-" + s(o, "slug")),
                "icon_info", map("gradient_start", "#3949AB", "gradient_end", "#8E24AA"));
    }

    private List<JsonObject> channelsOf(Predicate<JsonObject> which) {
        return visibleChannels().stream().filter(which).toList();
    }

    private static Predicate<JsonObject> inGenre(String slug) {
        return c -> c.has("genres") && c.getAsJsonArray("genres").contains(new JsonPrimitive(slug));
    }

    private Predicate<JsonObject> filters(Req r) {
        String type = r.q("type", null);
        String subType = r.q("sub_type", null);
        String genre = r.q("genre", null);
        return c -> (type == null || type.equals(s(c, "content_type"))) && (genre == null || inGenre(genre).test(c))
                && (subType == null || subTypeSlugs(c).contains(subType));
    }

    private Set<String> subTypeSlugs(JsonObject c) {
        JsonObject ct = find("content_types", "slug", s(c, "content_type"));
        Set<String> out = new HashSet<>();
        if (ct == null || !c.has("sub_types")) return out;
        for (JsonElement st : ct.getAsJsonArray("sub_types")) {
            if (c.getAsJsonArray("sub_types").contains(st.getAsJsonObject().get("id"))) out.add(s(st.getAsJsonObject(), "slug"));
        }
        return out;
    }

    // ---- routes

    private void routes() {
        StubServer s = server;
        // app set-up: config, languages, creation forms
        s.route("GET", "/api/v1.1/config/android/", this::config);
        s.route("GET", "/api/v1.1/users/{userId}/languages/", r -> languages(user(r.p("userId"))));
        s.route("POST", "/api/v1.0/users/languages/", this::updateLanguages);
        s.route("GET", "/api/v1.1/channels/create/", r -> map("genres", list("genres").stream().map(this::genre).toList(),
                "content_types", list("content_types").stream().map(this::contentType).toList(),
                "languages", list("languages").stream().map(l -> language(l, false)).toList(),
                "secondary_title", data.get("secondary_title")));
        s.route("GET", "/api/v1.1/episodes/create/", r -> episodeForm(null));
        s.route("GET", "/api/v1.0/episodes/{episodeId}/edit/", r -> episodeForm(episode(r.pi("episodeId"))));
        s.route("GET", "/api/v1.0/episodes/create/backgrounds/", r -> map("genres", list("backgrounds").stream().map(this::background).toList()));
        // users, profiles, following
        s.route("GET", "/api/v1.2/users/me/", r -> map("user", user(users.get(me), true), "is_self", true));
        s.route("GET", "/api/v1.2/users/{userId}/", r -> {
            JsonObject u = user(r.p("userId"));
            return map("user", user(u, true), "is_self", id(u) == me);
        });
        s.route("GET", "/api/v1.0/users/search/", r -> map("suggestions", users.values().stream()
                .filter(u -> matches(r.q("q", ""), s(u, "name"))).map(u -> map("id", id(u), "title", s(u, "name"), "slug", "user-" + id(u))).toList()));
        s.route("GET", "/api/v1.0/users/me/new-updates/", this::newUpdates);
        s.route("GET", "/api/v1.0/users/me/recent-listens/", this::recentListens);
        s.route("GET", "/api/v1.0/users/user_payment_info/", r -> map("user", payment()));
        s.route("POST", "/api/v1.0/users/user_payment_info/", this::updatePayment);
        s.route("GET", "/api/v1.0/users/user_channel_verify_info/", r -> map("user", verification()));
        s.route("POST", "/api/v1.0/users/user_channel_verify_info/", this::updateVerification);
        s.route("GET", "/api/v1.0/users/{userId}/{type}/", this::friends);
        s.route("POST", "/api/v1.0/users/{userId}/follow/", r -> followUser(r, true));
        s.route("POST", "/api/v1.0/users/{userId}/unfollow/", r -> followUser(r, false));
        s.route("POST", "/api/v1.0/users/{userId}/update/", this::updateProfile);
        s.route("GET", "/api/v1.2/users/{userId}/activity/", this::activity);
        s.route("GET", "/api/v1.1/users/{userId}/episodes/", r -> {
            int uid = id(user(r.p("userId")));
            Page<JsonObject> p = page(r, visibleChannels().stream().filter(c -> n(c, "author") == uid)
                    .flatMap(c -> channelEpisodes(c).stream()).toList());
            return map("episodes", episodesOut(p.items(), true), "has_more", p.more());
        });
        s.route("GET", "/api/v1.1/users/{userId}/following/channels/", r -> followedPage(r, id(user(r.p("userId")))));
        s.route("POST", "/api/v1.0/users/referral/join/", this::referral);
        s.route("POST", "/api/v1.0/users/register-fcm/", this::registerFcm);
        s.route("POST", "/api/v1.0/users/unregister-fcm/", r -> {
            if (stored.remove("fcm:" + r.need("fcm_token")) == null) throw new ApiError(404, "Token not registered");
            return "unregistered";
        });
        s.route("POST", "/api/v1.0/users/send-sms-invite/", this::invite);
        s.route("POST", "/api/v1.0/users/merge-firebase-uid/", r -> {
            received.add(StubServer.GSON.toJsonTree(map("anonymous", r.need("anonymous_firebase_uid"), "uid", r.need("firebase_uid"))));
            return map();
        });
        // home, explore, browsing by genre, content type, group
        s.route("GET", "/api/v1.7/home/all/", this::home);
        s.route("GET", "/api/v1.0/home/explore/", r -> map("items", List.of(
                map("type", "mixed_items", "title", "Genres", "slug", "genres", "has_next", false,
                        "mixed_items", list("genres").stream().map(g -> mixedItem("genre", g)).toList()),
                map("type", "mixed_items", "title", "Content types", "slug", "content-types", "has_next", false,
                        "mixed_items", list("content_types").stream().map(c -> mixedItem("content-type", c)).toList()),
                map("type", "mixed_items", "title", "Groups", "slug", "groups", "has_next", false,
                        "mixed_items", list("groups").stream().map(g -> mixedItem("group", g)).toList()))));
        s.route("GET", "/api/v1.0/home/landing/", r -> map("channels", channelsOut(channelsOf(c -> !rel("channel.followers", id(c)).contains(me)
                && n(c, "author") != me)), "has_next", false));
        s.route("POST", "/api/v1.0/home/landing/", this::followSuggested);
        s.route("GET", "/api/v1.1/genres/{genre}/channels/", this::genreChannels);
        s.route("GET", "/api/v1.4/content-types/{contentType}/channels/", this::contentTypeRows);
        s.route("GET", "/api/v1.2/content-types/{contentType}/channels/", r -> contentTypeChannels(r, r.p("contentType")));
        s.route("GET", "/api/v1.1/content-types/{contentType}/channels/", r -> contentTypeChannels(r, r.p("contentType")));
        s.route("GET", "/api/v1.1/groups/{group}/channels/", this::groupChannels);
        s.route("GET", "/api/v1.2/channels/recommended/", r -> {
            Page<JsonObject> p = page(r, channelsOf(c -> !rel("channel.followers", id(c)).contains(me) && n(c, "author") != me).stream()
                    .sorted(Comparator.comparingInt((JsonObject c) -> rel("channel.followers", id(c)).size()).reversed()).toList());
            return map("channels", channelsOut(p.items()), "has_more", p.more(), "title", "Recommended for you");
        });
        // channels
        s.route("GET", "/api/v1.1/channels/following/", r -> followedPage(r, me));
        s.route("POST", "/api/v1.1/channels/create/", this::createChannel);
        s.route("POST", "/api/v1.1/channels/edit/", this::editChannel);
        s.route("DELETE", "/api/v1.1/channels/{slug}/", this::deleteChannel);
        s.route("GET", "/api/v1.4/channels/{slug}/", r -> channelEpisodesPage(r, channelBySlug(r.p("slug"))));
        s.route("GET", "/api/v1.4/channels/{slug}/episodes/", r -> channelEpisodesPage(r, channelBySlug(r.p("slug"))));
        s.route("GET", "/api/v1.5/channels/{slug}/episodes/", r -> channelEpisodesPage(r, channelBySlug(r.p("slug"))));
        s.route("GET", "/api/v1.0/channels/{channelSlug}/episodes/{episodeSlug}/", this::episodeInfo);
        s.route("GET", "/api/v1.0/channels/{slug}/comments/", r -> {
            Page<JsonObject> p = olderThan(r, commentsOfChannel(channelBySlug(r.p("slug"))));
            return map("comments", p.items().stream().map(this::comment).toList(), "has_more", p.more());
        });
        s.route("POST", "/api/v1.0/channels/{slug}/follow/", r -> followChannel(r, true));
        s.route("POST", "/api/v1.0/channels/{slug}/unfollow/", r -> followChannel(r, false));
        s.route("POST", "/api/v1.0/channels/{slug}/update-sequence/", this::reorder);
        s.route("GET", "/api/v1.2/channels/{slug}/stats/", this::stats);
        s.route("GET", "/api/v1.0/channels/{channelId}/promotions/", r -> {
            int cid = found(channels.get(r.pi("channelId")), "Channel").get("id").getAsInt();
            return map("promotions", list("promotions").stream().filter(p -> n(p, "channel") == cid).map(this::promotion).toList());
        });
        s.route("GET", "/api/v1.0/channels/{channelId}/recommended/", r -> map("recommended_channels",
                channelsOut(similar(found(channels.get(r.pi("channelId")), "Channel")))));
        s.route("POST", "/api/v1.0/promotions/{promotionId}/event/", r -> {
            JsonObject p = found(find("promotions", "id", r.p("promotionId")), "Promotion");
            String key = "promotion:" + id(p) + ":" + required(r.f("event"), "event");
            return map("event", r.f("event"), "count", counts.merge(key, 1, Integer::sum));
        });
        // episodes
        s.route("POST", "/api/v1.2/episodes/create/", this::createEpisode);
        s.route("POST", "/api/v1.1/episodes/{episodeId}/edit/", this::editEpisode);
        s.route("POST", "/api/v1.1/episodes/{episodeId}/update/", this::updateEpisode);
        s.route("DELETE", "/api/v1.1/episodes/{id}/delete/", this::deleteEpisode);
        s.route("POST", "/api/v1.0/episodes/{id}/like/", r -> likeEpisode(r, true));
        s.route("POST", "/api/v1.0/episodes/{id}/unlike/", r -> likeEpisode(r, false));
        s.route("POST", "/api/v1.0/episodes/{id}/share/", r -> {
            JsonObject e = episode(r.pi("id"));
            required(r.f("shared_on_platform"), "shared_on_platform");
            bump(e, "n_shares", 1);
            return map("n_shares", n(e, "n_shares"));
        });
        s.route("POST", "/api/v1.0/episodes/send-feedback/", this::feedback);
        s.route("POST", "/api/v1.0/episodes/claps/", this::claps);
        s.route("POST", "/api/v1.0/episodes/record-episode-events/", this::events);
        s.route("GET", "/api/v1.2/episodes/{id}/recommended/", this::recommendedEpisodes);
        s.route("GET", "/api/v1.0/episodes/{id}/recommended/channel/", r -> {
            JsonObject e = episode(r.pi("id"));
            List<JsonObject> others = similar(channels.get(n(e, "channel")));
            if (others.isEmpty()) throw new ApiError(404, "No channel to recommend");
            return channelEpisodesPage(r, others.get(0));
        });
        // comments
        s.route("GET", "/api/v1.0/episodes/{id}/comments/", r -> {
            int eid = id(episode(r.pi("id")));
            Page<JsonObject> p = olderThan(r, comments.values().stream().filter(c -> n(c, "episode") == eid && !c.has("parent")).toList());
            return map("comments", p.items().stream().map(this::comment).toList(), "has_more", p.more());
        });
        s.route("POST", "/api/v1.0/episodes/{episodeId}/comment/", r -> map("comment",
                comment(addComment(episode(r.pi("episodeId")), null, r))));
        s.route("GET", "/api/v1.0/comments/{commentId}/replies/", r -> {
            int cid = id(found(comments.get(r.pi("commentId")), "Comment"));
            Page<JsonObject> p = olderThan(r, comments.values().stream().filter(c -> n(c, "parent") == cid).toList());
            return map("replies", p.items().stream().map(this::comment).toList(), "has_more_server", p.more());
        });
        s.route("POST", "/api/v1.0/comments/{commentId}/reply/", r -> {
            JsonObject parent = found(comments.get(r.pi("commentId")), "Comment");
            return map("reply", comment(addComment(episodes.get(n(parent, "episode")), parent, r)));
        });
        s.route("POST", "/api/v1.0/comments/{id}/like/", r -> {
            int cid = id(found(comments.get(r.pi("id")), "Comment"));
            if ("remove".equals(r.f("action"))) rel("comment.likes", cid).remove(me);
            else rel("comment.likes", cid).add(me);
            return map("n_likes", rel("comment.likes", cid).size(), "is_liked", rel("comment.likes", cid).contains(me));
        });
        // playlists
        s.route("GET", "/api/v1.0/playlists/following/", r -> {
            Page<JsonObject> p = page(r, playlists.values().stream().filter(pl -> rel("playlist.followers", id(pl)).contains(me)
                    && matches(r.q("q", ""), s(pl, "title"), s(pl, "description"))).toList());
            return map("playlists", p.items().stream().map(this::playlist).toList(), "has_more", p.more());
        });
        s.route("GET", "/api/v1.0/playlists/{slug}/episodes/", this::playlistEpisodes);
        s.route("GET", "/api/v1.1/playlists/{slug}/episodes/", this::playlistEpisodes);
        s.route("POST", "/api/v1.0/playlists/{slug}/follow/", r -> {
            rel("playlist.followers", id(playlistBySlug(r.p("slug")))).add(me);
            return map();
        });
        s.route("POST", "/api/v1.0/playlists/{slug}/unfollow/", r -> {
            rel("playlist.followers", id(playlistBySlug(r.p("slug")))).remove(me);
            return map();
        });
        // radios
        s.route("GET", "/api/v1.0/genres/radios/", r -> {
            List<JsonObject> withRadios = list("genres").stream().filter(g -> radios.values().stream()
                    .anyMatch(x -> s(g, "slug").equals(s(x, "genre")))).toList();
            Page<JsonObject> p = page(r, withRadios);
            JsonObject top = radios.values().stream().max(Comparator.comparingInt(x -> n(x, "n_listens"))).orElse(null);
            return map("genres", p.items().stream().map(g -> radioGenre(r, g, 6)).toList(), "has_more", p.more(),
                    "radio", top == null ? null : radio(top));
        });
        s.route("GET", "/api/v1.0/genres/{genre}/radios/", r -> radioGenre(r, found(find("genres", "slug", r.p("genre")), "Genre"), PAGE_SIZE));
        // search
        s.route("GET", "/api/v1.3/search/", this::search);
        s.route("GET", "/api/v1.0/search/suggestions/", r -> {
            String q = r.q("q", "");
            Set<String> out = new LinkedHashSet<>();
            if (q.isBlank()) return map("suggestions", List.of());
            visibleChannels().stream().filter(c -> matches(q, s(c, "title"))).forEach(c -> out.add(s(c, "title")));
            searchableEpisodes(r).stream().filter(e -> matches(q, s(e, "title"))).forEach(e -> out.add(s(e, "title")));
            playlists.values().stream().filter(p -> matches(q, s(p, "title"))).forEach(p -> out.add(s(p, "title")));
            return map("suggestions", out.stream().limit(8).toList());
        });
        // notifications
        s.route("GET", "/api/v1.0/social/notifications/", r -> map("notifications", data.getAsJsonArray("notifications")));
        s.route("GET", "/api/v1.0/social/user-notification/groups/", r -> {
            Set<Integer> mineSet = rel("user.notification_groups", me);
            List<JsonObject> groups = list("notification_groups");
            return map("groups", groups.stream().map(g -> map("id", id(g), "title", s(g, "title"), "description", s(g, "description"),
                    "is_selected", mineSet.contains(id(g)))).toList(), "is_select_all", mineSet.size() == groups.size());
        });
        s.route("POST", "/api/v1.0/social/user-notification/groups/update/", r -> {
            List<Integer> ids = new ArrayList<>();
            for (String id : r.all("new_group_id")) ids.add(id(known(find("notification_groups", "id", id), "notification group")));
            // the app sends the groups left unselected; the user keeps the others
            rel("user.notification_groups", me).clear();
            for (JsonObject g : list("notification_groups")) if (!ids.contains(id(g))) rel("user.notification_groups", me).add(id(g));
            return map();
        });
    }

    // ---- handlers

    private Object config(Req r) {
        JsonObject config = data.getAsJsonObject("config").deepCopy();
        if (!"false".equals(r.q("langs_required", "true"))) {
            config.add("languages", StubServer.GSON.toJsonTree(list("languages").stream().map(l -> language(l, false)).toList()));
        }
        return config;
    }

    private Object languages(JsonObject u) {
        Set<Integer> chosen = rel("user.content_languages", id(u));
        return map("languages", list("languages").stream().map(l -> language(l, chosen.contains(id(l)))).toList(),
                "should_show_languages", chosen.isEmpty());
    }

    private Object updateLanguages(Req r) {
        // an app-language change sends no ids and a content-language change an empty slug: each keeps the other
        String slug = r.need("app_language_slug");
        JsonObject appLanguage = slug.isEmpty() ? null : known(find("languages", "slug", slug), "language");
        List<Integer> ids = new ArrayList<>();
        for (String id : r.all("content_language_ids")) ids.add(id(known(find("languages", "id", id), "language")));
        if (appLanguage != null) users.get(me).addProperty("app_language", s(appLanguage, "slug"));
        if (!ids.isEmpty()) rel("user.content_languages", me).clear();
        rel("user.content_languages", me).addAll(ids);
        return languages(users.get(me));
    }

    private Object episodeForm(JsonObject e) {
        if (e != null) mine(channels.get(n(e, "channel")));
        String now = now();
        String tomorrow = Instant.now().plus(1, ChronoUnit.DAYS).truncatedTo(ChronoUnit.HOURS).toString();
        String chosen = e == null ? "now" : s(e, "time_publish_option") == null ? "now" : s(e, "time_publish_option");
        return map("episode_tags", data.get("episode_tags"), "episode", e == null ? null : episode(e, true),
                "publish_options", map("time_options", List.of(
                        map("slug", "now", "title", "Publish now", "time", now, "is_selected", chosen.equals("now")),
                        map("slug", "publish-later", "title", "Publish later", "time", tomorrow, "is_selected", chosen.equals("publish-later")))));
    }

    private Object background(JsonObject b) {
        List<Object> musics = new ArrayList<>();
        b.getAsJsonArray("musics").forEach(x -> {
            JsonObject m = x.getAsJsonObject();
            musics.add(map("id", id(m), "title", s(m, "title"), "duration_s", 1, "content", map("url", audio("music-" + id(m)))));
        });
        return map("id", id(b), "title", s(b, "title"), "icon", image("background-" + id(b)), "musics", musics);
    }

    private Object newUpdates(Req r) {
        List<JsonObject> followed = followedChannels(me).stream().filter(c -> !channelEpisodes(c).isEmpty())
                .sorted(Comparator.comparing((JsonObject c) -> latest(c)).reversed()).toList();
        Page<JsonObject> p = page(r, followed);
        return map("feed", p.items().stream().map(c -> {
            List<JsonObject> eps = channelEpisodes(c).stream()
                    .sorted(Comparator.comparing((JsonObject e) -> String.valueOf(s(e, "published_on"))).reversed()).limit(3).toList();
            return map("title", s(c, "title"), "time", latest(c), "channel", channel(c), "episodes", episodesOut(eps, true));
        }).toList(), "has_more", p.more());
    }

    private String latest(JsonObject c) {
        return channelEpisodes(c).stream().map(e -> String.valueOf(s(e, "published_on"))).max(String::compareTo).orElse("");
    }

    private Object recentListens(Req r) {
        List<Integer> listened = new ArrayList<>(rel("user.listens", me));
        java.util.Collections.reverse(listened);
        Page<Integer> p = page(r, listened.stream().filter(episodes::containsKey).toList());
        return map("feed", p.items().stream().map(eid -> {
            JsonObject e = episodes.get(eid);
            JsonObject c = channels.get(n(e, "channel"));
            return map("title", s(e, "title"), "channel", channel(c), "episodes", List.of(episode(e, true)));
        }).toList(), "has_more", p.more());
    }

    private Object friends(Req r) {
        int uid = id(user(r.p("userId")));
        String type = r.p("type");
        List<JsonObject> list;
        if (type.equals("following")) list = rel("user.following", uid).stream().map(users::get).filter(Objects::nonNull).toList();
        else if (type.equals("followers") || type.equals("fans")) list = users.values().stream().filter(u -> rel("user.following", id(u)).contains(uid)).toList();
        else throw new ApiError(404, "Not found");
        Page<JsonObject> p = page(r, list);
        if (type.equals("fans")) return map("fans", p.items().stream().map(u -> user(u, false)).toList(), "n_fans", list.size(), "has_next", p.more());
        return map(type, p.items().stream().map(u -> user(u, false)).toList(), "has_next", p.more());
    }

    private Object followUser(Req r, boolean follow) {
        int uid = id(user(r.p("userId")));
        if (uid == me) throw new ApiError(400, "You cannot follow yourself");
        if (follow) rel("user.following", me).add(uid);
        else rel("user.following", me).remove(uid);
        // the follow button (UIComponentFollow) reads n_following as the followed user's follower count
        return map("n_followers", followers(uid), "n_fans", followers(uid), "n_following", followers(uid));
    }

    private Object updateProfile(Req r) {
        JsonObject u = user(r.p("userId"));
        if (id(u) != me) throw new ApiError(403, "You can only edit your own profile");
        u.addProperty("name", required(r.f("name"), "name"));
        for (String key : List.of("email", "phone", "insta_handle", "youtube_channel", "facebook_profile")) {
            if (r.f(key) != null) u.addProperty(key, r.f(key));
        }
        byte[] avatar = r.files.get("avatar");
        if (avatar != null && avatar.length > 0) u.addProperty("avatar", server.keepUpload("avatar-" + me + "-" + nextId++, avatar));
        return map("user", user(u, true));
    }

    private Object activity(Req r) {
        JsonObject u = user(r.p("userId"));
        int uid = id(u);
        List<Map<String, Object>> all = new ArrayList<>();
        visibleChannels().stream().filter(c -> n(c, "author") == uid).flatMap(c -> channelEpisodes(c).stream())
                .sorted(Comparator.comparing((JsonObject e) -> String.valueOf(s(e, "published_on"))).reversed())
                .forEach(e -> all.add(map("activity_text", s(u, "name") + " published an episode", "activity_time", s(e, "published_on"),
                        "episodes", List.of(episode(e, true)))));
        episodes.values().stream().filter(e -> rel("episode.likes", id(e)).contains(uid))
                .forEach(e -> all.add(map("activity_text", s(u, "name") + " liked an episode", "episodes", List.of(episode(e, true)))));
        Page<Map<String, Object>> p = page(r, all);
        return map("is_self", uid == me, "has_more", p.more(), "activities", p.items());
    }

    private Object followedPage(Req r, int userId) {
        String q = r.q("q", "");
        Page<JsonObject> p = page(r, followedChannels(userId).stream().filter(c -> matches(q, s(c, "title"), s(c, "description"))).toList());
        Set<Integer> listened = rel("user.listens", userId);
        return map("channels", p.items().stream().map(this::channelWithResume).toList(), "has_next", p.more(),
                "n_followed_channels", followedChannels(userId).size(),
                "n_followed_playlists", playlists.keySet().stream().filter(pid -> rel("playlist.followers", pid).contains(userId)).count(),
                "n_followed_profiles", rel("user.following", userId).size(),
                "n_new_updates", followedChannels(userId).stream().flatMap(c -> channelEpisodes(c).stream())
                        .filter(e -> !listened.contains(id(e))).count());
    }

    private Object referral(Req r) {
        JsonObject referrer = known(users.get(Integer.parseInt(r.need("referrer_id"))), "referrer");
        if (id(referrer) == me) throw new ApiError(400, "You cannot refer yourself");
        users.get(me).addProperty("referred_by", id(referrer));
        return map();
    }

    private Object registerFcm(Req r) {
        JsonObject reg = new JsonObject();
        for (String key : List.of("app_name", "os_type", "app_instance_id", "app_build_number", "installed_version", "fcm_token")) {
            reg.addProperty(key, r.need(key));
        }
        reg.addProperty("user", me);
        stored.put("fcm:" + r.f("fcm_token"), reg);
        return "registered";
    }

    private Object invite(Req r) {
        if (r.json == null || !r.json.getAsJsonObject().has("phones") || r.json.getAsJsonObject().getAsJsonArray("phones").size() == 0) {
            throw new ApiError(400, "phones is required");
        }
        received.add(r.json);
        return map("n_invited", r.json.getAsJsonObject().getAsJsonArray("phones").size());
    }

    private Object payment() {
        JsonObject p = stored.get("payment:" + me);
        if (p != null) return p;
        return map("payment_details_required", true);
    }

    private Object updatePayment(Req r) {
        JsonObject p = stored.getOrDefault("payment:" + me, new JsonObject());
        for (String key : List.of("pan_card_number", "aadhar_card_number", "paytm_number", "ac_number", "ac_name", "bank_name",
                "ifsc_code", "gst_in")) {
            p.addProperty(key, r.need(key));
        }
        p.addProperty("payment_method", required(r.f("payment_method"), "payment_method"));
        for (String key : List.of("pan_card_photo", "aadhar_card_photo")) {
            byte[] photo = r.files.get(key);
            if (photo != null) p.addProperty(key, image(server.keepUpload(key + "-" + me + "-" + nextId++, photo)));
        }
        p.addProperty("payment_details_required", false);
        stored.put("payment:" + me, p);
        return map("user", p);
    }

    private Object verification() {
        JsonObject v = stored.get("verification:" + me);
        Map<String, Object> out = new LinkedHashMap<>();
        if (v != null) v.entrySet().forEach(e -> out.put(e.getKey(), e.getValue()));
        out.put("languages", list("languages").stream().map(l -> language(l, v != null
                && (n(v, "first_language") == id(l) || n(v, "second_language") == id(l)))).toList());
        out.put("verification_details_required", v == null);
        return out;
    }

    private Object updateVerification(Req r) {
        JsonObject v = new JsonObject();
        for (String key : List.of("whatsapp_no", "state", "city", "dob", "insta_handle", "youtube_channel", "facebook_profile")) {
            v.addProperty(key, r.need(key));
        }
        v.addProperty("gender", Integer.parseInt(r.need("gender")));
        for (String key : List.of("first_language", "second_language")) {
            if (r.f(key) != null) v.addProperty(key, id(known(find("languages", "id", r.f(key)), "language")));
        }
        v.addProperty("creator_policy_accepted", Boolean.parseBoolean(r.f("creator_policy_accepted")));
        stored.put("verification:" + me, v);
        return map("user", verification());
    }

    private Object home(Req r) {
        List<Object> rows = new ArrayList<>();
        List<JsonObject> resume = rel("user.listens", me).stream().map(episodes::get).filter(Objects::nonNull)
                .map(e -> channels.get(n(e, "channel"))).distinct().toList();
        if (!resume.isEmpty()) {
            rows.add(map("type", "resume_channels", "title", "Continue listening", "slug", "resume",
                    "channels", resume.stream().map(this::channelWithResume).toList(), "has_next", false));
        }
        for (JsonObject g : list("groups")) {
            Set<Integer> ids = new HashSet<>();
            g.getAsJsonArray("channels").forEach(x -> ids.add(x.getAsInt()));
            rows.add(row("group", g, channelsOf(c -> ids.contains(id(c)))));
        }
        if (!radios.isEmpty()) {
            rows.add(map("type", "radio", "title", "Live radio", "slug", "radios", "has_next", false,
                    "radio_channels", radios.values().stream().map(this::radio).toList()));
        }
        if (!playlists.isEmpty()) {
            rows.add(map("type", "playlist_group", "title", "Playlists", "slug", "playlists", "has_next", false,
                    "playlists", playlists.values().stream().map(this::playlist).toList()));
        }
        rows.add(map("type", "mixed_items", "title", "Genres", "slug", "genres", "has_next", false,
                "mixed_items", list("genres").stream().map(g -> mixedItem("genre", g)).toList()));
        for (JsonObject ct : list("content_types")) rows.add(row("content-type", ct, channelsOf(c -> s(ct, "slug").equals(s(c, "content_type")))));
        for (JsonObject g : list("genres")) {
            Map<String, Object> row = row("genre", g, channelsOf(inGenre(s(g, "slug"))));
            row.put("genre", genre(g));
            rows.add(row);
        }
        Page<Object> p = page(r, rows, 5);
        boolean first = r.qi("page", 1) <= 1;
        return map("items", p.items(), "has_more", p.more(), "genres", first ? list("genres").stream().map(this::genre).toList() : null,
                "banners", first ? list("banners").stream().map(b -> map("id", id(b), "uri", s(b, "uri"), "image", image("banner-" + id(b)))).toList() : null);
    }

    private Object followSuggested(Req r) {
        List<JsonObject> chosen = new ArrayList<>();
        for (String id : r.all("followed_channel_ids")) chosen.add(known(channels.get(Integer.parseInt(id)), "channel"));
        chosen.forEach(c -> {
            rel("channel.followers", id(c)).add(me);
            stat(id(c), "n_followers");
        });
        return map();
    }

    private Object genreChannels(Req r) {
        JsonObject g = found(find("genres", "slug", r.p("genre")), "Genre");
        List<JsonObject> inGenre = channelsOf(inGenre(s(g, "slug")));
        Page<JsonObject> p = page(r, inGenre.stream().filter(filters(r)).toList());
        Set<String> types = inGenre.stream().map(c -> s(c, "content_type")).collect(Collectors.toSet());
        return map("genre", genre(g), "channels", channelsOut(p.items()), "has_more", p.more(),
                "content_types", list("content_types").stream().filter(ct -> types.contains(s(ct, "slug"))).map(this::contentType).toList());
    }

    private Object contentTypeRows(Req r) {
        JsonObject ct = found(find("content_types", "slug", r.p("contentType")), "Content type");
        List<JsonObject> ofType = channelsOf(c -> s(ct, "slug").equals(s(c, "content_type")) && filters(r).test(c));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonObject g : list("genres")) {
            List<JsonObject> in = ofType.stream().filter(inGenre(s(g, "slug"))).toList();
            if (in.isEmpty()) continue;
            Map<String, Object> row = row("genre", g, in);
            row.put("genre", genre(g));
            rows.add(row);
        }
        Page<Map<String, Object>> p = page(r, rows, 5);
        return map("content_type", contentType(ct), "items", p.items(), "has_more", p.more(),
                "genres", list("genres").stream().filter(g -> ofType.stream().anyMatch(inGenre(s(g, "slug")))).map(this::genre).toList(),
                "sub_types", ct.get("sub_types"), "banners", List.of());
    }

    private Object contentTypeChannels(Req r, String slug) {
        JsonObject ct = found(find("content_types", "slug", slug), "Content type");
        List<JsonObject> ofType = channelsOf(c -> slug.equals(s(c, "content_type")));
        Page<JsonObject> p = page(r, ofType.stream().filter(filters(r)).toList());
        List<JsonObject> newest = ofType.stream().sorted(Comparator.comparing((JsonObject c) -> String.valueOf(s(c, "updated_on"))).reversed()).toList();
        return map("content_type", contentType(ct), "channels", channelsOut(p.items()), "has_more", p.more(),
                "genres", list("genres").stream().filter(g -> ofType.stream().anyMatch(inGenre(s(g, "slug")))).map(this::genre).toList(),
                "item", r.qi("page", 1) <= 1 && !newest.isEmpty() ? map("type", "new-release-group", "title", "New releases",
                        "slug", "new-" + slug, "channels", channelsOut(newest.subList(0, Math.min(6, newest.size())))) : null);
    }

    private Object groupChannels(Req r) {
        JsonObject g = found(find("groups", "slug", r.p("group")), "Group");
        Set<Integer> ids = new HashSet<>();
        g.getAsJsonArray("channels").forEach(x -> ids.add(x.getAsInt()));
        List<JsonObject> in = channelsOf(c -> ids.contains(id(c)));
        Page<JsonObject> p = page(r, in.stream().filter(filters(r)).toList());
        return map("group", dataItem(g), "channels", channelsOut(p.items()), "has_more", p.more(),
                "genres", list("genres").stream().filter(x -> in.stream().anyMatch(inGenre(s(x, "slug")))).map(this::genre).toList());
    }

    /** Other visible channels that share a genre or the content type, the most followed first. */
    private List<JsonObject> similar(JsonObject c) {
        Set<String> genres = new HashSet<>();
        if (c.has("genres")) c.getAsJsonArray("genres").forEach(g -> genres.add(g.getAsString()));
        return channelsOf(o -> id(o) != id(c) && n(o, "author") != me && (Objects.equals(s(o, "content_type"), s(c, "content_type"))
                || genres.stream().anyMatch(g -> inGenre(g).test(o))))
                .stream().sorted(Comparator.comparingInt((JsonObject o) -> rel("channel.followers", id(o)).size()).reversed()).toList();
    }

    private Object channelEpisodesPage(Req r, JsonObject c) {
        if (!"live".equals(s(c, "status")) && n(c, "author") != me) throw new ApiError(404, "Channel not found");
        List<JsonObject> eps = new ArrayList<>(channelEpisodes(c));
        if ("true".equals(r.q("reverse", "false"))) java.util.Collections.reverse(eps);
        Page<JsonObject> p = page(r, eps);
        List<Integer> listened = new ArrayList<>(rel("user.listens", me));
        int position = -1;
        for (int i = listened.size() - 1; i >= 0 && position < 0; i--) position = eps.indexOf(episodes.get(listened.get(i)));
        return map("channel", channelWithResume(c), "episodes", episodesOut(p.items(), false), "has_more", p.more(),
                "episode_play_position", Math.max(position, 0), "offline", false, "can_download_all", true);
    }

    private Object episodeInfo(Req r) {
        JsonObject c = channelBySlug(r.p("channelSlug"));
        JsonObject e = found(channelEpisodes(c).stream().filter(x -> r.p("episodeSlug").equals(s(x, "slug"))).findFirst().orElse(null), "Episode");
        return map("channel", channel(c), "episode", episode(e, false));
    }

    private Object followChannel(Req r, boolean follow) {
        JsonObject c = channelBySlug(r.p("slug"));
        int cid = id(c);
        if (follow) {
            if (rel("channel.followers", cid).add(me)) stat(cid, "n_followers");
        } else {
            rel("channel.followers", cid).remove(me);
        }
        Map<String, Object> out = map("n_followers", rel("channel.followers", cid).size(), "n_fans", followers(n(c, "author")),
                "n_following", followedChannels(me).size());
        if (follow && "true".equals(r.f("show_recommended"))) {
            out.put("recommended_channels", channelsOut(similar(c).stream().filter(o -> !rel("channel.followers", id(o)).contains(me)).limit(5).toList()));
        }
        return out;
    }

    private Object reorder(Req r) {
        JsonObject c = mine(channelBySlug(r.p("slug")));
        Set<Integer> current = rel("channel.episodes", id(c));
        List<Integer> order = r.all("episode_ids").stream().map(Integer::parseInt).toList();
        if (order.size() != current.size() || !current.containsAll(order)) {
            throw new ApiError(400, "episode_ids must name each episode of the channel once");
        }
        current.clear();
        current.addAll(order);
        return map();
    }

    private Object stats(Req r) {
        JsonObject c = mine(channelBySlug(r.p("slug")));
        int cid = id(c);
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        List<JsonObject> eps = channelEpisodes(c);
        Map<String, Object> overall = map("n_followers", rel("channel.followers", cid).size(),
                "n_likes", eps.stream().mapToInt(e -> rel("episode.likes", id(e)).size()).sum(),
                "n_claps", eps.stream().mapToInt(e -> n(e, "n_claps")).sum(), "n_listens", eps.stream().mapToInt(e -> n(e, "n_plays")).sum());
        return map("overall", overall, "today", period(cid, d -> d.equals(today)), "yesterday", period(cid, d -> d.equals(today.minusDays(1))),
                "this_month", period(cid, d -> d.withDayOfMonth(1).equals(today.withDayOfMonth(1))),
                "last_month", period(cid, d -> d.withDayOfMonth(1).equals(today.minusMonths(1).withDayOfMonth(1))),
                "cluvio_chart_details", map("chart_url", image("chart-" + s(c, "slug")), "sharing_secret", "stub",
                        "expiry_time", Instant.now().plus(1, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS).toString()));
    }

    /** The counts recorded while this server ran, on the days that the test picks. */
    private Map<String, Object> period(int channelId, Predicate<LocalDate> days) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String kind : List.of("n_followers", "n_likes", "n_claps", "n_listens")) {
            String prefix = "stat:" + channelId + ":" + kind + ":";
            out.put(kind, counts.entrySet().stream().filter(e -> e.getKey().startsWith(prefix)
                    && days.test(LocalDate.parse(e.getKey().substring(prefix.length())))).mapToInt(Map.Entry::getValue).sum());
        }
        return out;
    }

    private Object promotion(JsonObject p) {
        return map("id", id(p), "title", s(p, "title"), "uri", s(p, "uri"), "image", image("promotion-" + id(p)),
                "can_skip", p.get("can_skip"), "max_frequency", p.get("max_frequency"), "action_text", s(p, "action_text"),
                "content", map("url", audio("promotion-" + id(p))));
    }

    private Object createChannel(Req r) {
        JsonObject c = new JsonObject();
        c.addProperty("id", nextId++);
        c.addProperty("author", me);
        c.addProperty("status", "live");
        c.addProperty("language", s(users.get(me), "app_language"));
        c.addProperty("slug", slugOf(required(r.f("title"), "title"), slug -> channels.values().stream().anyMatch(o -> slug.equals(s(o, "slug")))));
        c.addProperty("image", "channel-" + id(c));
        if (r.files.containsKey("icon")) server.keepUpload(s(c, "image"), r.files.get("icon"));
        applyChannelForm(c, r);
        channels.put(id(c), c);
        return map("channel", channel(c));
    }

    private void applyChannelForm(JsonObject c, Req r) {
        c.addProperty("title", required(r.f("title"), "title"));
        c.addProperty("title_secondary", r.f("title_secondary"));
        c.addProperty("description", r.f("description"));
        c.addProperty("updated_on", now());
        if (r.f("content_type") != null && !r.f("content_type").isBlank()) {
            c.addProperty("content_type", s(known(findIdOrSlug("content_types", r.f("content_type")), "content type"), "slug"));
        }
        JsonArray genres = new JsonArray();
        for (String key : List.of("primary_genre_id", "secondary_genre_id")) {
            if (r.f(key) != null && !r.f(key).isBlank()) genres.add(s(known(findIdOrSlug("genres", r.f(key)), "genre"), "slug"));
        }
        if (genres.size() > 0) c.add("genres", genres);
        if (r.f("primary_genre_id") != null && !r.f("primary_genre_id").isBlank()) c.add("primary_genre", genres.get(0));
        if (r.f("sub_types") != null) c.add("sub_types", StubServer.GSON.toJsonTree(ints(r.f("sub_types"))));
    }

    private Object editChannel(Req r) {
        JsonObject c = mine(found(channels.get(Integer.parseInt(r.need("channel_id"))), "Channel"));
        applyChannelForm(c, r);
        if (r.files.containsKey("icon")) c.addProperty("image", server.keepUpload("channel-" + id(c) + "-" + nextId++, r.files.get("icon")));
        return map("channel", channel(c));
    }

    private Object deleteChannel(Req r) {
        JsonObject c = mine(channelBySlug(r.p("slug")));
        for (int eid : rel("channel.episodes", id(c))) removeEpisode(eid);
        channels.remove(id(c));
        return map();
    }

    private void removeEpisode(int eid) {
        episodes.remove(eid);
        comments.values().removeIf(x -> n(x, "episode") == eid);
    }

    private Object deleteEpisode(Req r) {
        JsonObject e = episode(r.pi("id"));
        mine(channels.get(n(e, "channel")));
        rel("channel.episodes", n(e, "channel")).remove(id(e));
        removeEpisode(id(e));
        return map();
    }

    private Object createEpisode(Req r) {
        JsonObject c = mine(found(channels.get(Integer.parseInt(r.need("channel_id"))), "Channel"));
        JsonObject e = new JsonObject();
        e.addProperty("id", nextId++);
        e.addProperty("channel", id(c));
        e.addProperty("slug", slugOf(required(r.f("title"), "title"), slug -> episodes.values().stream().anyMatch(o -> slug.equals(s(o, "slug")))));
        e.addProperty("status", "uploading");
        e.addProperty("duration_s", Long.parseLong(r.need("duration")));
        applyEpisodeForm(e, r);
        episodes.put(id(e), e);
        rel("channel.episodes", id(c)).add(id(e));
        c.addProperty("updated_on", now());
        Map<String, Object> out = episode(e, false);
        out.put("upload_key", "episode-" + id(e));
        return map("episode", out, "channel", channel(c));
    }

    private void applyEpisodeForm(JsonObject e, Req r) {
        e.addProperty("title", required(r.f("title"), "title"));
        e.addProperty("description", r.f("description"));
        e.addProperty("language", s(known(find("languages", "id", r.need("language_id")), "language"), "slug"));
        JsonArray tags = new JsonArray();
        for (int tag : ints(r.f("tags"))) tags.add(id(known(find("episode_tags", "id", String.valueOf(tag)), "tag")));
        e.add("tags", tags);
        Map<String, Object> credits = new LinkedHashMap<>();
        for (String role : List.of("authors", "writers", "producers", "voice_artists")) {
            List<Object> people = new ArrayList<>();
            for (int uid : ints(r.f(role))) people.add(map("id", uid, "title", s(known(users.get(uid), "user"), "name"), "slug", "user-" + uid));
            if (r.f(role + "_title") != null) for (String t : r.f(role + "_title").split(",")) if (!t.isBlank()) people.add(map("title", t.trim()));
            if (!people.isEmpty()) credits.put(role, people);
        }
        e.add("credits", StubServer.GSON.toJsonTree(credits));
        if (r.files.containsKey("icon")) e.addProperty("image", server.keepUpload("episode-" + id(e) + "-" + nextId++, r.files.get("icon")));
    }

    private Object editEpisode(Req r) {
        JsonObject e = episode(r.pi("episodeId"));
        if (r.pi("episodeId") != Integer.parseInt(r.need("episode_id"))) throw new ApiError(400, "episode_id does not match the path");
        mine(channels.get(n(e, "channel")));
        JsonObject target = mine(found(channels.get(Integer.parseInt(r.need("channel_id"))), "Channel"));
        if (id(target) != n(e, "channel")) {
            rel("channel.episodes", n(e, "channel")).remove(id(e));
            rel("channel.episodes", id(target)).add(id(e));
            e.addProperty("channel", id(target));
        }
        applyEpisodeForm(e, r);
        publish(e, r.need("time_publish_option"), r.f("publish_time"));
        return episode(e, true);
    }

    /** "publish-later" keeps the episode from listeners until its time; anything else publishes it now. */
    private void publish(JsonObject e, String option, String time) {
        e.addProperty("time_publish_option", option);
        if (!e.has("media_url") && "uploading".equals(s(e, "status"))) return;
        if (option.equals("publish-later")) {
            e.addProperty("status", "scheduled");
            e.addProperty("to_be_published_on", required(time, "publish_time"));
        } else if (!"live".equals(s(e, "status"))) {
            e.addProperty("status", "live");
            e.addProperty("published_on", now());
        }
    }

    private Object updateEpisode(Req r) {
        JsonObject e = episode(r.pi("episodeId"));
        mine(channels.get(n(e, "channel")));
        e.addProperty("media_url", server.storedUrl(base, required(r.f("media_url"), "media_url")));
        e.addProperty("media_key", r.need("media_key"));
        publish(e, r.need("time_publish_option"), r.f("publish_time"));
        return episode(e, true);
    }

    private Object likeEpisode(Req r, boolean like) {
        JsonObject e = episode(r.pi("id"));
        if (like) {
            if (rel("episode.likes", id(e)).add(me)) stat(n(e, "channel"), "n_likes");
        } else {
            rel("episode.likes", id(e)).remove(me);
        }
        return map("n_likes", rel("episode.likes", id(e)).size());
    }

    private Object feedback(Req r) {
        JsonObject e = episode(Integer.parseInt(r.need("episode_id")));
        Set<String> known = new HashSet<>();
        data.getAsJsonObject("config").getAsJsonArray("feedback_reasons").forEach(x -> known.add(s(x.getAsJsonObject(), "id")));
        List<String> reasons = r.all("feedback_reasons");
        if (reasons.isEmpty() || !known.containsAll(reasons)) throw new ApiError(400, "Unknown feedback reason");
        received.add(StubServer.GSON.toJsonTree(map("episode", id(e), "reasons", reasons, "user", me)));
        return map("message", "Thank you for your feedback");
    }

    private Object claps(Req r) {
        int total = 0;
        for (JsonElement x : r.json.getAsJsonObject().getAsJsonArray("claps")) {
            JsonObject clap = x.getAsJsonObject();
            JsonObject e = episode(clap.get("episode_id").getAsInt());
            int k = clap.getAsJsonArray("timestamps").size();
            bump(e, "n_claps", k);
            counts.merge("claps:" + id(e) + ":" + me, k, Integer::sum);
            for (int i = 0; i < k; i++) stat(n(e, "channel"), "n_claps");
            total += k;
        }
        return map("n_claps", total);
    }

    /** Player events: an episode event counts one play per session and puts the episode first in the recent listens. */
    private Object events(Req r) {
        JsonArray events = r.json.getAsJsonObject().getAsJsonArray("events");
        for (JsonElement x : events) {
            received.add(x);
            JsonObject event = x.getAsJsonObject();
            JsonObject d = event.has("data") ? event.getAsJsonObject("data") : new JsonObject();
            if (!d.has("episode_id")) continue;
            JsonObject e = episodes.get(d.get("episode_id").getAsInt());
            if (e == null) continue;
            Set<Integer> listens = rel("user.listens", me);
            listens.remove(id(e));
            listens.add(id(e));
            if (playSessions.add(s(event, "session_id") + ":" + id(e))) {
                bump(e, "n_plays", 1);
                stat(n(e, "channel"), "n_listens");
            }
        }
        return map("n_events", events.size());
    }

    private Object recommendedEpisodes(Req r) {
        JsonObject e = episode(r.pi("id"));
        List<JsonObject> own = channelEpisodes(channels.get(n(e, "channel")));
        int at = own.indexOf(e);
        List<JsonObject> out = new ArrayList<>(own.subList(Math.max(0, at + 1), own.size()));
        similar(channels.get(n(e, "channel"))).forEach(c -> channelEpisodes(c).stream().limit(1).forEach(out::add));
        return map("recommnedations", episodesOut(out, true), "episode", episode(e, true));
    }

    private JsonObject addComment(JsonObject e, JsonObject parent, Req r) {
        JsonObject c = new JsonObject();
        c.addProperty("id", nextId++);
        c.addProperty("episode", id(e));
        c.addProperty("user", me);
        c.addProperty("type", required(r.f("type"), "type"));
        c.addProperty("text", required(r.f("body"), "body"));
        c.addProperty("created", now());
        if (parent != null) c.addProperty("parent", id(parent));
        comments.put(id(c), c);
        return c;
    }

    private Object playlistEpisodes(Req r) {
        JsonObject p = playlistBySlug(r.p("slug"));
        Page<JsonObject> page = page(r, rel("playlist.episodes", id(p)).stream().map(episodes::get)
                .filter(e -> e != null && isLive(e)).toList());
        Map<String, Object> out = playlist(p);
        List<Integer> listened = new ArrayList<>(rel("user.listens", me));
        listened.retainAll(rel("playlist.episodes", id(p)));
        if (!listened.isEmpty()) out.put("resume_episode", episode(episodes.get(listened.get(listened.size() - 1)), true));
        return map("playlist", out, "episodes", episodesOut(page.items(), true), "has_more", page.more());
    }

    private Object radioGenre(Req r, JsonObject g, int size) {
        Page<JsonObject> p = page(r, radios.values().stream().filter(x -> s(g, "slug").equals(s(x, "genre"))).toList(), size);
        Map<String, Object> out = genre(g);
        out.put("radio_channels", p.items().stream().map(this::radio).toList());
        out.put("has_more", p.more());
        return out;
    }

    private List<JsonObject> searchableEpisodes(Req r) {
        int channelId = r.qi("channel_id", 0);
        return visibleChannels().stream().filter(c -> channelId <= 0 || id(c) == channelId)
                .flatMap(c -> channelEpisodes(c).stream()).toList();
    }

    private Object search(Req r) {
        String q = r.q("q", "");
        String type = r.q("type", null);
        int channelId = r.qi("channel_id", 0);
        Map<String, Object> out = new LinkedHashMap<>();
        if (q.isBlank()) return out;
        if (channelId <= 0) {
            if (type == null || type.equals("channel")) {
                out.put("channels", section(r, channelsOf(c -> matches(q, s(c, "title"), s(c, "description"))), this::channel));
            }
            if (type == null || type.equals("playlist")) {
                out.put("playlists", section(r, playlists.values().stream().filter(p -> matches(q, s(p, "title"), s(p, "description"))).toList(), this::playlist));
            }
            if (type == null || type.equals("radio")) {
                out.put("radio_channels", section(r, radios.values().stream().filter(x -> matches(q, s(x, "title"))).toList(), this::radio));
            }
            if (type == null || type.equals("user")) {
                out.put("users", section(r, users.values().stream().filter(u -> matches(q, s(u, "name"))).toList(), u -> user(u, false)));
            }
        }
        if (type == null || type.equals("episode")) {
            out.put("episodes", section(r, searchableEpisodes(r).stream().filter(e -> matches(q, s(e, "title"), s(e, "description"))).toList(),
                    e -> episode(e, true)));
        }
        return out;
    }

    /** A page of what matched; none is no section (null, left out of the answer). */
    private Map<String, Object> section(Req r, List<JsonObject> found, java.util.function.Function<JsonObject, Object> render) {
        Page<JsonObject> p = page(r, found);
        if (p.items().isEmpty()) return null;
        return map("items", p.items().stream().map(render).toList(), "has_more", p.more());
    }
}
