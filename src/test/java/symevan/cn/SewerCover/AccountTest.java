/*
 * Robolectric tests of login, logout and password change, driven through the real screens. Each
 * test clicks buttons and checks the toast or label that results. Where the work is asynchronous,
 * it spins the main looper with HostApp.waitFor until the expected state appears. Some results are
 * also checked by calling the server directly with HostApp.fetch, so the test proves that the
 * server state changed and not only the screen.
 */
package symevan.cn.SewerCover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import symevan.cn.SewerCover.activies.ChangWordActivity;
import symevan.cn.SewerCover.activies.LoginActivity;
import symevan.cn.SewerCover.app.SewerCoverApp;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Runs before each test so the server is up, and is reset if it is already running, so a
	 * password or token changed by one test does not carry into the next.
	 */
	@Before
	public void startServer() throws Exception {
		HostApp.startServer();
	}

	@Test
	public void logInFromTheMeTab() throws Exception {
		// setup() takes the activity through create, start and resume before it is read.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		HostApp.meTab(main);
		assertEquals("点击登陆", text(main, R.id.btn_login));
		main.findViewById(R.id.btn_login).performClick();
		// The click only records an Intent under Robolectric, so the test builds LoginActivity
		// from that Intent itself.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		// Checks run in this order: an empty name is reported first, then an empty password, and
		// only after both does a request reach the server.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.Login_username)).setText("zhangsan");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("密     码不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.Login_password)).setText("wrong");
		login.findViewById(R.id.btn_login).performClick();
		// The server judges the wrong password, so its toast arrives later and has to be waited
		// for.
		HostApp.waitFor(() -> ShadowToast.showedToast("用户名或密码错误"));
		((EditText) login.findViewById(R.id.Login_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		// LoginActivity finishing is the sign that login succeeded.
		HostApp.waitFor(login::isFinishing);

		// Pausing and resuming the main activity makes the me tab show the new login state.
		controller.pause().resume();
		assertEquals("已登陆", text(main, R.id.btn_login));
		assertEquals("退出登陆", text(main, R.id.btn_login_or_exc));
	}

	@Test
	public void logOutEndsTheTokenOnlyWhenConfirmed() throws Exception {
		HostApp.login("zhangsan", "123456");
		MainActivity main = main();
		SewerCoverApp app = (SewerCoverApp) main.getApplication();
		String token = app.getToken();
		HostApp.meTab(main);

		main.findViewById(R.id.btn_login_or_exc).performClick();
		// Answering no closes the dialog and leaves the worker logged in.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// A condition that is always true still idles the looper once, so queued work runs before
		// the assertion.
		HostApp.waitFor(() -> true);
		assertEquals("已登陆", text(main, R.id.btn_login));

		main.findViewById(R.id.btn_login_or_exc).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		HostApp.waitFor(() -> ShadowToast.showedToast("退出登陆成功"));
		assertEquals("点击登陆", text(main, R.id.btn_login));
		// After a confirmed logout the app keeps an empty token, and the server answers the old
		// token with code "2".
		assertEquals("", app.getToken());
		assertEquals("2", HostApp.fetch("appCoverNode/getList.do?token=" + token).getString("code"));
	}

	@Test
	public void changePassword() throws Exception {
		HostApp.login("zhangsan", "123456");
		MainActivity main = main();
		HostApp.meTab(main);
		main.findViewById(R.id.btn_setting).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ChangWordActivity.class.getName(), next.getComponent().getClassName());
		ChangWordActivity change = Robolectric.buildActivity(ChangWordActivity.class, next).setup().get();

		// Three attempts in order: a wrong current password, two new passwords that differ, then a
		// valid change.
		type(change, "654321", "abc", "abd");
		assertEquals("请输入正确密码", ShadowToast.getTextOfLatestToast());
		type(change, "123456", "abc", "abd");
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(change, "123456", "abc", "abc");
		HostApp.waitFor(() -> ShadowToast.showedToast("修改密码成功"));
		// The server itself must now accept the new password with code "0" and refuse the old one.
		assertEquals("0", HostApp.fetch("appWelcome/login.do?name=zhangsan&password=abc").getString("code"));
		assertNotEquals("0", HostApp.fetch("appWelcome/login.do?name=zhangsan&password=123456").getString("code"));
	}

	private static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Fills in the current password and the new password twice, then presses the change button.
	 */
	private static void type(ChangWordActivity change, String old, String first, String again) {
		((EditText) change.findViewById(R.id.password_et)).setText(old);
		((EditText) change.findViewById(R.id.again_password_et)).setText(first);
		((EditText) change.findViewById(R.id.again_password_et_2)).setText(again);
		change.findViewById(R.id.btn_change).performClick();
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}
}
