/*
 * Base class for the app's activities. It keeps the logged-in user's JSON, that user's token and
 * one boolean flag in a single private preferences file, and sends HTTP requests through a shared
 * async client. onCreate must run first, because it creates the client, the Gson instance and the
 * preferences that every other method uses. Subclasses call post or get with an index. Each
 * response then comes back through success or fail with that same index, and the default versions
 * of both only log.
 */
package symevan.cn.SewerCover;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import symevan.cn.SewerCover.app.SewerCoverApp;
import symevan.cn.SewerCover.bean.User;
import symevan.cn.SewerCover.util.HttpConnectListener;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseActivity extends Activity implements HttpConnectListener {
	public static final int NET_WORK_FINISH = 1;

	private AsyncHttpClient asy;
	protected Gson mGson;
	/**
	 * Serves both as the preferences file name and as the key for the user JSON inside that file.
	 */
	private final static String USER_DATA = "USER_DATA";
	private SharedPreferences sp;

	protected void setUserData(String str) {
		Editor edit = sp.edit();
		edit.putString(USER_DATA, str);
		edit.commit();
	}

	/**
	 * Writes an empty string instead of removing the key, and getUserData and getToken both treat
	 * an empty string as no stored user.
	 */
	protected void cleanUserData() {
		Editor edit = sp.edit();
		edit.putString(USER_DATA, "");
		edit.commit();
	}

	/**
	 * Returns null when nothing is stored, and otherwise the User parsed from the saved JSON with
	 * a local Gson instance.
	 */
	protected User getUserData() {
		String userStr = sp.getString(USER_DATA, "");

		User user = null;
		Gson mGson = new Gson();
		if (!TextUtils.isEmpty(userStr)) {
			user = mGson.fromJson(userStr, new TypeToken<User>() {
			}.getType());
		}
		return user;
	}

	/**
	 * Returns an empty string when no user is stored, and otherwise the token field of the saved
	 * User.
	 */
	protected String getToken() {
		String userStr = sp.getString(USER_DATA, "");
		String token = "";
		Gson mGson = new Gson();
		if (TextUtils.isEmpty(userStr)) {
			token = "";
		} else {
			User user = mGson.fromJson(userStr, new TypeToken<User>() {
			}.getType());
			token = user.getToken();
		}
		return token;
	}

	protected void setSewerStatic(boolean bl) {
		Editor edit = sp.edit();
		edit.putBoolean("static", bl);
		edit.commit();
	}

	/**
	 * Defaults to false when the flag has never been written.
	 */
	protected boolean getSewerStatic() {
		return sp.getBoolean("static", false);
	}

	protected SewerCoverApp app;

	/**
	 * Unlike getUserData, this skips the empty check and passes the raw stored string straight to
	 * Gson.
	 */
	protected User getLoggedInUser() {
		String data = sp.getString(USER_DATA, "");
		Gson mGson = new Gson();
		return mGson.fromJson(data, new TypeToken<User>() {
		}.getType());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		asy = new AsyncHttpClient();
		// The timeout is in milliseconds, so each request gives up after five seconds.
		asy.setTimeout(5000);
		mGson = new Gson();
		sp = getSharedPreferences(USER_DATA, MODE_PRIVATE);
		// This cast throws unless the manifest's application class is SewerCoverApp.
		app = (SewerCoverApp) getApplication();
		String deviceToken = app.getPushAgent().getRegistrationId();
		app.setDevice_token(deviceToken);
        System.out.println("----SewerCover----"+"deviceToken="+deviceToken);
	}

	/**
	 * Only a JSON object body counts as success here, and the failure handler receives the raw
	 * error text with the same index.
	 */
	@Override
	public void post(RequestParams rp, String url, final int index) {
		asy.post(url, rp, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				success(response.toString(), index);
			}

			@Override
			public void onFailure(Throwable throwable, final String errorResponse) {
				fail(errorResponse, index);
			}
		});
	}

	/**
	 * Accepts either a JSON object or a JSON array body, and both are passed to success as text.
	 */
	@Override
	public void get(String url, final int index) {
		// the query may carry the session token, so only the path is logged
		int query = url == null ? -1 : url.indexOf('?');
        System.out.println("----SewerCover----"+(query < 0 ? url : url.substring(0, query)));
		asy.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				success(response.toString(), index);
			}

			@Override
			public void onSuccess(int statusCode, JSONArray response) {
				super.onSuccess(statusCode, response);
				success(response.toString(), index);
			}

			@Override
			public void onFailure(Throwable throwable, JSONArray errorResponse) {
				super.onFailure(throwable, errorResponse);
				fail(errorResponse.toString(), index);
			}

			@Override
			public void onFailure(Throwable throwable, JSONObject errorResponse) {
				super.onFailure(throwable, errorResponse);
				System.out.println("----System-----" + "fail " + throwable.toString());
				fail(errorResponse.toString(), index);
			}
		});
	}

	/**
	 * The default only logs; subclasses override it to act on the index they passed to post or
	 * get.
	 */
	@Override
	public void success(String response, int index) {
		System.out.println("----System-----" + "success " + response);
	}

	@Override
	public void fail(String errorResponse, int index) {
		System.out.println("----System-----" + "fail " + errorResponse);
	}

}
