package jp.ixsavel.kcv1;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The host's part under Robolectric, where its built-in shadows differ from a device running this
 * app (targetSdkVersion 30). Named in robolectric.properties.
 */
public class HostShadows {

    /**
     * TabHost runs its own code: the built-in shadow answers getTabWidget() from the activity's
     * content view, which MainActivity sets only after building its tabs.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    /** TabSpec runs its own code, so that the real TabHost gets its indicators. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /**
     * A pager goes to the page at once: the host draws no frames, and ViewPager moves a smooth
     * scroll only from draw (computeScroll), so the page would never come into view.
     */
    @Implements(className = "android.support.v4.view.ViewPager")
    public static class PagerWithoutFrames extends ShadowViewGroup {
        /**
         * The pager this shadow belongs to.
         */
        @org.robolectric.annotation.RealObject
        private android.view.ViewGroup pager;

        @Implementation
        protected void setCurrentItem(int item, boolean smoothScroll) {
            // Direct runs the real setCurrentItem; calling it on the pager would come back into
            // this shadow.
            org.robolectric.util.reflector.Reflector.reflector(Pager.class, pager).setCurrentItem(item, false);
        }

        @org.robolectric.util.reflector.ForType(className = "android.support.v4.view.ViewPager")
        interface Pager {
            @org.robolectric.util.reflector.Direct
            void setCurrentItem(int item, boolean smoothScroll);
        }
    }

    /**
     * GPS status listeners are accepted, as a device does for apps that target SDK 30; the
     * built-in shadow refuses them on SDK 35 whatever the target. No GPS status events come here.
     */
    @Implements(LocationManager.class)
    public static class TargetSdk30LocationManager extends ShadowLocationManager {
        @Implementation
        protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
            // true tells the caller the listener was accepted.
            return true;
        }

        @Implementation
        protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        }
    }

    /**
     * The app's own services run as the system runs them; the built-in shadow only records the
     * calls and binds to no service. startService creates the service once and hands it each
     * start; bindService hands over its binder (onBind once, onRebind after onUnbind said so);
     * stopService, or the last unbind of a service never started, destroys it; ActivityManager
     * lists the running ones. Each step runs on the main looper in call order, as on a device.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class RunningServices extends ShadowContextImpl {
        /**
         * Static, because the application and each activity have their own context shadow while
         * the services belong to the application. sameTest clears it when a new test starts.
         */
        private static final Map<ComponentName, Running> running = new LinkedHashMap<>();
        /**
         * Locked because post can be called from any thread. running is changed only by steps on
         * the main looper, apart from the clear between tests.
         */
        private static final ArrayDeque<Runnable> steps = new ArrayDeque<>();
        /**
         * Creating a service idles the main looper, which can run the runSteps posted by a later
         * call while a step is still running. This flag makes that nested call return, and the
         * outer loop runs the step afterwards.
         */
        private static boolean stepping;

        private static class Running {
            ServiceController<? extends Service> controller;
            final Set<ServiceConnection> connections = new HashSet<>();
            boolean started;
            IBinder binder;
            boolean rebind;
            /**
             * Counts starts as a device does: the first onStartCommand gets 1, the next 2.
             */
            int startId;
        }

        /** The application the running services belong to: each test has its own. */
        private static android.app.Application application;

        /** Forgets the services of an earlier test's application. */
        private static void sameTest() {
            // Robolectric gives each test a new application, while static fields outlive it; a
            // different instance means a new test.
            if (application != RuntimeEnvironment.getApplication()) {
                running.clear();
                synchronized (steps) {
                    steps.clear();
                }
                stepping = false;
                application = RuntimeEnvironment.getApplication();
            }
        }

        @Implementation
        protected ComponentName startService(Intent intent) {
            // The built-in shadow still sees every call and gives the component returned.
            ComponentName component = super.startService(intent);
            if (own(intent)) {
                // Copied because the caller may change or reuse its Intent before the posted step
                // runs.
                Intent copy = new Intent(intent);
                post(() -> {
                    Running service = create(copy, true);
                    service.controller.get().onStartCommand(copy, 0, ++service.startId);
                });
            }
            return component;
        }

        @Implementation
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            // Services of other packages are left to the built-in shadow.
            if (!own(intent)) {
                return super.bindService(intent, connection, flags);
            }
            Intent copy = new Intent(intent);
            post(() -> {
                Running service = create(copy, false);
                // onBind is asked only while there is no binder, so an onBind that returned null
                // is asked again on the next bind. onRebind comes only when every connection had
                // gone and the last onUnbind returned true. A further connection while others are
                // bound gets the same binder.
                if (service.binder == null) {
                    service.binder = service.controller.get().onBind(copy);
                } else if (service.connections.isEmpty() && service.rebind) {
                    service.controller.get().onRebind(copy);
                }
                service.connections.add(connection);
                connection.onServiceConnected(copy.getComponent(), service.binder);
            });
            // true at once; the connection is told later on the main looper, as on a device.
            return true;
        }

        @Implementation
        protected void unbindService(ServiceConnection connection) {
            // Unbinding has no Intent to pass through own, which would otherwise notice a new
            // test.
            sameTest();
            post(() -> {
                for (Map.Entry<ComponentName, Running> entry : running.entrySet()) {
                    Running service = entry.getValue();
                    // Only the first service holding the connection is unbound; the return ends
                    // the search.
                    if (service.connections.remove(connection)) {
                        if (service.connections.isEmpty()) {
                            service.rebind = service.controller.get().onUnbind(new Intent().setComponent(entry.getKey()));
                            // A started service stays until stopService.
                            if (!service.started) {
                                destroy(entry.getKey());
                            }
                        }
                        return;
                    }
                }
            });
        }

        @Implementation
        protected boolean stopService(Intent intent) {
            boolean stopped = super.stopService(intent);
            if (own(intent)) {
                post(() -> {
                    // Stopping a service that is not running does nothing. A stopped service that
                    // is still bound stays until its last unbind.
                    Running service = running.get(intent.getComponent());
                    if (service != null) {
                        service.started = false;
                        if (service.connections.isEmpty()) {
                            destroy(intent.getComponent());
                        }
                    }
                });
            }
            return stopped;
        }

        /**
         * Only explicit intents into the app's own package; an intent without a component is not
         * ours.
         */
        private static boolean own(Intent intent) {
            sameTest();
            return intent.getComponent() != null
                    && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName());
        }

        /**
         * Queues a step for the main looper. A service's creation idles the looper, so the steps
         * run from one queue, in order, and never inside one another.
         */
        private static void post(Runnable step) {
            synchronized (steps) {
                steps.add(step);
            }
            // One runSteps post per step; a run that finds the queue empty or a run already going
            // returns at once.
            new Handler(Looper.getMainLooper()).post(RunningServices::runSteps);
        }

        private static void runSteps() {
            if (stepping) {
                return;
            }
            stepping = true;
            try {
                // Also runs steps queued by the steps themselves, in the order they were queued.
                for (Runnable step = nextStep(); step != null; step = nextStep()) {
                    step.run();
                }
            } finally {
                // Cleared even when a step throws, so the steps left in the queue run on the next
                // post.
                stepping = false;
            }
        }

        private static Runnable nextStep() {
            synchronized (steps) {
                return steps.poll();
            }
        }

        /** The running service, created first if need be. */
        @SuppressWarnings("unchecked")
        private static Running create(Intent intent, boolean start) {
            Running service = running.get(intent.getComponent());
            if (service != null) {
                service.started |= start;
            } else {
                service = new Running();
                service.started = start;
                try {
                    // Loaded and initialised through the test's class loader, which holds the
                    // app's classes.
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName(),
                            true, HostShadows.class.getClassLoader());
                    service.controller = Robolectric.buildService(type, intent);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                // Registered and listed before onCreate, so the service sees itself running, and a
                // step run while the looper idles during creation finds it instead of creating a
                // second one.
                running.put(intent.getComponent(), service);
                list();
                service.controller.create();
            }
            return service;
        }

        private static void destroy(ComponentName component) {
            Running service = running.remove(component);
            // Callers pass only a component that is in running. It is removed and unlisted before
            // onDestroy, mirroring create.
            list();
            service.controller.destroy();
        }

        /**
         * Replaces ActivityManager's whole list with the running services, in the order they were
         * created.
         */
        private static void list() {
            List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
            for (ComponentName component : running.keySet()) {
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = component;
                infos.add(info);
            }
            ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
            ((ShadowActivityManager) Shadow.extract(manager)).setServices(infos);
        }
    }

    /**
     * getRunningTasks lists the caller's own task (its launcher activity on top), as a device does
     * since API 21; the built-in shadow lists none unless a test sets them.
     */
    @Implements(ActivityManager.class)
    public static class OwnTasks extends ShadowActivityManager {
        @Implementation
        protected List<ActivityManager.RunningTaskInfo> getRunningTasks(int maxNum) {
            // A copy, so adding to it leaves the built-in shadow's list as it is.
            List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>(super.getRunningTasks(maxNum));
            // Only when the test has set no tasks and at least one is asked for.
            if (tasks.isEmpty() && maxNum > 0) {
                Context app = RuntimeEnvironment.getApplication();
                ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
                // The launcher activity is both the top and the base of the one task.
                task.topActivity = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent();
                task.baseActivity = task.topActivity;
                task.numActivities = 1;
                tasks.add(task);
            }
            return tasks;
        }
    }

    /**
     * WebView loads its pages as a device's does; the built-in shadow fetches nothing. The page
     * (the stand-in server's over http/https, or an asset) is read off the main thread, then the
     * client hears onPageStarted, doUpdateVisitedHistory (or onReceivedError) and onPageFinished,
     * the history gets the entry and getTitle gives the page's title. clickLink follows a link of
     * the shown page as a user's tap on it does.
     */
    @Implements(android.webkit.WebView.class)
    public static class LoadingWebView extends org.robolectric.shadows.ShadowWebView {
        /**
         * DOTALL lets a title span lines; the reluctant match stops at the first closing tag.
         */
        private static final java.util.regex.Pattern TITLE = java.util.regex.Pattern.compile("<title>(.*?)</title>", java.util.regex.Pattern.DOTALL);
        /**
         * Only double-quoted href values are found. The link text may hold tags, which clickLink
         * strips.
         */
        private static final java.util.regex.Pattern LINK = java.util.regex.Pattern.compile("<a\\s[^>]*href=\"([^\"]*)\"[^>]*>(.*?)</a>", java.util.regex.Pattern.DOTALL);

        @org.robolectric.annotation.RealObject
        private android.webkit.WebView webView;
        /**
         * Keyed by URL; a later load of the same URL replaces its page.
         */
        private final Map<String, String> pages = new java.util.concurrent.ConcurrentHashMap<>();

        @Implementation
        protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
            // The built-in shadow keeps the URL, which getOriginalUrl below answers from.
            super.loadUrl(url, additionalHttpHeaders);
            if (url == null) {
                return;
            }
            if (url.startsWith("file:///android_asset/")) {
                // Posted even for assets, so the client's callbacks always come after loadUrl has
                // returned, as with a network load.
                onMain(() -> loaded(url, asset(url.substring("file:///android_asset/".length()))));
            } else {
                // The blocking read stays off the main looper; the result is posted back so the
                // callbacks come on the main thread.
                new Thread(() -> {
                    String html = fetch(url);
                    onMain(() -> loaded(url, html));
                }, "webview-load").start();
            }
        }

        @Implementation
        protected String getTitle() {
            // Without a title, the URL is given, as a device's WebView does.
            String title = find(TITLE, pages.get(String.valueOf(getOriginalUrl())));
            return title != null ? title : getOriginalUrl();
        }

        /** The shown page as text: its title, then its body without tags. */
        public String pageText() {
            String html = pages.get(String.valueOf(getOriginalUrl()));
            if (html == null) {
                return null;
            }
            // The head goes first so the title is not counted twice. Tags become spaces so words
            // on both sides stay apart: "<p>a</p><p>b</p>" gives "a b".
            String body = html.replaceAll("(?s)<head>.*?</head>", "").replaceAll("<[^>]*>", " ");
            // Unescaped last, so text such as "&lt;p&gt;" is not taken for a tag.
            return unescape((getTitle() + " | " + body).replaceAll("\\s+", " ").trim());
        }

        /** Taps the first link of the shown page whose text holds the given text; false if none. */
        public boolean clickLink(String text) {
            // A missing page becomes "null", which has no link, so the result is false.
            java.util.regex.Matcher link = LINK.matcher(String.valueOf(pages.get(String.valueOf(getOriginalUrl()))));
            while (link.find()) {
                if (unescape(link.group(2).replaceAll("<[^>]*>", "")).contains(text)) {
                    String target = java.net.URI.create(getOriginalUrl()).resolve(unescape(link.group(1))).toString();
                    android.webkit.WebResourceRequest request = new android.webkit.WebResourceRequest() {
                        public android.net.Uri getUrl() { return android.net.Uri.parse(target); }
                        public boolean isForMainFrame() { return true; }
                        public boolean isRedirect() { return false; }
                        public boolean hasGesture() { return true; }
                        public String getMethod() { return "GET"; }
                        public Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
                    };
                    android.webkit.WebViewClient client = getWebViewClient();
                    // A client that returns true takes the link itself; otherwise the link is
                    // loaded, as a WebView does.
                    if (client == null || !client.shouldOverrideUrlLoading(webView, request)) {
                        webView.loadUrl(target);
                    }
                    // true whether or not the client took the link.
                    return true;
                }
            }
            return false;
        }

        private void loaded(String url, String html) {
            android.webkit.WebViewClient client = getWebViewClient();
            if (client != null) {
                client.onPageStarted(webView, url, null);
            }
            // A failed load keeps a page whose title is its URL, so getTitle and pageText still
            // have something to give.
            pages.put(url, html != null ? html : "<html><head><title>" + url + "</title></head><body>net::ERR_FAILED</body></html>");
            // In the history before the client hears doUpdateVisitedHistory.
            pushEntryToHistory(url);
            if (client != null) {
                if (html == null) {
                    client.onReceivedError(webView, android.webkit.WebViewClient.ERROR_CONNECT, "net::ERR_FAILED", url);
                } else {
                    client.doUpdateVisitedHistory(webView, url, false);
                }
                client.onPageFinished(webView, url);
            }
        }

        private static String fetch(String url) {
            // Any other scheme fails and shows the error page.
            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                return null;
            }
            try {
                java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                // From 400 up, the error body is read, so an error page with a body counts as
                // loaded. With no error body, Scanner throws and the load fails.
                java.io.InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
                try (java.util.Scanner scanner = new java.util.Scanner(in, "UTF-8")) {
                    // "\A" makes the whole stream one token; an empty body gives "".
                    return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                }
            } catch (Exception e) {
                return null;
            }
        }

        private static String asset(String name) {
            try (java.util.Scanner scanner = new java.util.Scanner(RuntimeEnvironment.getApplication().getAssets().open(name), "UTF-8")) {
                return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
            } catch (Exception e) {
                return null;
            }
        }

        private static String find(java.util.regex.Pattern pattern, String html) {
            java.util.regex.Matcher matcher = pattern.matcher(html == null ? "" : html);
            return matcher.find() ? unescape(matcher.group(1).trim()) : null;
        }

        private static String unescape(String text) {
            // &amp; is replaced last, so "&amp;lt;" gives "&lt;" and not "<".
            return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
        }

        private static void onMain(Runnable step) {
            new Handler(Looper.getMainLooper()).post(step);
        }
    }

    /**
     * External storage is mounted, as on a device (its app folder under Robolectric's temporary
     * external directory); the built-in shadow reports it removed.
     */
    @Implements(android.os.Environment.class)
    public static class MountedExternalStorage extends org.robolectric.shadows.ShadowEnvironment {
        @Implementation
        protected static String getExternalStorageState() {
            return android.os.Environment.MEDIA_MOUNTED;
        }
    }

    /**
     * Text has a height, as with a device's fonts (ascent about 0.93 and descent 0.24 of the text
     * size); legacy graphics measures every font 0 high.
     */
    @Implements(android.graphics.Paint.class)
    public static class MeasuredFont extends org.robolectric.shadows.ShadowPaint {
        @Implementation
        protected float getFontMetrics(android.graphics.Paint.FontMetrics metrics) {
            // At size 40: ascent -37.2, descent 9.6, and spacing 46.8, which is descent minus
            // ascent.
            float size = getTextSize();
            if (metrics != null) {
                // top and bottom lie a little beyond ascent and descent, as a font's extremes do.
                metrics.top = -1.06f * size;
                metrics.ascent = -0.93f * size;
                metrics.descent = 0.24f * size;
                metrics.bottom = 0.27f * size;
                metrics.leading = 0;
            }
            return 1.17f * size;
        }
    }

    /**
     * A mapped rectangle bounds all four mapped corners, as on a device; legacy graphics maps two
     * opposite corners only, so a rotated bitmap comes out with no height.
     */
    @Implements(android.graphics.Matrix.class)
    public static class FourCornerMatrix extends org.robolectric.shadows.ShadowLegacyMatrix {
        @Implementation
        protected boolean mapRect(android.graphics.RectF destination, android.graphics.RectF source) {
            // Corners as x, y pairs: top-left, top-right, bottom-right, bottom-left.
            float[] c = {source.left, source.top, source.right, source.top, source.right, source.bottom, source.left, source.bottom};
            mapPoints(c, 0, c, 0, 4);
            // A 90° turn of 0,0–100,50 about the origin gives -50,0–0,100, not an empty rectangle.
            destination.set(Math.min(Math.min(c[0], c[2]), Math.min(c[4], c[6])), Math.min(Math.min(c[1], c[3]), Math.min(c[5], c[7])),
                    Math.max(Math.max(c[0], c[2]), Math.max(c[4], c[6])), Math.max(Math.max(c[1], c[3]), Math.max(c[5], c[7])));
            // True when the mapped corners still form an axis-aligned rectangle: either the top
            // edge stays horizontal and the left edge vertical, or, after a quarter turn, the top
            // edge is vertical and the left edge horizontal.
            return (c[1] == c[3] && c[0] == c[6]) || (c[0] == c[2] && c[1] == c[7]);
        }
    }
}
