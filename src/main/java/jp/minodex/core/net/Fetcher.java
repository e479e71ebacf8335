/*
 * Base for a network request tied to a Fragment: subclasses supply fetch, fetchSuccess and the
 * indicator show/hide pair, while the shared fetchFailure hides the indicator through the handler
 * and sends an error record to Logger.
 */
package jp.minodex.core.net;

import android.os.Handler;
import android.support.v4.app.Fragment;

import jp.minodex.core.application.AppUtil;
import jp.minodex.guide.log.LogData;
import jp.minodex.guide.log.Logger;

public abstract class Fetcher {
    public Fragment fragment;

    public Handler handler;

    /**
     * new Handler() binds to the Looper of the constructing thread, so a Fetcher must be built on
     * a thread that has one, normally the main thread, or the constructor throws.
     */
    public Fetcher(Fragment fragment) {
        this.handler = new Handler();

        this.fragment = fragment;
    }

    public abstract void fetch();
    public abstract void fetchSuccess(String data);
    /**
     * Can be called from a worker thread: hideIndicator is posted to the constructing thread,
     * while the log record is built and sent on the calling thread.
     */
    public void fetchFailure(Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                hideIndicator();
            }
        });

        LogData logData = new LogData();
        logData.prettyFunction = AppUtil.getTag();
        if (e != null) {
            logData.message = "Error occured. See exception message in \"response\". ";
            logData.response = e.getMessage();
        } else {
            logData.message = "Unknown error occured.";
            logData.response = "No exception message.";
        }
        // getActivity() returns null once the fragment is detached, so Logger receives a null
        // context in that case.
        Logger.getInstance().send(fragment.getActivity(), logData);
    }
    public abstract void presentIndicator();
    public abstract void hideIndicator();
}
