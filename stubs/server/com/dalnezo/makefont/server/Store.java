// Replacement of the app's backend for runs and tests: its in-memory state, the seed content and the JSON views the app reads.
package com.dalnezo.makefont.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static com.dalnezo.makefont.server.Api.enc;
import static com.dalnezo.makefont.server.Api.num;
import static com.dalnezo.makefont.server.Api.str;

class Store {
    static class User {
        int id, signRun, freeUsed, written, today; long signDay, sharedDay, todayDay, date = now();
        String cc = "86", phone = "", pwd = "", name, img = "", email = "", sign = "", birth = "", addr = "", gender = "0", tab = "0", signPic = "";
        final Set<String> other = new HashSet<>();
        final Map<Integer, Long> follows = new LinkedHashMap<>();
    }

    static class Font {
        int id, uid, actId, modelId, goal = 100, complete, isShow = 1, genLeft, downloads, views, shares;
        boolean camera, deleted, signed, freeUsed, ttfInput;
        String name, desc = "", brushType = "7", brushWidth = "17", mode = "0", userWrite = "";
        long date = now(), upd = date, genStart, genDone;
        final Set<Integer> zans = new LinkedHashSet<>(), votes = new LinkedHashSet<>();
    }

    static class Prod {
        int id, uid, actId, shares, clicks, reports; boolean published, deleted; long date = now();
        String name = "", author = "", modelId = "", size = "", surfaceSize = "", zikuList = "", createFrom = "";
        final Set<Integer> likes = new LinkedHashSet<>();
    }

    static class Order { String no, fontId, ctype, amount; int uid, payType; boolean paid; long date = now(); }

    static class Msg { int id, to, from, ziku, prod; String type; long date = now(); }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Font> fonts = new LinkedHashMap<>();
    final Map<Integer, Prod> prods = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<Msg> msgs = new ArrayList<>();
    final List<Map<String, ?>> mails = new ArrayList<>(), feedback = new ArrayList<>();
    final JsonObject seed;
    private final FontServer srv;
    private int nextUser = 10001, nextFont = 1001, nextProd = 5001, nextMsg = 1, nextOrder = 1;

    Store(FontServer srv) {
        this.srv = srv;
        seed = JsonParser.parseString(loadSeed().replace("{base}", srv.baseUrl())).getAsJsonObject();
    }

    /** seed.json: property makefont.seed, else the class path (the build copies it there). */
    private static String loadSeed() {
        try {
            String p = System.getProperty("makefont.seed");
            if (p != null) return Files.readString(new File(p).toPath());
            try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
                if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) { throw new IllegalStateException("seed.json unreadable", e); }
        throw new IllegalStateException("seed.json not found (set -Dmakefont.seed=PATH)");
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static long now() { return System.currentTimeMillis() / 1000; }
    static long day() { return (System.currentTimeMillis() + 8 * 3600_000L) / 86400_000L; }
    String url(String key) { return srv.baseUrl() + "/" + key; }
    String img(String name) { return srv.baseUrl() + "/img/" + name + ".png"; }

    // ---------------------------------------------------------------- users
    User user(int id) { return users.get(id); }
    User byPhone(String cc, String phone) { return users.values().stream().filter(u -> !phone.isEmpty() && u.phone.equals(phone) && u.cc.equals(Api.cc(cc))).findFirst().orElse(null); }
    User newUser() { User u = new User(); u.id = nextUser++; u.name = "用户" + u.id; users.put(u.id, u); return u; }
    List<User> fans(int id) { return users.values().stream().filter(u -> u.follows.containsKey(id)).collect(Collectors.toList()); }
    String uimg(User u) { return u == null ? "" : u.img.isEmpty() ? img("user_" + u.id) : u.img.startsWith("http") ? u.img : url(u.img); }
    String uname(int id) { User u = user(id); return u == null ? "" : u.name; }

    String fstate(int a, int b) {
        User x = user(a), y = user(b);
        if (x == null || y == null || !x.follows.containsKey(b)) return "0";
        return y.follows.containsKey(a) ? "2" : "1";
    }

    Map<String, Object> pdi(User u, int v) {
        return m("user_id", "" + u.id, "user_name", u.name, "user_img_url", uimg(u), "user_email", u.email, "user_phone", u.phone, "user_sign", u.sign,
                "user_birth", u.birth, "user_address", u.addr, "user_gender", u.gender, "user_tab", u.tab, "login_name", u.phone, "country_code", u.cc,
                "fensi_count", "" + fans(u.id).size(), "follow_count", "" + u.follows.size(), "follow_state", fstate(v, u.id),
                "ziku_totalcount", "" + fontsOf(u.id, f -> true).size(), "pro_totalcount", "" + prodList(p -> p.uid == u.id).size(),
                "is_set_pwd", u.pwd.isEmpty() ? "0" : "1", "common_count", "" + freeLeft(u), "h5_url", srv.baseUrl() + "/h5/user.html?user_id=" + u.id);
    }

    Map<String, Object> fan(User x, int v) {
        return m("user_id", "" + x.id, "user_name", x.name, "user_img", uimg(x), "user_sign", x.sign, "fensi_count", "" + fans(x.id).size(),
                "ziku_count", "" + fontsOf(x.id, f -> true).size(), "state", fstate(v, x.id), "date", "" + x.follows.getOrDefault(v, x.date));
    }

    Map<String, Object> userItem(User u) {
        Map<String, Object> r = m("userId", "" + u.id, "loginName", u.phone, "userName", u.name, "countryCode", u.cc, "userPhone", u.phone, "gender", u.gender,
                "userBirth", u.birth, "userAddress", u.addr, "userSign", u.sign, "userHeadImage", uimg(u), "userEmail", u.email, "userTab", u.tab, "userType", "0",
                "fontCount", "" + fontsOf(u.id, f -> true).size(), "commonCount", "" + freeLeft(u), "userCreateFontCommonCount", fontsOf(u.id, this::generated).size(),
                "productionCount", "" + prodList(p -> p.uid == u.id).size(), "isHavePassword", u.pwd.isEmpty() ? "0" : "1", "userFollowCount", "" + u.follows.size(),
                "isPhoneRegister", u.phone.isEmpty() ? "0" : "1", "userFollowedCount", "" + fans(u.id).size(),
                "userTotalZanCount", "" + (fontsOf(u.id, f -> true).stream().mapToInt(f -> f.zans.size()).sum() + prodList(p -> p.uid == u.id).stream().mapToInt(p -> p.likes.size()).sum()),
                "userHeadImage", uimg(u));
        signInfo(u).forEach((k, v) -> r.put(k, "" + v));
        return r;
    }

    boolean signedToday(User u) { return u.signDay == day(); }

    Map<String, Object> signInfo(User u) {
        int today = u.todayDay == day() ? u.today : 0, goal = seed.get("dailyWriteGoal").getAsInt();
        return m("totalWritePer", Math.min(100, u.written * 100 / 6886), "todayWriteFontCount", today, "totalWriteFontCount", u.written,
                "todayWritePer", Math.min(100, today * 100 / Math.max(1, goal)), "isHavePassword", u.pwd.isEmpty() ? 0 : 1, "signStatue", signedToday(u) ? 1 : 0,
                "shareStatue", u.sharedDay == day() ? 1 : 0, "continueSignCount", signedToday(u) || u.signDay == day() - 1 ? u.signRun : 0);
    }

    void wrote(int uid, int n) {
        User u = user(uid);
        if (u == null || n <= 0) return;
        if (u.todayDay != day()) { u.todayDay = day(); u.today = 0; }
        u.today += n; u.written += n;
    }

    // ---------------------------------------------------------------- messages
    void msg(String type, int to, int from, int ziku, int prod) {
        if (to == 0 || to == from) return;
        Msg x = new Msg(); x.id = nextMsg++; x.type = type; x.to = to; x.from = from; x.ziku = ziku; x.prod = prod;
        msgs.add(x);
    }

    private static boolean byDate(String type) { return type.equals("gz") || type.equals("assist"); }

    int newMsgs(int uid, String type, String marker) {
        long mk = Api.lng(marker);
        return (int) msgs.stream().filter(x -> x.to == uid && x.type.equals(type) && x.date <= now() && (byDate(type) ? x.date : x.id) > mk).count();
    }

    List<Map<String, Object>> msgList(int uid, String type, int lastId, long lastDate) {
        List<Msg> l = msgs.stream().filter(x -> x.to == uid && x.type.equals(type) && x.date <= now() && (lastId == 0 || x.id < lastId) && (lastDate == 0 || x.date < lastDate)).collect(Collectors.toList());
        Collections.reverse(l);
        return l.stream().limit(20).map(x -> {
            User f = user(x.from);
            Font ft = fonts.get(x.ziku);
            Prod p = prods.get(x.prod);
            String pic = ft != null ? namePic(ft) : p != null ? url(pkey(p, "surface.png")) : "";
            String text = type.equals("zan") ? (p != null ? "赞了你的作品" : "赞了你的字体") : type.equals("gz") ? "关注了你" : type.equals("zikumake") ? "你的字体已生成" : "";
            return m("id", "" + x.id, "type", type.equals("zan") ? (p != null ? 8 : 7) : type.equals("gz") ? 3 : type.equals("zikumake") ? 16 : 5,
                    "user_id", "" + x.from, "user_name", f == null ? "" : f.name, "user_img_url", uimg(f), "act_id", ft == null ? 0 : ft.actId, "act_name", "", "act_type", "",
                    "detail_id", "" + (ft != null ? ft.id : p != null ? p.id : x.from), "detail", text, "pic", pic, "pic_url", pic, "pic_size", "",
                    "date", "" + x.date, "font_name", ft == null ? "" : ft.name, "ziku_userid", ft == null ? "" : "" + ft.uid, "ziku_username", ft == null ? "" : uname(ft.uid),
                    "complete_count", ft == null ? 0 : ft.complete, "gz_state", fstate(uid, x.from), "s_text", text, "is_new", true);
        }).collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- fonts
    Font newFont(int uid, String name) {
        Font f = new Font(); f.id = nextFont++; f.uid = uid; f.name = name; f.genLeft = seed.get("generateTimes").getAsInt();
        fonts.put(f.id, f);
        return f;
    }

    Font font(int id) { Font f = fonts.get(id); return f == null || f.deleted ? null : f; }

    List<Font> fontsWhere(Predicate<Font> p) {
        List<Font> l = fonts.values().stream().filter(f -> !f.deleted && p.test(f)).collect(Collectors.toList());
        Collections.reverse(l);
        return l;
    }

    List<Font> fontsOf(int uid, Predicate<Font> p) { return fontsWhere(f -> f.uid == uid && p.test(f)); }
    List<Font> publicFonts() { return fontsWhere(f -> f.isShow == 1 && generated(f)); }

    String key(Font f, String rest) {
        return (rest.startsWith("photobig") || rest.startsWith("unzip") || rest.startsWith("fontpic") ? "camera/" : "font/") + f.uid + "/" + f.id + "/" + rest;
    }

    List<String> names(String prefix) {
        return srv.objects.keySet().stream().filter(k -> k.startsWith(prefix)).map(k -> k.substring(prefix.length())).sorted().collect(Collectors.toList());
    }

    int charCount(Font f) { return (int) names(key(f, "chars/")).stream().filter(n -> n.endsWith(".png")).count(); }
    String namePic(Font f) { return img("fontname_" + f.id); }
    String ttfUrl(Font f) { return generated(f) ? srv.baseUrl() + "/ttf/" + f.id + "/" + enc(f.name) + ".zip" : ""; }
    int status(Font f) { return f.genDone == 0 ? 0 : System.currentTimeMillis() < f.genDone ? 1 : 2; }
    boolean generated(Font f) { return status(f) == 2; }

    /** No served package builds a TTF from handwriting: a generated font is served as a copy of the machine font under its name (see FontServer.file). */
    void generate(Font f) {
        f.genStart = System.currentTimeMillis();
        f.genDone = f.genStart + Long.getLong("makefont.genDelayMs", seed.get("generateDelayMs").getAsLong()) + 1;
        f.upd = now();
        msg("zikumake", f.uid, 0, f.id, 0);
        msgs.get(msgs.size() - 1).date = f.genDone / 1000;
    }

    String queueIndex(Font f) {
        if (f == null || status(f) != 1) return "0";
        long ahead = fonts.values().stream().filter(x -> status(x) == 1 && x.genStart < f.genStart).count();
        return ahead == 0 ? "-1" : "" + ahead;
    }

    String actName(int actId) { JsonObject e = event(actId); return e == null ? "" : str(e, "act_name"); }

    /** One snake_case view of a font for all the legacy list beans (FontCreatingItem, TypefaceBean, FontListItem, DynamicBean, MainMyFontsWrittenItem...). */
    Map<String, Object> zk(Font f, int v) {
        User o = user(f.uid);
        String on = o == null ? "" : o.name, ttf = ttfUrl(f), pic = url(key(f, "preview.png")), np = namePic(f), st = "" + status(f);
        boolean g = generated(f);
        return m("ziku_id", "" + f.id, "dynamic_id", "" + f.id, "type", 2, "ziku_name", f.name, "desc", f.desc, "ziku_desc", f.desc,
                "user_id", "" + f.uid, "user_name", on, "owner_name", on, "author", on, "createUserId", "" + f.uid, "user_img", uimg(o), "user_img_url", uimg(o),
                "date", "" + f.upd, "late_data", "" + f.upd, "complete_count", "" + f.complete, "want_count", "" + f.goal, "goal_num", "" + f.goal,
                "font_type", f.camera ? "1" : "0", "method", 0, "mode", f.mode, "brush_type", f.brushType, "brush_width", f.brushWidth, "style_name", "",
                "is_delete", "0", "ziku_state", st, "state", st, "font_state", "", "is_ttf", g ? "1" : "0", "ttf_state", g ? "1" : "0", "ttf_level", "0", "ttflevel", "0",
                "ttf_url", ttf, "ttfurl", g ? List.of(ttf) : List.of(), "zip_url", ttf, "public_url", ttf, "ziku_pic", pic, "tmpic", np, "ziku_bgpic", pic,
                "ziku_bigpic", pic, "newpic_url", pic, "smallpicurl", pic, "smallpic", pic, "v_pic", pic, "images", List.of(pic), "zikuarr", List.of(),
                "download_count", "" + f.downloads, "down_count", "" + f.downloads, "view_count", "" + f.views, "good_count", "" + f.zans.size(),
                "zan_count", "" + f.zans.size(), "is_good", f.zans.contains(v) ? "0" : "1", "is_zan", f.zans.contains(v) ? "1" : "0",
                "vote_count", "" + f.votes.size(), "vote_state", f.votes.contains(v) ? "1" : "0", "gz_state", fstate(v, f.uid), "sharecount", "" + f.shares, "share_count", "" + f.shares,
                "act_id", "" + f.actId, "act_name", actName(f.actId), "model_id", "" + f.modelId, "model_name", modelName(f.modelId), "doc_id", "0",
                "bg_num", "1", "step", "1", "is_show", "" + f.isShow, "is_sign", f.signed ? "1" : "0", "is_alone", "1", "new_ziku", "1", "up_sc", "0",
                "input_ttf", f.ttfInput ? "1" : "0", "create_version", "", "zoom", "1", "in_process", status(f) == 1, "price", "0", "is_pay", "1", "commodity_type", "0");
    }

    List<Map<String, Object>> images(Font f) {
        return List.of(m("fileType", "3", "filePath", namePic(f)), m("fileType", "1", "filePath", url(key(f, "preview.png"))));
    }

    Map<String, Object> fontItem(Font f, int v) {
        User o = user(f.uid);
        String g = generated(f) ? "1" : "0";
        return m("fontId", "" + f.id, "fontName", f.name, "completeCount", "" + f.complete, "docType", "0", "createTime", "" + f.date, "date", "" + f.upd,
                "showImageList", images(f), "zanCount", "" + f.zans.size(), "isZan", f.zans.contains(v) ? "1" : "0", "score", "0", "parentId", "0",
                "price", str(seed.getAsJsonObject("prices"), "fontPrice"), "iosPrice", "0", "isPay", paidFor(f.uid, "" + f.id) || f.freeUsed ? "1" : "0", "isShowChannel", f.signed ? "1" : "0",
                "commodityType", "0", "smallImagePath", key(f, "chars/"), "configPath", url(key(f, "codes.ini")), "ttfPath", ttfUrl(f), "userId", "" + f.uid,
                "userName", o == null ? "" : o.name, "createVersion", "", "isNewFont", "1", "fontType", f.camera ? "1" : "2", "mode", f.mode, "actId", "" + f.actId,
                "goalCount", "" + f.goal, "modelId", "" + f.modelId, "modelName", modelName(f.modelId), "zoom", "1", "brushType", f.brushType, "styleName", "",
                "downloadCount", "" + f.downloads, "fontNameImagePath", namePic(f), "brushWidth", f.brushWidth, "isHaveTtf", g, "listOrder", "0", "putaway", "1",
                "isDelete", "0", "namePic", namePic(f), "contourpath", "", "actName", actName(f.actId), "status", "" + status(f), "upSc", "0", "ttf_level", "0",
                "previewPicture", url(key(f, "preview.png")), "ttfIsInput", f.ttfInput ? "1" : "0", "ttfCreateDate", "" + f.genDone / 1000, "userImageUrl", uimg(o),
                "userFollowState", fstate(v, f.uid), "want_count", "" + f.goal, "updateDate", "" + f.upd);
    }

    Map<String, Object> fontDir(Font f) {
        return m("fontId", "" + f.id, "fontName", f.name, "fontDesc", f.desc, "smallImagePath", key(f, "chars/"), "configPath", key(f, "codes.ini"),
                "backViewPath", key(f, "writing/"), "templateBigImagePath", key(f, "template/"), "fontFileList", images(f), "bgNum", "1", "documentContent", f.desc);
    }

    Map<String, Object> makeItem(Font f) {
        return m("fontId", "" + f.id, "fontName", f.name, "type", f.camera ? 1 : 2, "completeCount", "" + f.complete, "goalCount", "" + f.goal,
                "ttfState", "" + status(f), "ttfLevel", "0", "isNew", "1", "tmPic", namePic(f), "isDelete", "0", "showImageList", images(f));
    }

    Map<String, Object> hotItem(Font f, int v) {
        return m("actId", f.actId, "actName", actName(f.actId), "completeCount", "" + f.complete, "date", "" + f.upd, "docId", "0", "downloadCount", "" + f.downloads,
                "fontId", "" + f.id, "fontName", f.name, "isSign", f.signed ? "1" : "0", "isZan", f.zans.contains(v) ? "1" : "0", "showImageList", images(f),
                "showImageUrlInList", namePic(f), "ttfLevel", "0", "userId", "" + f.uid, "userImageUrl", uimg(user(f.uid)), "userName", uname(f.uid),
                "viewCount", "" + f.views, "zanCount", "" + f.zans.size());
    }

    Map<String, Object> draftInfo(Font f, int v) {
        User o = user(f.uid);
        return m("activityId", f.actId, "activityName", actName(f.actId), "fontId", "" + f.id, "fontName", f.name, "fontDesc", f.desc, "userId", "" + f.uid,
                "userName", uname(f.uid), "userHeadImage", uimg(o), "userSign", o == null ? "" : o.sign, "fontCompleteCount", f.complete, "fontType", f.camera ? 1 : 0,
                "imagePath", namePic(f), "ziku_bgpic", url(key(f, "preview.png")), "isZan", f.zans.contains(v) ? "1" : "0");
    }

    Map<String, Object> vote(Font f, int v) { return m("vote_state", f.votes.contains(v) ? "1" : "0", "vote_count", "" + f.votes.size(), "ziku_id", "" + f.id, "from_type", 0); }

    String fontName(String id) {
        Font f = fonts.get(num(id));
        if (f != null) return f.name;
        JsonObject x = saleFont(id);
        return x == null ? "" : str(x, "ziku_name");
    }

    boolean sensitive(String s) {
        for (JsonElement w : seed.getAsJsonArray("sensitiveWords")) if (!w.getAsString().isEmpty() && s.contains(w.getAsString())) return true;
        return false;
    }

    // ---------------------------------------------------------------- activities (seed) and their fonts
    JsonObject event(int actId) {
        for (JsonElement e : seed.getAsJsonArray("events")) if (e.getAsJsonObject().get("act_id").getAsInt() == actId) return e.getAsJsonObject();
        return null;
    }

    JsonObject model(int modelId) {
        for (JsonElement e : seed.getAsJsonArray("events"))
            for (JsonElement md : e.getAsJsonObject().getAsJsonArray("models")) if (md.getAsJsonObject().get("model_id").getAsInt() == modelId) return md.getAsJsonObject();
        return null;
    }

    String modelName(int id) { JsonObject md = model(id); return md == null ? "" : str(md, "model_name"); }

    /** 0 not started, 1 running, 2 ended (seconds in the seed). */
    int eventState(JsonObject ev) { long n = now(); return n < ev.get("start_time").getAsLong() ? 0 : n < ev.get("dead_line").getAsLong() ? 1 : 2; }

    Map<String, Object> eventHead(JsonObject ev) {
        JsonArray models = new JsonArray();
        for (JsonElement md : ev.getAsJsonArray("models")) { JsonObject o = new JsonObject(); o.add("model_id", md.getAsJsonObject().get("model_id")); o.add("model_name", md.getAsJsonObject().get("model_name")); models.add(o); }
        return m("act_id", str(ev, "act_id"), "act_name", str(ev, "act_name"), "act_type", str(ev, "act_type"), "activity_pic", str(ev, "activity_pic"),
                "content", str(ev, "content"), "doc_id", str(ev, "doc_id"), "model_data", models, "state", "" + eventState(ev));
    }

    List<Map<String, Object>> actFonts(int actId, int v, String kind) {
        List<Font> l = fontsWhere(f -> f.actId == actId && f.isShow == 1);
        if (kind.equals("g_hotlist")) l.sort(Comparator.comparingInt((Font f) -> -f.votes.size()));
        if (kind.equals("g_maxlist")) l.sort(Comparator.comparingInt((Font f) -> -f.complete));
        return l.stream().map(f -> zk(f, v)).collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- productions
    Prod newProd(int uid) { Prod p = new Prod(); p.id = nextProd++; p.uid = uid; prods.put(p.id, p); return p; }
    String pkey(Prod p, String name) { return "production/" + p.uid + "/" + p.id + "/" + name; }

    List<Prod> prodList(Predicate<Prod> q) {
        List<Prod> l = prods.values().stream().filter(p -> p.published && !p.deleted && q.test(p)).collect(Collectors.toList());
        Collections.reverse(l);
        return l;
    }

    List<Font> prodFonts(Prod p) {
        return Arrays.stream(p.zikuList.split("[,_|\\s]+")).map(s -> fonts.get(num(s))).filter(Objects::nonNull).collect(Collectors.toList());
    }

    Map<String, Object> pb(Prod p, int v) {
        User o = user(p.uid);
        List<Map<String, Object>> zl = prodFonts(p).stream().map(f -> zk(f, v)).collect(Collectors.toList());
        return m("production_id", "" + p.id, "production_pic", url(pkey(p, "surface.png")), "zikulist", zl, "zk", zl, "good_count", p.likes.size(), "s_author", p.author,
                "user_img_url", uimg(o), "user_name", o == null ? "" : o.name, "s_big_pic", url(pkey(p, "big.jpeg")), "ziku_name", zl.isEmpty() ? "" : zl.get(0).get("ziku_name"),
                "ziku_id", zl.isEmpty() ? "" : zl.get(0).get("ziku_id"), "s_name", p.name, "date", p.date, "is_good", p.likes.contains(v) ? "0" : "1", "share_count", p.shares,
                "n_user_id", "" + p.uid, "s_surface_pic", url(pkey(p, "surface.png")), "surface_size", p.surfaceSize, "actId", "" + p.actId,
                "s_square_pic", url(pkey(p, "square.png")), "s_zip_path", url(pkey(p, "content.zip")), "model_id", p.modelId, "ziku_list", p.zikuList,
                "s_size", p.size, "click_count", "" + p.clicks, "state", "1", "report", "" + p.reports, "delete", "0");
    }

    Map<String, Object> dyn(Prod p, int v) {
        User o = user(p.uid);
        return m("dynamic_id", "" + p.id, "type", 3, "user_id", "" + p.uid, "user_name", o == null ? "" : o.name, "user_img", uimg(o), "product_id", "" + p.id,
                "production_id", "" + p.id, "product_name", p.name, "product_pic", url(pkey(p, "surface.png")), "product_square", url(pkey(p, "square.png")),
                "images", List.of(url(pkey(p, "thumb.jpeg"))), "zikuarr", prodFonts(p).stream().map(f -> zk(f, v)).collect(Collectors.toList()),
                "good_count", p.likes.size(), "is_good", p.likes.contains(v) ? "0" : "1", "gz_state", fstate(v, p.uid), "sharecount", p.shares,
                "act_id", p.actId, "act_name", actName(p.actId), "date", "" + p.date, "in_process", false);
    }

    Map<String, Object> prodItem(Prod p, int v) {
        User o = user(p.uid);
        List<Map<String, Object>> fl = new ArrayList<>();
        for (String id : p.zikuList.split("[,_|\\s]+")) {
            Font f = fonts.get(num(id));
            JsonObject sale = f == null ? saleFont(id) : null;
            Map<String, Object> x = sale == null ? null : saleItem(sale, v); // a font for sale, as the market sells it to this viewer
            if (f != null) fl.add(m("price", "0", "userId", "" + f.uid, "userName", uname(f.uid), "fontImage", namePic(f), "fontName", f.name,
                    "fontId", "" + f.id, "date", "" + f.upd, "ttfLevel", "0", "ttfUrl", ttfUrl(f), "zipPath", ttfUrl(f), "isPay", "1", "commodityType", "0"));
            else if (x != null) fl.add(m("price", x.get("price"), "userId", x.get("userId"), "userName", x.get("userName"), "fontImage", x.get("namePic"), "fontName", x.get("fontName"),
                    "fontId", id, "date", x.get("ttfCreateDate"), "ttfLevel", str(sale, "ttf_level"), "ttfUrl", x.get("ttfPath"), "zipPath", x.get("ttfPath"), "isPay", x.get("isPay"), "commodityType", x.get("commodityType")));
        }
        return m("fontList", fl,
                "userId", "" + p.uid, "userName", o == null ? "" : o.name, "userImageUrl", uimg(o), "updateDate", "" + p.date, "clickCount", "" + p.clicks,
                "isGood", p.likes.contains(v) ? "1" : "0", "userFollowState", fstate(v, p.uid), "surfacePic", url(pkey(p, "surface.png")), "productionId", "" + p.id,
                "actId", "" + p.actId, "bigPic", url(pkey(p, "big.jpeg")), "squarePic", url(pkey(p, "square.png")), "zipPath", url(pkey(p, "content.zip")),
                "productionName", p.name, "productionSize", p.size, "modelId", p.modelId, "goodCount", p.likes.size(), "shareCount", p.shares,
                "report", "" + p.reports, "author", p.author, "isDelete", p.deleted ? "1" : "0", "fontListStr", p.zikuList);
    }

    Map<String, Object> prodInfo(Prod p, int v) {
        User o = user(p.uid);
        return m("productionId", "" + p.id, "userName", o == null ? "" : o.name, "userId", "" + p.uid, "userHeadImage", uimg(o), "userSign", o == null ? "" : o.sign,
                "imagePath", url(pkey(p, "surface.png")), "isZan", p.likes.contains(v) ? "1" : "0", "surfaceSize", p.surfaceSize);
    }

    // ---------------------------------------------------------------- orders and fonts for sale (seed)
    Order newOrder(int uid, String fontId, int payType, String ctype) {
        Order o = new Order(); o.no = "MF" + System.currentTimeMillis() + String.format("%04d", nextOrder++); o.uid = uid; o.fontId = fontId; o.payType = payType; o.ctype = ctype;
        JsonObject sale = saleFont(fontId);
        JsonObject pr = seed.getAsJsonObject("prices");
        o.amount = sale != null ? str(sale, "price") : "-1".equals(str(pr, "fontDiscountPrice")) ? str(pr, "fontPrice") : str(pr, "fontDiscountPrice");
        orders.put(o.no, o);
        return o;
    }

    List<Order> ordersOf(int uid) {
        List<Order> l = orders.values().stream().filter(o -> o.uid == uid).collect(Collectors.toList());
        Collections.reverse(l);
        return l;
    }

    boolean paidFor(int uid, String fontId) { return orders.values().stream().anyMatch(o -> o.uid == uid && o.paid && o.fontId.equals(fontId)); }
    int freeLeft(User u) { return Math.max(0, seed.get("freeFontOrders").getAsInt() - u.freeUsed); }
    boolean mayGenerate(User u, Font f) { return paidFor(u.id, "" + f.id) || f.freeUsed || freeLeft(u) > 0; }
    /** A generation that no order paid for takes the user's free one. */
    void chargeGeneration(User u, Font f) { if (!paidFor(u.id, "" + f.id) && !f.freeUsed) { f.freeUsed = true; u.freeUsed++; } }

    Map<String, Object> order(Order o) {
        return m("orderNumber", o.no, "orderId", o.no, "ordernum", o.no, "orderCreateTime", "" + o.date, "date", "" + o.date, "orderStatus", o.paid ? "2" : "1",
                "n_status", o.paid ? "2" : "0", "payType", o.payType, "aliPayInformation", "local-order=" + o.no, "appId", "", "partnerId", "", "prepayId", "",
                "nonceStr", "", "timeStamp", "" + o.date, "packageStr", "", "sign", "", "signType", "", "ziku_id", o.fontId, "ziku_name", fontName(o.fontId),
                "ziku_pic", img("fontname_" + o.fontId), "pay_amount", o.amount);
    }

    Map<String, Object> orderItem(Order o) {
        JsonObject sale = saleFont(o.fontId);
        Font f = fonts.get(num(o.fontId));
        String ttf = !o.paid ? "" : sale != null ? saleTtf(sale) : f != null ? ttfUrl(f) : "";
        return m("ordernum", o.no, "order_date", o.date, "orderTime", o.date, "date", o.date, "user_id", "" + o.uid, "user_name", uname(o.uid), "ziku_id", o.fontId,
                "ziku_name", fontName(o.fontId), "pay_amount", o.amount, "n_status", o.paid ? 2 : 0, "ttf_url", ttf, "ttfurl", ttf.isEmpty() ? List.of() : List.of(ttf),
                "ttf_level", 0, "tmpic", img("fontname_" + o.fontId), "ziku_pic", img("fontname_" + o.fontId));
    }

    List<JsonObject> saleFonts() {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement s : seed.getAsJsonArray("fontSubjects")) for (JsonElement x : s.getAsJsonObject().getAsJsonArray("fonts")) l.add(x.getAsJsonObject());
        return l;
    }

    JsonObject saleFont(String id) { return saleFonts().stream().filter(x -> str(x, "ziku_id").equals(id)).findFirst().orElse(null); }
    String saleTtf(JsonObject x) { return srv.baseUrl() + "/ttf/" + str(x, "ziku_id") + "/" + enc(str(x, "ziku_name")) + ".zip"; }

    /** A font for sale as FontDetailItem: its file only when bought (or free). */
    JsonObject saleFont(JsonObject x, int uid) {
        JsonObject o = x.deepCopy();
        boolean own = Double.parseDouble(str(x, "price").isEmpty() ? "0" : str(x, "price")) == 0 || paidFor(uid, str(x, "ziku_id"));
        o.addProperty("is_pay", own ? 1 : 0);
        o.addProperty("ttf_url", own ? saleTtf(x) : "");
        o.addProperty("ttfurl", own ? saleTtf(x) : "");
        return o;
    }

    /** A font for sale as FontItem (getFontDetailByFontId): its file only when bought (or free). */
    Map<String, Object> saleItem(JsonObject x, int v) {
        boolean own = Double.parseDouble(str(x, "price")) == 0 || paidFor(v, str(x, "ziku_id"));
        String pic = str(x, "tmpic");
        return m("fontId", str(x, "ziku_id"), "fontName", str(x, "ziku_name"), "userId", str(x, "user_id"), "userName", str(x, "user_name"), "docType", str(x, "doc_id"),
                "actId", "0", "actName", "", "userImageUrl", "", "userFollowState", "0", "fontType", "1", "showImageList", List.of(m("fileType", "3", "filePath", pic)),
                "namePic", pic, "ttfPath", own ? saleTtf(x) : "", "parentId", "0", "commodityType", str(x, "commodity_type"), "isPay", own ? "1" : "0", "price", str(x, "price"),
                "ttfCreateDate", str(x, "date"), "isShowChannel", "0", "isZan", "0", "zanCount", "0", "completeCount", "0", "isDelete", "0", "downloadCount", "0");
    }

    // ---------------------------------------------------------------- templates, word list, pages
    JsonArray templateCategories(boolean urls) {
        JsonArray out = new JsonArray();
        for (JsonElement c : seed.getAsJsonArray("templateCategories")) {
            JsonObject o = c.getAsJsonObject().deepCopy();
            for (JsonElement t : o.getAsJsonArray("subjects")) {
                t.getAsJsonObject().remove("mould");
                t.getAsJsonObject().addProperty("templateUrl", srv.baseUrl() + "/tpl/" + str(t.getAsJsonObject(), "id") + ".zip");
            }
            out.add(o);
        }
        return out;
    }

    byte[] templateZip(String id) throws Exception {
        for (JsonElement c : seed.getAsJsonArray("templateCategories"))
            for (JsonElement t : c.getAsJsonObject().getAsJsonArray("subjects"))
                if (str(t.getAsJsonObject(), "id").equals(id)) {
                    Map<String, byte[]> z = new LinkedHashMap<>();
                    z.put("mould.ini", t.getAsJsonObject().get("mould").toString().getBytes(StandardCharsets.UTF_8));
                    z.put("bgtop.png", FontServer.png("bgtop" + id, 720, 160));
                    z.put("bgtail.png", FontServer.png("bgtail" + id, 720, 120));
                    z.put("bgImage.jpg", FontServer.png("bgImage" + id + ".jpg", 720, 1280));
                    return FontServer.zip(z);
                }
        return null;
    }

    byte[] wordsZip() throws Exception {
        List<String> w = new ArrayList<>();
        seed.getAsJsonArray("sensitiveWords").forEach(e -> w.add(e.getAsString()));
        return FontServer.zip(Map.of("words.txt", String.join("\n", w).getBytes(StandardCharsets.UTF_8)));
    }

    String page(String path) {
        JsonObject pages = seed.getAsJsonObject("pages");
        String p = path.replaceAll("/+", "/"), body = pages.has(p) ? pages.get(p).getAsString() : "<h1>" + p + "</h1>";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + p + "</title></head><body>" + body + "</body></html>";
    }
}
