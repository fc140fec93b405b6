package com.ss.berris.home;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helpers for jobs 31-38: Home as a new user, and the LeanCloud replacement's REST API as the backend uses it. */
class Jobs {
    static Home home() {
        Home home = Robolectric.buildActivity(Home.class).setup().visible().get();
        HomeStart.idle(2);
        return home;
    }

    /** a phone where no default home is chosen yet: the system's resolver answers the HOME intent */
    static void noDefaultHome() {
        defaultHome("android", "com.android.internal.app.ResolverActivity");
    }

    /** a phone whose default home is another launcher */
    static void otherHome() {
        defaultHome("com.other.launcher", "com.other.launcher.Launcher");
    }

    private static void defaultHome(String pkg, String name) {
        android.content.pm.ResolveInfo r = new android.content.pm.ResolveInfo();
        r.activityInfo = new android.content.pm.ActivityInfo();
        r.activityInfo.packageName = pkg;
        r.activityInfo.name = name;
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new android.content.Intent(android.content.Intent.ACTION_MAIN).addCategory(android.content.Intent.CATEGORY_HOME), r);
    }

    static String url() {
        return RuntimeEnvironment.getApplication().getString(com.ss.berries.R.string.leancloud_server_url);
    }

    /** a REST call on the server (POST/GET /1.1/classes/...), as the backend holds its tables */
    static String rest(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
