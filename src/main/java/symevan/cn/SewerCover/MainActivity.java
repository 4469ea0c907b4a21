/*
 * Hosts two tabs, a map and a personal page, by swapping fragments in one container and recoloring
 * the tab icons and labels. It registers itself with the application so that pushed sewer alerts
 * can reach it through updateMap, and onResume also checks the launching intent for an alert. Both
 * paths store the pushed cover in error, which fragments can read through getErrorSewer, and then
 * tell the map fragment to refresh.
 */
package symevan.cn.SewerCover;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import symevan.cn.SewerCover.app.SewerCoverApp;
import symevan.cn.SewerCover.bean.ErrorSewer;
import symevan.cn.SewerCover.fragment.MapFragment;
import symevan.cn.SewerCover.fragment.MeFragment;

public class MainActivity extends FragmentActivity {
	private FrameLayout container;
	private View btnHome, btnMe;

	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == btnHome) {
				ivHome.setImageResource(R.drawable.tab_homepage_pressed);
				tvHome.setTextColor(getResources().getColor(R.color.title));

				ivMe.setImageResource(R.drawable.tab_discovery);
				tvMe.setTextColor(getResources().getColor(R.color.home_text));

				// Each tap creates a fresh map fragment to replace the old one, and mapFrag is
				// updated so that later refreshes reach the fragment actually shown.
				mapFrag = new MapFragment();

				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.container, mapFrag);
				ft.commit();
			} else if (v == btnMe) {
				ivHome.setImageResource(R.drawable.tab_homepage);
				tvHome.setTextColor(getResources().getColor(R.color.home_text));

				ivMe.setImageResource(R.drawable.tab_discovery_pressed);
				tvMe.setTextColor(getResources().getColor(R.color.title));

				// The personal page is built once and reused every time the user switches tabs.
				if (meFrag == null) {
					meFrag = new MeFragment();
				}

				FragmentTransaction bt = fm.beginTransaction();
				bt.replace(R.id.container, meFrag);
				bt.commit();
			}
		}
	};

	private ImageView ivHome, ivMe;
	private TextView tvHome, tvMe;
	private FragmentManager fm;
	private MapFragment mapFrag;
	private MeFragment meFrag;
	private ErrorSewer error;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Views are bound before the fragment is added, so the tabs start with the home tab
		// highlighted.
		init();
		app = (SewerCoverApp) getApplication();
		app.setMainActivity(this);

		fm = getSupportFragmentManager();

		FragmentTransaction bt = fm.beginTransaction();
		if (mapFrag == null) {
			mapFrag = new MapFragment();
		}

		// Uses add rather than replace because the container starts out empty.
		bt.add(R.id.container, mapFrag);
		bt.commit();
	}

	private SewerCoverApp app;

	@Override
	protected void onResume() {
		super.onResume();

		// getIntent keeps returning the launching intent, so as long as that intent holds a sewer
		// extra, every resume refreshes the map again.
		Intent intent = getIntent();
		if (intent != null) {
			error = (ErrorSewer) intent.getSerializableExtra("sewer");
			
			if (error != null) {
				System.out.println("-----------------收到推送" + error);
				if (mapFrag != null) {
					mapFrag.updateDatas();
				}
			}
		}
	}

	public ErrorSewer getErrorSewer() {
		return error;
	}

	private void init() {
		container = (FrameLayout) findViewById(R.id.container);

		btnHome = findViewById(R.id.btn_home);
		btnMe = findViewById(R.id.btn_me);

		btnHome.setOnClickListener(onClickListener);
		btnMe.setOnClickListener(onClickListener);

		tvHome = (TextView) findViewById(R.id.tv_home);
		tvMe = (TextView) findViewById(R.id.tv_me);

		ivHome = (ImageView) findViewById(R.id.iv_home);
		ivMe = (ImageView) findViewById(R.id.iv_me);

		ivHome.setImageResource(R.drawable.tab_homepage_pressed);
		tvHome.setTextColor(getResources().getColor(R.color.title));

		ivMe.setImageResource(R.drawable.tab_discovery);
		tvMe.setTextColor(getResources().getColor(R.color.home_text));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads the app's service on every activity result, whatever the request or result code.
		app.getService().load();
	}

	public void updateMap(ErrorSewer sewer) {
		error = sewer;
		// A null sewer still overwrites error, but the map refresh is skipped.
		if (error != null) {
			System.out.println("-----------------收到推送" + error);
			if (mapFrag != null) {
				mapFrag.updateDatas();
			}
		}
	}
}
