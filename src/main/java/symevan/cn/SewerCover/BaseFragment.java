/*
 * Fragment base that copies BaseActivity's user storage and HTTP callbacks and adds a popup with
 * cancel, handle and finish buttons for one sewer cover. onCreate reads the screen size before it
 * builds the popup, because the popup's width is taken from that size. The handle and finish
 * buttons each send a GET with the cover id, a state and the stored token, and both use index 3.
 * success also checks each reply, and a code of "2" clears the stored user from preferences.
 */
package symevan.cn.SewerCover;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import symevan.cn.SewerCover.bean.SewerCover;
import symevan.cn.SewerCover.bean.User;
import symevan.cn.SewerCover.util.HttpConnectListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFragment extends Fragment implements HttpConnectListener {
	public static final int NET_WORK_FINISH = 1;

	private AsyncHttpClient asy;
	protected Gson mGson;

	/**
	 * The order matters: preferences and Gson are set up first, then the screen size, and initPop
	 * comes last because it reads width.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = getActivity().getSharedPreferences(USER_DATA, Context.MODE_PRIVATE);
		asy = new AsyncHttpClient();
		mGson = new Gson();
		
		ConstantDisMet.init(getActivity());
		width = ConstantDisMet.screenWidth;
		height = ConstantDisMet.screenHeight;

		initPop();
	}

	private PopupWindow mPopupWindow;
	private SharedPreferences sp;
	private final static String USER_DATA = "USER_DATA";
	private int width, height;

	/**
	 * The popup is built only once, and the null check stops a second call from replacing it and
	 * its listeners.
	 */
	private void initPop() {
		if (mPopupWindow == null) {
			View popupContent = LayoutInflater.from(getActivity()).inflate(R.layout.diag_sewer, null);
			// The width is seven eighths of the screen, with the integer division done first. For
			// example, 1080 gives 1080/8 = 135, and 135 × 7 = 945 pixels.
			mPopupWindow = new PopupWindow(popupContent, width / 8 * 7, ViewGroup.LayoutParams.WRAP_CONTENT);
			// An empty bitmap drawable still gives the focusable popup a background, which
			// PopupWindow needs before it closes on outside touches.
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOnDismissListener(onDismissListener);

			btnFinish = popupContent.findViewById(R.id.btn_finish);
			btnCannel = popupContent.findViewById(R.id.btn_cannel);
			btnHandle = popupContent.findViewById(R.id.btn_handle);

			btnFinish.setOnClickListener(onClickListener);
			btnCannel.setOnClickListener(onClickListener);
			btnHandle.setOnClickListener(onClickListener);
		}
	}

	/**
	 * Restores full window opacity when the popup closes, undoing any dimming done through
	 * backgroundAlpha.
	 */
	private OnDismissListener onDismissListener = new OnDismissListener() {
		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	};
	private View btnCannel, btnFinish, btnHandle;
	/**
	 * The cover the popup acts on. When it is null, the handle and finish buttons only close the
	 * popup.
	 */
	private SewerCover curSew;
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == btnCannel) {
				mPopupWindow.dismiss();
			} else if (v == btnFinish) {
				mPopupWindow.dismiss();
				System.out.println("----SewerCover----"+"完成 ");
				if (curSew != null) {
					String url1 = Constants.IP + "/smartCover/appCoverNode/updateHandleComplete.do?id=" + curSew.getId() + "&handleState=0&token=" + getToken();
					get(url1, 3);
				}
			} else if (v == btnHandle) {
				mPopupWindow.dismiss();
				System.out.println("----SewerCover----"+"处理 ");
				if (curSew != null) {
					String url = Constants.IP + "/smartCover/appCoverNode/updateHandleProgress.do?id=" + curSew.getId() + "&handleState=3&token=" + getToken();
					get(url, 3);
				}
			}
		}
	};

	/**
	 * bgAlpha ranges from 0.0, fully transparent, to 1.0, opaque, and it applies to the whole host
	 * activity window.
	 */
	protected void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0~1.0
		getActivity().getWindow().setAttributes(lp);
	}

	protected void setSewerStatic(boolean bl) {
		Editor edit = sp.edit();
		edit.putBoolean("static", bl);
		edit.commit();
	}

	protected boolean getSewerStatic() {
		return sp.getBoolean("static", false);
	}

	/**
	 * Uses the mGson field, so it needs onCreate to have run first.
	 */
	protected String getToken() {
		String userStr = sp.getString(USER_DATA, "");
		String token = "";
		if (TextUtils.isEmpty(userStr)) {
			token = "";
		} else {
			User user = mGson.fromJson(userStr, new TypeToken<User>() {
			}.getType());
			token = user.getToken();
		}
		return token;
	}

	protected void setUserData(String str) {
		Editor edit = sp.edit();
		edit.putString(USER_DATA, str);
		edit.commit();
	}

	protected void cleanUserData() {
		Editor edit = sp.edit();
		edit.putString(USER_DATA, "");
		edit.commit();
	}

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
	 * Only the part before '?' is logged, which for the popup's URLs leaves out the id, the state
	 * and the token.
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
	 * Any JSON object whose code is "2" clears the stored user. An array body, or an object with
	 * no code, makes the parse throw, and that exception is caught and only printed.
	 */
	@Override
	public void success(String response, int index) {
		System.out.println("----System-----" + "success " + response);
		try {
			JSONObject jb = new JSONObject(response);
			if (jb.getString("code").equals("2")) {
				cleanUserData();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void fail(String errorResponse, int index) {
		System.out.println("----System-----" + "fail " + errorResponse);
	}

}
