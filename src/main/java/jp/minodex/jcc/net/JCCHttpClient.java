/*
 * Sends a POST request with a string body and returns the whole response, either as bytes or as a
 * string. Every request uses the cookie store held by the main activity. Cookies stored for the
 * target's scheme and host are sent in a Cookie header, and each Set-Cookie header in the reply is
 * parsed and stored back under the same key, so a cookie set by one call is sent on later calls to
 * that host. The post overloads fill in a zero timeout or a plain connection, and all of them end
 * in one of the two fetchByteArray methods, which differ only in the connection setup done for
 * HTTPS in debug builds.
 */
package jp.minodex.jcc.net;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.AppUtil;

/**
 * Holds only static methods and no state of its own; cookie state lives in the main activity's
 * cookie manager.
 */
public class JCCHttpClient
{
    /**
     * データのPOST（HTTPS対応）.
     * デバッグ時は証明書とホスト名の検証を行わない.
     *
     * @param URLString URL文字列
     * @param parameter パラメータ
     * @param timeout タイムアウト時間
     * @param isSecure HTTPS接続かどうか
     * @return バイト配列{@link ByteArrayOutputStream#toByteArray()}
     * @throws Exception 例外
     */
    public static byte[] fetchByteArray(final String URLString, final String parameter, final int timeout, final Boolean isSecure)
            throws Exception
    {
        // isSecure is a Boolean unboxed here, so null throws NullPointerException; false goes to
        // the plain overload, which still opens an HTTPS connection with the default checks when
        // the URL is https.
        if (!isSecure)
        {
            return fetchByteArray(URLString, parameter, timeout);
        }

        byte[] returnByteArray = null;
        // The response body is copied through this buffer into baos in chunks of up to 1024 bytes.
        byte[] buffer = new byte[1024];
        HttpsURLConnection con = null;
        InputStream is = null;
        ByteArrayOutputStream baos  = null;

        URL url = new URL(URLString);
        // Cookies are keyed only by scheme and host, with path and port dropped, so every path and
        // port on one host shares one cookie list for both reading and storing.
        URI cookieURI = new URI(url.getProtocol(), url.getHost(), null, null);
        try
        {
            // The cast holds only for an https URL; for an http URL openConnection returns a plain
            // HttpURLConnection and this throws ClassCastException.
            con = (HttpsURLConnection) url.openConnection();
            if (AppConfig.DEBUG)
            {
                con.setHostnameVerifier(new HostnameVerifier()
                {
                    @Override
                    public boolean verify(String hostname, SSLSession session)
                    {
                        return true;
                    }
                });

                TrustManager[] trustManager = new TrustManager[] {new X509TrustManager()
                {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType)
                            throws CertificateException
                    {
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType)
                            throws CertificateException
                    {
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers()
                    {
                        return new X509Certificate[] {};
                    }
                }
                };
                KeyManager[] keyManager = null;
                SSLContext sslcontext = SSLContext.getInstance("SSL");
                sslcontext.init(keyManager, trustManager, new SecureRandom());
                con.setSSLSocketFactory(sslcontext.getSocketFactory());
            }

            // Both fetch methods read and write this one store, but because the key includes the
            // scheme, http and https cookies for the same host are kept apart.
            CookieManager cookieManager = AppConfig.getInstance().getMainActivity().cookieManager;
            List<HttpCookie> stored = cookieManager.getCookieStore().get(cookieURI);
            if (stored.size() > 0)
            {
                // Stored cookies are joined with ';' into one header value; when none are stored,
                // no Cookie header is sent at all.
                String cookiesString = TextUtils.join(";", stored);
                Log.e(AppUtil.getTag(), "Current cookie count: " + stored.size());
                con.setRequestProperty("Cookie", cookiesString);
            }
            // All request settings must be made before connect(); setDoOutput(true) is what allows
            // getOutputStream() for the body. A timeout of 0 means the connect waits with no
            // limit, and no read timeout is set.
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setConnectTimeout(timeout);
            con.connect();
            // The parameter is written as given, with no encoding or Content-Type set here, and
            // closing the writer flushes it before the response is read.
            PrintWriter writer = new PrintWriter(con.getOutputStream());
            writer.print(parameter);
            writer.close();

            // Asking for the header fields makes the connection finish the request and read the
            // response status and headers.
            Map<String, List<String>> headerMap = con.getHeaderFields();
            List<String> cookieList = headerMap.get("Set-Cookie");
            if (cookieList != null)
            {
                String cookie = null;
                // The loop's update clause does the storing: the body takes the next header, then
                // the update parses it and adds only the first cookie it yields under cookieURI.
                // When there is no Set-Cookie header the list is null and nothing is stored.
                for (Iterator<String> iterator = cookieList.iterator(); iterator.hasNext(); cookieManager.getCookieStore().add(cookieURI, HttpCookie.parse(cookie).get(0)))
                {
                    cookie = iterator.next();
                    Log.e(AppUtil.getTag(), "Next cookie received");
                }

            }

            is = con.getInputStream();
            // The getInputStream() call just above throws IOException for an error status, so no
            // partial body is returned and the exception reaches the caller.
            baos = new ByteArrayOutputStream();

            int len = 0;
            // read returns -1 at end of stream, and each chunk of len bytes is appended; a
            // 2500-byte body takes reads of 1024, 1024 and 452.
            while((len = is.read(buffer)) != -1)
            {
                baos.write(buffer, 0, len);
            }

            returnByteArray = baos.toByteArray();
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            try
            {
                // Cleanup disconnects first and then closes the streams; an exception thrown here
                // replaces any exception from the try block.
                if(con != null)
                {
                    con.disconnect();
                }
                if(is != null)
                {
                    is.close();
                }
                if(baos != null)
                {
                    baos.close();
                }
            }
            catch (Exception e2)
            {
                throw e2;
            }
        }

        return returnByteArray;
    }

    /**
     * データのPOST.
     *
     * @param URLString URL文字列
     * @param parameter パラメータ
     * @param timeout タイムアウト時間
     * @return バイト配列{@link ByteArrayOutputStream#toByteArray()}
     * @throws Exception 例外
     */
    public static byte[] fetchByteArray(final String URLString, final String parameter, final int timeout) throws Exception
    {
        // Same steps as the HTTPS overload but without the debug connection setup; only
        // HttpURLConnection is needed, so http and https URLs both work.
        byte[] returnByteArray = null;
        byte[] buffer = new byte[1024];
        HttpURLConnection con = null;
        InputStream is = null;
        ByteArrayOutputStream baos  = null;

        URL url = new URL(URLString);
        URI cookieURI = new URI(url.getProtocol(), url.getHost(), null, null);
        try
        {
            // An https URL yields an HttpsURLConnection here, which keeps its default certificate
            // and hostname checks.
            con = (HttpURLConnection)url.openConnection();

            CookieManager cookieManager = AppConfig.getInstance().getMainActivity().cookieManager;
            List<HttpCookie> stored = cookieManager.getCookieStore().get(cookieURI);
            if (stored.size() > 0)
            {
                String cookiesString = TextUtils.join(";", stored);
                Log.e(AppUtil.getTag(), "Current cookie count: " + stored.size());
                con.setRequestProperty("Cookie", cookiesString);
            }
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setConnectTimeout(timeout);
            con.connect();
            PrintWriter writer = new PrintWriter(con.getOutputStream());
            writer.print(parameter);
            writer.close();

            Map<String, List<String>> headerMap = con.getHeaderFields();
            List<String> cookieList = headerMap.get("Set-Cookie");
            if (cookieList != null)
            {
                String cookie = null;
                for (Iterator<String> iterator = cookieList.iterator(); iterator.hasNext(); cookieManager.getCookieStore().add(cookieURI, HttpCookie.parse(cookie).get(0)))
                {
                    cookie = iterator.next();
                    Log.e(AppUtil.getTag(), "Next cookie received");
                }

            }

            is = con.getInputStream();
            baos = new ByteArrayOutputStream();

            int len = 0;
            while((len = is.read(buffer)) != -1)
            {
                baos.write(buffer, 0, len);
            }

            returnByteArray = baos.toByteArray();
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            try
            {
                if(con != null)
                {
                    con.disconnect();
                }
                if(is != null)
                {
                    is.close();
                }
                if(baos != null)
                {
                    baos.close();
                }
            }
            catch (Exception e2)
            {
                throw e2;
            }
        }

        return returnByteArray;
    }

    /**
     * データのPOST.
     *
     * @param URLString URL文字列
     * @param parameter パラメータ
     * @param timeout タイムアウト時間
     * @param isSecure HTTPS接続かどうか
     * @return 文字列
     * @throws Exception 例外
     */
    public static String post(final String URLString, final String parameter, final int timeout, final Boolean isSecure) throws Exception
    {
        try
        {
            // Null and zero-length results both give an empty string, so callers never get null;
            // other bytes are decoded with the platform default charset.
            byte[] byteArray = fetchByteArray(URLString, parameter, timeout, isSecure);
            if(byteArray != null && byteArray.length > 0)
            {
                return new String(byteArray);
            }

            return new String();
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    /**
     * データのPOST.
     * 
     * @param URLString URL文字列
     * @param parameter パラメータ
     * @param isSecure HTTPS接続かどうか
     * @return 文字列
     * @throws Exception 例外
     */
    public static String post(final String URLString, final String parameter, final Boolean isSecure) throws Exception
    {
        try 
        {
            // A timeout of 0 means the connect waits with no limit.
            return post(URLString, parameter, 0, isSecure);
        } 
        catch (Exception e) 
        {
            throw e;
        }
    }
    
    /**
     * データのPOST.
     * 
     * @param URLString URL文字列
     * @param parameter パラメータ
     * @return 文字列
     * @throws Exception 例外
     */
    public static String post(final String URLString, final String parameter) throws Exception
    {
        try 
        {
            // false sends the request through the plain fetchByteArray overload.
            return post(URLString, parameter, 0, false);
        } 
        catch (Exception e) 
        {
            throw e;
        }
    }
}
