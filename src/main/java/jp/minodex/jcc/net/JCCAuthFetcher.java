/*
 * Runs the login steps for the app. check reads an auth-check URL. A true result makes it call
 * auth with a saved password, or tell the AuthListener that a password is needed if none is saved.
 * A false or unparseable result completes at once. auth first fetches a CSRF token, then posts the
 * token and password, and treats the reply "ok" as success. Each network call runs on a new thread
 * and posts its outcome and the indicator show and hide calls to the handler. Missing-fragment and
 * network or parse errors go to the shared FetchListener's onFailed, not to the AuthListener.
 */
package jp.minodex.jcc.net;

import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;

import jp.minodex.core.application.AppUtil;
import jp.minodex.core.net.HttpClient;
import jp.minodex.jcc.application.JCCUserDefaults;
import jp.minodex.jcc.fragment.JCCBaseFragment;
import jp.minodex.jcc.json.auth.JCCJSONAuth;
import jp.minodex.jcc.json.auth_check.JCCJSONAuthCheck;
import jp.minodex.jcc.json.csrf.JCCJSONCSRF;

/*
    Class to fetch CSRF, authentication and etc
 */
public class JCCAuthFetcher {

    //region Variable

    protected JCCBaseFragment fragment = null;
    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs this
     * fetcher, so every posted callback runs there. Constructing it on a thread without a Looper
     * throws.
     */
    protected final Handler handler = new Handler();
    /**
     * Shared by all flows: it receives onFailed for errors and onAuthenticated when auth succeeds.
     */
    private JCCPageFetcher.FetchListener listener;

    //endregion

    //region Constructor

    public JCCAuthFetcher(JCCBaseFragment fragment, JCCPageFetcher.FetchListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    //endregion

    //region CSRF

    private void fetchCSRF(CSRFListener csrfListener) {
        // Computed before the fragment check, so the factory runs even when the request is then
        // refused.
        final String URLString = JCCURLStringFactory.JCCCSRF();
        if (fragment == null) {
            if (listener != null) {
                listener.onFailed(new Exception(AppUtil.getTag() + ": Fragment isn't set."));
            }
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                fragment.presentIndicator();
            }
        });

        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String JSONString = HttpClient.getString(URLString);
                    JCCJSONCSRF content = new Gson().fromJson(JSONString, JCCJSONCSRF.class);

                    // The token is accepted only if the reply parsed and csrf is non-null and
                    // non-empty. Example: {"csrf":""} goes to csrfListener.onFailed.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (content != null && content.csrf != null && content.csrf.length() > 0) {
                                if (csrfListener != null) {
                                    csrfListener.onSucceeded(content.csrf);
                                }
                            } else {
                                if (csrfListener != null) {
                                    csrfListener.onFailed(new Exception(AppUtil.getTag() + ": Invalid response."));
                                }
                            }
                            // Runs after the csrfListener callback, so when auth's onFailed has
                            // already hidden the indicator it is hidden a second time here.
                            fragment.hideIndicator();
                        }
                    });
                } catch (final Exception e) {
                    // Network and parse exceptions go to the page listener, not to csrfListener,
                    // so auth's own onFailed is skipped in this case.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFailed(e);
                            }
                            fragment.hideIndicator();
                        }
                    });
                }
            }
        })).start();
    }

    //endregion

    //region Check Authentication

    public void check(final AuthListener authenticationListener) {
        final String URLString = JCCURLStringFactory.JCCCheckAuth();
        // A null URL returns with no callback at all, so the AuthListener never hears back.
        if (URLString == null) {
            return;
        }

        if (fragment == null) {
            if (listener != null) {
                listener.onFailed(new Exception(AppUtil.getTag() + ": Fragment isn't set."));
            }
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                fragment.presentIndicator();
            }
        });

        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String JSONString = HttpClient.getString(URLString);
                    JCCJSONAuthCheck content = new Gson().fromJson(JSONString, JCCJSONAuthCheck.class);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null content, from an empty or unparseable body, takes the else
                            // branch and reports onCompleted.
                            if (content != null && content.result) {
                                String password = JCCUserDefaults.getInstance().getJCCAuthenticatePassword();
                                if (password != null) {
                                    // Called from the handler thread; auth only posts and starts
                                    // threads, so it does not block here.
                                    auth(password, authenticationListener);
                                } else {
                                    if (authenticationListener != null) {
                                        authenticationListener.onNeeded();
                                    }
                                }
                            } else {
                                if (authenticationListener != null) {
                                    authenticationListener.onCompleted();
                                }
                            }
                            // Hides the indicator synchronously. The show that auth's CSRF step
                            // queued on the handler runs after this.
                            fragment.hideIndicator();
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFailed(e);
                            }
                            fragment.hideIndicator();
                        }
                    });
                }
            }
        })).start();
    }

    //endregion

    //region Authenticate

    public void auth(final String password, final AuthListener authenticationListener) {
        // The token must come first because the login parameters are built from it.
        fetchCSRF(new CSRFListener() {
            @Override
            public void onSucceeded(String CSRF) {
                final String URLString = JCCURLStringFactory.JCCAuth();
                final String parameter = JCCURLParameterFactory.JCCAuth(CSRF, password);
                if (fragment == null) {
                    if (listener != null) {
                        listener.onFailed(new Exception(AppUtil.getTag() + ": Fragment isn't set."));
                    }
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        fragment.presentIndicator();
                    }
                });

                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.e(AppUtil.getTag(), URLString);
                            // The reply is read as JSON from the post, with the extra true
                            // argument passed through to JCCHttpClient.post.
                            String JSONString = JCCHttpClient.post(URLString, parameter, true);
                            JCCJSONAuth content = new Gson().fromJson(JSONString, JCCJSONAuth.class);

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Success needs auth to equal exactly "ok"; calling equals on
                                    // the literal keeps a null field from throwing. Example:
                                    // {"auth":"ng"} or no auth key leads to onNeeded.
                                    if (content != null && "ok".equals(content.auth)) {
                                        if (listener != null) {
                                            // The page listener hears of success before the
                                            // AuthListener's onCompleted.
                                            listener.onAuthenticated();
                                        }
                                        if (authenticationListener != null) {
                                            authenticationListener.onCompleted();
                                        }
                                    } else {
                                        if (authenticationListener != null) {
                                            authenticationListener.onNeeded();
                                        }
                                    }
                                    fragment.hideIndicator();
                                }
                            });
                        } catch (final Exception e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onFailed(e);
                                    }
                                    fragment.hideIndicator();
                                }
                            });
                        }
                    }
                })).start();
            }

            @Override
            public void onFailed(Exception e) {
                if (listener != null) {
                    listener.onFailed(e);
                }
                fragment.hideIndicator();
            }
        });
    }

    //endregion

    //region Listener

    public interface AuthListener {
        /**
         * onCompleted fires when the check result is false or missing, or after a successful
         * login. onNeeded fires when no password is saved or the login reply is not "ok".
         */
        public void onCompleted();

        public void onNeeded();
    }

    public interface CSRFListener {
        /**
         * onSucceeded always receives a non-empty token; onFailed is used only for an invalid
         * token reply.
         */
        public void onSucceeded(String CSRF);

        public void onFailed(Exception e);
    }

    //endregion
}
