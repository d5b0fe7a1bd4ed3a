/*
 * Posts a username and password as JSON to the login endpoint and reads the reply's "result" flag.
 */
package com.priviren.identity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class AccountService {

    /**
     * Blocking network call; do not run it on the main thread. True only when the server answers
     * {"result": true}; any I/O or parse failure gives false.
     */
    public static boolean login(String username, String password) {
        try {
            JSONObject object = new JSONObject();
            object.put("username", username);
            object.put("password", password);

            URL url = new URL("https://www.voice-assistant.example/dial/user/login");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // setDoOutput must be true before getOutputStream, or writing the request body fails.
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/json");
            // Closing the stream finishes the UTF-8 JSON body before the reply is read.
            OutputStream os = conn.getOutputStream();
            os.write(object.toString().getBytes("utf-8"));
            os.close();

            // For an HTTP error status, getInputStream throws an IOException, which the catch
            // below turns into false.
            BufferedReader reader = new BufferedReader(
                new InputStreamReader(conn.getInputStream(), "utf-8")
            );
            StringBuffer resultBuffer = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                resultBuffer.append(line);
            }
            reader.close();
            conn.disconnect();
            // optBoolean gives false when "result" is missing, so an empty object reply counts as
            // a failed login.
            return new JSONObject(resultBuffer.toString()).optBoolean("result");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
