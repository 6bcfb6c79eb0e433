// Stand-in for de.tavendo.autobahn.WebSocketConnectionHandler (Autobahn|Android), which no
// registry serves: the callbacks of a WebSocketConnection, called on the main thread.
package de.tavendo.autobahn;

public abstract class WebSocketConnectionHandler {

    public abstract void onOpen();

    /** The connection closed or could not be made. */
    public abstract void onClose(int code, String reason);

    public abstract void onTextMessage(String payload);

    /** Text messages as UTF-8 bytes; this stand-in always hands text to onTextMessage. */
    public abstract void onRawTextMessage(byte[] payload);

    public abstract void onBinaryMessage(byte[] payload);
}
