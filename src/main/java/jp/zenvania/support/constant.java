package jp.zenvania.support;

/**
 * アプリ全体の定数
 */
public final class constant {
    /**
     * The game server root, ending in "/". The system property zenvania.baseUrl points it
     * elsewhere, such as at a server on this machine.
     */
    private static final String BASE_URL = "https://app.example/";

    public static boolean canUsePartyTrack() {
        return true;
    }

    public static boolean canUseAdjust() {
        return true;
    }

    public static String baseUrlString() {
        return System.getProperty("zenvania.baseUrl", BASE_URL);
    }
}
