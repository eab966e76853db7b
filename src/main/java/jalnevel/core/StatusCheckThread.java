/*
 * Sends one user status check as a JSON POST on its own thread and reports the outcome through the
 * callback. The caller's user JSON, device info, test-environment flag and source code are
 * combined into one body. An HTTP 200 response is read in full and passed to onSuccess; any other
 * status, or any exception, reports code -8 through the callback's listener. The connection and
 * reader are released in every case.
 */
package jalnevel.core;

import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.tencent.wx.gamelive.JalneVelLive;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Posts a user status check to the game live API on its own thread and reports through the
 * callback. The callback must be a JalneVelLive.StatusCheckCallback.
 */
public class StatusCheckThread extends Thread {

    /**
     * User JSON text; run parses it and then overwrites this field with the re-serialized form.
     */
    public String jsonBody;

    /**
     * Inserted into the body without quotes, so it must already be a JSON value such as an object
     * or a quoted string.
     */
    public String deviceInfo;

    /**
     * Typed as the empty StatusCallback interface, but run casts it to
     * JalneVelLive.StatusCheckCallback for every report.
     */
    public StatusCallback callback;

    public boolean isGameTestEnv;

    /**
     * Sent as the integer "source" field of the request body.
     */
    public int source;
    public StatusCheckThread(StatusCallback cb, String jsonBody, String deviceInfo, boolean isGameTestEnv, int source) {
        callback = cb;
        this.jsonBody = jsonBody;
        this.deviceInfo = deviceInfo;
        this.isGameTestEnv = isGameTestEnv;
        this.source = source;
    }

    /**
     * Runs on this thread, so the callbacks also fire here rather than on the UI thread.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void run() {
        HttpsURLConnection urlConnection = null;
        BufferedReader bufferedReader = null;
        try {
            // Parsing first means malformed user JSON throws before any network work and is
            // reported as the -8 failure.
            JSONObject jsonData = new JSONObject(jsonBody);
            String httpsUrl = "https://game.weixin.qq.com/cgi-bin/gameliveapi/checkcommgameuserstatus";
            Log.i("JalneVelLive", "httpsUrl: " + httpsUrl);
            URL url = new URL(httpsUrl);
            urlConnection = (HttpsURLConnection) url.openConnection();

            urlConnection.setAllowUserInteraction(false);
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json; utf-8");
            urlConnection.setRequestProperty("Accept", "application/json");

            urlConnection.setDoOutput(true);
            // Output is enabled before connecting so the body can be written on this POST.
            urlConnection.connect();


            // The user and device_info values are inserted raw; with true and 2 the body ends in
            // "is_game_test_env":true,"source":2}.
            String data = "{\"user\":%s, \"type\":4,\"device_info\":%s,\"is_game_test_env\":%b,\"source\":%d}";
            jsonBody = jsonData.toString();
            final String httpBody = String.format(data, jsonBody, deviceInfo, this.isGameTestEnv, this.source);
            Log.d("JalneVelLive", "httpBody: " + httpBody);
            try (OutputStream os = urlConnection.getOutputStream()) {
                // Encodes the body as UTF-8 to match the charset named in the Content-Type header.
                byte[] input = httpBody.getBytes(StandardCharsets.UTF_8);
                os.write(input, 0, input.length);
            }
            int responseCode = urlConnection.getResponseCode();
            // Only 200 counts as success; every other status, including other 2xx codes, takes the
            // failure branch.
            if (responseCode == HttpsURLConnection.HTTP_OK) { // success
                String line;
                InputStream in = urlConnection.getInputStream();
                bufferedReader =
                    new BufferedReader(new InputStreamReader(in));
                StringBuilder response = new StringBuilder();
                // readLine drops line breaks, so a response spread over several lines is passed on
                // joined into one string.
                while ((line = bufferedReader.readLine()) != null) {
                    // Append server response in string
                    response.append(line);
                }
                ((JalneVelLive.StatusCheckCallback) this.callback).onSuccess(response.toString());
                in.close();
            }
            else {
                JalneVelLive.StatusCheckCallback checkCallback = (JalneVelLive.StatusCheckCallback) this.callback;
                Log.i("JalneVelLive", "onFailure");
                checkCallback.listener.onResult(-8, "Network/Server error!");
            }
        } catch (Exception e) {
            JalneVelLive.StatusCheckCallback checkCallback = (JalneVelLive.StatusCheckCallback) this.callback;
            Log.i("JalneVelLive", "onFailure");
            checkCallback.listener.onResult(-8, "Network/Server error!");
            Log.e("JalneVelLive", "Exception: " + e.getMessage());
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
}
