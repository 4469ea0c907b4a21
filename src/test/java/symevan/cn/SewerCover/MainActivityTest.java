/*
 * Robolectric test of the two bottom tabs. The app opens on the map fragment, and each tab click
 * swaps the fragment in the container and changes the icon and text colour of both tabs. assertTab
 * compares an icon's drawable resource id and a label's current text colour with the expected
 * resources.
 */
package symevan.cn.SewerCover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import symevan.cn.SewerCover.fragment.MapFragment;
import symevan.cn.SewerCover.fragment.MeFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void opensOnTheMapTabAndTheTabsSwitch() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// An always-true wait idles the main looper once, so the first fragment transaction has
		// run before the checks.
		HostApp.waitFor(() -> true);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MapFragment);
		assertTab(main, R.id.iv_home, R.drawable.tab_homepage_pressed, R.id.tv_home, R.color.title);
		assertTab(main, R.id.iv_me, R.drawable.tab_discovery, R.id.tv_me, R.color.home_text);

		main.findViewById(R.id.btn_me).performClick();
		HostApp.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MeFragment);
		assertTab(main, R.id.iv_home, R.drawable.tab_homepage, R.id.tv_home, R.color.home_text);
		assertTab(main, R.id.iv_me, R.drawable.tab_discovery_pressed, R.id.tv_me, R.color.title);

		main.findViewById(R.id.btn_home).performClick();
		HostApp.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MapFragment);
		assertTab(main, R.id.iv_home, R.drawable.tab_homepage_pressed, R.id.tv_home, R.color.title);
	}

	private static void assertTab(MainActivity main, int icon, int drawable, int text, int color) {
		assertEquals(drawable, shadowOf(((ImageView) main.findViewById(icon)).getDrawable()).getCreatedFromResId());
		assertEquals(main.getResources().getColor(color), ((TextView) main.findViewById(text)).getCurrentTextColor());
	}
}
