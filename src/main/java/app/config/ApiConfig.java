package app.config;

/**
 * Where the app's HTTP API is. The base URL is a setting, the system property "ease.api.url"
 * (tests and the start command point it at the server stand-in on this machine). Every call
 * site asks for host type 1; all types share the one setting.
 */
public class ApiConfig {
    public static final String BASE_URL_SETTING = "ease.api.url";

    /** The base URL without a trailing slash, for building page links. */
    public static String getBaseUrl(int type) {
        String url = System.getProperty(BASE_URL_SETTING, "http://localhost:8080");
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** The base URL with its trailing slash, as Retrofit takes it. */
    public static String getHost(int type) {
        return getBaseUrl(type) + "/";
    }
}
