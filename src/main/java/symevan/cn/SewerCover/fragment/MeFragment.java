/*
 * Drives the account screen: it shows whether a user is logged in and whether the alarm switch is
 * on, and sends each button to the login screen when no token is stored, or to its own screen
 * otherwise. Stored state is read and written through helpers inherited from BaseFragment, and
 * updateUi repaints from that state on resume and whenever the logout dialog closes. The switch
 * hands connection control to the SewerService taken from the application, and logout sends a
 * request whose reply comes back through success with task id 1.
 */
package symevan.cn.SewerCover.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import symevan.cn.SewerCover.BaseFragment;
import symevan.cn.SewerCover.Constants;
import symevan.cn.SewerCover.MainActivity;
import symevan.cn.SewerCover.R;
import symevan.cn.SewerCover.activies.ChangWordActivity;
import symevan.cn.SewerCover.activies.LoginActivity;
import symevan.cn.SewerCover.activies.MySewerActivity;
import symevan.cn.SewerCover.app.SewerCoverApp;
import symevan.cn.SewerCover.service.SewerService;

import org.json.JSONException;
import org.json.JSONObject;

public class MeFragment extends BaseFragment {

	/**
	 * Set in onAttach by casting the host, so attaching this fragment to any activity other than
	 * MainActivity throws ClassCastException.
	 */
	private MainActivity activity;
	private SewerCoverApp app;
	private SewerService service;

	private TextView btnLogin;
	private ImageView btnSwicth;
	private View btnMySewer;
	private View btnExcSewer;

	private View btnHanderSewer;

	private View btnSetting;

	private Button btnLoginButton;

	/**
	 * Logout confirmation, built once per view creation and shown only from the login/logout
	 * button when a token exists.
	 */
	private AlertDialog dialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MainActivity) activity;
		app = (SewerCoverApp) activity.getApplication();
		service = app.getService();
	}

	private View rootView;

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with a null parent, so the parent does not apply the root's layout attributes
		// from the XML.
		rootView = inflater.inflate(R.layout.ui_my, null);
		btnLogin = (TextView) rootView.findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(onClickListener);
		btnSwicth = (ImageView) rootView.findViewById(R.id.btn_swicth);
		btnSwicth.setOnClickListener(onClickListener);
		btnMySewer = rootView.findViewById(R.id.btn_my_sewer);
		btnMySewer.setOnClickListener(onClickListener);

		btnExcSewer = rootView.findViewById(R.id.btn_my_exc_sewer);
		btnExcSewer.setOnClickListener(onClickListener);

		btnHanderSewer = rootView.findViewById(R.id.btn_handler_sewer);
		btnHanderSewer.setOnClickListener(onClickListener);

		btnLoginButton = (Button) rootView.findViewById(R.id.btn_login_or_exc);
		btnLoginButton.setOnClickListener(onClickListener);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("提示");
		builder.setMessage("是否退出");
		// Left empty because the dialog dismisses itself on a button click, and the dismiss
		// listener still refreshes the UI.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The token is read into the URL before cleanUserData runs, so the request still
				// carries it even though local data is cleared straight away without waiting for
				// the reply.
				String url = Constants.LOGIN_OUT + "?token=" + getToken();
				get(url, 1);
				cleanUserData();
			}
		});

		// Runs after either button, so after a logout the texts switch back to the logged-out
		// state.
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				updateUi();
			}
		});

		dialog = builder.create();

		btnSetting = rootView.findViewById(R.id.btn_setting);
		btnSetting.setOnClickListener(onClickListener);
		return rootView;
	}

	@Override
	public void success(String str, int taskId) {
		super.success(str, taskId);
		// Only the logout reply is handled; a toast appears only for code "0", and a missing
		// "code" or "message" key throws JSONException, which is printed and ignored.
		if (taskId == 1) {
			try {
				JSONObject jsonObject = new JSONObject(str);
				String code = jsonObject.getString("code");
				String message = jsonObject.getString("message");
				if (code.equals("0")) {
					Toast.makeText(activity, message, Toast.LENGTH_SHORT)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Repaints when coming back from LoginActivity, because the updateUi call made right after
		// startActivity runs before the login has finished.
		updateUi();
		System.out.println("---------SewerService--------onResume");
	}

	/**
	 * One listener serves every button and picks the branch by comparing the clicked view with the
	 * stored fields.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == btnLogin) {
				Intent intent = new Intent(activity, LoginActivity.class);
				activity.startActivity(intent);
				updateUi();
			} else if (v == btnSwicth) {
				if (TextUtils.isEmpty(getToken())) {
					Intent intent = new Intent(activity, LoginActivity.class);
					activity.startActivity(intent);
				} else {
					// The service picks close or connect from the switch flag it reads itself, and
					// the fragment's flag is changed only after that call.
					if (getSewerStatic()) {
						btnSwicth.setImageResource(R.drawable.switch_off);
						// 断开socket连接
						service.setSocketConnect();
						setSewerStatic(false);
					} else {
						btnSwicth.setImageResource(R.drawable.switch_on);
						// 连接socket
						service.setSocketConnect();
						setSewerStatic(true);
					}
				}
			} else if (v == btnMySewer) {
				if (TextUtils.isEmpty(getToken())) {
					Intent intent = new Intent(activity, LoginActivity.class);
					activity.startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							MySewerActivity.class);
					// The three MySewerActivity buttons differ only in the SEWER_VALUE extra:
					// NOR_VALUE, EXC_VALUE or HANDLER_VALUE.
					intent.putExtra(Constants.SEWER_VALUE, Constants.NOR_VALUE);
					activity.startActivity(intent);
				}
			} else if (v == btnExcSewer) {
				if (TextUtils.isEmpty(getToken())) {
					Intent intent = new Intent(activity, LoginActivity.class);
					activity.startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							MySewerActivity.class);
					intent.putExtra(Constants.SEWER_VALUE, Constants.EXC_VALUE);
					activity.startActivity(intent);
				}
			} else if (v == btnLoginButton) {
				// Acts as a login button without a token and as a logout button with one, matching
				// the text updateUi sets.
				if (TextUtils.isEmpty(getToken())) {
					Intent intent = new Intent(activity, LoginActivity.class);
					activity.startActivity(intent);
				} else {
					dialog.show();
				}
			} else if (v == btnHanderSewer) {
				if (TextUtils.isEmpty(getToken())) {
					Intent intent = new Intent(activity, LoginActivity.class);
					activity.startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							MySewerActivity.class);
					intent.putExtra(Constants.SEWER_VALUE, Constants.HANDLER_VALUE);
					activity.startActivity(intent);
				}
			} else if (v == btnSetting) {
				if (TextUtils.isEmpty(getToken())) {
					Intent intent = new Intent(activity, LoginActivity.class);
					activity.startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							ChangWordActivity.class);
					intent.putExtra(Constants.SEWER_VALUE, Constants.HANDLER_VALUE);
					activity.startActivity(intent);
				}
			}
		}
	};

	/**
	 * The login state here depends on whether getUserData is non-null, while the click handlers
	 * check for an empty token, so the two checks can disagree if user data exists without a
	 * token.
	 */
	private void updateUi() {
		if (getSewerStatic()) {
			btnSwicth.setImageResource(R.drawable.switch_on);
		} else {
			btnSwicth.setImageResource(R.drawable.switch_off);
		}

		if (getUserData() != null) {
			btnLogin.setText("已登陆");
			btnLogin.setEnabled(false);
			btnLoginButton.setText("退出登陆");
		} else {
			btnLoginButton.setText("登陆");
			btnLogin.setText("点击登陆");
			btnLogin.setEnabled(true);
		}
	}

}
