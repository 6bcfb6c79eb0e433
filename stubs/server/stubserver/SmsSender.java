package stubserver;

/**
 * Stand-in for the SMS gateway that sends registration codes: nothing is sent, the code is
 * written to the server's log instead.
 */
public class SmsSender {
    public static void send(String countryCode, String phone, String code) {
        System.out.println("[stub-server] SMS stand-in: code " + code + " for " + countryCode + " " + phone);
    }
}
