package standin;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import static org.junit.Assert.assertEquals;

/**
 * The build's hosts file and trust store take effect inside Robolectric: an HTTPS request to a
 * host name of the app reaches the stand-in server, whose certificate is trusted, and /rgeo
 * answers the prefecture and city of the nearest entry of its data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StandInTest {

    @BeforeClass
    public static void startServer() {
        StandIn.start();
    }

    @Test
    public void reverseGeocodeReachesTheStandInOverTrustedHttps() throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://api.kcv1.example/rgeo/35.3200000/139.5500000").openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        assertEquals(200, connection.getResponseCode());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(body);
        }
        JSONObject answer = new JSONObject(body.toString("UTF-8"));
        assertEquals("神奈川県", answer.getString("prefecture"));
        assertEquals("鎌倉市", answer.getString("city"));
    }
}
