package stubserver;

/**
 * Stand-in for the PayPal payment page: it takes no payment and says so; nothing is credited.
 */
public class PaymentPage {
    public static String html(String income, String type) {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>Payment</title></head><body>"
                + "<h3>Payment stand-in</h3><p>No payment was made (amount " + escape(income) + ", type "
                + escape(type) + "). Nothing has been charged or credited.</p></body></html>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
