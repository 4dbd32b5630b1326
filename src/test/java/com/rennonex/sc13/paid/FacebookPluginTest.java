/*
 * Checks FacebookPlugin against a local HTTP server that answers by path from mAnswers. The
 * facebook.graph property points at that server before the activity starts. Each test then reads
 * the plugin's messages to FbPluginManager or the requests the server logged. Replies that pass
 * through a dialog arrive from a worker thread via the main looper, so those tests wait with
 * Game.await. Plain requests are already answered when the call returns.
 */
package com.rennonex.sc13.paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Against a Graph server on this machine that answers each path with the test's own data. */
@RunWith(RobolectricTestRunner.class)
public class FacebookPluginTest {
	private static final String OBJECT = "FbPluginManager";
	/**
	 * Every field a post takes, with fbid 42, whose feed recommendApp writes to.
	 */
	private static final String POST = "{\"message\":\"m\",\"name\":\"n\",\"link\":\"l\",\"caption\":\"c\","
			+ "\"description\":\"d\",\"picture\":\"p\",\"fbid\":\"42\"}";

	private final Map<String, String> mAnswers = new HashMap<String, String>();
	private final List<String> mRequests = new ArrayList<String>();
	private HttpServer mServer;
	private AndroidPlugin mActivity;
	private FacebookPlugin mFacebook;

	@Before
	public void start() throws Exception {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			mRequests.add(exchange.getRequestMethod() + " " + path);
			byte[] body = mAnswers.getOrDefault(path, "").getBytes(StandardCharsets.UTF_8);
			// A path without an answer gets 404. The -1 tells the server there is no body, so the
			// write after it sends nothing.
			exchange.sendResponseHeaders(mAnswers.containsKey(path) ? 200 : 404, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		mServer.start();
		// Set before Game.start. The trailing slash matters because the Facebook class appends the
		// path directly.
		System.setProperty("facebook.graph", "http://127.0.0.1:" + mServer.getAddress().getPort() + "/");
		mActivity = Game.start();
		mFacebook = (FacebookPlugin) AndroidPlugin.FacebookPlugin;
	}

	@After
	public void stop() {
		mServer.stop(0);
		System.clearProperty("facebook.graph");
	}

	private void initWithSavedSession() {
		// commit stores the token before init, which takes it up as the session, so later calls
		// skip sign-in.
		AndroidPlugin.Prefs.edit().putString("access_token", "saved").commit();
		mFacebook.init("app");
	}

	@Test
	public void aCallWithoutASessionSignsInFirstAndIsReplayed() throws Exception {
		// An expires_in of 3600 s sets the expiry to now plus 3 600 000 ms, hence the later check
		// that it lies ahead.
		mAnswers.put("/dialog/oauth", "{\"access_token\":\"T\",\"expires_in\":\"3600\"}");
		mAnswers.put("/me", "{\"id\":\"7\",\"name\":\"Ann\",\"email\":\"ann@example.test\"}");
		mFacebook.init("app");

		// With no session, this first asks dialog/oauth and stores the token, then replays the
		// call against /me. The reply joins id, name and email with ";".
		mFacebook.getUserInfo();

		Game.await(OBJECT, "getUserInfo;7;Ann;ann@example.test");
		assertEquals("T", AndroidPlugin.Prefs.getString("access_token", null));
		assertTrue(AndroidPlugin.Prefs.getLong("access_expires", 0) > System.currentTimeMillis());
	}

	@Test
	public void aSavedSessionLetsFriendCallsGoStraightThrough() {
		initWithSavedSession();
		mAnswers.put("/me/friends", "{\"data\":[{\"id\":\"1\",\"name\":\"Ann\"},{\"id\":\"2\",\"name\":\"Bob\"}]}");
		mAnswers.put("/method/friends.getAppUsers", "[1,2]");

		mFacebook.getFriends();
		mFacebook.getAppFriends();
		mAnswers.put("/me/friends", "{\"data\":[]}");
		mFacebook.getFriends();

		// An empty friend list still ends with the separator: "getFriends;".
		assertEquals(Arrays.asList("getFriends;1;Ann;2;Bob", "getAppFriends;1;2", "getFriends;"),
				Game.received(OBJECT));
		assertFalse(mRequests.contains("GET /dialog/oauth"));
	}

	@Test
	public void postAndRecommendAppWriteToTheFeed() {
		initWithSavedSession();
		mAnswers.put("/me/feed", "{\"id\":\"1_1\"}");
		mAnswers.put("/42/feed", "{\"id\":\"42_1\"}");

		mFacebook.post(POST);
		mFacebook.recommendApp(POST);
		// An answer of "false" is reported as "general;facebook-error". The last post lacks most
		// fields and fails with "general;error" before any request, as the three-entry request
		// list shows.
		mAnswers.put("/me/feed", "false");
		mFacebook.post(POST);
		mFacebook.post("{\"message\":\"m\"}");

		assertEquals(Arrays.asList("post", "recommendApp", "general;facebook-error", "general;error"),
				Game.received(OBJECT));
		assertEquals(Arrays.asList("POST /me/feed", "POST /42/feed", "POST /me/feed"), mRequests);
	}

	@Test
	public void inviteFriendsRepliesByTheDialogsRequest() throws Exception {
		initWithSavedSession();
		String invite = "{\"message\":\"Play\",\"title\":\"Invite\"}";
		// An answer carrying a request id completes the invite, while an empty object counts as a
		// cancel.
		mAnswers.put("/dialog/apprequests", "{\"request\":\"9\",\"to\":\"1\"}");
		mFacebook.inviteFriends(invite);
		Game.await(OBJECT, "inviteFriends");

		mAnswers.put("/dialog/apprequests", "{}");
		mFacebook.inviteFriends(invite);
		Game.await(OBJECT, "general;cancel");
	}

	@Test
	public void loginWithASessionLogsOutAndACallBeforeInitIsAnError() {
		// Called before init, this fails at once with "general;error".
		mFacebook.getFriends();
		initWithSavedSession();
		// With the saved session in place, login signs out and reports "logout".
		mFacebook.login();

		assertEquals(Arrays.asList("general;error", "logout"), Game.received(OBJECT));
	}

	@Test
	public void aRefusedSignInIsAFacebookError() throws Exception {
		// The error object makes the oauth answer a FacebookError, reported as
		// "general;facebook-error".
		mAnswers.put("/dialog/oauth", "{\"error\":{\"message\":\"denied\"}}");
		mFacebook.init("app");

		mFacebook.getUserInfo();

		Game.await(OBJECT, "general;facebook-error");
	}

	@Test
	public void anActivityResultReachesTheSdk() {
		mFacebook.init("app");
		// The activity passes the result on to Facebook.authorizeCallback, whose log line carries
		// both codes.
		mActivity.onActivityResult(7, -1, null);
		assertEquals("authorizeCallback(7, -1)", ShadowLog.getLogsForTag("Facebook").get(0).msg);
	}
}
