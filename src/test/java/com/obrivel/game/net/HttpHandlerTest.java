/*
 * Robolectric tests of the HTTP handler's reported code and body when there is no network, when
 * the server is unreachable, when the answer is gzip-encoded, and when extra post parameters are
 * added. request builds a POST with one fixed parameter plus the given pairs, waits for the
 * listener and checks that it fired exactly once.
 */
package com.obrivel.game.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.obrivel.game.AppTestCase;
import com.obrivel.game.utils.GameConfigs;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpHandlerTest extends AppTestCase {
	/**
	 * Filled by the listener from a request thread and read by the test after until returns.
	 */
	private final List<Object[]> responses = new ArrayList<>();

	private Object[] request(String url, String... postParameters) throws Exception {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("inte.encrypt_gid", "none"));
		NetHttpHandler handler = new NetHttpHandler(RuntimeEnvironment.getApplication());
		// postParameters is read as name, value pairs, so it needs an even length.
		for (int i = 0; i < postParameters.length; i += 2)
			handler.addPostParamete(postParameters[i], postParameters[i + 1]);
		handler.setHttpHandlerListener((code, line, data, type) -> responses.add(new Object[] { code, data }));
		handler.execute(url, HttpHandler.HttpRequestType.POST, params, true, HttpHandler.RECEIVE_DATA_MIME_STRING);
		until(() -> !responses.isEmpty());
		// The extra wait lets a second, unwanted callback arrive before the count is checked.
		Thread.sleep(100);
		assertEquals(1, responses.size());
		return responses.get(0);
	}

	@Test
	public void noActiveNetworkReports503WithNoBody() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Object[] response = request(GameConfigs.INTEGRAL_LIST_ADDRESS);
		assertEquals(503, response[0]);
		assertNull(response[1]);
	}

	@Test
	public void anUnreachableServerReports202() throws Exception {
		// Nothing listens on loopback port 1, so the connection fails.
		assertEquals(202, request("http://127.0.0.1:1/games/inte_queryInte.do")[0]);
	}

	@Test
	public void aGzipBodyIsUnwrapped() throws Exception {
		Object[] response = request(GameConfigs.INTEGRAL_LIST_ADDRESS);
		assertEquals(200, response[0]);
		// The listener gets plain JSON, the NOTEXIST answer to a list query for a game with no
		// scores.
		assertEquals("{\"result\":\"NOTEXIST\"}", new String((byte[]) response[1]));
	}

	@Test
	public void addedPostParametersAreSentWithTheList() throws Exception {
		Object[] response = request(GameConfigs.REGISTER_ADDRESS, "user.tel", "13800004001", "user.password", "pw");
		// SUCCESS shows the server got both tel and password, since registration rejects either
		// one missing.
		assertTrue(new String((byte[]) response[1]).contains("\"result\":\"SUCCESS\""));
	}
}
