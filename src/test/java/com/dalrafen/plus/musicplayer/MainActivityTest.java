/*
 * Robolectric tests of MainActivity's toggle button. Its label and background follow the feature
 * flag held by AppConfig, and a click flips that flag and starts or stops BackActionService. The
 * flag and the service Intent live in the AppConfig singleton, so the tests set them before
 * launching or clicking.
 */
package com.dalrafen.plus.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.Button;

import com.dalrafen.plus.musicplayer.service.BackActionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private Application app = RuntimeEnvironment.getApplication();

	private ActivityController<MainActivity> launch() {
		// setup() takes the activity through create, start and resume, so its views exist when the
		// test looks them up.
		return Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
	}

	private static Button button(ActivityController<MainActivity> activity) {
		return activity.get().findViewById(R.id.reg_btn);
	}

	@Test
	public void labelFollowsSavedState() {
		ActivityController<MainActivity> activity = launch();
		// Nothing sets the flag before this launch, so the expected label relies on the flag
		// already being on.
		assertEquals("停              用", button(activity).getText().toString());
		assertEquals(R.drawable.btn_style_alert_dialog_special, shadowOf(button(activity).getBackground()).getCreatedFromResId());
		Menu menu = new RoboMenu(activity.get());
		assertTrue(activity.get().onCreateOptionsMenu(menu));
		assertEquals("设置", menu.findItem(R.id.action_settings).getTitle().toString());
		// Changing the flag does not affect the activity already shown, so a second launch is
		// needed to see the disabled label and background.
		AppConfig.getInstance().setAction(false);
		activity = launch();
		assertEquals("启动该功能", button(activity).getText().toString());
		assertEquals(R.drawable.btn_style_one, shadowOf(button(activity).getBackground()).getCreatedFromResId());
	}

	@Test
	public void pressSwitchesFeatureAndService() {
		// Clears any service Intent an earlier test left in the singleton.
		AppConfig.getInstance().setServiceIntent(null);
		ActivityController<MainActivity> activity = launch();
		AppConfig.getInstance().setAction(false);
		button(activity).performClick();
		// Runs the work queued on the main looper, such as delivering the broadcast, before the
		// flag and the started service are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AppConfig.getInstance().getAction());
		assertEquals("停              用", button(activity).getText().toString());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(BackActionService.class.getName(), started.getComponent().getClassName());
		button(activity).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(AppConfig.getInstance().getAction());
		assertEquals("启动该功能", button(activity).getText().toString());
		// The stop must use the very Intent that was started, which is the one kept in AppConfig.
		assertEquals(started, shadowOf(app).getNextStoppedService());
	}
}
