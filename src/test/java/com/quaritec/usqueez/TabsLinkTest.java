/*
 * Tests the Auto and Manual tabs against a linked Massager, from taps through to the massager's
 * registers and back as status. setUp pairs through the pairing screen and waits until the
 * massager's status has reached uSqueezModel, so each test starts with the power on. massagerRuns
 * waits until the program and vibration agree both in massager.status() and in uSqueezModel.
 * massager.remote changes the program on the massager's side, to check that the screens follow it.
 */
package com.quaritec.usqueez;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lantaza.android.uSqueezLibrary.uSqueezModel;

import massager.Host;
import massager.Massager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The Auto and Manual tabs and the top bar's stop, from taps to the massager and back. */
@RunWith(RobolectricTestRunner.class)
public class TabsLinkTest {
	private Massager massager;
	private FragmentActivity main;

	@Before
	public void setUp() {
		App.reset();
		massager = Host.bondMassager();
		main = (FragmentActivity) App.pairThenFollow();
		// the massager's status after the first stop, with its power on, has reached the screens
		assertTrue(Host.runUntil(() -> uSqueezModel._Power, 5000));
	}

	/** The massager runs the program and vibration, and its status has reached the app. */
	private boolean massagerRuns(int program, int vibration) {
		// Both sides are checked because the massager can hold the new values before the app has
		// read its next status.
		return Host.runUntil(() -> massager.status()[1] == program && massager.status()[2] == vibration
				&& uSqueezModel._AutoProgMode == program && uSqueezModel._Vibration == vibration, 5000);
	}

	private View auto(int id) {
		return App.<tab1Fragment>fragment(main, "Auto").getView().findViewById(id);
	}

	private View manual(int id) {
		return App.<tab2Fragment>fragment(main, "Manual").getView().findViewById(id);
	}

	private void openTab(int index) {
		App.tap(((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(index));
	}

	private static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private static int icon(View image) {
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	/** The Auto tab's view built again, as Android does when it detaches and attaches the fragment. */
	private void recreateAuto() {
		// Detaching and attaching throws away the fragment's view and builds a new one, so what
		// the new view shows must come from state kept outside the old view.
		tab1Fragment auto = App.fragment(main, "Auto");
		main.getSupportFragmentManager().beginTransaction().detach(auto).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		main.getSupportFragmentManager().beginTransaction().attach(auto).commit();
		main.getSupportFragmentManager().executePendingTransactions();
	}

	private void startSoothe() {
		App.tapRow((ListView) auto(R.id.main_menu_listview), 0);
		// One down tap takes the timer from 15:00 to 10:00 before the start tap on view 1.
		App.tap(auto(202));
		App.tap(auto(1));
	}

	@Test
	public void autoProgramRunsOnTheMassagerWithItsTimerAndVibration() {
		App.tapRow((ListView) auto(R.id.main_menu_listview), 0);
		assertEquals("Soothe", ((TextView) auto(R.id.headword)).getText().toString());
		App.tap(auto(202));
		assertEquals("10:00", ((TextView) auto(R.id.cuurentTimer)).getText().toString());
		App.tap(auto(1));
		assertTrue(massagerRuns(1, 3));
		// The first byte matches the chosen 10 minutes and the second the vibration of 3.
		assertArrayEquals(new byte[] { 10, 3, 1, 4 }, massager.setRegister());
		assertEquals("Soothe massage programme in progress.", usqueezConfig.statusText.getText().toString());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Three seconds after 10:00 the timer reads 09:57, so the text starts with 09:5.
		assertTrue(((TextView) auto(R.id.cuurentTimer)).getText().toString().startsWith("09:5"));

		App.tap(auto(555));
		// Turning vibration off writes 1 into the register's second byte while the reported
		// vibration becomes 0. Turning it on again writes 3 and reports 3.
		assertTrue(Host.runUntil(() -> massager.setRegister()[1] == 1, 5000));
		assertTrue(massagerRuns(1, 0));
		assertEquals(R.drawable.vibration_off, icon(auto(555)));
		App.tap(auto(555));
		assertTrue(Host.runUntil(() -> massager.setRegister()[1] == 3, 5000));
		assertTrue(massagerRuns(1, 3));
		assertEquals(R.drawable.vibration_on, icon(auto(555)));

		App.tap(auto(1));
		assertTrue(massagerRuns(0, 0));
		assertEquals("Start", ((Button) auto(1)).getText().toString());

		recreateAuto();
		// In the rebuilt view the stopped program still shows Start, and massageprogramme_status
		// stays false.
		assertEquals("Start", ((Button) auto(1)).getText().toString());
		assertFalse(usqueezConfig.massageprogramme_status);
	}

	@Test
	public void manualProgramStartsWhenComplete_changesVibrationAndStops() {
		openTab(1);
		Button start = (Button) manual(11);
		App.tap(manual(R.id.btn_kneading_P1));
		App.tap(manual(R.id.btn_speed_high));
		// A kneading pattern and a speed without a timer are not enough to enable start.
		assertFalse(start.isEnabled());
		App.tap(manual(R.id.btn_timer_5));
		assertTrue(start.isEnabled());

		App.tap(start);
		// P1 with high speed runs as program 6 with no vibration, and the register's first byte
		// holds the 5 minutes.
		assertTrue(massagerRuns(6, 0));
		assertEquals(5, massager.setRegister()[0]);
		assertEquals(1, ((ViewFlipper) manual(R.id.flipper)).getDisplayedChild());

		App.tap(manual(R.id.btn_Vibration_high));
		assertTrue(massagerRuns(6, 2));
		App.tap(manual(555));
		assertTrue(massagerRuns(6, 0));

		App.tap(manual(200));
		assertTrue(massagerRuns(0, 0));
	}

	@Test
	public void vibrationOnlyProgramIsSentAsModeZeroWithItsLevel() {
		App.tapRow((ListView) auto(R.id.main_menu_listview), 0);
		// Going back to the list leaves the Auto tab idle before the Manual program starts.
		App.tap(usqueezConfig.backbutton);
		openTab(1);
		App.tap(manual(R.id.btn_Vibration_low));
		App.tap(manual(R.id.btn_timer_10));
		App.tap(manual(11));
		// Vibration without kneading runs as program 0 at vibration level 1.
		assertTrue(massagerRuns(0, 1));
		assertEquals(10, massager.setRegister()[0]);
		assertEquals("Vibration low", ((TextView) manual(R.id.headword)).getText().toString());

		openTab(0);
		// While the Manual program runs, the top-bar stop is visible on the Auto tab too.
		assertEquals(View.VISIBLE, usqueezConfig.stopbutton.getVisibility());
	}

	@Test
	public void topBarStopEndsARunningAutoOrManualProgram() {
		startSoothe();
		assertTrue(massagerRuns(1, 3));
		App.tap(usqueezConfig.stopbutton);
		assertTrue(massagerRuns(0, 0));
		assertEquals("Start", ((Button) auto(1)).getText().toString());

		openTab(1);
		App.tap(manual(R.id.btn_kneading_P2));
		App.tap(manual(R.id.btn_speed_low));
		App.tap(manual(R.id.btn_timer_15));
		App.tap(manual(11));
		// P2 with low speed runs as program 5.
		assertTrue(massagerRuns(5, 0));
		openTab(0);
		assertEquals(View.VISIBLE, usqueezConfig.stopbutton.getVisibility());
		App.tap(usqueezConfig.stopbutton);
		assertTrue(massagerRuns(0, 0));
		// The top-bar stop also resets the Manual tab's button to Start.
		assertEquals("Start", ((Button) manual(11)).getText().toString());
	}

	@Test
	public void programsStartedOnTheMassagerShowOnTheScreens() {
		startSoothe();
		assertTrue(massagerRuns(1, 3));
		recreateAuto();
		// Eleven minutes outlast the 10-minute countdown, so the rebuilt tab shows Start again
		// without a stop tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
		assertEquals("Start", ((Button) auto(1)).getText().toString());

		massager.remote(2, 4);
		// A program started on the massager shows as running on the Auto tab. Three seconds later
		// its timer reads 14:5x, so it started from 15 minutes.
		assertTrue(Host.runUntil(() -> "Stop".equals(((Button) auto(1)).getText().toString()), 5000));
		assertEquals("Pulse", ((TextView) auto(R.id.headword)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(((TextView) auto(R.id.cuurentTimer)).getText().toString().startsWith("14:5"));
		assertEquals("Pulse massage programme in progress.", usqueezConfig.statusText.getText().toString());

		massager.remote(0, 0);
		assertTrue(Host.runUntil(() -> "Start".equals(((Button) auto(1)).getText().toString()), 5000));

		massager.remote(0, 2);
		// A vibration-only state from the massager switches to the Manual tab. That fragment may
		// not exist yet, so its presence is checked first.
		assertTrue(Host.runUntil(() -> main.getSupportFragmentManager().findFragmentByTag("Manual") != null
				&& "Vibration high".equals(((TextView) manual(R.id.headword)).getText().toString()), 5000));
		assertEquals(2, uSqueezModel._Vibration);
		assertEquals(R.drawable.i_like_button_black_middle, background(manual(R.id.btn_Vibration_high)));

		massager.remote(4, 3);
		// Vibration 3 from the massager selects the wave button.
		assertTrue(Host.runUntil(() -> background(manual(R.id.btn_Vibration_wave)) == R.drawable.i_like_button_black_right, 5000));
	}
}
