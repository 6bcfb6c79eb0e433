// Stand-in for de.tavendo.autobahn.WebSocketException (Autobahn|Android), which no registry
// serves: thrown by WebSocketConnection.connect.
package de.tavendo.autobahn;

public class WebSocketException extends Exception {

    public WebSocketException(String message) {
        super(message);
    }
}
