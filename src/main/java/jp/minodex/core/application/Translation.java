package jp.minodex.core.application;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 翻訳サービスによる文字列の翻訳
 * Sends the texts in one request to the translation endpoint (AppConfig.TRANSLATION_URL) and
 * hands back the translations in the same order and count.
 */
public class Translation {

    public interface TranslationTranslateArrayListener {
        void onSucceeded(List<String> translatedTexts);

        void onFailed(Exception e);
    }

    /**
     * Applies to connecting and again to each read, so one call may wait longer than 15 s in
     * total.
     */
    private static final int TIMEOUT = 15000;

    /**
     * Runs on its own thread; the listener is called on that thread.
     *
     * @param texts  texts to translate; a null entry is sent as an empty text
     * @param from   language of the texts, for example "ja"
     * @param to     language wanted, for example "en", "ko", "zh-cn" or "zh-tw"
     * @param isHTML true when the texts are HTML, false for plain text
     */
    public static void translateArray(final TranslationTranslateArrayListener listener, final List<String> texts,
                                      final String from, final String to, final boolean isHTML) {
        // A new thread per call, with no way to cancel it. The listener may run after the screen
        // that asked has gone.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> translated;
                try {
                    translated = translate(texts, from, to, isHTML);
                } catch (Exception e) {
                    // Any exception lands here, including a wrong status or count, and onSucceeded
                    // is then not called.
                    listener.onFailed(e);
                    return;
                }
                // Outside the try, so an exception thrown by onSucceeded is not reported through
                // onFailed.
                listener.onSucceeded(translated);
            }
        }).start();
    }

    private static List<String> translate(List<String> texts, String from, String to, boolean isHTML) throws Exception {
        JSONArray request = new JSONArray();
        // An empty list sends "[]". A reply of "[]" passes the count check and yields an empty
        // list.
        for (String text : texts) {
            JSONObject item = new JSONObject();
            // A blank text instead of null keeps one entry per input, so positions stay aligned.
            item.put("Text", text == null ? "" : text);
            request.put(item);
        }

        String URLString = Uri.parse(AppConfig.TRANSLATION_URL).buildUpon()
                .appendQueryParameter("api-version", "3.0")
                .appendQueryParameter("from", from)
                .appendQueryParameter("to", to)
                .appendQueryParameter("textType", isHTML ? "html" : "plain")
                .build().toString();

        HttpURLConnection conn = (HttpURLConnection) new URL(URLString).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream os = conn.getOutputStream();
            os.write(request.toString().getBytes("UTF-8"));
            // The body must be fully written and closed before the status is read.
            os.close();

            int status = conn.getResponseCode();
            // Only 200 counts as success. Any other code, 2xx included, is a failure, and its body
            // is not read.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new Exception("Translation failed with status " + status + ".");
            }

            InputStream is = conn.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = is.read(buffer)) != -1) {
                baos.write(buffer, 0, count);
            }
            is.close();

            // [{"translations":[{"text":"...","to":"en"}]}, ...], one entry per text sent.
            JSONArray response = new JSONArray(new String(baos.toByteArray(), "UTF-8"));
            // This check keeps result i paired with text i.
            if (response.length() != texts.size()) {
                throw new Exception("Translation returned " + response.length() + " texts for " + texts.size() + ".");
            }
            List<String> translated = new ArrayList<String>();
            for (int i = 0; i < response.length(); i++) {
                // Only the first translation of each entry is taken, as one target language is
                // requested.
                JSONObject translation = response.getJSONObject(i).getJSONArray("translations").getJSONObject(0);
                translated.add(translation.getString("text"));
            }
            return translated;
        } finally {
            conn.disconnect();
        }
    }
}
