/*
 * Login screen. The click handler rejects an empty user name or password with a toast, then sends
 * a login request carrying both values and the app's device token under request code 1. success
 * acts only on code 1: it always shows the server's message, and when the code is "0" it stores
 * the response's data string through setUserData and closes the screen.
 */
package symevan.cn.SewerCover.activies;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import symevan.cn.SewerCover.BaseActivity;
import symevan.cn.SewerCover.Constants;
import symevan.cn.SewerCover.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆
 * 
 */
public class LoginActivity extends BaseActivity {

	private View btnLogin, btnBack;
	private EditText etName, etPw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		etName = (EditText) findViewById(R.id.Login_username);
		etPw = (EditText) findViewById(R.id.Login_password);

		btnLogin = findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(onClickListener);
		btnBack = findViewById(R.id.btn_back);
		btnBack.setOnClickListener(onClickListener);

	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == btnLogin) {
				String name = etName.getText().toString();
				String pw = etPw.getText().toString();
				
				if (TextUtils.isEmpty(name)) {
					Toast.makeText(LoginActivity.this, "用户名不能为空", Toast.LENGTH_SHORT).show();
					// Returning here keeps an empty field from ever reaching the request.
					return;
				}else if (TextUtils.isEmpty(pw)) {
					Toast.makeText(LoginActivity.this, "密     码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				System.out.println("---------SewerCover----------name="+name);
				// The device token is read from app at click time and sent along with the
				// credentials.
				String url = Constants.LOGIN + "name=" + name + "&password=" + pw+"&deviceToken="+app.getDeviceToken();
				get(url, 1);
				
			} else if (v == btnBack) {
				finish();
			}
		}
	};

	@Override
	public void success(String msg,int i) {
		System.out.println("---------SewerCover----------"+msg);
		// Responses under any request code other than the 1 used for login are ignored.
		if (i==1) {
			try {
				JSONObject obj = new JSONObject(msg);
				String code = obj.getString("code");
				String message = obj.getString("message");
				// The message is shown before the code is checked, so both success and failure are
				// reported.
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				if (code.equals("0")) {
					// The data field is stored as the raw string it arrives as, not parsed into a
					// User here.
					String data = obj.getString("data");
					setUserData(data);
					// The screen closes only on a successful login. On any other code the user
					// stays here to try again.
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}

}
