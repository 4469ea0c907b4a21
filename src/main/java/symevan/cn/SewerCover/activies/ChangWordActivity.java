/*
 * Change-password screen for the logged-in user. A click on the confirm button checks the typed
 * old password against the stored user's password and checks that both new-password fields match;
 * only then is the update request sent. When the response's code is "0", success writes the new
 * password into the same User object and saves it, serialized with Gson, through setUserData.
 */
package symevan.cn.SewerCover.activies;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import symevan.cn.SewerCover.BaseActivity;
import symevan.cn.SewerCover.Constants;
import symevan.cn.SewerCover.R;
import symevan.cn.SewerCover.bean.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 * 
 */
public class ChangWordActivity extends BaseActivity {

	private TextView tvTitle;
	private View btnBack, btnSure;
	private EditText etOldPw, etNewPw, etNewPwAgain;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wangjimima2);
		etOldPw = (EditText) findViewById(R.id.password_et);
		etNewPw = (EditText) findViewById(R.id.again_password_et);
		etNewPwAgain = (EditText) findViewById(R.id.again_password_et_2);
		
		btnSure = findViewById(R.id.btn_change);
		btnSure.setOnClickListener(onClickListener);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		btnBack = findViewById(R.id.btn_back);
		btnBack.setOnClickListener(onClickListener);
		tvTitle.setText("修改密码");
		// The click handler and success both dereference user, so this screen expects a logged-in
		// user to exist when it opens.
		user=getLoggedInUser();
	}

	@Override
	public void success(String msg,int i) {
		super.success(msg,i);
		try {
			JSONObject obj=new JSONObject(msg);
			// The code comes back as a string, so it is compared with "0" as text.
			if (obj.getString("code").equals("0")) {
				// The confirmation field's text is stored, which matched the new-password field
				// when the request was sent.
				user.setPassword(etNewPwAgain.getText().toString());
				setUserData(mGson.toJson(user));
			}
			// The server's message is shown whatever the code, so failures are reported too.
			String message=obj.getString("message");
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == btnSure) {
				// The old password is checked against the locally stored copy, so a wrong entry
				// never produces a request.
				if(!user.getPassword().equals(etOldPw.getText().toString())){
					Toast.makeText(ChangWordActivity.this, "请输入正确密码", Toast.LENGTH_LONG).show();
				}else if (!etNewPw.getText().toString().equals(etNewPwAgain.getText().toString())) {
					Toast.makeText(ChangWordActivity.this, "两次输入的密码不一致", Toast.LENGTH_LONG).show();
				}else{
					// Request code 0 is passed, and success here does not look at it.
					String url=Constants.UPDATE_PSD+"newPsd="+etNewPwAgain.getText().toString()+"&oldPsd="+etOldPw.getText().toString()+"&token="+user.getToken();
					get(url, 0);
				}
			} else if (v == btnBack) {
				finish();
			}
		}
	};

}
