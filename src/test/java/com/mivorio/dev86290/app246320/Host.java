/*
 * Runs the app's Android side inside a Robolectric test and gives it a local web server. One
 * instance of each service is created on first use and kept in a map, so bindService binders,
 * started intents and the test itself all reach the same object. run pops intents from the
 * application's started-service queue, resolves each through the package manager and calls the
 * matching service directly, idling the main looper before and after each one. serve starts an
 * HTTP server and routes all http and https URLs to it through system properties and a URL handler
 * factory. stop shuts the server down and clears the proxy properties.
 */
package com.mivorio.dev86290.app246320;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.HashMap;
import java.util.Map;

/**
 * Android's part under Robolectric: creates the app's services once, hands the real binders to
 * the app's bindService calls, delivers started intents to the service Android would resolve, and
 * idles the main looper so that broadcasts arrive. It also runs a local HTTP server that the app's
 * http and https addresses reach through settings of the run (proxy properties, a URL handler).
 */
final class Host {
    /**
     * Package name used both as the intent target and as the prefix of the service actions.
     */
    static final String PKG = "com.mivorio.dev86290.app246320";

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keyed by service class, so each service is created once and shared by bindable, run and the
     * tests.
     */
    final Map<Class<?>, Service> services = new HashMap<>();
    /**
     * One counter for every onStartCommand call across all services, so start ids run 1, 2, 3 in
     * delivery order.
     */
    private int startId;
    private HttpServer server;

    Host() {
        // The binder is looked up by the intent the app passes, so the implicit and explicit forms
        // are each registered to the same service.
        bindable(new Intent(PKG + ".AudioCache.action.START").setPackage(PKG), AudioCacheService.class);
        bindable(new Intent(PKG + ".AudioCache.action.START", null, app, AudioCacheService.class),
                AudioCacheService.class);
        bindable(new Intent(PKG + ".audio.action.START").setPackage(PKG), AudioService.class);
    }

    /** Lets the app's bindService(intent) reach the real service cls. */
    void bindable(Intent intent, Class<? extends Service> cls) {
        // Created or reused before onBind, so the binder belongs to the same instance that run and
        // the tests use.
        Service service = service(cls);
        // onBind is called only once, here; every later bind with an equal intent receives this
        // same binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, cls), service.onBind(intent));
    }

    @SuppressWarnings("unchecked")
    <T extends Service> T service(Class<T> cls) {
        Service service = services.get(cls);
        if (service == null) {
            // create() runs onCreate, and the map stops it from running a second time for the same
            // class.
            service = Robolectric.buildService(cls).create().get();
            services.put(cls, service);
        }
        // Safe for the caller's T because every entry is stored under the class it was built from.
        return (T) service;
    }

    /** Delivers every started intent to its service until none is left, idling the main looper. */
    void run() {
        // Flushes work already posted to the main looper, which may itself start services, before
        // the queue is read.
        ShadowLooper.idleMainLooper();
        Intent intent;
        // Each call removes one intent from the queue, so services started while an intent is
        // handled are picked up in later rounds.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Resolution uses the manifest; an intent that matches no service fails the test
            // instead of being dropped.
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info == null) {
                throw new AssertionError("No service for " + intent);
            }
            try {
                Service service = service(Class.forName(info.serviceInfo.name).asSubclass(Service.class));
                if (service instanceof IntentService) {
                    // onHandleIntent is protected and is looked up only on the concrete class, so
                    // an IntentService that inherits it from a parent causes
                    // NoSuchMethodException, which becomes an AssertionError. The call runs
                    // synchronously on the test thread.
                    Method handle = service.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
                    handle.setAccessible(true);
                    handle.invoke(service, intent);
                } else {
                    service.onStartCommand(intent, 0, ++startId);
                }
            } catch (ReflectiveOperationException e) {
                // Reflection failures turn into test failures rather than checked exceptions.
                throw new AssertionError(e);
            }
            // Lets broadcasts and callbacks posted by this service run before the next intent is
            // handled.
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Starts a local HTTP server with handler answering every path, and points the app's http
     * addresses at it (proxy properties) and its https addresses too (a URL handler that asks the
     * same server over http).
     */
    int serve(HttpHandler handler) throws IOException {
        // Port 0 lets the system choose a free port; backlog 0 means the default queue length.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The "/" context matches every path, so the handler gets all requests.
        server.createContext("/", handler);
        server.start();
        String port = Integer.toString(server.getAddress().getPort());
        // With the proxy set, HttpURLConnection sends every http request, whatever its host, to
        // this server, and the handler still sees the original path.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("http.nonProxyHosts", "");
        // Read when each https connection opens, because the URL handler factory is installed only
        // once per JVM and has to follow the port of whichever server is running now.
        System.setProperty("host.test.port", port);
        // put returns the old value, which is null only on the first serve in this JVM; that
        // matters because URL.setURLStreamHandlerFactory throws an Error if it is called twice.
        if (System.getProperties().put("host.test.https", "1") == null) {
            // Returning null for other protocols leaves their default handlers in place.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new URL("http", "127.0.0.1", Integer.parseInt(System.getProperty("host.test.port")),
                            url.getFile()).openConnection();
                }
            });
        }
        return server.getAddress().getPort();
    }

    /**
     * Leaves host.test.https set, so a later serve reuses the installed factory and only updates
     * host.test.port.
     */
    void stop() {
        if (server != null) {
            server.stop(0);
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
}
