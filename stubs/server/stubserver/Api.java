package stubserver;

import static stubserver.StubServer.o;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer.Req;
import stubserver.Store.Album;
import stubserver.Store.Bind;
import stubserver.Store.Comment;
import stubserver.Store.Flower;
import stubserver.Store.Gift;
import stubserver.Store.GiftRecord;
import stubserver.Store.Message;
import stubserver.Store.Note;
import stubserver.Store.Photo;
import stubserver.Store.Session;
import stubserver.Store.Sticker;
import stubserver.Store.User;

/**
 * The HTTP endpoints, one method per path, answering in the shapes the app's callers parse.
 * Called with the store locked.
 */
class Api {
    /** Only the billing stand-in's test hook puts this at the start of a purchase token. */
    static final String TEST_PURCHASE = "stand-in-test-";

    /**
     * The owner whose store, chat, registration settings (regStyle, videoCheck, release) and file
     * saving the handlers use.
     */
    private final StubServer server;
    /**
     * Taken from server.store once, in the constructor; every handler reads and writes the data
     * through this field.
     */
    private final Store st;

    Api(StubServer server) {
        this.server = server;
        this.st = server.store;
    }

    /**
     * A random UUID with its four dashes removed, so 32 hex characters; used as the session token
     * and cookie value.
     */
    static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The first switch covers the paths that need no caller. Every other path, an unknown one
     * included, goes through the caller check first, so an unknown path without a session gets
     * "Session expired" rather than "No such path".
     */
    JsonObject handle(Req r) throws IOException {
        switch (r.route) {
        case "login/user":
            // The account is the first non-empty of four parameter names, the password the first
            // non-empty of pwd and password; both default to "" when absent.
            return login(r, st.byAccount(first(r, "account", "email", "phone", "userAccount")), first(r, "pwd", "password"));
        case "login/auth":
            return loginAuth(r);
        case "reg/check/email":
            return checkEmail(r);
        case "reg/img":
            return checkCaptcha(r);
        case "reg/code/phone":
            return sendCode(r);
        case "reg/finish":
            return register(r);
        case "forgot/mail":
            return forgot(r);
        // Three paths share one handler, which stores only the first uploaded file and needs no
        // session.
        case "video":
        case "album/upload":
        case "upload":
            return upload(r);
        }
        User me = caller(r);
        if (me == null) {
            return o("status", 500, "info", "Session expired, please log in again");
        }
        // From here on me is never null.
        switch (r.route) {
        case "update/pass":
            return updatePass(r, me);
        case "status":
            return visibility(r, me);
        case "user/video":
            // Kept as a stored path when the address points at this server, so abs can rebuild it
            // for whatever host a later caller uses.
            me.video = rel(r, r.p("url"));
            return ok();
        case "user/profile":
            return profile(r, me);
        case "update/profile":
            return updateProfile(r, me);
        case "album/get":
            return albums(r, me);
        case "friend_photos":
            return albumPhotos(r, me);
        case "user/album/add":
            return addAlbum(r, me);
        case "user/album/remove":
            return removeAlbums(r, me);
        case "user/photo/add":
            return addPhoto(r, me);
        case "user/photo/remove":
            return removePhoto(r, me);
        case "user/icon/add":
            return setIcon(r, me);
        case "all/recommend":
            return recommend(r, me);
        case "all/search":
            return search(r, me);
        case "lbs/add":
            return setLocation(r, me);
        case "lbs/user":
            return nearby(r, me);
        case "all/wall":
            return wall(r, me);
        case "spot/add":
            return buySpot(me);
        case "encounter":
            return encounters(r, me);
        case "encounter/add":
            return like(r, me);
        case "encounter/remove":
            // Likes are deleted by bindId, or by the other user's id passed as likeId.
            return removeBind(st.likes, r.p("bindId"), me, r.p("likeId"));
        case "all/dynamic":
            return allNotes(r, me);
        case "user/dynamic":
            return userNotes(r, me);
        case "dynamic/relation":
            return relatedNotes(r, me);
        case "dynamic/remove":
            return removeNote(r, me);
        case "user/dynamic/add":
            return addNote(r, me);
        case "comment/add":
            return addComment(r, me);
        case "comment/query":
            return comments(r, me);
        case "comment/remove":
            return removeComment(r, me);
        case "praise/add":
            return praise(r, me);
        case "praise/query":
            return praises(r, me);
        case "trans/auto":
            return translate(r, me);
        case "virtual/query":
            return giftCatalogue(r, me);
        case "gift/buy":
            return buyGift(r, me);
        case "gift/box":
            return giftBox(r, me);
        case "flower/query":
            return flowers(r, me);
        case "flower/detail":
            return flower(r, me);
        case "sticker/query":
            return stickers(r, me);
        case "sticker/buy":
            return buySticker(r, me);
        case "google/callBack":
            return purchase(r, me);
        case "360/upgrade":
            return promotion(r, me);
        case "activity/upgrade":
            return lottery(r, me);
        case "user/visitor":
            // Opening the visitor list resets my "visitor" counter before the list is built.
            me.interact.put("visitor", 0);
            return binds(r, me, st.visits, false);
        case "visitor/remove":
            return removeBind(st.visits, r.p("bindId"), me, r.p("visitorId"));
        case "user/favor":
            return binds(r, me, st.favors, true);
        case "favor/add":
            return favor(r, me);
        case "favor/remove":
            return removeBind(st.favors, r.p("bindId"), me, r.p("favorId"));
        case "user/stop":
            return block(r, me);
        case "contacts":
            return contacts(r, me);
        case "chat/history":
            return history(r, me);
        case "report":
            return report(r, me);
        case "feedback/add":
            return feedback(r, me);
        }
        // Only reached by a caller with a valid session whose path matched neither switch.
        return o("status", 500, "info", "No such path: " + r.route);
    }

    // ---- sessions and accounts ----

    /** The calling user: session cookie, then token parameter, then an explicit user id. */
    User caller(Req r) {
        // The session cookie is tried before the token parameter; a session whose user is no
        // longer in the store is passed over rather than ending the search.
        for (String t : new String[] {r.cookie, r.p("token")}) {
            Session s = t == null ? null : st.sessions.get(t);
            if (s != null && s.userId != null && st.user(s.userId) != null) {
                return st.user(s.userId);
            }
        }
        // Without a usable session, a userId or else uid parameter naming an existing user makes
        // that user the caller.
        for (String key : new String[] {"userId", "uid"}) {
            if (st.user(r.p(key)) != null) {
                return st.user(r.p(key));
            }
        }
        return null;
    }

    /**
     * An empty password parameter is refused before the comparison, so it never matches even a
     * stored empty password; unknown account and wrong password give the same status 2.
     */
    private JsonObject login(Req r, User u, String pwd) {
        if (u == null || pwd.isEmpty() || !u.pwd.equals(pwd)) {
            return o("status", 2, "info", "Wrong account or password");
        }
        return account(r, u);
    }

    /**
     * Sign-in through an outside platform: the first user whose stored oid equals the given one
     * wins; an empty oid matches no one, and an empty auth parameter accepts any stored provider.
     */
    private JsonObject loginAuth(Req r) {
        String oid = r.p("oid");
        for (User u : st.users.values()) {
            if (!oid.isEmpty() && u.oid.equals(oid) && (r.p("auth").isEmpty() || u.auth.equals(r.p("auth")))) {
                return account(r, u);
            }
        }
        return o("status", 2, "info", "No account for this sign-in yet");
    }

    /** Opens a session (cookie and token) and answers what registration and login both give. */
    private JsonObject account(Req r, User u) {
        // Each login adds a new session; nothing here removes the user's earlier sessions, so they
        // stay valid alongside it.
        Session s = new Session();
        s.token = token();
        s.userId = u.id;
        st.sessions.put(s.token, s);
        // Records the new token on the request object, apart from returning it in the body.
        r.setToken = s.token;
        // The sticker packs this user owns, listed in the store's iteration order with their id,
        // name and capacity.
        JsonArray packs = new JsonArray();
        for (Sticker k : st.stickers.values()) {
            if (u.stickers.contains(k.id)) {
                packs.add(o("id", k.id, "name", k.name, "capacity", k.capacity));
            }
        }
        JsonObject user = o("id", u.id, "simpleId", u.simpleId, "name", u.name, "icon", abs(r, u.icon), "membership", u.level(),
                "gender", u.gender, "role", u.role, "gold", u.gold, "amount", u.amount, "email", u.email, "status", u.status);
        // upgradeV is 1 and url a download address under /download/ only when server.release is
        // set; otherwise 0 and "".
        return o("status", 1, "token", s.token, "user", user, "icon_force", 0, "bind_status", u.bindStatus,
                "price_google", Store.PRICE_GOOGLE, "price_human", Store.PRICE_HUMAN, "price_spot", Store.PRICE_SPOT,
                "upgradeV", server.release == null ? 0 : 1, "url", server.release == null ? "" : abs(r, "/download/" + server.release.getName()),
                "REALGIFT_BUTTON", true, "GOOGLE_BTN", true, "IS_GOOGLE_PLAY", true, "faceMalls", packs);
    }

    private JsonObject checkEmail(Req r) {
        String email = r.p("email");
        // Needs exactly one @ with non-empty, space-free text on both sides: "a@b" passes, "ab"
        // and "a@b@c" give status 3, a known email status 2.
        if (!email.matches("[^@\\s]+@[^@\\s]+")) {
            return o("status", 3);
        }
        if (st.byEmail(email) != null) {
            return o("status", 2);
        }
        // The registration style is remembered per lower-cased email; register() later accepts the
        // shared easy code only when this style is "easy".
        st.regStyles.put(email.toLowerCase(), server.regStyle);
        JsonObject reply = o("status", 1, "style", server.regStyle);
        // With video checking on, the reply also points the client at r.base + "/upload/video".
        if (server.videoCheck) {
            reply.addProperty("video_url", r.base + "/upload/video");
            reply.addProperty("video_btn", true);
        }
        return reply;
    }

    /**
     * The cookie's session is used only when it holds a captcha; otherwise the one shared
     * st.anonymous session is used, so all such callers share a captcha state.
     */
    private Session captchaSession(Req r) {
        Session s = r.cookie == null ? null : st.sessions.get(r.cookie);
        return s != null && s.captcha != null ? s : st.anonymous;
    }

    private JsonObject checkCaptcha(Req r) {
        Session s = captchaSession(r);
        // Each check overwrites captchaOk, so a wrong code after a right one clears the pass.
        s.captchaOk = s.captcha != null && s.captcha.equals(r.p("imgCode"));
        return o("status", s.captchaOk ? 1 : 2);
    }

    private JsonObject sendCode(Req r) {
        String phone = r.p("phone");
        // The phone must be 6 to 15 digits with no sign or spaces; anything else is status 2.
        if (!phone.matches("\\d{6,15}")) {
            return o("status", 2);
        }
        Session s = captchaSession(r);
        // With an imgCode parameter the captcha must match; without one, a code is sent only when
        // one is already pending for that phone, which serves as a resend.
        boolean captchaOk = r.params.containsKey("imgCode") ? s.captcha != null && s.captcha.equals(r.p("imgCode"))
                : st.smsCodes.containsKey(phone);
        if (!captchaOk) {
            return o("status", 4);
        }
        // A zero-padded six-digit code: Math.random() * 1000000 truncates to 0..999999, so a draw
        // of 42 becomes "000042".
        String code = String.format("%06d", (int) (Math.random() * 1000000));
        st.smsCodes.put(phone, code);
        SmsSender.send(r.p("countryCode"), phone, code);
        return ok();
    }

    /**
     * Checks run in a fixed order and the first failure decides the status: known email 4, bad
     * phone 2, wrong code 3, missing email, password or gender 5.
     */
    private JsonObject register(Req r) {
        String email = r.p("email"), phone = r.p("phone"), code = r.p("code");
        if (st.byEmail(email) != null) {
            return o("status", 4);
        }
        if (!phone.matches("\\d{6,15}")) {
            return o("status", 2);
        }
        String sent = st.smsCodes.get(phone);
        // When an SMS code is pending for the phone, only that code passes. Otherwise
        // Store.EASY_CODE passes, and only if this caller's captcha was passed and checkEmail gave
        // this email the "easy" style.
        boolean codeOk = sent != null ? sent.equals(code) : Store.EASY_CODE.equals(code) && captchaSession(r).captchaOk
                && "easy".equals(st.regStyles.get(email.toLowerCase()));
        if (!codeOk) {
            return o("status", 3);
        }
        // An unparsable gender becomes 0 and then must still equal Store.MAN or Store.WOMAN to
        // pass.
        int gender = num(r.p("gender"), 0);
        if (email.isEmpty() || r.p("pwd").isEmpty() || (gender != Store.MAN && gender != Store.WOMAN)) {
            return o("status", 5);
        }
        // The pending code is dropped only after every check has passed, so a failed attempt can
        // be retried with the same code.
        st.smsCodes.remove(phone);
        User u = st.newUser();
        u.email = email;
        u.phone = phone;
        u.countryCode = r.p("countryCode");
        u.pwd = r.p("pwd");
        u.birth = r.p("birth");
        u.gender = gender;
        // Without an alias the name is "user" followed by the new user's simpleId.
        u.name = r.p("alias").isEmpty() ? "user" + u.simpleId : r.p("alias");
        u.auth = r.p("auth");
        u.oid = r.p("oid");
        u.fid = r.p("fid");
        return account(r, u);
    }

    private JsonObject forgot(Req r) {
        User u = st.byEmail(r.p("mail"));
        if (u == null) {
            return o("status", 2);
        }
        // No mail goes out: the reminder is only printed, and an unknown address gives status 2.
        System.out.println("[stub-server] mail stand-in: password reminder for " + u.email + " (not sent)");
        return ok();
    }

    /**
     * Any non-empty password is accepted without asking for the old one.
     */
    private JsonObject updatePass(Req r, User me) {
        if (r.p("pwd").isEmpty()) {
            return o("status", 2);
        }
        me.pwd = r.p("pwd");
        return ok();
    }

    private JsonObject visibility(Req r, User me) {
        // Only 1 and 2 are accepted; others() lists a user only while this is 1.
        int val = num(r.p("val"), 0);
        if (val != 1 && val != 2) {
            return o("status", 2);
        }
        me.status = val;
        return ok();
    }

    // ---- profile, albums, photos ----

    private JsonObject profile(Req r, User me) {
        // An empty sid shows my own profile; an unknown sid is status 2.
        User u = r.p("sid").isEmpty() ? me : st.user(r.p("sid"));
        if (u == null) {
            return o("status", 2, "info", "No such user");
        }
        // Viewing someone else records me as their visitor, raises their "visitor" counter and
        // passes them to the chat side; viewing myself records nothing.
        if (u != me) {
            st.addBind(st.visits, me.id, u.id);
            u.bump("visitor");
            server.chat.status(u);
        }
        JsonArray photos = new JsonArray();
        for (Photo p : st.photosOf(u)) {
            photos.add(o("albumId", p.albumId, "id", p.id, "url", abs(r, p.url)));
        }
        JsonArray albums = new JsonArray();
        for (Album a : albumsOf(u)) {
            albums.add(o("id", a.id, "name", a.name));
        }
        JsonObject base = o("id", u.id, "simpleId", u.simpleId, "name", u.name, "age", u.age(), "country", u.country,
                "gender", u.gender, "height", u.height, "weight", u.weight, "sexuality", u.sexuality, "education", u.education,
                "income", u.income, "relationship", u.relationship, "icon", abs(r, u.icon), "about", u.about, "city", u.city,
                "work", u.work, "active", server.chat.online(u.id), "membership", u.level(), "language", u.language,
                "status", u.status);
        return o("status", 1, "data", o("stop", me.stops.contains(u.id) ? 1 : 0, "base", base, "photo", photos, "album", albums));
    }

    private JsonObject updateProfile(Req r, User me) {
        String c = r.p("content");
        try {
            // The type number picks the field. Numeric fields parse content first, so "abc" for
            // type 5 gives status 2 and leaves weight unchanged; text fields take content as it
            // is, empty included.
            switch (r.p("type")) {
            case "0": me.birth = c; break;
            case "1": me.sexuality = Integer.parseInt(c); break;
            case "2": me.relationship = Integer.parseInt(c); break;
            case "3": me.about = c; break;
            case "4": me.country = c; break;
            case "5": me.weight = Integer.parseInt(c); break;
            case "6": me.height = Integer.parseInt(c); break;
            case "7": me.work = c; break;
            case "8": me.income = Integer.parseInt(c); break;
            case "9": me.education = Integer.parseInt(c); break;
            case "10": me.language = c; break;
            case "11": me.city = c; break;
            default: return o("status", 2, "info", "Unknown field");
            }
        } catch (NumberFormatException e) {
            return o("status", 2, "info", "Not a number: " + c);
        }
        return ok();
    }

    /**
     * Only albums the user made. The ids "1" (default) and "2" (icon) are fixed and have no Album
     * record; albums() adds them in front.
     */
    private List<Album> albumsOf(User u) {
        List<Album> list = new ArrayList<>();
        for (Album a : st.albums.values()) {
            if (a.userId.equals(u.id)) {
                list.add(a);
            }
        }
        return list;
    }

    /**
     * Photos are matched on album id alone, so the fixed ids "1" and "2" work like any album id.
     */
    private JsonArray photosIn(Req r, User u, String albumId) {
        JsonArray list = new JsonArray();
        for (Photo p : st.photosOf(u)) {
            if (p.albumId.equals(albumId)) {
                list.add(o("id", p.id, "description", "", "url", abs(r, p.url)));
            }
        }
        return list;
    }

    private JsonObject albums(Req r, User me) {
        // friendId shows another user's albums when it names one; otherwise my own.
        User u = st.user(r.p("friendId")) != null ? st.user(r.p("friendId")) : me;
        JsonArray data = new JsonArray();
        data.add(o("id", "1", "name", "default", "photos", photosIn(r, u, "1")));
        data.add(o("id", "2", "name", "icon", "photos", photosIn(r, u, "2")));
        for (Album a : albumsOf(u)) {
            data.add(o("id", a.id, "name", a.name, "photos", photosIn(r, u, a.id)));
        }
        return o("status", 1, "data", data);
    }

    private JsonObject albumPhotos(Req r, User me) {
        User u = st.user(r.p("id")) != null ? st.user(r.p("id")) : me;
        // Here index is an album id, not a page number, and defaults to the default album "1".
        String index = r.p("index").isEmpty() ? "1" : r.p("index");
        Album a = st.albums.get(index);
        // "1" and "2" get fixed names; any other id takes its album's name, or "" when no such
        // album exists.
        String name = index.equals("1") ? "default" : index.equals("2") ? "icon" : a != null ? a.name : "";
        return o("status", 1, "name", name, "data", photosIn(r, u, index));
    }

    /**
     * Album ids come from st.next(), so they do not collide with the fixed ids only if next()
     * never yields "1" or "2".
     */
    private JsonObject addAlbum(Req r, User me) {
        if (r.p("name").isEmpty()) {
            return o("status", 2);
        }
        Album a = new Album();
        a.id = st.next();
        a.userId = me.id;
        a.name = r.p("name");
        st.albums.put(a.id, a);
        return o("status", 1, "album", o("id", a.id, "name", a.name, "userId", a.userId));
    }

    private JsonObject removeAlbums(Req r, User me) {
        // albumIds is a comma list; ids are trimmed, and ids that are unknown or belong to another
        // user are skipped without an error.
        for (String id : r.p("albumIds").split(",")) {
            Album a = st.albums.get(id.trim());
            if (a != null && a.userId.equals(me.id)) {
                st.albums.remove(a.id);
                // Every photo filed under the removed album goes with it.
                st.photos.values().removeIf(p -> p.albumId.equals(a.id));
            }
        }
        return ok();
    }

    /** The first uploaded file of the request, stored; null when none came. */
    private String savedUpload(Req r) throws IOException {
        // Returns on the first entry, so only one file is saved and the rest are ignored; the
        // parameter sharing the file's field name goes to server.save with it.
        for (Map.Entry<String, File> e : r.files.entrySet()) {
            return server.save(e.getValue(), r.p(e.getKey()));
        }
        return null;
    }

    private JsonObject upload(Req r) throws IOException {
        String url = savedUpload(r);
        if (url == null) {
            return o("status", 2);
        }
        // The same address appears twice: as url and as the one element of data.
        return o("status", 1, "url", abs(r, url), "data", List.of(abs(r, url)));
    }

    private JsonObject addPhoto(Req r, User me) throws IOException {
        String url = savedUpload(r);
        if (url == null) {
            return o("status", 2);
        }
        // Album "1" unless index names another; the upload is also posted as a note of type "3"
        // showing the photo.
        String album = r.p("index").isEmpty() ? "1" : r.p("index");
        Photo p = st.addPhoto(me, album, url);
        st.addNote(me, "3", "", List.of(url));
        return o("status", 1, "data", List.of(abs(r, url)), "id", p.id);
    }

    private JsonObject removePhoto(Req r, User me) {
        Photo p = st.photos.get(r.p("photoId"));
        if (p == null) {
            return o("status", 2);
        }
        // A missing photo is status 2, another user's photo status 3.
        if (!p.userId.equals(me.id)) {
            return o("status", 3);
        }
        st.photos.remove(p.id);
        return ok();
    }

    /**
     * The s parameter is an address already uploaded; it becomes my icon, is filed in the icon
     * album "2" and is posted as a note of type "2".
     */
    private JsonObject setIcon(Req r, User me) {
        if (r.p("s").isEmpty()) {
            return o("status", 2);
        }
        me.icon = rel(r, r.p("s"));
        st.addPhoto(me, "2", me.icon);
        st.addNote(me, "2", "", List.of(me.icon));
        return o("status", 1, "icon", abs(r, me.icon));
    }

    // ---- user lists ----

    private JsonObject userItem(Req r, User u) {
        // The common shape of every user list; bindItem adds bindId and time to it.
        return o("id", u.id, "name", u.name, "age", u.age(), "gender", u.gender, "country", u.country, "city", u.city,
                "membership", u.level(), "icon", abs(r, u.icon), "active", server.chat.online(u.id), "about", u.about);
    }

    /** Other visible users who have not blocked me and whom I have not blocked. */
    private List<User> others(User me) {
        List<User> list = new ArrayList<>();
        for (User u : st.users.values()) {
            // Leaves out me, users whose status is not 1, and blocks in either direction.
            if (u != me && u.status == 1 && !u.stops.contains(me.id) && !me.stops.contains(u.id)) {
                list.add(u);
            }
        }
        return list;
    }

    private JsonObject recommend(Req r, User me) {
        List<User> list = others(me);
        // Reversing and then sorting by "not online" puts online users first; List.sort is stable,
        // so each group keeps the reversed store order.
        Collections.reverse(list);
        list.sort(Comparator.comparing(u -> !server.chat.online(u.id)));
        JsonArray data = new JsonArray();
        for (User u : page(list, r, 20)) {
            data.add(userItem(r, u));
        }
        return o("status", 1, "data", data);
    }

    private JsonObject search(Req r, User me) {
        String key = r.p("key").toLowerCase();
        // The age bounds are inclusive and default to 0 and 200; an empty key and empty country
        // match everyone.
        int min = num(r.p("minAge"), 0), max = num(r.p("maxAge"), 200);
        JsonArray data = new JsonArray();
        for (User u : others(me)) {
            // The key matches a substring of the name regardless of case, or an id or simpleId
            // exactly.
            boolean keyOk = key.isEmpty() || u.name.toLowerCase().contains(key) || key.equals(u.id) || key.equals(u.simpleId);
            boolean countryOk = r.p("country").isEmpty() || r.p("country").equalsIgnoreCase(u.country);
            if (keyOk && countryOk && u.age() >= min && u.age() <= max) {
                data.add(userItem(r, u));
            }
        }
        return o("status", 1, "data", data);
    }

    private JsonObject setLocation(Req r, User me) {
        try {
            me.lat = Double.parseDouble(r.p("lat"));
            me.lng = Double.parseDouble(r.p("lng"));
            return ok();
        } catch (NumberFormatException e) {
            return o("status", 2);
        }
    }

    /**
     * Great-circle distance by the haversine formula on a sphere of radius 6371 km: from (0, 0) to
     * (0, 1) a is about 7.6e-5 and the result about 111.2 km.
     */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private JsonObject nearby(Req r, User me) {
        double lat, lng;
        try {
            // Missing or unparsable coordinates fall back to my stored location; with none stored
            // the answer is an empty list with status 1.
            lat = Double.parseDouble(r.p("lat"));
            lng = Double.parseDouble(r.p("lng"));
        } catch (NumberFormatException e) {
            if (me.lat == null) {
                return o("status", 1, "data", new JsonArray());
            }
            lat = me.lat;
            lng = me.lng;
        }
        int gender = num(r.p("gender"), 0);
        List<User> list = new ArrayList<>();
        for (User u : others(me)) {
            // Users without a stored location are left out. gender 0 keeps everyone; any other
            // value keeps only users whose gender differs from it.
            if (u.lat != null && (gender == 0 || u.gender != gender)) {
                list.add(u);
            }
        }
        final double la = lat, ln = lng;
        // Nearest first, then paged; the distance is recomputed per item and written with one
        // decimal and a point in every locale, so 111.19 becomes "111.2".
        list.sort(Comparator.comparingDouble(u -> km(la, ln, u.lat, u.lng)));
        JsonArray data = new JsonArray();
        for (User u : page(list, r, 20)) {
            JsonObject item = userItem(r, u);
            item.addProperty("distance", String.format(java.util.Locale.ROOT, "%.1f", km(la, ln, u.lat, u.lng)));
            data.add(item);
        }
        return o("status", 1, "data", data);
    }

    private JsonObject wall(Req r, User me) {
        JsonArray data = new JsonArray();
        List<String> seen = new ArrayList<>();
        // Walks the wall from the newest entry back, listing each user once at their latest entry
        // and stopping at 50 users; entries of removed users are skipped.
        for (int i = st.wall.size() - 1; i >= 0 && seen.size() < 50; i--) {
            User u = st.user(st.wall.get(i).from);
            if (u != null && !seen.contains(u.id)) {
                seen.add(u.id);
                data.add(userItem(r, u));
            }
        }
        return o("status", 1, "data", data);
    }

    private JsonObject buySpot(User me) {
        // Costs Store.PRICE_SPOT gold; not enough gold is status 2 and nothing changes.
        if (me.gold < Store.PRICE_SPOT) {
            return o("status", 2, "info", "Not enough gold");
        }
        me.gold -= Store.PRICE_SPOT;
        // A record from me to me appended to the wall, which wall() lists newest first, so buying
        // puts me back at the top.
        Bind b = new Bind();
        b.id = st.next();
        b.from = me.id;
        b.to = me.id;
        b.time = System.currentTimeMillis();
        st.wall.add(b);
        server.chat.status(me);
        return ok();
    }

    // ---- encounters, visitors, favourites, blocks ----

    private JsonObject bindItem(Req r, User u, Bind b) {
        JsonObject item = userItem(r, u);
        item.addProperty("bindId", b.id);
        item.addProperty("time", b.time);
        return item;
    }

    /**
     * initiative lists my likes not returned, passive likes to me not returned, match my likes
     * that are returned; a pair is mutual when the reverse record exists, and any other type gives
     * an empty list.
     */
    private JsonObject encounters(Req r, User me) {
        String type = r.p("type");
        List<Bind> list = new ArrayList<>();
        for (Bind b : st.likes.values()) {
            boolean mine = b.from.equals(me.id), toMe = b.to.equals(me.id);
            boolean mutual = st.bind(st.likes, b.to, b.from) != null;
            if ((type.equals("initiative") && mine && !mutual) || (type.equals("passive") && toMe && !mutual)
                    || (type.equals("match") && mine && mutual)) {
                list.add(b);
            }
        }
        // Reading the passive or match list resets that counter; initiative has none.
        if (type.equals("passive") || type.equals("match")) {
            me.interact.put(type, 0);
        }
        list.sort(Comparator.comparingLong((Bind b) -> -b.time));
        JsonArray data = new JsonArray();
        for (Bind b : page(list, r, 20)) {
            // The user shown is the other side of the record; records whose user is gone are
            // dropped after paging, so a page can come out short.
            User u = st.user(b.from.equals(me.id) ? b.to : b.from);
            if (u != null) {
                data.add(bindItem(r, u, b));
            }
        }
        return o("status", 1, "data", data);
    }

    /**
     * Liking myself or an unknown id is status 2.
     */
    private JsonObject like(Req r, User me) {
        User u = st.user(r.p("likeId"));
        if (u == null || u == me) {
            return o("status", 2);
        }
        // Only a first like changes anything. If the other user already liked me, both get a
        // "match" and are passed to the chat side; otherwise they get a "passive". A repeated like
        // is still status 1.
        if (st.bind(st.likes, me.id, u.id) == null) {
            st.addBind(st.likes, me.id, u.id);
            if (st.bind(st.likes, u.id, me.id) != null) {
                me.bump("match");
                u.bump("match");
                server.chat.status(me);
            } else {
                u.bump("passive");
            }
            server.chat.status(u);
        }
        return ok();
    }

    /** Deletes my record bindId (or, without one, the record between me and other). */
    private JsonObject removeBind(Map<String, Bind> map, String bindId, User me, String other) {
        // For likes without bindId this finds my like to them first, then theirs to me. A record
        // between two other users is refused with status 2.
        Bind b = map.get(bindId);
        if (b == null) {
            b = st.bind(map, me.id, other) != null ? st.bind(map, me.id, other) : st.bind(map, other, me.id);
        }
        if (b == null || !(b.from.equals(me.id) || b.to.equals(me.id))) {
            return o("status", 2);
        }
        map.remove(b.id);
        return ok();
    }

    /** Visitors (records to me) or favourites (records from me), newest first. */
    private JsonObject binds(Req r, User me, Map<String, Bind> map, boolean fromMe) {
        List<Bind> list = new ArrayList<>();
        for (Bind b : map.values()) {
            // Favourites are records from me, visitors records to me; the listed user is the other
            // side.
            if ((fromMe ? b.from : b.to).equals(me.id)) {
                list.add(b);
            }
        }
        list.sort(Comparator.comparingLong((Bind b) -> -b.time));
        JsonArray data = new JsonArray();
        for (Bind b : page(list, r, 20)) {
            User u = st.user(fromMe ? b.to : b.from);
            if (u != null) {
                data.add(bindItem(r, u, b));
            }
        }
        return o("status", 1, "data", data);
    }

    private JsonObject favor(Req r, User me) {
        User u = st.user(r.p("favorId"));
        if (u == null || u == me) {
            return o("status", 2);
        }
        st.addBind(st.favors, me.id, u.id);
        return ok();
    }

    private JsonObject block(Req r, User me) {
        if (st.user(r.p("stopId")) == null) {
            return o("status", 2);
        }
        // type "1" blocks stopId, any other value unblocks; stopId must name an existing user
        // either way.
        if (r.p("type").equals("1")) {
            me.stops.add(r.p("stopId"));
        } else {
            me.stops.remove(r.p("stopId"));
        }
        return ok();
    }

    // ---- notes, comments, praise ----

    private JsonObject noteItem(Req r, Note n, boolean author) {
        // Stored paths become addresses on the caller's host before joining.
        List<String> urls = new ArrayList<>();
        for (String u : n.urls) {
            urls.add(abs(r, u));
        }
        JsonObject item = o("id", n.id, "type", n.type, "content", n.content,
                "urls", urls.isEmpty() ? urls : List.of(String.join(",", urls)), "time", n.time,
                "total", st.commentCount(n.id), "praiseTotal", n.praisers.size());
        User u = st.user(n.uid);
        // Author fields are added only when asked for and the author still exists.
        if (author && u != null) {
            item.addProperty("uid", u.id);
            item.addProperty("name", u.name);
            item.addProperty("gender", u.gender);
            item.addProperty("active", server.chat.online(u.id));
            item.addProperty("icon", abs(r, u.icon));
            item.addProperty("age", u.age());
            item.addProperty("country", u.country);
        }
        return item;
    }

    private JsonArray noteList(Req r, List<Note> list, boolean author) {
        // Sorts the given list in place, newest first, before taking the page.
        list.sort(Comparator.comparingLong((Note n) -> -n.time));
        JsonArray data = new JsonArray();
        for (Note n : page(list, r, 20)) {
            data.add(noteItem(r, n, author));
        }
        return data;
    }

    private JsonObject allNotes(Req r, User me) {
        // Every note in the store, with no block or visibility filter.
        return o("status", 1, "list", noteList(r, new ArrayList<>(st.notes.values()), true));
    }

    private JsonObject userNotes(Req r, User me) {
        // An empty sid lists my own notes.
        String sid = r.p("sid").isEmpty() ? me.id : r.p("sid");
        List<Note> list = new ArrayList<>();
        for (Note n : st.notes.values()) {
            if (n.uid.equals(sid)) {
                list.add(n);
            }
        }
        return o("status", 1, "data", noteList(r, list, false));
    }

    /** My notes others commented on or praised, and notes where someone replied to me. */
    private JsonObject relatedNotes(Req r, User me) {
        List<Note> list = new ArrayList<>();
        for (Note n : st.notes.values()) {
            // A note of mine counts when someone other than me praised it: with my own praise
            // among them there must be more than one praiser, e.g. {me, X} has 2 > 1.
            boolean related = n.uid.equals(me.id) && (n.praisers.size() > (n.praisers.contains(me.id) ? 1 : 0));
            for (Comment c : st.comments.values()) {
                // Any comment by someone else counts on my own notes; on other notes it counts
                // only when it replies to me.
                if (c.noteId.equals(n.id) && !c.posterId.equals(me.id) && (n.uid.equals(me.id) || c.replyId.equals(me.id))) {
                    related = true;
                }
            }
            if (related) {
                list.add(n);
            }
        }
        // Reading this list resets both my comment and praise counters.
        me.interact.put("comment", 0);
        me.interact.put("praise", 0);
        return o("status", 1, "data", noteList(r, list, true));
    }

    private JsonObject removeNote(Req r, User me) {
        Note n = st.notes.get(r.p("dynamicId"));
        // Only the author can remove a note; its comments go with it.
        if (n == null || !n.uid.equals(me.id)) {
            return o("status", 2);
        }
        st.notes.remove(n.id);
        st.comments.values().removeIf(c -> c.noteId.equals(n.id));
        return ok();
    }

    private JsonObject addNote(Req r, User me) throws IOException {
        List<String> urls = new ArrayList<>();
        // urls is a comma list of addresses, trimmed, blanks dropped and each kept as a stored
        // path when it points at this server.
        for (String u : r.p("urls").split(",")) {
            if (!u.trim().isEmpty()) {
                urls.add(rel(r, u.trim()));
            }
        }
        // Uploaded files are saved and added after the listed addresses.
        for (Map.Entry<String, File> e : r.files.entrySet()) {
            urls.add(server.save(e.getValue(), r.p(e.getKey())));
        }
        // A note needs text or at least one picture; it is stored with type "1".
        if (r.p("content").isEmpty() && urls.isEmpty()) {
            return o("status", 2);
        }
        return o("status", 1, "data", noteItem(r, st.addNote(me, "1", r.p("content"), urls), true));
    }

    private JsonObject commentItem(Req r, Comment c) {
        // Poster or reply target may no longer exist; their fields are then "".
        User p = st.user(c.posterId), q = st.user(c.replyId);
        return o("id", c.id, "words", c.words, "time", c.time,
                "posterId", c.posterId, "posterSimpleId", p == null ? "" : p.simpleId, "posterName", p == null ? "" : p.name,
                "posterIcon", p == null ? "" : abs(r, p.icon),
                "replyId", c.replyId, "replySimpleId", q == null ? "" : q.simpleId, "replyName", q == null ? "" : q.name,
                "replyIcon", q == null ? "" : abs(r, q.icon));
    }

    private JsonObject addComment(Req r, User me) {
        Note n = st.notes.get(r.p("dynamicId"));
        if (n == null || r.p("words").isEmpty()) {
            return o("status", 2);
        }
        Comment c = new Comment();
        c.id = st.next();
        c.noteId = n.id;
        c.words = r.p("words");
        c.posterId = me.id;
        // A replyId naming no existing user makes the comment a reply to the note's author.
        c.replyId = st.user(r.p("replyId")) != null ? r.p("replyId") : n.uid;
        c.time = System.currentTimeMillis();
        st.comments.put(c.id, c);
        for (String id : new java.util.LinkedHashSet<>(Arrays.asList(c.replyId, n.uid))) {
            User u = st.user(id);
            if (u != null && u != me) {
                u.bump("comment");
                server.chat.status(u);
            }
        }
        return o("status", 1, "data", commentItem(r, c));
    }

    private JsonObject comments(Req r, User me) {
        JsonArray data = new JsonArray();
        // All comments of the note in store order, without paging.
        for (Comment c : st.comments.values()) {
            if (c.noteId.equals(r.p("dynamicId"))) {
                data.add(commentItem(r, c));
            }
        }
        return o("status", 1, "data", data);
    }

    private JsonObject removeComment(Req r, User me) {
        Comment c = st.comments.get(r.p("commentId"));
        Note n = c == null ? null : st.notes.get(c.noteId);
        // The comment's poster or the note's author may remove it; anyone else, or an unknown id,
        // gets status 2.
        if (c == null || !(c.posterId.equals(me.id) || (n != null && n.uid.equals(me.id)))) {
            return o("status", 2);
        }
        st.comments.remove(c.id);
        return ok();
    }

    private JsonObject praise(Req r, User me) {
        Note n = st.notes.get(r.p("did"));
        if (n == null) {
            return o("status", 2);
        }
        User owner = st.user(n.uid);
        // The author is bumped only when add reports a change and the praiser is someone else.
        if (n.praisers.add(me.id) && owner != null && owner != me) {
            owner.bump("praise");
            server.chat.status(owner);
        }
        return ok();
    }

    private JsonObject praises(Req r, User me) {
        Note n = st.notes.get(r.p("did"));
        JsonArray data = new JsonArray();
        // An unknown note gives an empty list with status 1.
        for (String id : n == null ? List.<String>of() : n.praisers) {
            User u = st.user(id);
            if (u != null) {
                data.add(o("alias", u.name, "id", u.id, "icon", abs(r, u.icon)));
            }
        }
        return o("status", 1, "data", data);
    }

    private JsonObject translate(Req r, User me) {
        String txt = r.p("txt");
        // The price grows with the text: a 12-character text costs 12 times Store.PRICE_NOTE_TRANS
        // gold.
        double cost = txt.length() * Store.PRICE_NOTE_TRANS;
        // Promoters and CROWN members translate without paying; an empty text is status 2 for
        // everyone.
        boolean free = me.role == Store.PROMOTER || me.level() == Store.CROWN;
        if (txt.isEmpty() || (!free && me.gold < cost)) {
            return o("status", 2);
        }
        if (!free) {
            me.gold -= cost;
            server.chat.status(me);
        }
        return o("status", 1, "data", Translator.translate(txt, r.p("tl")));
    }

    // ---- gifts, stickers, purchases ----

    private JsonObject giftCatalogue(Req r, User me) {
        int type = num(r.p("type"), 0);
        List<Gift> list = new ArrayList<>();
        for (Gift g : st.gifts.values()) {
            // type 0 lists every gift except type 6; any other type lists only that type.
            if (type == 0 ? g.type != 6 : g.type == type) {
                list.add(g);
            }
        }
        JsonArray data = new JsonArray();
        for (Gift g : page(list, r, 40)) {
            // The price goes out as a string.
            data.add(o("id", g.id, "price", "" + g.price, "url", abs(r, g.url), "name", g.name));
        }
        return o("status", 1, "data", data);
    }

    private JsonObject buyGift(Req r, User me) {
        User to = st.user(r.p("fid"));
        int type = num(r.p("type"), 0);
        // type 1 looks gid up among flowers, every other type among gifts.
        Flower f = type == 1 ? st.flowers.get(r.p("gid")) : null;
        Gift g = type == 1 ? null : st.gifts.get(r.p("gid"));
        if (to == null || to == me || (f == null && g == null)) {
            return o("status", 2);
        }
        // A SILENT sender is refused with status 4 before any gold is checked.
        if (me.role == Store.SILENT) {
            return o("status", 4);
        }
        // Only type 0 takes a count, at least 1; flowers and other types always count 1.
        int num = type == 0 ? Math.max(1, num(r.p("num"), 1)) : 1;
        // Computed in long, so price times count cannot overflow int: price 30 and num 3 cost 90.
        long cost = (long) (f != null ? f.price : g.price) * num;
        if (me.role != Store.PROMOTER && me.gold < cost) {
            return o("status", 2, "info", "Not enough gold");
        }
        // Promoters send without paying or needing gold.
        if (me.role != Store.PROMOTER) {
            me.gold -= cost;
        }
        GiftRecord rec = new GiftRecord();
        rec.id = st.next();
        rec.from = me.id;
        rec.to = to.id;
        rec.gid = r.p("gid");
        rec.type = type;
        rec.num = num;
        rec.url = f != null ? f.url : g.url;
        rec.words = r.p("words");
        rec.time = System.currentTimeMillis();
        st.giftRecords.add(rec);
        to.bump("gift");
        // A type 6 gift is also posted as a chat message "[name]" of message type 2 and handed to
        // the chat for delivery.
        if (g != null && g.type == 6) {
            server.chat.deliver(st.addMessage(me.id, to.id, "[" + g.name + "]", 2, null));
        }
        server.chat.status(me);
        server.chat.status(to);
        return ok();
    }

    private JsonObject giftBox(Req r, User me) {
        List<GiftRecord> list = new ArrayList<>();
        for (GiftRecord g : st.giftRecords) {
            if (g.to.equals(me.id)) {
                // Records are appended in time order, so inserting each at the front lists the
                // newest gift first.
                list.add(0, g);
            }
        }
        // Opening the gift box resets my "gift" counter.
        me.interact.put("gift", 0);
        JsonArray data = new JsonArray();
        for (GiftRecord g : page(list, r, 20)) {
            User u = st.user(g.from);
            data.add(o("id", g.id, "gid", g.gid, "type", g.type, "num", g.num, "words", g.words, "time", g.time,
                    "url", abs(r, g.url), "sender", o("id", g.from, "name", u == null ? "" : u.name)));
        }
        return o("status", 1, "data", data);
    }

    private JsonObject flowerItem(Req r, Flower f) {
        return o("id", f.id, "price", "" + f.price, "name", f.name, "url", abs(r, f.url), "words", f.words,
                "introduce", f.introduce, "describe", f.describe, "material", f.material);
    }

    private JsonObject flowers(Req r, User me) {
        JsonArray data = new JsonArray();
        // Flowers and stickers are listed in store order, 40 and 100 per page.
        for (Flower f : page(new ArrayList<>(st.flowers.values()), r, 40)) {
            data.add(flowerItem(r, f));
        }
        return o("status", 1, "data", data);
    }

    private JsonObject flower(Req r, User me) {
        Flower f = st.flowers.get(r.p("flowerId"));
        // An unknown flower still carries a data object, empty, with status 2.
        return f == null ? o("status", 2, "data", new JsonObject()) : o("status", 1, "data", flowerItem(r, f));
    }

    private JsonObject stickers(Req r, User me) {
        JsonArray data = new JsonArray();
        for (Sticker s : page(new ArrayList<>(st.stickers.values()), r, 100)) {
            data.add(o("id", s.id, "name", s.name, "capacity", s.capacity, "price", s.price, "des", s.des,
                    "permission", me.stickers.contains(s.id) ? "true" : "false"));
        }
        return o("status", 1, "data", data);
    }

    private JsonObject buySticker(Req r, User me) {
        Sticker s = st.stickers.get(r.p("stickerId"));
        boolean gift = !r.p("friendId").isEmpty();
        User to = gift ? st.user(r.p("friendId")) : me;
        if (s == null || to == null) {
            return o("status", 2);
        }
        // Owning it already is status 0 for a present and status 1 for myself, and charges
        // nothing.
        if (to.stickers.contains(s.id)) {
            return o("status", gift ? 0 : 1);
        }
        boolean free = s.price == 0 || me.role == Store.PROMOTER;
        if (!free && me.gold < s.price) {
            return o("status", 2, "info", "Not enough gold");
        }
        if (!free) {
            me.gold -= s.price;
            server.chat.status(me);
        }
        to.stickers.add(s.id);
        return ok();
    }

    /**
     * Takes the product kind and number from the end of productId: "x.upgrade.svip.99" gives
     * "upgrade.svip" and 99, "x.gold.500" gives "gold" and 500.
     */
    private static final Pattern PRODUCT = Pattern.compile("\\.(gold|upgrade\\.svip|upgrade|trans)\\.(\\d+)$");

    /**
     * A Google Play receipt. Only a purchase the billing stand-in reports as made is credited: its
     * purchase token starts with TEST_PURCHASE, which only the stand-in's test hook sets.
     */
    private JsonObject purchase(Req r, User me) {
        // The buyer is credited unless userId names another existing user, who is then credited
        // instead.
        User u = st.user(r.p("userId")) != null ? st.user(r.p("userId")) : me;
        JsonObject p;
        try {
            // Unparsable JSON, or JSON that is not an object, is status 5; a missing field is 6.
            p = JsonParser.parseString(r.p("jsonPurchaseInfo")).getAsJsonObject();
        } catch (RuntimeException e) {
            return o("status", 5);
        }
        if (!p.has("orderId") || !p.has("productId") || !p.has("purchaseToken")) {
            return o("status", 6);
        }
        // Checks run in this order: token 2, repeated orderId 4, unknown product or amount 3.
        if (!p.get("purchaseToken").getAsString().startsWith(TEST_PURCHASE)) {
            return o("status", 2);
        }
        String order = p.get("orderId").getAsString();
        if (st.orders.contains(order)) {
            return o("status", 4);
        }
        Matcher m = PRODUCT.matcher(p.get("productId").getAsString());
        if (!m.find()) {
            return o("status", 3);
        }
        int n = Integer.parseInt(m.group(2));
        // The number is a price tier, not a duration: vip 20, 50, 90, 150 buy 1, 3, 6, 12 months
        // of DIAMOND, svip 99 and 249 buy 1 and 3 months of CROWN.
        List<Integer> vip = List.of(20, 50, 90, 150), svip = List.of(99, 249);
        switch (m.group(1)) {
        case "gold":
            u.gold += n;
            break;
        case "upgrade":
            if (!vip.contains(n)) {
                return o("status", 3);
            }
            // The tier's position picks the months: "x.upgrade.90" sits at index 2 of vip and so
            // adds 6 months.
            st.addMembership(u, Store.DIAMOND, new int[] {1, 3, 6, 12}[vip.indexOf(n)]);
            break;
        case "upgrade.svip":
            if (!svip.contains(n)) {
                return o("status", 3);
            }
            st.addMembership(u, Store.CROWN, new int[] {1, 3}[svip.indexOf(n)]);
            break;
        // The remaining kind, trans, adds to amount: 199 adds 5200 and 399 adds 11000; any other
        // number is status 3.
        default:
            if (n != 199 && n != 399) {
                return o("status", 3);
            }
            u.amount += n == 199 ? 5200 : 11000;
        }
        // The order id is kept only once the receipt is credited, so a rejected receipt can come
        // again.
        st.orders.add(order);
        server.chat.status(u);
        return ok();
    }

    /** The one-off promotion: a month of membership the first time, status 2 after that. */
    private JsonObject promotion(Req r, User me) {
        // Without reg the answer is status 3 and the one-off flag stays unset.
        if (r.p("reg").isEmpty()) {
            return o("status", 3);
        }
        if (me.took360) {
            return o("status", 2);
        }
        me.took360 = true;
        st.addMembership(me, Store.DIAMOND, 1);
        server.chat.status(me);
        return ok();
    }

    private JsonObject lottery(Req r, User me) {
        if (me.drewLottery) {
            return o("status", 2, "prize", "You have already drawn your prize.");
        }
        me.drewLottery = true;
        // Three equally likely draws: 0 gives one month of DIAMOND, 1 gives 10 gold, 2 gives 20
        // gold.
        int draw = (int) (Math.random() * 3);
        String prize;
        if (draw == 0) {
            st.addMembership(me, Store.DIAMOND, 1);
            prize = "One month of membership";
        } else {
            me.gold += draw * 10;
            prize = draw * 10 + " gold";
        }
        server.chat.status(me);
        return o("status", 1, "prize", prize);
    }

    // ---- chat over HTTP, reports ----

    private JsonObject contacts(Req r, User me) {
        // My contacts in the reverse of their key order; a peer for which the chat gives no row is
        // left out.
        List<String> peers = new ArrayList<>(me.contacts.keySet());
        Collections.reverse(peers);
        JsonArray data = new JsonArray();
        for (String id : peers) {
            JsonObject row = server.chat.contactRow(r.base, me, id);
            if (row != null) {
                data.add(row);
            }
        }
        return o("status", 1, "data", data);
    }

    private JsonObject history(Req r, User me) {
        // time must be all digits to count; otherwise every message up to now qualifies.
        long before = r.p("time").matches("\\d+") ? Long.parseLong(r.p("time")) : System.currentTimeMillis();
        String peer = r.p("fid");
        List<Message> list = new ArrayList<>();
        // Walks newest to oldest and keeps up to 20 messages between me and fid sent strictly
        // before time, so the answer is newest first and the next page starts at the oldest time
        // given.
        for (int i = st.messages.size() - 1; i >= 0 && list.size() < 20; i--) {
            Message m = st.messages.get(i);
            boolean between = (m.from.equals(me.id) && m.to.equals(peer)) || (m.from.equals(peer) && m.to.equals(me.id));
            if (between && m.time < before) {
                list.add(m);
            }
        }
        JsonArray data = new JsonArray();
        for (Message m : list) {
            data.add(Chat.item(m));
        }
        return o("status", 1, "data", data);
    }

    private JsonObject report(Req r, User me) {
        if (st.user(r.p("reportedId")) == null) {
            return o("status", 2);
        }
        // The reported user must exist; the report is only stored.
        st.reports.add(Map.of("from", me.id, "reportedId", r.p("reportedId"), "type", r.p("type"), "content", r.p("content")));
        return ok();
    }

    private JsonObject feedback(Req r, User me) {
        if (r.p("content").isEmpty()) {
            return o("status", 2);
        }
        st.feedback.add(Map.of("uid", me.id, "content", r.p("content"), "email", r.p("email"), "urls", r.p("urls")));
        return ok();
    }

    // ---- helpers ----

    private static JsonObject ok() {
        return o("status", 1);
    }

    /**
     * The first non-empty parameter among keys, or "" when all are empty.
     */
    private static String first(Req r, String... keys) {
        for (String k : keys) {
            if (!r.p(k).isEmpty()) {
                return r.p(k);
            }
        }
        return "";
    }

    /**
     * Trims before parsing, so " 12 " gives 12; "abc" or "" gives the fallback.
     */
    static int num(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** One page: index is the zero-based page number, size the page length. */
    private static <T> List<T> page(List<T> all, Req r, int defaultSize) {
        // size is at least 1 and index at least 0. With size 20 and index 2, items 40 to 59 come
        // back; a page past the end is empty. The result is a view of all.
        int size = Math.max(1, num(r.p("size"), defaultSize));
        int from = Math.max(0, num(r.p("index"), 0)) * size;
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + size));
    }

    /** A stored path ("/files/..") as an address on the host the caller used. */
    static String abs(Req r, String url) {
        return abs(r.base, url);
    }

    static String abs(String base, String url) {
        return url != null && url.startsWith("/") ? base + url : url == null ? "" : url;
    }

    /** An address on this server back to its stored path. */
    static String rel(Req r, String url) {
        return url.startsWith(r.base + "/") ? url.substring(r.base.length()) : url;
    }
}
