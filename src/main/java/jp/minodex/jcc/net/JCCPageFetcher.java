/*
 * Runs the sequence for loading the top tab icons: an auth check, then an area-setting check, then
 * a link check, then the icon fetch. Each network step runs on a new background Thread. Results,
 * failures and the loading indicator go back through the shared Handler to the thread that built
 * the fetcher. The optional FetchListener hears every stage's outcome, while the per-call
 * listeners passed to the check methods only chain the next stage. A stage that fails calls
 * onFailed and not its per-call listener, so the chain stops there.
 */
package jp.minodex.jcc.net;

import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;

import java.util.Collections;
import java.util.regex.Pattern;

import jp.minodex.core.application.AppUtil;
import jp.minodex.core.net.HttpClient;
import jp.minodex.jcc.fragment.JCCBaseFragment;
import jp.minodex.jcc.json.area_setting.JCCJSONAreaSetting;
import jp.minodex.jcc.json.icons.JCCJSONIcons;
import jp.minodex.jcc.json.icons.component.JCCJSONIconsComponentIcon;
import jp.minodex.jcc.json.link.component.JCCJSONLinkComponent;

public class JCCPageFetcher {
    protected JCCBaseFragment fragment = null;
    /**
     * A Handler created with no Looper argument binds to the constructing thread, so every posted
     * Runnable below runs on the thread that created this fetcher.
     */
    protected final Handler handler = new Handler();

    /**
     * Null when the one-argument constructor is used; the network methods null-check it before
     * each callback.
     */
    JCCPageFetcher.FetchListener listener;

    /**
     * Callbacks from the network methods are posted through handler, so they arrive on the
     * handler's thread, not on the worker thread.
     */
    public interface FetchListener {
        void onAuthenticated();
        void onAuthNeeded();
        void onSucceeded(JCCResponse response);
        void onFailed(Exception e);
        void onLinkChecked(Boolean hasLink);
        void onAreaSettingChecked(Boolean hasAreaSetting);
    }

    public interface CheckHasAreaSettingListener {
        void onCompleted(Boolean hasAreaSetting);
    }

    public interface CheckHasLinkListener {
        void onCompleted(Boolean hasLink);
    }

    public JCCPageFetcher(JCCBaseFragment fragment) {
        this.fragment = fragment;
    }

    public JCCPageFetcher(JCCBaseFragment fragment, FetchListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    /**
     * The booleans from the two checks are not used to decide whether fetchTabs runs; they reach
     * the caller only through onAreaSettingChecked and onLinkChecked.
     */
    public void fetch() {
        JCCAuthFetcher authFetcher = new JCCAuthFetcher(fragment, listener);
        authFetcher.check(new JCCAuthFetcher.AuthListener() {
            @Override
            public void onNeeded() {
                listener.onAuthNeeded();
            }

            @Override
            public void onCompleted() {
                checkHasAreaSetting(new CheckHasAreaSettingListener() {
                    @Override
                    public void onCompleted(Boolean hasAreaSetting) {
                        checkHasHasLink(new CheckHasLinkListener() {
                            @Override
                            public void onCompleted(Boolean hasLink) { fetchTabs(); }
                        });
                    }
                });
            }
        });
    }

    /**
     * POSTs the top-screen parameters and reports true when either area field parsed as non-null.
     * With no fragment it reports onFailed right away on the calling thread, and
     * areaSettingListener is never called.
     */
    public void checkHasAreaSetting(CheckHasAreaSettingListener areaSettingListener) {
        final String URLString = JCCURLStringFactory.JCCAreaSetting();
        final String parameter = JCCURLParameterFactory.JCCAreaSetting();
        // Fragment チェック
        if (fragment == null) {
            if (listener != null) {
                listener.onFailed(new Exception("Fragment isn't set."));
            }
        } else {
            // presentIndicator is posted before the worker starts, so on the handler's queue it
            // comes ahead of the hideIndicator that the worker posts later.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    fragment.presentIndicator();
                }
            });

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String JSONString = JCCHttpClient.post(URLString, parameter);
                        // Every empty JSON array "[]" becomes "null" before parsing, so empty
                        // lists arrive as null fields. For example {"ixsavel_area":[]} parses with
                        // ixsavel_area == null, which counts as no setting below.
                        Pattern pattern = Pattern.compile("\\[\\]", Pattern.DOTALL);
                        JSONString = pattern.matcher(JSONString).replaceAll("null");

                        Log.e(AppUtil.getTag(), URLString);
                        Log.e(AppUtil.getTag(), parameter);
                        Log.e(AppUtil.getTag(), JSONString);

                        // JSON → コンテンツ
                        final JCCJSONAreaSetting content = new Gson().fromJson(JSONString, JCCJSONAreaSetting.class);
                        // With the replacement above,
                        // {"ixsavel_area":null,"ixsavel_community_area_a":[1]} gives true, while
                        // two empty arrays give false.
                        final Boolean hasAreaSetting = (content.ixsavel_area != null || content.ixsavel_community_area_a != null);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The stage listener runs before hideIndicator, but the next
                                // stage's presentIndicator is only queued, so it runs after this
                                // hide and the indicator shows again for the next request.
                                if (listener != null) { listener.onAreaSettingChecked(hasAreaSetting); }
                                if (areaSettingListener != null) { areaSettingListener.onCompleted(hasAreaSetting); }
                                fragment.hideIndicator();
                            }
                        });
                    }
                    // エラー時(※HTTP ERROR CODEがステータスOK以外、JSON異常に対応)
                    catch (Exception e) {
                        // The Runnable captures this final copy of the exception and delivers it
                        // on the handler thread.
                        final Exception e1 = e;

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) { listener.onFailed(e1); }
                                fragment.hideIndicator();
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * GETs the link list and reports true only for a non-null array with at least one element. No
     * "[]" replacement is done here, so "[]" parses to a zero-length array and gives false, and an
     * empty body that Gson reads as null also gives false.
     */
    public void checkHasHasLink(CheckHasLinkListener linkListener) {
        final String URLString = JCCURLStringFactory.JCCLink();
        // Fragment チェック
        if (fragment == null) {
            if (listener != null) {
                listener.onFailed(new Exception("Fragment isn't set."));
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    fragment.presentIndicator();
                }
            });

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String JSONString = HttpClient.getString(URLString);

                        Log.e(AppUtil.getTag(), URLString);
                        Log.e(AppUtil.getTag(), JSONString);

                        // JSON → コンテンツ
                        final JCCJSONLinkComponent[] components = new Gson().fromJson(JSONString, JCCJSONLinkComponent[].class);
                        final Boolean hasLink = (components != null && components.length > 0);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) { listener.onLinkChecked(hasLink); }
                                if (linkListener != null) { linkListener.onCompleted(hasLink); }
                                fragment.hideIndicator();
                            }
                        });
                    }
                    // エラー時(※HTTP ERROR CODEがステータスOK以外、JSON異常に対応)
                    catch (Exception e) {
                        final Exception e1 = e;

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) { listener.onFailed(e1); }
                                fragment.hideIndicator();
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * POSTs the same parameters as the top screen, sorts the icons, and hands the wrapped result
     * to onSucceeded. It has no per-call listener, so it is the last step of fetch.
     */
    public void fetchTabs() {
        final String URLString = JCCURLStringFactory.JCCIcons();
        final String parameter = JCCURLParameterFactory.JCCIcons();
        // Fragment チェック
        if (fragment == null) {
            if (listener != null) {
                listener.onFailed(new Exception("Fragment isn't set."));
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    fragment.presentIndicator();
                }
            });

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String JSONString = JCCHttpClient.post(URLString, parameter);
                        // An empty ixsavel_icons array becomes null here, so the sort below throws
                        // a NullPointerException, and the catch reports it through onFailed.
                        Pattern pattern = Pattern.compile("\\[\\]", Pattern.DOTALL);
                        JSONString = pattern.matcher(JSONString).replaceAll("null");

                        // JSON → コンテンツ
                        final JCCJSONIcons content = new Gson().fromJson(JSONString, JCCJSONIcons.class);
                        // order_no の降順に並べる
                        Collections.sort(content.ixsavel_icons, (JCCJSONIconsComponentIcon lhs, JCCJSONIconsComponentIcon rhs) -> rhs.order_no - lhs.order_no);
                        // The comparator returns rhs minus lhs. For order_no 3 against 5 it gives
                        // 2, so the icon with 5 is placed first.
                        final JCCResponse<JCCJSONIcons> response = new JCCResponse<JCCJSONIcons>(content);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) { listener.onSucceeded(response); }
                                fragment.hideIndicator();
                            }
                        });
                    }
                    // エラー時(※HTTP ERROR CODEがステータスOK以外、JSON異常に対応)
                    catch (Exception e) {
                        final Exception e1 = e;

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) { listener.onFailed(e1); }
                                fragment.hideIndicator();
                            }
                        });
                    }
                }
            }).start();
        }
    }
}
