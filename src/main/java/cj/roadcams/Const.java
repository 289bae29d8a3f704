package cj.roadcams;

/**
 * Final with a private constructor, so it holds only static values and cannot be instantiated or
 * subclassed.
 */
public final class Const {
    private Const() {
        // restrict instantiation
    }

    /**
     * The camera site's address: the Java system property "roadcams.site", by default the real site.
     */
    private static final String SITE = System.getProperty("roadcams.site", "https://pdd.a42.ru");
    public static final String SITE_URL = SITE + "/camera?id=40385";
    public static final String SITE_AJAX_URL = SITE + "/ajax/cameras";

    public static final String FAVOURITE_TITLE = "Избранное";
    public static final int BACK_KEY_PRESSED_INTERVAL = 2000;
    public static final String USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/79.0.3945.130 Safari/537.36";
}
