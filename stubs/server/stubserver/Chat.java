package stubserver;

import static stubserver.StubServer.o;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoWSD.WebSocket;
import fi.iki.elonen.NanoWSD.WebSocketFrame;
import fi.iki.elonen.NanoWSD.WebSocketFrame.CloseCode;
import stubserver.Store.Message;
import stubserver.Store.Session;
import stubserver.Store.User;

/**
 * The chat websocket (SERVER_CHAT?token=..): JSON text frames with an "opt" code both ways.
 * Client opt 0 current peer, 1 send, 2 translate, 4 ask for a contact, 5 delete a contact, 100
 * status poll; server opt 0 sync on connect, 1 message, 2 translation, 4 presence, 5 contact row,
 * 6 refused because of a block, 100 status.
 */
class Chat {
    private final StubServer server;
    private final Store st;
    /** Open sockets by user id; guarded by the store's lock. */
    private final Map<String, Socket> online = new HashMap<>();

    Chat(StubServer server) {
        this.server = server;
        this.st = server.store;
    }

    WebSocket open(IHTTPSession handshake) {
        return new Socket(handshake);
    }

    boolean online(String uid) {
        return online.containsKey(uid);
    }

    void push(String uid, JsonObject o) {
        Socket s = online.get(uid);
        if (s != null) {
            try {
                s.send(o.toString());
            } catch (IOException e) {
                online.remove(uid);
            }
        }
    }

    /** Sends the user's gold, membership, role, translation pages and counters (opt 100). */
    void status(User u) {
        push(u.id, o("opt", 100, "gold", u.gold, "membership", u.level(), "role", u.role, "amount", u.amount,
                "interact", o("gift", u.count("gift"), "visitor", u.count("visitor"), "comment", u.count("comment"),
                        "praise", u.count("praise"), "match", u.count("match"), "passive", u.count("passive"))));
    }

    /** Sends a stored message to its recipient (if online) and echoes it to its sender. */
    void deliver(Message m) {
        JsonObject frame = o("opt", 1, "status", 1, "msg", item(m));
        push(m.from, frame);
        if (online(m.to)) {
            push(m.to, frame);
            m.delivered = true;
        }
    }

    static JsonObject item(Message m) {
        JsonObject o = o("id", m.id, "address", m.to, "from", m.from, "txt", m.txt, "time", m.time, "msgType", m.msgType);
        if (m.url != null) {
            o.addProperty("url", m.url);
        }
        if (m.trans != null) {
            o.addProperty("trans", m.trans);
        }
        if (m.transType != null) {
            o.addProperty("transType", m.transType);
        }
        return o;
    }

    /** A recent-chat row for owner's contact peerId: the peer and the last message between them. */
    JsonObject contactRow(String base, User owner, String peerId) {
        User p = st.user(peerId);
        if (p == null) {
            return null;
        }
        Message last = owner.contacts.get(peerId);
        return o("id", p.id, "name", p.name, "icon", Api.abs(base, p.icon), "gender", p.gender, "active", online(p.id),
                "txt", last == null ? "" : last.txt, "time", last == null ? System.currentTimeMillis() : last.time);
    }

    /** Tells the online users who have u among their contacts that u came or went (opt 4). */
    private void presence(User u, boolean active) {
        for (User x : st.users.values()) {
            if (x.contacts.containsKey(u.id)) {
                push(x.id, o("opt", 4, "data", o("uid", u.id, "active", active)));
            }
        }
    }

    /** Charges a translation of length characters: pages first, then gold unless exempt. */
    private boolean charge(User u, int length, int pricePerChar, boolean pages, boolean exempt) {
        if (pages && u.amount >= length) {
            u.amount -= length;
        } else if (!exempt) {
            if (u.gold < (double) length * pricePerChar) {
                return false;
            }
            u.gold -= (double) length * pricePerChar;
        }
        return true;
    }

    private void handle(Socket s, User me, String text) {
        JsonObject in;
        try {
            in = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        int opt = in.has("opt") ? in.get("opt").getAsInt() : -1;
        String address = in.has("address") ? in.get("address").getAsString() : "";
        User peer = st.user(address);
        switch (opt) {
        case 1: {
            if (peer == null) {
                push(me.id, o("opt", 1, "status", 2));
                return;
            }
            if (peer.stops.contains(me.id) || me.stops.contains(peer.id)) {
                push(me.id, o("opt", 6, "data", peer.id));
                return;
            }
            String txt = str(in, "txt"), tl = str(in, "tl"), transType = str(in, "transType");
            Message m = st.addMessage(me.id, peer.id, txt, in.has("msgType") ? in.get("msgType").getAsInt() : 0,
                    in.has("url") ? in.get("url").getAsString() : null);
            boolean exempt = me.role == Store.PROMOTER || me.role == Store.FEMALEFREE || me.level() == Store.CROWN;
            if (transType.equals("1") && charge(me, txt.length(), Store.PRICE_GOOGLE, true, exempt)) {
                m.transType = "1";
                m.trans = Translator.translate(txt, tl);
            } else if (transType.equals("2") && charge(me, txt.length(), Store.PRICE_HUMAN, true, exempt)) {
                m.transType = "2";
            }
            deliver(m);
            if (m.transType != null) {
                if (m.transType.equals("2")) {
                    m.trans = Translator.translate(txt, tl);
                    JsonObject answer = o("opt", 2, "msgId", m.id, "transResult", m.trans, "transType", 2);
                    push(me.id, answer);
                    push(peer.id, answer);
                }
                status(me);
            }
            return;
        }
        case 2: {
            String txt = str(in, "txt"), id = str(in, "id");
            int type = in.has("transType") ? in.get("transType").getAsInt() : 1;
            boolean exempt = me.role == Store.PROMOTER || me.level() == Store.CROWN;
            if (charge(me, txt.length(), type == 2 ? Store.PRICE_HUMAN : Store.PRICE_GOOGLE, type == 2, exempt)) {
                String result = Translator.translate(txt, str(in, "tl"));
                for (Message m : st.messages) {
                    if (m.id.equals(id) && m.to.equals(me.id)) {
                        m.trans = result;
                    }
                }
                push(me.id, o("opt", 2, "msgId", id, "transResult", result, "transType", type, "from", str(in, "from"),
                        "address", me.id));
            }
            status(me);
            return;
        }
        case 4:
            if (peer != null) {
                if (!me.contacts.containsKey(peer.id)) {
                    me.contacts.put(peer.id, null);
                }
                push(me.id, o("opt", 5, "data", contactRow(s.base, me, peer.id)));
            }
            return;
        case 5:
            me.contacts.remove(address);
            return;
        case 100:
            status(me);
            return;
        default:
            // opt 0 names the peer the user is chatting with; nothing to answer.
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    class Socket extends WebSocket {
        private String uid;
        private final String base;

        Socket(IHTTPSession handshake) {
            super(handshake);
            String host = handshake.getHeaders().get("host");
            base = "http://" + (host != null ? host : "127.0.0.1:" + server.port());
        }

        @Override
        protected void onOpen() {
            Map<String, String> q = new HashMap<>();
            StubServer.form(getHandshakeRequest().getQueryParameterString(), q);
            synchronized (st) {
                Session session = st.sessions.get(StubServer.value(q, "token"));
                User me = session == null ? null : st.user(session.userId);
                if (me == null) {
                    try {
                        close(CloseCode.PolicyViolation, "unknown token", false);
                    } catch (IOException e) {
                        // the socket is gone already
                    }
                    return;
                }
                uid = me.id;
                online.put(uid, this);
                JsonArray active = new JsonArray();
                for (String peer : me.contacts.keySet()) {
                    if (online(peer)) {
                        active.add(peer);
                    }
                }
                JsonArray msgs = new JsonArray();
                for (Message m : st.messages) {
                    if (m.to.equals(uid) && !m.delivered) {
                        msgs.add(item(m));
                        m.delivered = true;
                    }
                }
                push(uid, o("opt", 0, "status", 1, "active", active, "msg", msgs));
                presence(me, true);
            }
        }

        @Override
        protected void onClose(CloseCode code, String reason, boolean initiatedByRemote) {
            synchronized (st) {
                if (uid != null && online.get(uid) == this) {
                    online.remove(uid);
                    presence(st.user(uid), false);
                }
            }
        }

        @Override
        protected void onMessage(WebSocketFrame frame) {
            synchronized (st) {
                User me = st.user(uid);
                if (me != null) {
                    handle(this, me, frame.getTextPayload());
                }
            }
        }

        @Override
        protected void onPong(WebSocketFrame pong) {
        }

        @Override
        protected void onException(IOException exception) {
        }
    }
}
