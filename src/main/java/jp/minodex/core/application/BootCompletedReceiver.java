/*
 * On boot completion, probes the hostnames in AppConfig.HOSTNAMES over HTTPS, one at a time. It
 * stores the first one that answers with a code below 400 in AppConfig, then starts and binds
 * SignificantLocationChangeService if the user setting enables it. Each probe runs on a new
 * thread. A failure or an error response recurses with the next index, and once the list is
 * exhausted the first hostname is set anyway. The service connection asks the service to schedule
 * its work once bound, and on disconnect asks the main activity, if one exists, to start the
 * service again.
 */
package jp.minodex.core.application;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Timer;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import jp.minodex.core.net.URLStringFactory;
import jp.ixsavel.kcv1.service.SignificantLocationChangeService;

public class BootCompletedReceiver extends BroadcastReceiver {

    /**
     * Context saved in onReceive, which the background probe thread later uses to reach the
     * application context.
     */
    private Context context;
    /**
     * True while a probe is in flight. setupHostname does nothing while it is set, so it must be
     * cleared before each recursive call.
     */
    private boolean isDetectingHostname;

    private SignificantLocationChangeService significantLocationChangeService;
    private Timer timer = new Timer();

    private static long timerInterval = 1000 * 60 ;

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // The cast assumes the service returns a SignificantLocationChangeServiceBinder from
            // onBind.
            significantLocationChangeService = ((SignificantLocationChangeService.SignificantLocationChangeServiceBinder)service).getService();
            significantLocationChangeService.schedule();
        }

        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            // Drops the stale reference. The restart happens only while AppConfig still holds a
            // main activity.
            significantLocationChangeService = null;

            if(AppConfig.getInstance().getMainActivity() != null) {
                AppConfig.getInstance().getMainActivity().startSignificantLocationChangeService();
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {

        // Every other action is ignored.
        if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {

            Log.e(AppUtil.getTag(), "System has booted!");
            this.context = context;

            // The context is stored in AppConfig before any probing begins.
            AppConfig.getInstance().setBroadcastRecieverContext(this.context);
            setupHostname(0);
        }
    }

    private void setupHostname(int cursor){

        if(!isDetectingHostname) {
            isDetectingHostname = true;

            // Once every candidate has failed, for example cursor 3 with three hostnames, the
            // first hostname is used. The flag stays set on this path, so later calls on this
            // receiver do nothing. An empty HOSTNAMES list makes get(0) throw.
            if(cursor >= AppConfig.HOSTNAMES.size()){
                Log.e(AppUtil.getTag(), "No candidate !");
                Log.e(AppUtil.getTag(), "Force set " + AppConfig.HOSTNAMES.get(0) + "!");
                AppConfig.getInstance().setHostname(AppConfig.HOSTNAMES.get(0));
                if(UserDefaults.getInstance().getUseSignificantLocationChangeMonitoring()) {
                    Intent intent = new Intent(context.getApplicationContext(), SignificantLocationChangeService.class);
                    // Starting the service keeps it running apart from any binding. The bind,
                    // unbind and bind sequence that follows ends with one binding held through
                    // serviceConnection.
                    context.getApplicationContext().startService(intent);
                    context.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                    context.getApplicationContext().unbindService(serviceConnection);
                    context.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                }
            }else {
                // Declared final so the probe thread can capture it.
                final String hostname = AppConfig.HOSTNAMES.get(cursor);
                new Thread(new Runnable() {
                    public void run() {

                        try {
                            int port = 443;
                            int limit = 5000; //5sec
                            // The probe URL is the factory's detection URL with ":443" appended. A
                            // 5000 ms limit applies to both connecting and reading.
                            String URLString = URLStringFactory.URLStringForHostnameDetecting(hostname) + ":" + port;
                            Log.e(AppUtil.getTag(), URLString);
                            URL URL1 = new URL(URLString);
                            HttpsURLConnection httpURLConnection = (HttpsURLConnection) URL1.openConnection();

                            // debug builds accept any host and certificate
                            if(AppConfig.DEBUG) {
                                httpURLConnection.setHostnameVerifier(new HostnameVerifier() {
                                    public boolean verify(String hostname, SSLSession session) {
                                        return true;
                                    }
                                });

                                KeyManager[] keyManagers = null;
                                TrustManager[] transManagers = {new X509TrustManager() {
                                    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                                    }

                                    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                                    }
                                    public X509Certificate[] getAcceptedIssuers() {
                                        return new X509Certificate[0];
                                    }
                                }};
                                SSLContext sslcontext = SSLContext.getInstance("SSL");
                                sslcontext.init(keyManagers, transManagers, new SecureRandom());
                                httpURLConnection.setSSLSocketFactory(sslcontext.getSocketFactory());
                            }

                            httpURLConnection.setReadTimeout(limit);
                            httpURLConnection.setConnectTimeout(limit);
                            httpURLConnection.connect();

                            // getResponseCode blocks until headers arrive. Any code of 400 or
                            // above counts as a failure and moves on to the next candidate.
                            if(httpURLConnection.getResponseCode() >=400){
                                Log.e(AppUtil.getTag(), "Response code is >= 400. Retry !");
                                httpURLConnection.disconnect();
                                isDetectingHostname = false;
                                setupHostname(cursor + 1);
                            }else{
                                httpURLConnection.disconnect();
                                isDetectingHostname = false;
                                // Only this success path records the probed hostname in AppConfig.
                                AppConfig.getInstance().setHostname(hostname);
                                if(UserDefaults.getInstance().getUseSignificantLocationChangeMonitoring()) {
                                    Intent intent = new Intent(context.getApplicationContext(), SignificantLocationChangeService.class);
                                    context.getApplicationContext().startService(intent);
                                    context.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                                    context.getApplicationContext().unbindService(serviceConnection);
                                    context.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                                }
                            }

                        } catch(Exception e) {
                            // Any exception, such as a timeout, an unknown host or a malformed
                            // URL, also advances to the next candidate. The retry runs
                            // setupHostname from this background thread.
                            Log.e(AppUtil.getTag(), "Exception occured. Retry !");
                            isDetectingHostname = false;
                            setupHostname(cursor + 1);
                        }
                    }
                }).start();
            }
        }
    }
}
