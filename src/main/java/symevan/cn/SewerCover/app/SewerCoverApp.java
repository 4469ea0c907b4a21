/*
 * Application-wide holder that starts Umeng push, records the device registration id, opens the
 * USER_DATA preferences, builds an HTTP client with a 5000 ms timeout and a Gson, and binds
 * SewerService on startup. The logged-in user is kept as a JSON string under the USER_DATA key and
 * is parsed back into a User each time it is read. The auto-update flag sits in the same
 * preferences under "static". It also holds the bound service and the current MainActivity for
 * other components. changeMap forwards to that activity, so setMainActivity must run before it.
 */
package symevan.cn.SewerCover.app;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import symevan.cn.SewerCover.MainActivity;
import symevan.cn.SewerCover.bean.ErrorSewer;
import symevan.cn.SewerCover.bean.User;
import symevan.cn.SewerCover.service.MyPushIntentService;
import symevan.cn.SewerCover.service.SewerService;

/**
 * 全局
 */
public class SewerCoverApp extends Application {
	public static final int NET_WORK_FINISH=1;// 网络访问完成
	private PushAgent mPushAgent;
	public Gson mGson;
	private AsyncHttpClient asy;
	/**
	 * The Handler is created while the Application is built, which happens on the main thread, so
	 * work posted here runs on the UI thread.
	 */
	public Handler handler = new Handler();
	/**
	 * Starts as the id the agent reports at startup and is replaced by onRegistered once
	 * registration completes.
	 */
	private String device_token;
	private SharedPreferences sp;
	private static final String USER_DATA="USER_DATA";
	private SewerService sewerService;
	private MainActivity mainActivity;
	

	@Override
	public void onCreate() {
		super.onCreate();
		//友盟推送三个步骤：第一步-初始化；第二步-开启推送服务；第三步-设置推送的服务类
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		// Registration may finish later; mRegisterCallback then stores the id it receives.
		mPushAgent.enable(mRegisterCallback);
		mPushAgent.setPushIntentServiceClass(MyPushIntentService.class);
		setDevice_token(mPushAgent.getRegistrationId());
		// The same name serves as both the preferences file name and the key that holds the user
		// JSON.
		sp = getSharedPreferences(USER_DATA, Context.MODE_PRIVATE);
		asy = new AsyncHttpClient();
		asy.setTimeout(5000);
		mGson = new Gson();
		// Binding is asynchronous, so getService returns null until onServiceConnected has run.
		bindService(new Intent(this, SewerService.class), conn, Context.BIND_AUTO_CREATE);
	}
	
	public MainActivity getMainActivity() {
		return mainActivity;
	}

	public void setMainActivity(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	// 推送回调注册
	public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {

		@Override
		public void onRegistered(String registrationId) {
			setDevice_token(registrationId);
			// The registration callback is handed to the main-thread handler before any further
			// status work.
			handler.post(new Runnable() {
				@Override
				public void run() {
					updateStatus();
				}
			});
		}
	};

	public PushAgent getPushAgent() {
		return mPushAgent;
	}

	private void updateStatus() {
		copyToClipBoard();
	}

	private void copyToClipBoard() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			String deviceToken = mPushAgent.getRegistrationId();
			if (TextUtils.isEmpty(deviceToken)) {
			}
		}
	}

	public void setDevice_token(String device_token) {
		System.out.println("device_token="+device_token);
		this.device_token = device_token;
	}

	public String getDeviceToken() {
		return device_token;
	}
	
	/**********************************************配置本地用户数据********************************************/
	/**
	 * 设置缓存用户信息
	 * 
	 * @param data
	 */
	public void setUserData(String data) {
		SharedPreferences.Editor edit = sp.edit();
		// Replaces any earlier user JSON; commit writes it synchronously.
		edit.putString(USER_DATA, data);
		edit.commit();
	}

	/**
	 * 清除用户信息
	 */
	public void cleanUserData() {
		SharedPreferences.Editor edit = sp.edit();
		// Clears the user by storing an empty string instead of removing the key. getToken and
		// getUserData treat an empty value as no user.
		edit.putString(USER_DATA, "");
		edit.commit();
	}

	/**
	 * 得到Token；
	 */
	public String getToken() {
		// Returns "" when no user is stored; otherwise it parses the JSON into a User and returns
		// its token.
		String userStr = sp.getString(USER_DATA, "");
		Gson mGson = new Gson();
		return TextUtils.isEmpty(userStr) ? "" : ((User) mGson.fromJson(userStr,
				new TypeToken<User>() {
				}.getType())).getToken();
	}
	
	/**
	 * 设置自动更新
	 */
	public void setSewerStatic(boolean value) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("static", value);
		edit.commit();
	}
	
	/**
	 * 得到自动更新标识
	 */
	public boolean getSewerStatic() {
		// Returns false when the flag has never been written.
		return sp.getBoolean("static", false);
	}
	
	public User getLoggedInUser() {
		// Unlike getUserData, this parses the stored string without checking first whether it is
		// empty.
		String data = sp.getString(USER_DATA, "");
		Gson mGson = new Gson();
		return mGson.fromJson(data, new TypeToken<User>() {
		}.getType());
	}
	
	
	/**
	 * 获取用户信息
	 *
	 * @return User
	 */
	public User getUserData() {
		String userStr = sp.getString(USER_DATA, "");
		Gson mGson = new Gson();
		// Returns null when no user JSON is stored.
		return TextUtils.isEmpty(userStr) ? null : mGson.fromJson(userStr,
				new TypeToken<User>() {
				}.getType());
	}
	
	/**********************************************配置绑定服务********************************************/
	
	/**
	 * 获取绑定服务的方法
	 * @return
	 */
	public SewerService  getService() {
		return sewerService;
	}

	/**
	 * onServiceDisconnected leaves sewerService as it was; it is set only when the connection
	 * succeeds.
	 */
	private ServiceConnection conn=new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder must be the MyBind that SewerService returns, or this cast fails.
			SewerService.MyBind bind = (SewerService.MyBind) service;
			sewerService=bind.getService();
		}
	};
	
	/**
	 * 修改主地图的信息
	 */
	public void changeMap(ErrorSewer error) {
		System.out.println("--------------changeMap调用该方法");
		// Throws NullPointerException if no MainActivity has been registered through
		// setMainActivity.
		mainActivity.updateMap(error);
	}
}
