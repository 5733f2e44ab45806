/*
 * linkDataFolder runs before each test. It points the device-style data path at Robolectric's app
 * folder through a symbolic link and, once per process, installs a Picasso that only loads from
 * this machine. Tests change the Parse server through parseRest, using setCustomer and
 * refuseQueries, which record the earlier values. stopParse runs after each test: it writes those
 * values back, restores permissions and resets the Parse client. waitFor is the single waiting
 * loop; settle, nextStarted, follow and loadStore all build on it, idling the main looper between
 * polls. describe flattens a screen into text that assertions can search.
 */
package com.qualaro.triya;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import com.qualaro.triya.data.ParseDataLoader;
import com.qualaro.triya.data.ResultCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * The host's part under Robolectric: the app data folder a device has, and the activity starts a
 * device would carry out. Screens are started from recorded intents; background answers (Parse,
 * the store server) are waited for, bounded, while the main looper idles.
 */
public abstract class AppHarness {
        /**
         * Static, so the Picasso singleton, which a process can set only once, is installed by the
         * first test alone.
         */
        private static boolean picassoSet;
    private final Map<String, Object> customerBefore = new LinkedHashMap<>();
    private final Map<String, JSONObject> permissionsBefore = new LinkedHashMap<>();
    protected Context context;

    @Before
    public void linkDataFolder() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Code that writes under /data/data/<package> then lands in the folder Robolectric gives
        // this test.
        File data = new File("/data/data/" + context.getPackageName());
        data.getParentFile().mkdirs();
        // A link left by an earlier test is removed first, because createSymbolicLink fails when
        // the path already exists.
        Files.deleteIfExists(data.toPath());
        Files.createSymbolicLink(data.toPath(), context.getDataDir().toPath());
        if (!picassoSet) {
            // Images come from this machine only: a host has no outside network here.
            final UrlConnectionDownloader local = new UrlConnectionDownloader(context);
            Picasso.setSingletonInstance(new Picasso.Builder(context).downloader(new Downloader() {
                @Override
                public Response load(android.net.Uri uri, int networkPolicy) throws IOException {
                    if (!"localhost".equals(uri.getHost()) && !"127.0.0.1".equals(uri.getHost())) {
                        throw new IOException("no outside network: " + uri);
                    }
                    return local.load(uri, networkPolicy);
                }

                @Override
                public void shutdown() {
                }
            }).build());
            picassoSet = true;
        }
    }

    /** Sets a column of the store's Customer row on the Parse server, for this test only. */
    protected void setCustomer(String column, Object value) throws Exception {
        // Uses the first Customer row in the results. Only the value seen before the first change
        // to a column is recorded, so repeated calls still restore the original value.
        JSONObject row = new JSONObject(parseRest("GET", "classes/Customer", null)).getJSONArray("results").getJSONObject(0);
        if (!customerBefore.containsKey(column)) customerBefore.put(column, row.get(column));
        parseRest("PUT", "classes/Customer/" + row.getString("objectId"), new JSONObject().put(column, value));
    }

    /** Makes the Parse server refuse the app's queries on a class, for this test only. */
    protected void refuseQueries(String className) throws Exception {
        JSONObject permissions = new JSONObject(parseRest("GET", "schemas/" + className, null)).getJSONObject("classLevelPermissions");
        // A copy is stored because the put on the next line changes permissions in place.
        permissionsBefore.put(className, new JSONObject(permissions.toString()));
        // Setting find to an empty object grants the query permission to no one.
        parseRest("PUT", "schemas/" + className, new JSONObject().put("classLevelPermissions", permissions.put("find", new JSONObject())));
    }

    /** Undoes refuseQueries. */
    protected void allowQueries() throws Exception {
        for (Map.Entry<String, JSONObject> permissions : permissionsBefore.entrySet()) {
            parseRest("PUT", "schemas/" + permissions.getKey(), new JSONObject().put("classLevelPermissions", permissions.getValue()));
        }
        // Cleared so that a later call, such as the one in stopParse, has nothing left to put
        // back.
        permissionsBefore.clear();
    }

    /** The store settings as the start loads them, for the given platform. */
    protected void loadStore(String platform) throws Exception {
        setCustomer("platform", platform);
        // A one-slot array lets the callbacks hand back either a Boolean or an error string. It
        // stays null until one of them runs.
        final Object[] answer = new Object[1];
        ParseDataLoader.loadCustomerConfig(context, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean active) {
                answer[0] = active;
            }

            @Override
            public void onError(String error) {
                answer[0] = error;
            }
        });
        // Fails on a timeout after 10 s, on an error string, or on a false answer.
        if (!waitFor(() -> answer[0] != null, 10000) || !Boolean.TRUE.equals(answer[0])) {
            throw new AssertionError("store settings not loaded: " + answer[0]);
        }
    }

    /** A call to the Parse server's REST API with the master key; answers the body. */
    protected static String parseRest(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:1337/parse/" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", "triya");
        connection.setRequestProperty("X-Parse-Master-Key", "triya-master-key");
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole body as one token. An error status
            // makes getInputStream throw, and an empty body makes next() throw, so failures
            // surface as exceptions.
            return in.useDelimiter("\\A").next();
        }
    }

    /** Parse keeps its start for the process; each test's Application starts it anew. */
    @After
    public void stopParse() throws Exception {
        // Each changed column gets its first recorded value back. The containsKey check in
        // setCustomer stops these calls from overwriting that record.
        for (Map.Entry<String, Object> column : customerBefore.entrySet()) setCustomer(column.getKey(), column.getValue());
        allowQueries();
        // destroy is not public, so it is looked up and opened by reflection. Invoking it on null
        // works because it is static.
        Method destroy = Class.forName("com.parse.Parse").getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
    }

    /** Idles the main looper until the condition holds or the time runs out. */
    protected static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
        // The condition is checked after each idle and before the deadline test, so it is checked
        // at least once even when millis is 0.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return true;
            if (System.currentTimeMillis() > end) return false;
            // 25 ms between polls gives background threads time to post their results to the
            // looper.
            Thread.sleep(25);
        }
    }

    protected static void settle(long millis) throws Exception {
        // A condition that never holds turns waitFor into idling the looper for the whole time.
        waitFor(() -> false, millis);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) throws Exception {
        // The class comes from the intent's component name, so the intent must be explicit. setup
        // takes the activity through create, start and resume.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return (T) Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity the app asked for, waited for while background work answers. */
    protected static Intent nextStarted(long millis) throws Exception {
        final Intent[] next = new Intent[1];
        // Takes at most one intent from the recorded queue. Returns null if none arrives within
        // millis.
        waitFor(() -> (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, millis);
        return next[0];
    }

    /** Starts each activity the screens ask for until none asks for another. */
    protected static Activity follow(Activity activity, long quietMillis) throws Exception {
        Intent next;
        // Stops once quietMillis pass with no new request. Each started activity replaces the one
        // returned.
        while ((next = nextStarted(quietMillis)) != null) {
            activity = start(next);
        }
        return activity;
    }

    /** Activity, toolbar title and every shown text, one line each. */
    protected static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("activity: " + activity.getClass().getSimpleName() + "\n");
        // The action bar title is written only when an action bar exists and has a title.
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                && ((AppCompatActivity) activity).getSupportActionBar().getTitle() != null) {
            out.append("title: ").append(((AppCompatActivity) activity).getSupportActionBar().getTitle()).append('\n');
        }
        texts(activity.getWindow().getDecorView(), out, "");
        return out.toString();
    }

    private static void texts(View view, StringBuilder out, String indent) {
        // Hidden and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        // A Toolbar is also a ViewGroup, so after its title line its children are still visited.
        if (view instanceof Toolbar && ((Toolbar) view).getTitle() != null) {
            out.append(indent).append("toolbar: ").append(((Toolbar) view).getTitle()).append('\n');
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Texts are trimmed and empty ones skipped, giving one line per view in depth-first
            // order. indent is passed down unchanged.
            out.append(indent).append(((TextView) view).getText().toString().trim()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out, indent);
        }
    }
}
