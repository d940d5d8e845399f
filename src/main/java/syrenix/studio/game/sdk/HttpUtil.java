/*
 * Posts one JSON body to a url and logs only the response code under the tag HttpUtil. An I/O
 * failure is printed, not thrown, so the caller is not told that a report was lost.
 */
package syrenix.studio.game.sdk;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtil
{
	/**
	 * POSTs the JSON body to url and logs the answer; a failure is only printed.
	 */
	public static void postJson(String url, String json)
	{
		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(json.getBytes(StandardCharsets.UTF_8));
			out.close();
			// Reading the response code waits for the server's answer, which comes after the body
			// is written and closed.
			Log.i("HttpUtil", url + " answered " + conn.getResponseCode());
			conn.disconnect();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
