/*
 * Posts a parameter string to a URL on a new thread, replaces each empty JSON array with null and
 * builds a calendar object from the rewritten string through that type's own constructor, not
 * Gson. It delivers the object wrapped in a JCCResponse through the handler. A private field typed
 * as the calendar fragment holds the fragment for the null check and the indicator calls. Success
 * and failure both call the listener first, then hide the indicator on the handler's thread.
 */
package jp.minodex.jcc.net;

import java.util.regex.Pattern;

import jp.minodex.jcc.fragment.JCCCalendarFragment;
import jp.minodex.jcc.json.calendar.JCCJSONCalendar;

public class JCCCalendarFetcher extends JCCFetcher {

    //region Variable

    private JCCCalendarFragment fragment = null;

    //endregion

    //region Constructor

    public JCCCalendarFetcher(JCCCalendarFragment fragment) {
        super(fragment);
        // Sets the private field that hides the inherited fragment; fetch checks only this one.
        this.fragment = fragment;
    }

    //endregion

    //region Override Fetch Methods

    @Override
    public void fetch(JCCFetcherInterfaceListener listener) {
        if (listener != null) {
            // Without a URL this overload can only fail, and it does so synchronously on the
            // caller's thread.
            listener.onFailed(new Exception("Can't use this method. Use fetch(final String URLString, final String parameter, final JCCFetcherInterfaceListener listener) instead."));
        }
    }

    @Override
    public void fetch(final String URLString, final String parameter, final JCCFetcherInterface.JCCFetcherInterfaceListener listener) {
        if (this.fragment == null) {
            failure(listener, new Exception("Fragment isn't set."));
            return;
        }

        this.handler.post(() -> fragment.presentIndicator());

        (new Thread(() -> {
            try {
                String JSONString = JCCHttpClient.post(URLString, parameter);
                Pattern pattern = Pattern.compile("\\[\\]", Pattern.DOTALL);
                // Example: {"events":[]} becomes {"events":null} before the calendar constructor
                // reads it.
                JSONString = pattern.matcher(JSONString).replaceAll("null");
                // Any exception thrown while parsing here is caught below and reported through
                // failure.
                JCCJSONCalendar content = new JCCJSONCalendar(JSONString);
                JCCResponse<JCCJSONCalendar> response = new JCCResponse<JCCJSONCalendar>(content);
                success(listener, response);
            } catch (Exception e) {
                failure(listener, e);
            }
        })).start();
    }

    //endregion

    //region Utilities

    private void failure(final JCCFetcherInterfaceListener listener, final Exception e) {
        this.handler.post(() -> {
            if (listener != null) {
                listener.onFailed(e);
            }
            this.fragment.hideIndicator();
        });
    }

    private void success(final JCCFetcherInterfaceListener listener, final JCCResponse response) {
        this.handler.post(() -> {
            if (listener != null) {
                listener.onSucceeded(response);
            }
            this.fragment.hideIndicator();
        });
    }

    //endregion
}
