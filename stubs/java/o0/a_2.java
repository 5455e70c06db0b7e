package o0;

/**
 * Stand-in for the Alipay SDK's result of a payment taken over from a web page, under the name the
 * code uses: a() is the page to load after the payment.
 */
public class a_2 {

    private final String returnUrl;

    public a_2(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public String a() {
        return returnUrl;
    }
}
