/*
 * Translates the home feed text from Japanese in two sequential batches and hands the results to
 * the home fragment. When the first batch succeeds, its strings are stored on the fragment and the
 * "second" sources are then translated in a nested request. The fragment fields (both string lists
 * and didTranslateFeed) are shared state that reloadFeedData reads, so they are set before a
 * reload is posted to the fragment's handler. Every outcome ends in a reload, and failures also
 * show a toast.
 */
package jp.minodex.guide.fragment;

import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.minodex.core.application.AppUtil;
import jp.minodex.core.application.Translation;
import jp.minodex.guide.R;

class HomeFeedTranslateListener implements Translation.TranslationTranslateArrayListener {
    private final HomeFragment homeFragment;

    HomeFeedTranslateListener(final HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override
    public void onSucceeded(final List<String> strings) {
        Log.e(AppUtil.getTag(), strings.toString());
        // Stored before the second request starts, so a later reload sees both lists once
        // didTranslateFeed turns true.
        this.homeFragment.stringsForTranslatedFeedFirst = strings;
        // The first batch is done; translate the "second" feed sources next. When the lower feed
        // has nothing to translate, it gets an empty list.
        List<String> stringsForTranslation = homeFragment.feedResponseTranslated.getSortedFeedTranslateSources("second");
        if (null == stringsForTranslation || stringsForTranslation.isEmpty()) {
            this.homeFragment.stringsForTranslatedFeedSecond = new ArrayList<String>();
            this.homeFragment.didTranslateFeed = true;
            this.homeFragment.handler.post(() -> this.homeFragment.reloadFeedData());
            return;
        }
        Translation.translateArray(new Translation.TranslationTranslateArrayListener() {
            @Override
            public void onSucceeded(final List<String> strings) {
                Log.e(AppUtil.getTag(), strings.toString());
                HomeFeedTranslateListener.this.homeFragment.stringsForTranslatedFeedSecond = strings;
                HomeFeedTranslateListener.this.homeFragment.didTranslateFeed = true;
                HomeFeedTranslateListener.this.homeFragment.handler.post(() -> HomeFeedTranslateListener.this.homeFragment.reloadFeedData());
            }

            @Override
            public void onFailed(final Exception e) {
                Log.e(AppUtil.getTag(), "onFailed: ", e);
                // Failure here clears the flag even though the first list is already stored, so
                // the whole feed is treated as untranslated.
                HomeFeedTranslateListener.this.homeFragment.didTranslateFeed = false;
                HomeFeedTranslateListener.this.homeFragment.handler.post(() -> {
                    Toast.makeText(homeFragment.getActivity(), HomeFeedTranslateListener.this.homeFragment.getString(R.string.jcc_translation_failure), Toast.LENGTH_LONG).show();
                    HomeFeedTranslateListener.this.homeFragment.reloadFeedData();
                });
            }
        }, stringsForTranslation, "ja", AppUtil.getMSTextTranslateLanguage(), false);
    }

    @Override
    public void onFailed(final Exception e) {
        Log.e(AppUtil.getTag(), "onFailed: ", e);
        // The second batch is never requested after this failure, and the feed is still reloaded
        // without translations.
        this.homeFragment.didTranslateFeed = false;
        this.homeFragment.handler.post(this::showFailureAndReload);
    }

    private void showFailureAndReload() {
        Toast.makeText(this.homeFragment.getActivity(), this.homeFragment.getString(R.string.jcc_translation_failure), Toast.LENGTH_LONG).show();
        this.homeFragment.reloadFeedData();
    }
}
