// Stand-in for de.tavendo.autobahn.WebSocketConnection (Autobahn|Android), which no registry
// serves. Only the members the app calls, handed on to org.java-websocket's WebSocketClient;
// connect() returns at once and the handler's callbacks run on the main thread.
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;

public class WebSocketConnection {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private WebSocketClient mClient;

    /**
     * Opens a connection to wsUri in the background; its outcome comes to wsHandler (onOpen, or
     * onClose when it cannot be made). A connection that is still open must be disconnected first.
     */
    public synchronized void connect(String wsUri, final WebSocketConnectionHandler wsHandler)
            throws WebSocketException {
        if (mClient != null && mClient.isOpen()) {
            throw new WebSocketException("already connected");
        }
        URI uri;
        try {
            uri = new URI(wsUri);
        } catch (URISyntaxException e) {
            throw new WebSocketException("invalid WebSockets URI");
        }
        mClient = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        wsHandler.onOpen();
                    }
                });
            }

            @Override
            public void onMessage(final String message) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        wsHandler.onTextMessage(message);
                    }
                });
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                final byte[] payload = new byte[bytes.remaining()];
                bytes.get(payload);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        wsHandler.onBinaryMessage(payload);
                    }
                });
            }

            @Override
            public void onClose(final int code, final String reason, boolean remote) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        wsHandler.onClose(code, reason);
                    }
                });
            }

            @Override
            public void onError(Exception ex) {
                // onClose follows every error that ends the connection
                ex.printStackTrace();
            }
        };
        mClient.connect();
    }

    /** Sends payload if the connection is open; otherwise it is dropped. */
    public synchronized void sendTextMessage(String payload) {
        if (mClient != null && mClient.isOpen()) {
            mClient.send(payload);
        }
    }

    /** Closes the connection; its handler's onClose follows. */
    public synchronized void disconnect() {
        if (mClient != null) {
            mClient.close();
        }
    }
}
