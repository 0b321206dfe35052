package com.pelreria.kaybee;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.pelreria.kaybee.activity.MainActivity;
import com.pelreria.kaybee.manager.AgentManager;
import com.pelreria.kaybee.manager.CountryManager;
import com.pelreria.kaybee.manager.NewsManager;
import com.pelreria.kaybee.manager.ReviewManager;
import com.pelreria.kaybee.manager.ScanManager;
import com.pelreria.kaybee.manager.ServiceEndPoint;
import com.pelreria.kaybee.manager.SettingManager;
import com.pelreria.kaybee.manager.bus.MainBus;
import com.pelreria.kaybee.manager.http.HTTPEngine;
import com.google.gson.JsonObject;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.squareup.picasso.Picasso;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.List;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up for the Robolectric tests and the start command: the backend stand-in on the port
 * that ServiceEndPoint.HOST names, fresh app singletons, granted permissions, and a way to let the
 * app's AsyncTasks and main looper settle.
 */
public class Harness {
    private static BackendServer server;
    private static PausedExecutorService executor;

    /** Fresh state for one test: new server data, empty managers, permissions granted. */
    public static void setUp() throws Exception {
        // A server left over from an earlier test is stopped first, so the new one can bind the
        // same port.
        if (server != null) server.stop();
        // The port is taken from ServiceEndPoint.HOST, so the app's requests reach this server
        // with no change to the app.
        server = BackendServer.start(URI.create(ServiceEndPoint.HOST).getPort());
        // These singletons hold data between tests. Setting each instance field to null drops
        // whatever the previous test loaded.
        for (Class<?> c : new Class<?>[]{AgentManager.class, NewsManager.class, ReviewManager.class,
                SettingManager.class, CountryManager.class, ScanManager.class, HTTPEngine.class}) {
            setStatic(c, "instance", null);
        }
        // Reset so a count from an earlier test does not carry over.
        setStatic(MainActivity.class, "goToSettingCount", 0);
        // Old fragments stay subscribed to the bus, and Picasso keeps the first context it got.
        setStatic(MainBus.class, "instance", null);
        setStatic(Picasso.class, "singleton", null);
        // AsyncTasks queue here and run only when settle or runBackground drains the executor, so
        // each test decides when background work happens.
        executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        shadowOf(app()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /** The runtime permissions MainActivity asks for, as a user who said yes before. */
    public static void grantRuntime() {
        shadowOf(app()).grantPermissions(RUNTIME);
    }

    public static final String[] RUNTIME = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    public static void tearDown() {
        if (server != null) server.stop();
        server = null;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs queued background tasks and main-looper work until nothing is left. */
    public static void settle() {
        // Capped at 20 rounds. If tasks keep queuing more tasks, this returns quietly with work
        // still pending.
        for (int i = 0; i < 20; i++) {
            int ran = executor.runAll();
            shadowOf(Looper.getMainLooper()).idle();
            // Looper callbacks may start new tasks, so the queue is checked again after idling.
            // The loop ends only when a round ran nothing and nothing is queued.
            if (ran == 0 && !executor.hasQueuedTasks()) return;
        }
    }

    /** The app's queued AsyncTasks, run without their main-thread part; true when any ran. */
    public static boolean runBackground() {
        // The main looper is not idled, so results posted back to it wait. This lets a test see
        // state between the background half and the main-thread half.
        return executor.runAll() > 0;
    }

    public static boolean hasBackgroundWork() {
        return executor.hasQueuedTasks();
    }

    /** The backend stand-in's live data, for a test that needs other answers. */
    public static JsonObject serverData() throws Exception {
        // The field is found by name, so renaming it breaks this at run time, not at compile time.
        Field f = BackendServer.class.getDeclaredField("data");
        f.setAccessible(true);
        return (JsonObject) f.get(server);
    }

    /**
     * The app's HTTP client answers requests for path itself from now on: with code and body, or
     * with a broken connection when body is null. Replaces any earlier such answer.
     */
    public static void answer(final String path, final int code, final String body) throws Exception {
        Field f = HTTPEngine.class.getDeclaredField("client");
        f.setAccessible(true);
        // OkHttp 2's interceptors() hands back the client's own modifiable list, so changes here
        // apply to the client the app already built.
        List<Interceptor> interceptors = ((OkHttpClient) f.get(HTTPEngine.getInstance())).interceptors();
        // Clearing also removes any interceptor the client had before, not only an earlier answer
        // from here.
        interceptors.clear();
        interceptors.add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // The match is on the encoded path only, so a query string is ignored. Every other
                // path goes on to the server.
                if (!chain.request().httpUrl().encodedPath().equals(path)) return chain.proceed(chain.request());
                // The app sees this as a failed call, with no response at all.
                if (body == null) throw new IOException("connection reset");
                return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(code)
                        .body(ResponseBody.create(MediaType.parse("application/json"), body)).build();
            }
        });
    }

    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app's connectivity check treats the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * Works on private static fields. The name must match exactly, otherwise NoSuchFieldException
     * fails the test.
     */
    public static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
