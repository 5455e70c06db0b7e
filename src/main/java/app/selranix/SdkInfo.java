/*
 * Single instance, created on the first getInstance call and reused after that, that reports a
 * fixed SDK version string.
 */
package app.selranix;

public class SdkInfo {
    private static SdkInfo instance = null;
    private String updateUrl = "http://stats.example/mediasdk/video?method=sdkupdate";

    public static SdkInfo getInstance() {
        if (instance == null) {
            instance = new SdkInfo();
        }

        return instance;
    }

    public String getVersion() {
        return "acme_developer_1_7_0_2";
    }
}
