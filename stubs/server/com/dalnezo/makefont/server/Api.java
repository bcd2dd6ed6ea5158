// Replacement of the app's backend for runs and tests: the calls the app makes, one dispatcher table, state kept in memory.
package com.dalnezo.makefont.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.stream.Collectors;

import static com.dalnezo.makefont.server.Store.*;

class Api {
    interface H { Object run(R r) throws Exception; }

    static final class R {
        final Map<String, String> p;
        String a;
        R(Map<String, String> p) { this.p = p; }
        String s(String k) { String v = p.get(k); return v == null ? "" : v; }
        int i(String k) { try { return (int) Double.parseDouble(s(k).trim()); } catch (Exception e) { return 0; } }
        int uid() { return i("user_id") != 0 ? i("user_id") : i("userId"); }
        int zid() { return i("ziku_id") != 0 ? i("ziku_id") : i("fontId"); }
        boolean has(String k) { return !s(k).isEmpty(); }
    }

    private final Map<String, H> table = new HashMap<>();
    private final FontServer srv;
    final Store db;

    Api(FontServer srv) {
        this.srv = srv;
        db = new Store(srv);
        users(); fonts(); camera(); social(); content(); products(); orders(); javaApi();
    }

    private void on(String keys, H h) { for (String k : keys.split(" ")) table.put(k, h); }

    synchronized Object call(String path, Map<String, String> p) throws Exception {
        R r = new R(p);
        int i = path.indexOf("mobile.php");
        String key;
        if (i >= 0) {
            String[] s = path.substring(i + 10).split("/");
            key = s.length >= 3 ? s[1] + "/" + s[2] : (r.has("c") ? r.s("c") : r.s("m")) + "/" + r.s("a");
        } else key = path.replaceAll("^/+", "");
        H h = table.get(key);
        if (h == null) return i >= 0 || key.matches("font/.*\\.(json|html)") ? m("result", "1", "code", 404, "msg", "unknown call " + key) : null;
        r.a = key.substring(key.indexOf('/') + 1);
        return h.run(r);
    }

    synchronized boolean markPaid(String no) { Order o = db.orders.get(no); if (o == null) return false; o.paid = true; return true; }
    synchronized boolean fontReady(String id) { if (db.saleFont(id) != null) return true; Font f = db.fonts.get(num(id)); return f != null && !f.deleted && db.generated(f); }
    synchronized byte[] templateZip(String id) throws Exception { return db.templateZip(id); }
    synchronized byte[] wordsZip() throws Exception { return db.wordsZip(); }
    synchronized String page(String path) { return db.page(path); }

    // ---------------------------------------------------------------- envelopes
    static Map<String, Object> ri(Object info) { return m("result", 0, "msg", "ok", "info", info); }
    static Map<String, Object> riFail(int code, String msg) { return m("result", code, "msg", msg); }
    static Map<String, Object> cr(Object data) { return m("code", 200, "msg", "success", "data", data); }
    static Map<String, Object> crFail(int code, String msg) { return m("code", code, "msg", msg); }
    static Map<String, Object> ok() { return res("0"); }
    static Map<String, Object> res(String code) { return m("result", code, "msg", "0".equals(code) ? "ok" : "fail"); }
    static Map<String, Object> with(Map<String, Object> a, Object... kv) { a.putAll(m(kv)); return a; }

    static String aes(String s) {
        try {
            byte[] k = System.getProperty("makefont.aesKey", "AES_KEY_16_BYTES").getBytes(StandardCharsets.UTF_8);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
            return Base64.getEncoder().encodeToString(c.doFinal(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static String b64(String s) { return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8)); }

    static <T> List<T> page(List<T> l, int page, int size) {
        int from = Math.max(0, (Math.max(page, 1) - 1) * size);
        return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
    }

    // ---------------------------------------------------------------- users
    private void users() {
        on("Users/sms_login", r -> {
            User u = db.byPhone(r.s("country_code"), r.s("phone"));
            if (u == null) { u = db.newUser(); u.cc = cc(r.s("country_code")); u.phone = r.s("phone"); }
            return ri(db.pdi(u, u.id));
        });
        on("Users/g_devicecheck", r -> ri("ok"));
        // Replies in the JSONP callback form of an OAuth "me" lookup, but with client_id fixed to
        // "qq", a unionid of "UID_" followed by FontServer.md5 of the access token's bytes, and no
        // openid field, unlike the real service, which reports the app's own client id and the
        // user's openid.
        on("oauth2.0/me", r -> ("callback( " + FontServer.GSON.toJson(m("client_id", "qq", "unionid", "UID_" + FontServer.md5(r.s("access_token").getBytes(StandardCharsets.UTF_8)))) + " );\n").getBytes(StandardCharsets.UTF_8));
        on("Users/g_persondetail", r -> { User u = db.user(r.uid()); return u == null ? m() : db.pdi(u, u.id); });
        on("Users/update_tabstate", r -> { User u = db.user(r.uid()); if (u == null) return riFail(1, "no user"); u.tab = "1"; return ri(List.of(db.pdi(u, u.id))); });
        on("Users/pwd_new", r -> {
            User u = db.byPhone(r.s("country_code"), r.s("phone"));
            if (u == null) return m("result", -2, "msg", "unregistered", "info", -2);
            u.pwd = r.s("pwd");
            return m("result", 0, "msg", "ok", "info", 0);
        });
        on("Users/set_pwd_new", r -> {
            User u = db.byPhone(r.s("country_code"), r.s("phone"));
            if (u == null) { u = db.newUser(); u.cc = cc(r.s("country_code")); u.phone = r.s("phone"); }
            u.pwd = r.s("pwd");
            return ri(db.pdi(u, u.id));
        });
        on("Users/check_phonereg", r -> ri(m("reg_state", db.byPhone(r.s("country_code"), r.s("phone")) != null ? "1" : "0")));
        on("Users/g_userbind", r -> { User u = db.user(r.uid()); return res(u != null && !u.phone.isEmpty() ? "0" : "1"); });
        on("Users/encode_otherlogin_new", r -> {
            String key = r.s("other_type") + ":" + (r.has("unionid") ? r.s("unionid") : r.s("other_user_id"));
            User u = db.users.values().stream().filter(x -> x.other.contains(key)).findFirst().orElse(null);
            if (u == null) { u = db.newUser(); u.other.add(key); if (r.has("user_name")) u.name = r.s("user_name"); u.img = r.s("user_img_url"); }
            return with(db.pdi(u, u.id), "result", "0", "user_id", aes("" + u.id), "is_bind", u.phone.isEmpty() ? "0" : "1");
        });
        on("Users/update_info Users/append_info Users/updateemail Users/updatename Users/edit_info", r -> {
            User u = db.user(r.uid());
            if (u == null) return m("result", "1", "code", -1, "msg", "no user");
            int bad = db.sensitive(r.s("user_desc")) ? -4 : db.sensitive(r.s("user_name")) ? -5 : db.sensitive(r.s("user_address")) ? -6 : 0;
            if (bad != 0) return m("result", "1", "code", bad, "msg", "sensitive words");
            if (r.a.equals("update_info") && db.users.values().stream().anyMatch(x -> x != u && r.has("user_name") && r.s("user_name").equals(x.name))) return m("result", "-1", "msg", "nickname taken");
            if (r.has("user_name")) u.name = r.s("user_name");
            if (r.has("user_img") && !r.s("user_img").startsWith("http")) { String k = "avatar/" + u.id + "_" + System.nanoTime() + ".png"; srv.objects.put(k, Base64.getMimeDecoder().decode(r.s("user_img"))); u.img = db.url(k); }
            else if (r.has("user_img")) u.img = r.s("user_img");
            if (r.has("email")) u.email = r.s("email");
            if (r.has("user_email")) u.email = r.s("user_email");
            if (r.has("user_desc")) u.sign = r.s("user_desc");
            if (r.has("user_birth")) u.birth = r.s("user_birth");
            if (r.has("user_address")) u.addr = r.s("user_address");
            return m("result", "0", "code", 0, "msg", "ok");
        });
        on("Users/encode_plogin_new", r -> {
            User u = db.byPhone(r.s("country_code"), r.s("login_name"));
            if (u == null) return m("code", -2, "msg", "unregistered");
            if (u.pwd.isEmpty() || !u.pwd.equals(r.s("user_pwd"))) return m("code", -1, "msg", "wrong password");
            return m("code", 0, "msg", "ok", "data", m("user_id", aes("" + u.id)));
        });
        on("Users/s_binding_new", r -> {
            User u = db.user(r.uid()), other = db.byPhone(r.s("country_code"), r.s("user_phone"));
            if (u == null) return m("code", -1, "msg", "no user");
            if (other != null && other != u) return m("code", -4, "msg", "phone bound to another account");
            u.phone = r.s("user_phone"); u.cc = cc(r.s("country_code"));
            if (r.has("pwd")) u.pwd = r.s("pwd");
            return m("code", 0, "msg", "ok");
        });
        on("Homepage/get_userdetail", r -> { User t = db.user(r.i("target_id") != 0 ? r.i("target_id") : r.uid()); return t == null ? m() : db.pdi(t, r.uid()); });
        on("Homepage/g_friendlist Homepage/g_fensilist", r -> {
            int t = r.i("target_id") != 0 ? r.i("target_id") : r.uid();
            User tu = db.user(t);
            List<User> l = tu == null ? List.of() : r.a.equals("g_fensilist") ? db.fans(t) : tu.follows.keySet().stream().map(db::user).filter(Objects::nonNull).collect(Collectors.toList());
            List<Map<String, Object>> out = l.stream().filter(x -> !r.has("last_uid") || r.i("last_uid") == 0 || x.id < r.i("last_uid")).sorted(Comparator.comparingInt((User x) -> -x.id)).limit(20)
                    .map(x -> db.fan(x, r.uid())).collect(Collectors.toList());
            return m("data", out, "count", "" + l.size());
        });
        on("Friend/follow", r -> {
            User me = db.user(r.uid()), t = db.user(r.i("target_id"));
            if (me == null || t == null || me == t) return m("result", 1, "gz_state", -1);
            if ("0".equals(r.s("state")) || !r.has("state")) {
                if (me.follows.putIfAbsent(t.id, now()) == null) db.msg("gz", t.id, me.id, 0, 0);
                return m("result", 0, "gz_state", t.follows.containsKey(me.id) ? 2 : 0);
            }
            me.follows.remove(t.id);
            return m("result", 0, "gz_state", -1);
        });
        on("Sts/encrypt_getAuthToken", r -> ri(m("AccessKeyId", b64("aki" + "STS.local" + "akpadd"), "AccessKeySecret", b64("skpad" + "local-secret" + "skpad"),
                "SecurityToken", b64("tokpadd" + "local-token-" + now() + "tokp"), "Expiration", iso(System.currentTimeMillis() + 86400000L),
                "EndPoint", srv.baseUrl(), "Bucket", "mf-data", "BackView_Bucket", "mf-backview", "Bucket_Safe", "mf-safe")));
    }

    static String cc(String s) { return s.replace("+", "").trim(); }

    static String iso(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    // ---------------------------------------------------------------- personal fonts
    private void fonts() {
        on("Handziku/s_ziku Handziku/s_addfont", r -> {
            User u = db.user(r.uid());
            if (u == null) return m("result", "1", "msg", "no user");
            if (db.fontsOf(u.id, f -> true).size() >= db.seed.get("maxFonts").getAsInt()) return m("result", "2", "msg", "too many fonts");
            if (db.fontsOf(u.id, x -> x.name.equals(r.s("ziku_name"))).size() > 0) return m("result", "3", "msg", "name in use");
            if (db.sensitive(r.s("ziku_name"))) return m("result", "5", "msg", "sensitive name");
            if (db.sensitive(r.s("desc"))) return m("result", "6", "msg", "sensitive desc");
            Font f = db.newFont(u.id, r.s("ziku_name"));
            f.camera = r.a.equals("s_addfont");
            f.desc = r.s("desc"); f.actId = r.i("act_id") > 0 ? r.i("act_id") : 0; f.modelId = r.i("model_id");
            if (r.has("goal_num")) f.goal = r.i("goal_num");
            if (r.has("brush_type")) f.brushType = r.s("brush_type");
            if (r.has("brush_width")) f.brushWidth = r.s("brush_width");
            if (r.has("mode")) f.mode = r.s("mode");
            boolean first = db.fontsOf(u.id, x -> true).size() == 1;
            return m("result", "0", "msg", "ok", "ziku_id", "" + f.id, "date", "" + f.date, "upload_time", "" + f.date, "is_first", first ? "0" : "1",
                    "picurl", db.url(db.key(f, "fontpic/")), "photobig", db.key(f, "photobig/"), "unzip", db.key(f, "unzip/"), "fontpic", db.key(f, "fontpic/"),
                    "deadline", "" + (f.date + 30 * 86400), "state", "0");
        });
        on("Handziku/update_dzziku Handziku/save_localseparate", r -> {
            Font f = db.font(r.zid());
            if (f == null) return res("1");
            int before = f.complete;
            f.complete = Math.min(6886, r.i("complete_count"));
            if (r.has("user_write")) f.userWrite = r.s("user_write");
            if (r.has("is_show")) f.isShow = r.i("is_show");
            f.upd = now();
            db.wrote(f.uid, r.has("new_count") ? r.i("new_count") : Math.max(0, f.complete - before));
            return m("result", "0", "msg", "ok", "date", "" + f.upd, "picurl", db.url(db.key(f, "fontpic/")));
        });
        on("Handziku/update_state", r -> {
            Font f = db.font(r.zid());
            if (f == null) return res("1");
            if (db.status(f) == 1) return res("4");
            if (Math.max(f.complete, db.charCount(f)) < 1) return with(res("3"), "complete_count", "" + f.complete);
            User u = db.user(f.uid);
            if (f.genLeft <= 0 || u == null || !db.mayGenerate(u, f)) return res("5");
            if (r.has("goal_num")) f.goal = r.i("goal_num");
            db.chargeGeneration(u, f);
            f.genLeft--;
            db.generate(f);
            return ok();
        });
        on("Handziku/up_goalnum", r -> { Font f = db.font(r.zid()); if (f != null && r.has("goal_num")) f.goal = r.i("goal_num"); return f == null ? res("1") : ok(); });
        on("Handziku/input_ttf Handziku/remember_sc Handziku/asyn_oss_local Handziku/save_feed Handziku/send_pdf Handziku/g_gettemplate", r -> {
            if (r.has("email")) db.mails.add(m("to", r.s("email"), "call", r.a, "ziku_id", r.s("ziku_id"), "model_id", r.s("model_id")));
            if (r.a.equals("save_feed")) db.feedback.add(new HashMap<>(r.p));
            if (r.a.equals("input_ttf") && db.font(r.zid()) != null) db.font(r.zid()).ttfInput = true;
            return ok();
        });
        on("Handziku/edit_zikuinfo", r -> {
            Font f = db.font(r.zid());
            if (f == null) return m("result", "");
            if (r.has("ziku_name")) f.name = r.s("ziku_name");
            if (r.has("ziku_desc")) f.desc = r.s("ziku_desc");
            f.upd = now();
            return m("result", "0", "msg", "ok");
        });
        on("Handziku/edit_brushinfo", r -> {
            Font f = db.font(r.zid());
            if (f == null) return res("1");
            if (r.has("brush_type")) f.brushType = r.s("brush_type");
            if (r.has("brush_width")) f.brushWidth = r.s("brush_width");
            if (r.has("mode")) f.mode = r.s("mode");
            return ok();
        });
        on("Handziku/delete_ziku Handziku/grzk_delete", r -> { Font f = db.font(r.zid()); if (f == null) return res("1"); f.deleted = true; return ok(); });
        on("Handziku/update_show", r -> { Font f = db.font(r.zid()); if (f == null) return m("result", 1); f.isShow = r.i("is_show"); return m("result", 0); });
        on("Handziku/g_newuserziku Handziku/g_userziku", r -> {
            List<Font> l = db.fontsOf(r.uid(), f -> true);
            List<Font> pg = r.a.equals("g_userziku") ? page(l, r.i("page"), 20) : l;
            return m("ziku_count", "" + l.size(), "zk", pg.stream().map(f -> db.zk(f, r.uid())).collect(Collectors.toList()));
        });
        on("Handziku/g_getttfbyuid", r -> m("zikulist", db.fontsOf(r.uid(), db::generated).stream().map(f -> db.zk(f, r.uid())).collect(Collectors.toList())));
        on("Handziku/g_ziku_info", r -> { Font f = db.font(r.zid()); return m("info", f == null ? null : db.zk(f, r.uid())); });
        on("Handziku/add_download", r -> { Font f = db.font(r.zid()); if (f != null) f.downloads++; return m("ziku_id", r.s("ziku_id"), "count", "" + (f == null ? 0 : f.downloads)); });
        on("Handziku/g_getzanstate Handziku/s_good", r -> {
            Font f = db.font(r.zid());
            if (f == null) return m("is_good", "1", "good_count", 0);
            if (r.a.equals("s_good") && f.zans.add(r.uid())) db.msg("zan", f.uid, r.uid(), f.id, 0);
            return m("is_good", f.zans.contains(r.uid()) ? "0" : "1", "good_count", f.zans.size(), "ziku_id", "" + f.id);
        });
        on("Handziku/add_share", r -> { Font f = db.font(r.zid()); if (f == null) return res("1"); f.shares++; return ok(); });
        on("Handziku/g_newgetpdfzip", r -> ri(m("url", srv.baseUrl() + "/h5/font.html?ziku_id=" + r.s("ziku_id"))));
        on("Handziku/g_checkname", r -> res(db.fonts.values().stream().anyMatch(f -> !f.deleted && f.name.equals(r.s("ziku_name"))) ? "1" : "0"));
        on("Handziku/checksafe", r -> m("is_safe", db.sensitive(r.s("content")) ? 1 : 0));
        on("Handziku/update_experience", r -> { Font f = db.font(r.zid()); if (f == null) return res("1"); if (db.status(f) != 1) { f.complete = Math.max(f.complete, r.i("count")); db.generate(f); } return ok(); });
        on("Handziku/g_zikualllist Handziku/g_hotzikulist", r -> {
            List<Font> l = db.publicFonts();
            if (r.a.equals("g_hotzikulist")) l.sort(Comparator.comparingInt((Font f) -> -f.zans.size()));
            else if (r.i("ziku_id") > 0) l.removeIf(f -> f.id >= r.i("ziku_id"));
            return m("zk", l.stream().limit(20).map(f -> db.zk(f, r.uid())).collect(Collectors.toList()));
        });
        on("getRabbitMqIndexByFontId.html", r -> m("code", 200, "msg", "ok", "data", m("indexNumber", db.queueIndex(db.font(r.i("fontId"))))));
    }

    // ---------------------------------------------------------------- camera fonts, activity models
    private void camera() {
        on("Handziku/g_dir", r -> { Font f = db.font(r.zid()); return f == null ? res("1") : with(ok(), "photobig", db.key(f, "photobig/"), "unzip", db.key(f, "unzip/"), "fontpic", db.key(f, "fontpic/")); });
        on("Handziku/g_getbigpic", r -> { Font f = db.font(r.zid()); return f == null ? m() : m("picarray", db.names(db.key(f, "photobig/")), "picurl", db.url(db.key(f, "photobig/")), "ziku_id", "" + f.id); });
        on("Handziku/g_getallpic", r -> { Font f = db.font(r.zid()); return f == null ? m() : m("deadline", "" + (f.date + 30 * 86400), "picarr", db.names(db.key(f, "unzip/"))); });
        on("Handziku/save_titlepic", r -> { Font f = db.font(r.zid()); return f == null ? res("1") : with(ok(), "picurl", db.namePic(f), "date", "" + now()); });
        on("Handziku/g_actziku_state", r -> { Font f = db.font(r.zid()); return m("state", f == null ? "0" : new String[]{"1", "2", "3"}[db.status(f)]); });
        on("Handziku/g_getpdfurl", r -> { JsonObject md = db.model(r.i("model_id")); return m("url", srv.baseUrl() + "/pdf/model_" + r.i("model_id") + ".pdf", "model_name", md == null ? "" : md.get("model_name").getAsString()); });
        on("Templete/g_modelinfo", r -> {
            JsonObject ev = db.event(r.i("act_id"));
            JsonArray out = new JsonArray();
            if (ev != null) for (JsonElement e : ev.getAsJsonArray("models")) { JsonObject o = e.getAsJsonObject().deepCopy(); o.remove("codes"); out.add(o); }
            return m("modellist", out);
        });
        on("Templete/g_modelcode", r -> { // one entry per template page: its characters, with their codes and pinyin joined by "_"
            JsonObject md = db.model(r.i("model_id"));
            Map<Integer, Map<String, Object>> pages = new TreeMap<>();
            if (md != null) for (JsonElement e : md.getAsJsonArray("codes")) {
                JsonObject c = e.getAsJsonObject();
                Map<String, Object> pg = pages.computeIfAbsent(c.get("page").getAsInt(), p -> m("model_id", r.i("model_id"), "page", p, "content", "", "unicode", "", "pinyin", ""));
                String sep = pg.get("content").toString().isEmpty() ? "" : "_";
                pg.put("content", pg.get("content") + str(c, "content"));
                pg.put("unicode", pg.get("unicode") + sep + str(c, "unicode"));
                pg.put("pinyin", pg.get("pinyin") + sep + (str(c, "pinyin").isEmpty() ? " " : str(c, "pinyin")));
            }
            return m("modelcode", new ArrayList<>(pages.values()));
        });
        on("Templete/g_modelzikulist", r -> m("data", db.fontsOf(r.uid(), f -> f.modelId == r.i("model_id") && (r.i("act_id") == 0 || f.actId == r.i("act_id")))
                .stream().map(f -> m("ziku_id", f.id, "ziku_name", f.name, "model_name", db.modelName(f.modelId))).collect(Collectors.toList())));
    }

    // ---------------------------------------------------------------- social: dynamics, activities, votes, tips
    private void social() {
        on("Dynamic/follow_dynamic", r -> {
            User me = db.user(r.uid());
            Set<Integer> fol = me == null ? Set.of() : me.follows.keySet();
            List<Map<String, Object>> l = new ArrayList<>();
            db.publicFonts().stream().filter(f -> fol.contains(f.uid)).forEach(f -> l.add(db.zk(f, r.uid())));
            db.prods.values().stream().filter(p -> !p.deleted && fol.contains(p.uid)).forEach(p -> l.add(db.dyn(p, r.uid())));
            l.sort(Comparator.comparingLong((Map<String, Object> x) -> -Long.parseLong("" + x.get("date"))));
            return m("zikulist", l.stream().filter(x -> !r.has("date") || r.i("date") == 0 || Long.parseLong("" + x.get("date")) < Long.parseLong(r.s("date"))).limit(20).collect(Collectors.toList()));
        });
        on("Dynamic/g_zigaolist", r -> ri(db.fontsWhere(f -> f.isShow == 1).stream().filter(f -> r.i("dynamic_id") == 0 || f.id < r.i("dynamic_id")).limit(20).map(f -> db.zk(f, r.uid())).collect(Collectors.toList())));
        on("Dynamic/g_zishuolist", r -> ri(db.prodList(p -> r.i("dynamic_id") == 0 || p.id < r.i("dynamic_id")).stream().limit(20).map(p -> db.dyn(p, r.uid())).collect(Collectors.toList())));
        on("Activity/g_getvotestate Activity/vote_ziku", r -> {
            Font f = db.font(r.zid());
            if (f == null) return riFail(1, "no font");
            JsonObject ev = db.event(f.actId);
            int st = ev == null ? 1 : db.eventState(ev);
            if (r.a.equals("vote_ziku")) { if (st != 1) return riFail(st == 0 ? 4 : 5, st == 0 ? "not started" : "ended"); f.votes.add(r.uid()); }
            return ri(db.vote(f, r.uid()));
        });
        on("Activity/g_useractziku", r -> {
            JsonObject ev = db.event(r.i("act_id"));
            return ri(m("activity_state", ev == null ? 0 : db.eventState(ev) < 2 || now() < ev.get("review_endtime").getAsLong() ? db.eventState(ev) : 3, "zikulist", db.fontsOf(r.uid(), f -> f.actId == r.i("act_id")).stream().map(f -> db.zk(f, r.uid())).collect(Collectors.toList())));
        });
        on("Activity/g_act_info", r -> {
            JsonObject ev = db.event(r.i("act_id"));
            if (ev == null) return riFail(1, "no activity");
            List<Map<String, Object>> hot = db.actFonts(r.i("act_id"), r.uid(), "g_hotlist");
            JsonArray prizes = ev.has("prize_arr") ? ev.getAsJsonArray("prize_arr") : new JsonArray();
            return ri(with(db.eventHead(ev), "target_count", str(ev, "target_count"), "dead_line", ev.get("dead_line").getAsLong() * 1000, "nowtime", now() * 1000,
                    "start_time", ev.get("start_time").getAsLong() * 1000, "review_endtime", ev.get("review_endtime").getAsLong() * 1000, "prize_arr", prizes,
                    "hotziku", hot.subList(0, Math.min(3, hot.size()))));
        });
        on("Activity/g_hotlist Activity/g_maxlist Activity/g_newlist", r -> {
            List<Map<String, Object>> l = db.actFonts(r.i("act_id"), r.uid(), r.a);
            if (r.i("last_id") > 0) l.removeIf(x -> num("" + x.get("ziku_id")) >= r.i("last_id"));
            return ri(l.subList(0, Math.min(20, l.size())));
        });
        on("Activity/g_act_productlist Handziku/g_activity", r -> {
            JsonObject ev = db.event(r.i("act_id"));
            if (ev == null) return r.a.equals("g_activity") ? m() : riFail(1, "no activity");
            boolean hot = r.i("type") == 1;
            List<Prod> pl = db.prodList(p -> p.actId == r.i("act_id") && (r.i("last_id") == 0 || !hot && p.id < r.i("last_id")) && (!hot || r.i("last_id") == 0));
            if (hot) pl.sort(Comparator.comparingInt((Prod p) -> -p.likes.size()));
            List<Map<String, Object>> zl = db.actFonts(r.i("act_id"), r.uid(), "g_newlist");
            zl.removeIf(x -> r.i("ziku_id") > 0 && num("" + x.get("ziku_id")) >= r.i("ziku_id"));
            // this list's gz_state: 0 following, 1 not following, 2 mutual (as Friend/follow answers)
            Map<String, Object> e = with(db.eventHead(ev), "production_list", pl.stream().limit(20).map(p -> with(db.dyn(p, r.uid()), "gz_state", new int[]{1, 0, 2}[num(db.fstate(r.uid(), p.uid))])).collect(Collectors.toList()),
                    "zikulist", zl.subList(0, Math.min(20, zl.size())));
            return r.a.equals("g_activity") ? e : ri(e);
        });
        on("Handziku/g_activitystate", r -> { JsonObject ev = db.event(r.i("act_id")); return m("state", ev == null || db.eventState(ev) == 2 ? "1" : "0"); });
        on("Tips/get_newcount", r -> {
            User u = db.user(r.uid());
            if (u == null) return riFail(1, "no user");
            long seen = Math.max(lng(r.s("assist_date")), u.date);
            int assist = 0;
            for (JsonElement e : db.seed.getAsJsonArray("assistMessages")) if (lng(str(e.getAsJsonObject(), "date")) > seen) assist++;
            Map<String, Object> c = m("assist_new", assist, "zikumake_new", db.newMsgs(u.id, "zikumake", r.s("zikumake_maxid")),
                    "zan_new", db.newMsgs(u.id, "zan", r.s("zan_maxid")), "gz_new", db.newMsgs(u.id, "gz", r.s("gz_maxdate")));
            c.putAll(db.userItem(u));
            return ri(with(c, "is_sign", db.signedToday(u) ? "1" : "0"));
        });
        on("Tips/get_assmsglist Tips/get_zikumakelist Tips/get_zanmsglist Tips/get_gzmsglist", r -> {
            String type = r.a.substring(4).replace("msglist", "").replace("list", "").replace("ass", "assist");
            if (type.equals("assist")) return ri(db.seed.get("assistMessages"));
            return ri(db.msgList(r.uid(), type, r.i("last_id"), lng(r.s("last_date"))));
        });
        on("Business/g_usersignlist", r -> ri(db.fontsOf(r.uid(), db::generated).stream().map(f -> db.zk(f, r.uid())).collect(Collectors.toList())));
        on("Business/apply_sign", r -> { Font f = db.font(r.zid()); if (f == null || f.uid != r.uid()) return riFail(1, "no font"); f.signed = true; return ri(db.zk(f, r.uid())); });
        on("Business/g_channelinfo", r -> {
            Font f = db.font(r.zid());
            JsonArray out = new JsonArray();
            for (JsonElement e : db.seed.getAsJsonArray("channels")) { JsonObject o = e.getAsJsonObject().deepCopy(); o.addProperty("channel_zikuname", f == null ? "" : f.name); out.add(o); }
            return ri(out);
        });
        on("Business/g_signlist Business/g_chanellist Business/get_businessziku", r -> {
            List<Font> l = r.a.equals("g_signlist") ? db.fontsWhere(f -> f.signed) : db.publicFonts();
            if (r.i("last_id") > 0) l.removeIf(f -> f.id >= r.i("last_id"));
            return ri((r.a.equals("get_businessziku") ? page(l, r.i("page"), 20) : l.subList(0, Math.min(20, l.size()))).stream().map(f -> db.zk(f, r.uid())).collect(Collectors.toList()));
        });
    }

    // ---------------------------------------------------------------- seed content
    private void content() {
        on("Advert/g_getadvert", r -> db.seed.get("splash"));
        on("Handziku/g_bannerlist", r -> m("bannerlist", db.seed.get("banners"), "is_channel", false));
        on("Handziku/g_indexlist", r -> db.seed.get("tips"));
        on("Handziku/g_publicttf", r -> m("data", db.seed.get("publicFonts")));
        on("Statistics/custom", r -> ok());
        on("Statistics/feedback", r -> { db.feedback.add(new HashMap<>(r.p)); return ok(); });
        on("Client/g_founderupdate", r -> {
            JsonObject up = db.seed.getAsJsonObject("update");
            JsonObject o = up.deepCopy();
            if (newer(str(up, "minver"), r.s("clientSW"))) o.addProperty("state", "0"); // older than the oldest version still served: a forced update
            return newer(str(up, "mresver"), r.s("clientSW")) ? o : m("mresver", "", "state", "", "attinfo", "", "url", "");
        });
        on("Client/g_is_3dtouch", r -> m("is_support", db.seed.get("press3d").getAsBoolean()));
        on("Recommend/getreclist", r -> m("recommendlist", db.seed.get("recommendApps"), "msg", ""));
        on("Recommend/geticon", r -> db.seed.get("recommendIcon"));
        on("Paybasic/get_msectime", r -> ri("" + System.currentTimeMillis()));
        on("Paybasic/get_zikusubject", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : db.seed.getAsJsonArray("fontSubjects")) { JsonObject o = e.getAsJsonObject().deepCopy(); o.remove("fonts"); out.add(o); }
            return ri(out);
        });
        on("Paybasic/commodity_subject", r -> {
            List<Object> l = new ArrayList<>();
            for (JsonElement e : db.seed.getAsJsonArray("fontSubjects"))
                if (str(e.getAsJsonObject(), "sub_id").equals(r.s("sub_id")) || !r.has("sub_id"))
                    for (JsonElement x : e.getAsJsonObject().getAsJsonArray("fonts")) l.add(db.saleFont(x.getAsJsonObject(), r.uid()));
            return ri(page(l, r.i("page"), 20));
        });
        on("Paybasic/get_myziku", r -> ri(db.saleFonts().stream().filter(x -> db.paidFor(r.uid(), str(x, "ziku_id"))).map(x -> db.saleFont(x, r.uid())).collect(Collectors.toList())));
        on("Sjproduction/g_subject", r -> ri(db.templateCategories(true)));
        on("Sjproduction/g_subject_model", r -> {
            for (JsonElement c : db.templateCategories(true)) if (str(c.getAsJsonObject(), "sub_id").equals(r.s("sub_id"))) return ri(c.getAsJsonObject().get("subjects"));
            return ri(new JsonArray());
        });
        on("Sjproduction/test_words", r -> {
            boolean bad = db.sensitive(r.s("content"));
            return m("code", 200, "msg", "ok", "data", List.of(m("content", r.s("content"), "results", List.of(m("label", bad ? "abuse" : "normal", "suggestion", bad ? "block" : "pass")))));
        });
    }

    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
            if (p != q) return p > q;
        }
        return false;
    }

    // ---------------------------------------------------------------- productions
    private void products() {
        on("Sjproduction/s_production", r -> {
            if (db.user(r.uid()) == null) return res("6");
            if (r.has("production_id") && db.prods.get(r.i("production_id")) == null) return res("6");
            Prod p = db.newProd(r.uid());
            p.actId = r.i("act_id"); p.createFrom = r.s("create_from");
            return with(ok(), "id", "" + p.id, "zip_url", db.pkey(p, "content.zip"), "big_pic", db.pkey(p, "big.jpeg"), "thumb_pic", db.pkey(p, "thumb.jpeg"),
                    "surface_pic", db.pkey(p, "surface.png"), "square_pic", db.pkey(p, "square.png"), "date", "" + System.currentTimeMillis());
        });
        on("Sjproduction/update_production", r -> {
            Prod p = db.prods.get(r.i("production_id"));
            if (p == null || p.uid != r.uid()) return res("6");
            p.name = r.s("s_name"); p.author = r.s("s_author"); p.modelId = r.s("model_id"); p.size = r.s("s_size");
            p.surfaceSize = r.s("surface_size"); p.zikuList = r.s("ziku_list"); p.published = true; p.date = now();
            return with(ok(), "h_url", srv.baseUrl() + "/h5/production.html?id=" + p.id);
        });
        on("Sjproduction/get_prozanstate Sjproduction/zan_production", r -> {
            Prod p = db.prods.get(r.i("production_id"));
            if (p == null) return m("is_good", "1", "good_count", 0);
            if (r.a.equals("zan_production") && p.likes.add(r.uid())) db.msg("zan", p.uid, r.uid(), 0, p.id);
            return m("is_good", p.likes.contains(r.uid()) ? "0" : "1", "good_count", p.likes.size(), "production_id", "" + p.id);
        });
        on("Sjproduction/report_prodution", r -> { Prod p = db.prods.get(r.i("product_id")); if (p != null) p.reports++; return ok(); });
        on("Sjproduction/delete_production", r -> { Prod p = db.prods.get(r.i("production_id")); if (p == null || p.uid != r.uid()) return res("1"); p.deleted = true; return ok(); });
        on("Sjproduction/share_production", r -> { Prod p = db.prods.get(r.i("production_id")); if (p == null) return res("1"); p.shares++; return ok(); });
        on("Sjproduction/g_production", r -> {
            List<Prod> l = db.prodList(p -> p.uid == r.uid());
            return m("result", "0", "info", page(l, r.i("page"), 20).stream().map(p -> db.pb(p, r.uid())).collect(Collectors.toList()), "total_count", l.size());
        });
        on("Homepage/get_production", r -> {
            int t = r.i("target_id") != 0 ? r.i("target_id") : r.uid();
            List<Prod> l = db.prodList(p -> p.uid == t);
            return m("prolist", l.stream().filter(p -> r.i("last_proid") == 0 || p.id < r.i("last_proid")).limit(20).map(p -> db.pb(p, r.uid())).collect(Collectors.toList()), "procount", "" + l.size());
        });
        on("Homepage/get_ttflist", r -> {
            int t = r.i("target_id") != 0 ? r.i("target_id") : r.uid();
            List<Font> l = db.fontsOf(t, f -> db.generated(f) && (t == r.uid() || f.isShow == 1));
            return m("zikulist", ("1".equals(r.s("is_page")) ? page(l, r.i("page"), 20) : l).stream().map(f -> db.zk(f, r.uid())).collect(Collectors.toList()), "zikucount", "" + l.size());
        });
    }

    // ---------------------------------------------------------------- orders (never paid here)
    private void orders() {
        on("font/order/createOrder.json", r -> {
            Order old = db.orders.values().stream().filter(o -> o.uid == r.uid() && o.fontId.equals(r.s("fontId")) && o.paid).findFirst().orElse(null);
            if (old != null) return with(crFail(524, "already paid"), "data", db.order(old));
            Order o = db.newOrder(r.uid(), r.s("fontId"), r.i("payType"), r.s("commodityType"));
            return cr(db.order(o));
        });
        on("font/order/queryOrder.json", r -> { Order o = db.orders.get(r.s("orderNumber")); return o == null || o.uid != r.uid() ? crFail(404, "no order") : cr(db.order(o)); });
        on("Paybasic/get_myorders", r -> ri(page(db.ordersOf(r.uid()), r.i("page"), 20).stream().map(db::orderItem).collect(Collectors.toList())));
        on("Paybasic/get_neworderdetail", r -> { Order o = db.orders.get(r.s("ordernum")); return o == null ? riFail(1, "no order") : ri(List.of(db.orderItem(o))); });
        on("font/getFontOrder.json", r -> {
            List<Order> l = db.ordersOf(r.uid());
            l.removeIf(o -> db.saleFont(o.fontId) != null);
            return cr(m("FontOrderList", page(l, r.i("pageNum"), r.i("pageSize") > 0 ? r.i("pageSize") : 10).stream().map(o -> m("orderCreateTime", "" + o.date, "orderNum", o.no,
                    "fontName", db.fontName(o.fontId), "payAmount", o.amount, "orderStatus", o.paid ? "2" : "1", "commodityType", o.ctype)).collect(Collectors.toList())));
        });
        on("font/getFontPayStates.json", r -> {
            Font f = db.font(r.i("fontId"));
            User u = db.user(r.uid());
            if (f == null || u == null) return crFail(404, "no font");
            JsonObject pr = db.seed.getAsJsonObject("prices");
            return cr(m("isBuy", db.mayGenerate(u, f) ? "1" : "0", "isHaveTtf", db.generated(f) ? "1" : "0", "userCreateFontCommonCount", f.genLeft,
                    "freeFontOrderCount", db.freeLeft(u), "fontPrice", str(pr, "fontPrice"), "fontCommonPrice", str(pr, "fontCommonPrice"), "fontDiscountPrice", str(pr, "fontDiscountPrice")));
        });
        on("font/create/font/createFontTtf.json", r -> {
            Font f = db.font(r.i("fontId"));
            User u = db.user(r.uid());
            if (f == null || u == null || f.uid != u.id) return crFail(404, "no font");
            if (db.status(f) == 1) return crFail(513, "generating");
            if (Math.max(f.complete, db.charCount(f)) < 1) return crFail(511, "no characters written");
            if (!db.mayGenerate(u, f)) return crFail(510, "not paid");
            db.chargeGeneration(u, f);
            db.generate(f);
            return cr(db.fontItem(f, u.id));
        });
    }

    // ---------------------------------------------------------------- font/*.json (Java API)
    private void javaApi() {
        on("font/getUserInfo.json", r -> { User u = db.user(r.uid()); return u == null ? crFail(404, "no user") : cr(db.userItem(u)); });
        on("font/userShare.json", r -> { User u = db.user(r.uid()); if (u != null) u.sharedDay = day(); return cr(m()); });
        on("font/userSignState.json", r -> {
            User u = db.user(r.uid());
            if (u == null) return crFail(404, "no user");
            return cr(with(db.signInfo(u), "date", System.currentTimeMillis(), "OssSignPicUrl", u.signPic.isEmpty() ? "" : db.url(u.signPic), "signPicUrl", "sign/" + u.id));
        });
        on("font/userSign.json", r -> {
            User u = db.user(r.uid());
            if (u == null) return crFail(404, "no user");
            if (!db.signedToday(u)) { u.signRun = u.signDay == day() - 1 ? u.signRun + 1 : 1; u.signDay = day(); }
            u.signPic = r.s("signPicUrl");
            return cr(db.signInfo(u));
        });
        on("font/system/getConfigInfo.html", r -> cr(m("systemConfigList", db.seed.get("config"))));
        on("font/searchFont.json", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            db.publicFonts().stream().filter(f -> f.name.contains(r.s("fontName"))).forEach(f -> l.add(m("fontId", "" + f.id, "fontImage", db.namePic(f), "fontName", f.name)));
            db.saleFonts().stream().filter(x -> str(x, "ziku_name").contains(r.s("fontName"))).forEach(x -> l.add(m("fontId", str(x, "ziku_id"), "fontImage", str(x, "tmpic"), "fontName", str(x, "ziku_name"))));
            return cr(m("list", page(l, r.i("pageNum"), 20), "total", "" + l.size()));
        });
        on("font/searchUser.json font/recommendUser.json", r -> {
            List<User> l = db.users.values().stream().filter(u -> u.id != r.uid() && (r.a.equals("recommendUser.json") ? !db.fontsOf(u.id, f -> true).isEmpty() : u.name.contains(r.s("userName"))))
                    .collect(Collectors.toList());
            List<Map<String, Object>> us = page(l, r.i("pageNum"), 20).stream().map(u -> with(db.userItem(u), "followState", db.fstate(r.uid(), u.id))).collect(Collectors.toList());
            return cr(m("list", us, "userList", us, "total", "" + l.size()));
        });
        on("font/getUserFontList.json", r -> {
            List<Font> l = db.fontsOf(r.uid(), f -> true);
            return cr(m("writingList", l.stream().filter(f -> !db.generated(f)).map(db::makeItem).collect(Collectors.toList()),
                    "writeUpList", l.stream().filter(db::generated).map(db::makeItem).collect(Collectors.toList())));
        });
        on("font/fontWritePageInit.json", r -> cr(m("indexBannerList", db.seed.getAsJsonObject("fontListHeader").get("bannerList"),
                "recommendDraftList", db.fontsWhere(f -> f.isShow == 1).stream().limit(10).map(f -> db.draftInfo(f, r.uid())).collect(Collectors.toList()),
                "recommendProductionList", db.prodList(p -> true).stream().limit(10).map(p -> db.prodInfo(p, r.uid())).collect(Collectors.toList()))));
        on("font/initFontPage.json", r -> cr(db.seed.get("fontListHeader")));
        on("font/getHotFontList.json font/getNewestFontList.json", r -> {
            List<Font> l = db.publicFonts();
            if (r.a.startsWith("getHot")) l.sort(Comparator.comparingInt((Font f) -> -f.zans.size() - f.downloads));
            else if (r.i("fontId") > 0) l.removeIf(f -> f.id >= r.i("fontId"));
            return cr(m("fontList", l.stream().limit(20).map(f -> db.hotItem(f, r.uid())).collect(Collectors.toList())));
        });
        on("font/getFontDetailByFontId.json", r -> { Font f = db.font(r.i("fontId")); JsonObject sale = db.saleFont(r.s("fontId")); if (f == null && sale != null) return cr(db.saleItem(sale, r.uid())); if (f == null) return crFail(404, "no font"); f.views++; return cr(db.fontItem(f, r.uid())); });
        on("font/production/getProductionDetail.json", r -> { Prod p = db.prods.get(r.i("productionId")); if (p == null) return crFail(404, "no production"); if (!p.deleted) p.clicks++; return cr(db.prodItem(p, r.uid())); });
        on("font/sendFontFile.json", r -> {
            Font f = db.font(r.i("fontId"));
            if (f == null || !db.generated(f)) return crFail(512, "font not generated");
            db.mails.add(m("to", r.s("email"), "call", "sendFontFile", "url", db.ttfUrl(f)));
            return cr(m());
        });
        on("font/getFontInfo.json", r -> { Font f = db.font(r.i("fontId")); return f == null ? crFail(404, "no font") : cr(db.fontDir(f)); });
        on("font/getFontExcellent.json", r -> {
            List<Font> l = db.publicFonts();
            return cr(m("totalCount", "" + l.size(), "fontExcellentHeadImage", srv.baseUrl() + "/img/excellent_head.png",
                    "fontExcellentListByPlatform", page(l, r.i("pageNum"), r.i("pageSize") > 0 ? r.i("pageSize") : 20).stream().map(f -> db.fontItem(f, r.uid())).collect(Collectors.toList())));
        });
        on("font/getFontStates.json", r -> {
            Font f = db.font(r.i("fontId"));
            if (f == null) return crFail(404, "no font");
            User u = db.user(f.uid);
            return cr(m("status", db.status(f), "count", u != null && db.mayGenerate(u, f) ? f.genLeft : 0, "commonCount", u == null ? 0 : db.freeLeft(u), "isTtf", db.generated(f) ? 1 : 0, "fontName", f.name, "isRead", "1"));
        });
    }

    static String str(JsonObject o, String k) { return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : ""; }
    static int num(String s) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return 0; } }
    static String enc(String s) { try { return URLEncoder.encode(s, "UTF-8").replace("+", "%20"); } catch (Exception e) { return s; } }
    static long lng(String s) { s = s.replaceAll("\\D", ""); return s.isEmpty() ? 0 : Long.parseLong(s); }
}
