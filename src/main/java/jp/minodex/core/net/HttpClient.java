package jp.minodex.core.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.AppUtil;
import jp.ixsavel.kcv1.MainActivity;

public class HttpClient {
    /** Cookies kept where MainActivity has none to lend: in the service, after a boot. */
    private static final CookieManager backgroundCookieManager = new CookieManager();

    /**
     * Uses the activity's manager only when both the activity and its manager exist, otherwise the
     * static fallback; the two stores are separate, so cookies saved in one are not seen through
     * the other.
     */
    private static CookieManager cookieManager() {
        MainActivity activity = AppConfig.getInstance().getMainActivity();
        return activity != null && activity.cookieManager != null ? activity.cookieManager : backgroundCookieManager;
    }

    /**
     * A timeout of 0 means no connect timeout at all, and no read timeout is ever set here, so a
     * stalled server can block the caller indefinitely.
     */
    public static String getString(String urlString) throws Exception {
        try {
            return getString(urlString, 0, urlString.startsWith("https://"));
        } catch (Exception e) {
            throw e;
        }
    }

    public static String getString(String urlString, int timeout) throws Exception {
        try {
            return getString(urlString, timeout, urlString.startsWith("https://"));
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Bytes are decoded with the platform default charset; a null or empty body gives an empty
     * string rather than null.
     */
    public static String getString(String urlString, int timeout, Boolean isHTTPS) throws Exception {
        try {
            byte[] buffer = getByteArray(urlString, timeout, isHTTPS);

            String data = new String();
            if (buffer != null && buffer.length > 0) {
                data = new String(buffer);
            }

            return data;
        } catch (Exception e) {
            throw e;
        }
    }

    public static Bitmap getImage(String urlString) throws Exception {
        try {
            return getImage(urlString, 0, urlString.startsWith("https://"));
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * BitmapFactory.decodeByteArray returns null when the bytes are not a decodable image, so
     * callers get null both for that and for a null buffer.
     */
    public static Bitmap getImage(String urlString, int timeout, Boolean isHTTPS) throws Exception {
        try {
            byte[] buffer = getByteArray(urlString, timeout, isHTTPS);

            Bitmap bitmap = null;
            if (buffer != null) {
                bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
            }

            return bitmap;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Steps must stay in this order: cookies and request settings have to be applied before
     * connect(), because request properties cannot be changed once the connection is open.
     */
    public static byte[] getByteArray(String urlString, int timeout) throws Exception {
        byte[] buffer = new byte[1024];
        HttpURLConnection conn = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;

        try {
            // Initialize connection.
            URL url = new URL(urlString);
            URI cookieURI = new URI(url.getProtocol(), url.getHost(), null, null);
            conn = (HttpURLConnection) url.openConnection();

            // find cookies and set to header
            CookieManager manager = cookieManager();
            List<HttpCookie> stored = manager.getCookieStore().get(cookieURI);
            if (stored.size() > 0) {
                // Cookies are joined with ";" and no space, for example a=1 and b=2 are sent as
                // "a=1;b=2".
                String cookies = TextUtils.join(";", stored);
                Log.e(AppUtil.getTag(), "Current cookie count: "+stored.size());
                conn.setRequestProperty("Cookie",
                        cookies);
            }

            // request settings
            conn.setRequestMethod("GET");
            // A negative timeout makes setConnectTimeout throw IllegalArgumentException, which is
            // logged and rethrown by the catch below.
            conn.setConnectTimeout(timeout);
            conn.connect();

            // session management (keep cookie)
            Map<String, List<String>> headers = conn.getHeaderFields();
            List<String> cookies = headers.get("Set-Cookie");
            if (cookies != null) {
                for (String cookie : cookies) {
                    Log.e(AppUtil.getTag(), "Next cookie received.");
                    // Only the first cookie parsed from each Set-Cookie line is stored; a
                    // malformed header makes HttpCookie.parse throw, which fails the whole request
                    // even though the body was never read.
                    manager.getCookieStore().add(cookieURI, HttpCookie.parse(cookie).get(0));
                }
            }

            // start loading from server
            is = conn.getInputStream();
            baos = new ByteArrayOutputStream();
            // The whole body is collected in memory, at most 1024 bytes per read, until read
            // returns -1; a 2500-byte body needs at least three reads.
            while (true) {
                int count = is.read(buffer);
                if (count == -1) {
                    break;
                }
                baos.write(buffer, 0, count);
            }

            return baos.toByteArray();
        } catch (Exception e) {
            Log.e(AppUtil.getTag(), e.toString());
            throw e;
        } finally {
            // Runs after the return value is computed or the exception is thrown; close failures
            // are only logged, so they never replace the result or the original exception.
            try {
                if (conn != null) {
                    conn.disconnect();
                }
                if (is != null) {
                    is.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (Exception e) {
                Log.e(AppUtil.getTag(), e.toString());
            }
        }
    }

    /**
     * A false flag hands over to the plain variant; the rest mirrors it, with the HTTPS connection
     * type and settings added.
     */
    public static byte[] getByteArray(String urlString, int timeout, Boolean isHTTPS) throws Exception {
        if (!isHTTPS) {
            return getByteArray(urlString, timeout);
        }

        byte[] buffer = new byte[1024];
        HttpsURLConnection conn = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;

        try {
            // Initialize connection.
            URL url = new URL(urlString);
            URI cookieURI = new URI(url.getProtocol(), url.getHost(), null, null);
            // A true flag requires an https URL: an http URL opens a plain connection and this
            // cast throws ClassCastException.
            conn = (HttpsURLConnection) url.openConnection();

            // HTTPS settings
            if (AppConfig.DEBUG) {
                conn.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return true;
                    }
                });
                TrustManager[] trustManagers = new TrustManager[] {
                        new X509TrustManager() {
                            @Override
                            public X509Certificate[] getAcceptedIssuers() {
                                return new X509Certificate[0];
                            }
                            @Override
                            public void checkClientTrusted(X509Certificate[] certs,
                                                           String authType) throws CertificateException {
                            }
                            @Override
                            public void checkServerTrusted(X509Certificate[] certs,
                                                           String authType) throws CertificateException {
                            }
                        }
                };
                SSLContext sslcontext = SSLContext.getInstance("SSL");
                sslcontext.init(null, trustManagers, new java.security.SecureRandom());
                conn.setSSLSocketFactory(sslcontext.getSocketFactory());
            }

            // find cookies and set to header
            CookieManager manager = cookieManager();
            List<HttpCookie> stored = manager.getCookieStore().get(cookieURI);
            if (stored.size() > 0) {
                String cookies = TextUtils.join(";", stored);
                Log.e(AppUtil.getTag(), "Current cookie count: "+stored.size());
                conn.setRequestProperty("Cookie",
                        cookies);
            }

            // request settings
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(timeout);
            conn.connect();

            // session management (keep cookie)
            Map<String, List<String>> headers = conn.getHeaderFields();
            List<String> cookies = headers.get("Set-Cookie");
            if (cookies != null) {
                for (String cookie : cookies) {
                    Log.e(AppUtil.getTag(), "Next cookie received.");
                    manager.getCookieStore().add(cookieURI, HttpCookie.parse(cookie).get(0));
                }
            }


            is = conn.getInputStream();
            baos = new ByteArrayOutputStream();
            while (true) {
                int count = is.read(buffer);
                if (count == -1) {
                    break;
                }
                baos.write(buffer, 0, count);
            }

            return baos.toByteArray();
        } catch (Exception e) {
            // Unlike the plain variant, the exception is rethrown here without being logged.
            throw e;
        } finally {
            try {
                if (conn != null) {
                    conn.disconnect();
                }
                if (is != null) {
                    is.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (Exception e) {
                Log.e(AppUtil.getTag(), e.toString());
            }
        }
    }
}
