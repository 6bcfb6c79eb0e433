package stubserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's state, kept in memory for the life of the process (uploaded files go to
 * disk, see StubServer). Fields are public so a test in the same process can arrange a case.
 * Seed data at the end: a few users, the gift catalogue, real gifts and sticker packs.
 */
public class Store {
    // Role and level codes, the same values as the app's Contants.
    public static final int NORMAL = 0;
    public static final int SILENT = 1;
    public static final int PROMOTER = 2;
    public static final int FEMALEFREE = 3;
    public static final int MAN = 1;
    public static final int WOMAN = 2;
    public static final int DIAMOND = 1;
    public static final int CROWN = 2;

    // Prices in gold, sent to the app at login.
    public static final int PRICE_GOOGLE = 1;
    public static final int PRICE_HUMAN = 2;
    public static final float PRICE_SPOT = 50;
    /** Gold per character for translating a note or comment (trans/auto). */
    public static final double PRICE_NOTE_TRANS = 0.01;
    /** The code the app sends on the "easy" registration path, where no SMS is sent. */
    public static final String EASY_CODE = "48625";

    public static class User {
        public String id, simpleId, name, email = "", phone = "", countryCode = "", pwd = "";
        public String birth = "1990-1-1", country = "", city = "", about = "", work = "";
        public String language = "en", icon = "", video = "", auth = "", oid = "", fid = "";
        public int gender = MAN, height = -1, weight = -1, sexuality = -1, education = -1;
        public int income = -1, relationship = -1;
        public int membership, role, amount, status = 1, bindStatus;
        public long memberUntil;
        public double gold;
        public Double lat, lng;
        public boolean took360, drewLottery;
        public final Map<String, Integer> interact = new HashMap<>();
        public final Set<String> stickers = new HashSet<>();
        public final Set<String> stops = new HashSet<>();
        /** Recent chats: peer id → the last message with that peer, newest last. */
        public final LinkedHashMap<String, Message> contacts = new LinkedHashMap<>();

        public int level() {
            if (membership > 0 && memberUntil < System.currentTimeMillis()) {
                membership = 0;
            }
            return membership;
        }

        public int age() {
            try {
                String[] p = birth.split("-");
                Calendar now = Calendar.getInstance();
                int age = now.get(Calendar.YEAR) - Integer.parseInt(p[0].trim());
                int m = Integer.parseInt(p[1].trim()), d = Integer.parseInt(p[2].trim());
                if (now.get(Calendar.MONTH) + 1 < m || (now.get(Calendar.MONTH) + 1 == m && now.get(Calendar.DAY_OF_MONTH) < d)) {
                    age--;
                }
                return age;
            } catch (RuntimeException e) {
                return 0;
            }
        }

        public int count(String key) {
            Integer n = interact.get(key);
            return n == null ? 0 : n;
        }

        public void bump(String key) {
            interact.put(key, count(key) + 1);
        }
    }

    public static class Album {
        public String id, userId, name;
    }

    public static class Photo {
        public String id, userId, albumId, url;
        public long time;
    }

    /** A note ("dynamic"): type "1" post, "2" icon change, "3" photo added. */
    public static class Note {
        public String id, uid, type, content = "";
        public List<String> urls = new ArrayList<>();
        public long time;
        public final Set<String> praisers = new LinkedHashSet<>();
    }

    public static class Comment {
        public String id, noteId, words, posterId, replyId;
        public long time;
    }

    /** A like, favourite or visit: from → to, with its record id (the app's bindId). */
    public static class Bind {
        public String id, from, to;
        public long time;
    }

    public static class Gift {
        public String id, url, name;
        public int type, price;
    }

    public static class Flower {
        public String id, name, url, words, introduce, describe, material;
        public int price;
    }

    public static class GiftRecord {
        public String id, from, to, gid, url, words;
        public int type, num;
        public long time;
    }

    public static class Sticker {
        public String id, name, des;
        public int capacity, price;
    }

    public static class Message {
        public String id, from, to, txt, url, trans, transType;
        public int msgType;
        public long time;
        public boolean delivered;
    }

    public static class Session {
        public String token, userId, captcha;
        public boolean captchaOk;
    }

    private long seq = 1000;
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Session> sessions = new HashMap<>();
    /** Used for the captcha when a request carries no session cookie. */
    public final Session anonymous = new Session();
    public final Map<String, Album> albums = new LinkedHashMap<>();
    public final Map<String, Photo> photos = new LinkedHashMap<>();
    public final Map<String, Note> notes = new LinkedHashMap<>();
    public final Map<String, Comment> comments = new LinkedHashMap<>();
    public final Map<String, Bind> likes = new LinkedHashMap<>();
    public final Map<String, Bind> favors = new LinkedHashMap<>();
    public final Map<String, Bind> visits = new LinkedHashMap<>();
    /** Wall spots: user id and time, in order bought. */
    public final List<Bind> wall = new ArrayList<>();
    public final Map<String, Gift> gifts = new LinkedHashMap<>();
    public final Map<String, Flower> flowers = new LinkedHashMap<>();
    public final List<GiftRecord> giftRecords = new ArrayList<>();
    public final Map<String, Sticker> stickers = new LinkedHashMap<>();
    public final List<Message> messages = new ArrayList<>();
    /** Phone number → the last SMS code sent to it. */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** E-mail → registration style ("strict" or "easy") given at reg/check/email. */
    public final Map<String, String> regStyles = new HashMap<>();
    /** Google order ids already credited. */
    public final Set<String> orders = new HashSet<>();
    public final List<Map<String, String>> reports = new ArrayList<>();
    public final List<Map<String, String>> feedback = new ArrayList<>();

    public synchronized String next() {
        return "" + (++seq);
    }

    public User user(String id) {
        return id == null ? null : users.get(id);
    }

    public User byEmail(String email) {
        for (User u : users.values()) {
            if (!email.isEmpty() && u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    public User byAccount(String account) {
        for (User u : users.values()) {
            if (!account.isEmpty() && (u.email.equalsIgnoreCase(account) || u.phone.equals(account)
                    || account.equals(u.simpleId))) {
                return u;
            }
        }
        return null;
    }

    public User newUser() {
        User u = new User();
        u.id = "" + (10001 + users.size());
        u.simpleId = "" + (880001 + users.size());
        users.put(u.id, u);
        return u;
    }

    public Bind bind(Map<String, Bind> map, String from, String to) {
        for (Bind b : map.values()) {
            if (b.from.equals(from) && b.to.equals(to)) {
                return b;
            }
        }
        return null;
    }

    public Bind addBind(Map<String, Bind> map, String from, String to) {
        Bind b = bind(map, from, to);
        if (b == null) {
            b = new Bind();
            b.id = next();
            b.from = from;
            b.to = to;
            map.put(b.id, b);
        }
        b.time = System.currentTimeMillis();
        return b;
    }

    public Photo addPhoto(User u, String albumId, String url) {
        Photo p = new Photo();
        p.id = next();
        p.userId = u.id;
        p.albumId = albumId;
        p.url = url;
        p.time = System.currentTimeMillis();
        photos.put(p.id, p);
        return p;
    }

    public Note addNote(User u, String type, String content, List<String> urls) {
        Note n = new Note();
        n.id = next();
        n.uid = u.id;
        n.type = type;
        n.content = content;
        n.urls.addAll(urls);
        n.time = System.currentTimeMillis();
        notes.put(n.id, n);
        return n;
    }

    public int commentCount(String noteId) {
        int n = 0;
        for (Comment c : comments.values()) {
            if (c.noteId.equals(noteId)) {
                n++;
            }
        }
        return n;
    }

    /** Stores a chat message and puts it at the top of both users' recent chats. */
    public Message addMessage(String from, String to, String txt, int msgType, String url) {
        Message m = new Message();
        m.id = next();
        m.from = from;
        m.to = to;
        m.txt = txt;
        m.msgType = msgType;
        m.url = url;
        m.time = System.currentTimeMillis();
        messages.add(m);
        contact(from, to, m);
        contact(to, from, m);
        return m;
    }

    private void contact(String owner, String peer, Message m) {
        User u = user(owner);
        if (u != null) {
            u.contacts.remove(peer);
            u.contacts.put(peer, m);
        }
    }

    /** Membership level for months from now, or from the end of the current one at that level. */
    public void addMembership(User u, int level, int months) {
        Calendar c = Calendar.getInstance();
        if (u.level() == level) {
            c.setTimeInMillis(u.memberUntil);
        }
        c.add(Calendar.MONTH, months);
        u.membership = Math.max(u.level(), level);
        u.memberUntil = Math.max(u.memberUntil, c.getTimeInMillis());
    }

    // ---- seed data; art paths are under StubServer's /art/, /special/ and /facemall/ ----

    public Store() {
        User anna = seedUser("Anna", WOMAN, "1995-3-14", "Russia", "Moscow", "Likes hiking and old films.", 55.75, 37.61);
        User lena = seedUser("Lena", WOMAN, "1998-7-2", "Ukraine", "Kyiv", "Dancer, coffee lover.", 50.45, 30.52);
        User mai = seedUser("Mai", WOMAN, "1993-11-20", "Vietnam", "Hanoi", "Teacher who loves travel.", 21.03, 105.85);
        User tom = seedUser("Tom", MAN, "1990-1-5", "United States", "Boston", "Engineer, runs marathons.", 42.36, -71.06);
        User ken = seedUser("Ken", MAN, "1988-6-30", "Japan", "Tokyo", "Cook and guitarist.", 35.68, 139.69);
        User paul = seedUser("Paul", MAN, "1992-9-9", "Germany", "Berlin", "Photographer.", 52.52, 13.40);
        anna.gold = 100;
        tom.gold = 100;
        tom.membership = DIAMOND;
        tom.memberUntil = Long.MAX_VALUE;

        Note note = addNote(anna, "1", "A sunny day in the park.", List.of());
        addNote(tom, "1", "Finished my first marathon!", List.of());
        addNote(lena, "3", "", List.of(photosOf(lena).get(1).url));
        Comment c = new Comment();
        c.id = next();
        c.noteId = note.id;
        c.words = "Looks lovely!";
        c.posterId = tom.id;
        c.replyId = anna.id;
        c.time = System.currentTimeMillis();
        comments.put(c.id, c);
        note.praisers.add(paul.id);

        addBind(likes, tom.id, anna.id);
        addBind(likes, ken.id, anna.id);
        addBind(likes, anna.id, ken.id);
        addBind(visits, paul.id, anna.id);
        addBind(favors, anna.id, tom.id);
        addBind(favors, anna.id, mai.id);
        wall.add(spot(lena.id));
        wall.add(spot(tom.id));

        int[][] common = {{2, 10}, {2, 5}, {2, 50}, {3, 8}, {3, 20}, {3, 3}, {4, 100}, {4, 200}};
        for (int i = 0; i < common.length; i++) {
            seedGift("" + (i + 1), common[i][0], common[i][1], "/art/gift" + (i % 4) + ".png", "");
        }
        String[][] special = {{"fireworks", "30"}, {"kiss", "20"}, {"balloon", "15"}};
        for (int i = 0; i < special.length; i++) {
            seedGift("" + (21 + i), 6, Integer.parseInt(special[i][1]), "/special/" + special[i][0] + ".png", special[i][0]);
        }
        seedFlower("101", "Red roses", 99, "Eleven red roses", "Delivered to the door", "Fresh roses in a box", "Roses, paper");
        seedFlower("102", "Chocolate box", 59, "Sweet wishes", "Handmade chocolates", "Twelve pralines", "Cocoa, sugar");
        seedFlower("103", "Teddy bear", 129, "A hug for you", "Soft toy bear", "Forty centimetres tall", "Cotton");
        seedSticker("1", "cat", 8, 0, "Cats: free pack");
        seedSticker("2", "dog", 8, 30, "Dogs at play");
        seedSticker("3", "bunny", 12, 50, "Bunnies in love");

        GiftRecord r = new GiftRecord();
        r.id = next();
        r.from = tom.id;
        r.to = anna.id;
        r.gid = "2";
        r.url = gifts.get("2").url;
        r.words = "";
        r.num = 1;
        r.time = System.currentTimeMillis();
        giftRecords.add(r);
        Message m = addMessage(tom.id, anna.id, "Hello Anna!", 0, null);
        m.time -= 60000;
        addMessage(lena.id, ken.id, "Hi Ken", 0, null).delivered = true;
    }

    private User seedUser(String name, int gender, String birth, String country, String city, String about, double lat, double lng) {
        User u = newUser();
        u.name = name;
        u.email = name.toLowerCase() + "@example.com";
        u.pwd = "123456";
        u.gender = gender;
        u.birth = birth;
        u.country = country;
        u.city = city;
        u.about = about;
        u.lat = lat;
        u.lng = lng;
        u.icon = "/art/avatar" + gender + "_p0.png";
        addPhoto(u, "2", u.icon);
        addPhoto(u, "1", "/art/photo" + (users.size() % 3) + "_p0.png");
        return u;
    }

    public List<Photo> photosOf(User u) {
        List<Photo> list = new ArrayList<>();
        for (Photo p : photos.values()) {
            if (p.userId.equals(u.id)) {
                list.add(p);
            }
        }
        return list;
    }

    private Bind spot(String uid) {
        Bind b = new Bind();
        b.id = next();
        b.from = uid;
        b.to = uid;
        b.time = System.currentTimeMillis();
        return b;
    }

    private void seedGift(String id, int type, int price, String url, String name) {
        Gift g = new Gift();
        g.id = id;
        g.type = type;
        g.price = price;
        g.url = url;
        g.name = name;
        gifts.put(id, g);
    }

    private void seedFlower(String id, String name, int price, String words, String introduce, String describe, String material) {
        Flower f = new Flower();
        f.id = id;
        f.name = name;
        f.price = price;
        f.url = "/art/flower" + (flowers.size() % 3) + "_r0.png";
        f.words = words;
        f.introduce = introduce;
        f.describe = describe;
        f.material = material;
        flowers.put(id, f);
    }

    private void seedSticker(String id, String name, int capacity, int price, String des) {
        Sticker s = new Sticker();
        s.id = id;
        s.name = name;
        s.capacity = capacity;
        s.price = price;
        s.des = des;
        stickers.put(id, s);
    }
}
