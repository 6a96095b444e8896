/*
 * Holds the app's server addresses as mutable static fields that are set when the class loads and
 * again on each call to applyServerProperty. With no nova.server property every field gets its
 * built-in default; with one, every address is derived from that single base so that all of them
 * point at the same machine. Callers read the fields directly, so a change affects only later
 * reads, not values already copied elsewhere.
 */
package com.syvitia.app.common;

/**
 * Server addresses used by the app.
 * <p>
 * The defaults are the code's own hosts. One setting points every address at another machine:
 * the Java system property {@code nova.server}, a base URL such as {@code http://127.0.0.1:8080}.
 * When it is set (before this class is loaded, or followed by {@link #applyServerProperty()}),
 * the addresses are derived from it:
 * <ul>
 * <li>{@link #apiPath} (API base for Retrofit): {@code <base>/}</li>
 * <li>{@link #apiHost} (host probed with {@link #initPath}): {@code 127.0.0.1:8080}</li>
 * <li>{@link #reportUrl} (statistics): {@code <base>/submitText}</li>
 * <li>{@link #baseUrl} (html pages, {@code /html/<lang>/...}): {@code <base>}</li>
 * <li>{@link #FEEDBACK_UPLOAD_URL}: {@code <base>/feedback/upload}</li>
 * <li>{@link #SPEED_TEST_URL}: {@code <base>/speedtest/file}</li>
 * <li>{@link #PING_HOST}: the base's host, e.g. {@code 127.0.0.1}</li>
 * </ul>
 */
public final class AppConstants {
    public static final String SERVER_PROPERTY = "nova.server";

    /**
     * API base used when {@link #currentUrl} is empty.
     */
    public static String apiPath;

    /**
     * API base chosen at start-up (the first host that answered); empty until then.
     */
    public static String currentUrl = "";

    /**
     * API host, without scheme.
     */
    public static String apiHost;

    /**
     * Reachability path requested on "http://" + apiHost.
     */
    public static String initPath = "/";

    /**
     * Statistics report receiver.
     */
    public static String reportUrl;

    /**
     * Base of the html pages (agreement, privacy, VIP intro, subscription), no trailing slash.
     */
    public static String baseUrl;

    public static String FEEDBACK_UPLOAD_URL;

    /**
     * File downloaded by the speed test.
     */
    public static String SPEED_TEST_URL;

    /**
     * Host whose {@link #PING_PORT} is connected to for the ping measurement.
     */
    public static String PING_HOST;

    /**
     * Port of {@link #PING_HOST}: 80, or the port of {@code nova.server} when it is set.
     */
    public static int PING_PORT;

    /**
     * Packages never listed in the per-app lists.
     */
    public static final String[] EXCLUDED_PACKAGES = {};

    static {
        // Runs once at class load, so the fields are set before any other code reads them; a
        // property set later needs an explicit call.
        applyServerProperty();
    }

    private AppConstants() {
    }

    /**
     * Sets every address from {@code nova.server}, or to the defaults when it is not set.
     */
    public static void applyServerProperty() {
        String base = System.getProperty(SERVER_PROPERTY);
        // A missing or blank property selects the defaults, and this path leaves currentUrl as it
        // is.
        if (base == null || base.trim().length() == 0) {
            apiPath = "http://api.host-one.example";
            reportUrl = "http://report.host-two.example:7070/submitText";
            apiHost = "api.host-three.example";
            baseUrl = "http://api.host-one.example";
            FEEDBACK_UPLOAD_URL = "http://api.host-one.example/feedback/upload";
            SPEED_TEST_URL = "http://speedcheck.cdn.on.net/10meg.test";
            PING_HOST = "www.bing.com";
            PING_PORT = 80;
            return;
        }
        base = base.trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        int scheme = base.indexOf("://");
        // Without "://" the whole base counts as host and port.
        String hostPort = scheme >= 0 ? base.substring(scheme + 3) : base;
        String host = hostPort.indexOf(':') >= 0 ? hostPort.substring(0, hostPort.indexOf(':')) : hostPort;
        apiPath = base + "/";
        apiHost = hostPort;
        reportUrl = base + "/submitText";
        baseUrl = base;
        FEEDBACK_UPLOAD_URL = base + "/feedback/upload";
        SPEED_TEST_URL = base + "/speedtest/file";
        PING_HOST = host;
        // The text after the colon must be a bare number, or Integer.parseInt throws
        // NumberFormatException out of this method and, at class load, out of the static
        // initializer.
        PING_PORT = hostPort.indexOf(':') >= 0 ? Integer.parseInt(hostPort.substring(hostPort.indexOf(':') + 1)) : 80;
        // Clearing it makes the derived apiPath the base in use, following the rule on currentUrl.
        currentUrl = "";
    }
}
