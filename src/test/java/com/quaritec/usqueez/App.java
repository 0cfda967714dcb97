/*
 * Shared helpers for the app tests. reset clears the static fields of uSqueezAPI, usqueezConfig
 * and uSqueezModel, which outlive a single test, so every setUp calls it first. The other helpers
 * open screens or tap views, then hand control to Host.runUntil so that work posted by the tap can
 * run before callers check the screen. fragment waits for a tagged fragment because tabs may add
 * theirs after the screen itself appears.
 */
package com.quaritec.usqueez;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.lantaza.android.uSqueezLibrary.uSqueezModel;

import massager.Host;

import org.robolectric.RuntimeEnvironment;

/** Test helpers: the app's shared state reset, and its screens reached as a user reaches them. */
final class App {
	static final String PAIRING = "com.quaritec.usqueez.USqueezAndroidActivity";

	/** The app's static state back to that of a new process. */
	static void reset() {
		// The running service is stopped before its reference is dropped; clearing the reference
		// first would skip the stop call.
		if (uSqueezAPI.muSqueezService != null)
			uSqueezAPI.muSqueezService.stop();
		uSqueezAPI.muSqueezService = null;
		uSqueezAPI.Connection = 0;
		uSqueezAPI.firstPair = true;
		uSqueezAPI.autoProgModeAtLinkLoss = -1;
		uSqueezAPI._uSqueezAPI_Listener = null;
		uSqueezAPI._act = null;
		usqueezConfig.DEBUG = false;
		usqueezConfig.QuitApp = false;
		usqueezConfig.massageprogramme_status = false;
		usqueezConfig.statusBarStatus = false;
		usqueezConfig.millisUntilFinished = 0;
		usqueezConfig.myCountDownTimer = null;
		usqueezConfig.ManualProgramStarted = false;
		uSqueezModel.resetvalue();
	}

	/** The pairing screen started by its action, then the screen it opens. */
	static Activity pairThenFollow() {
		Activity pairing = Host.launch(new Intent(PAIRING));
		// follow waits up to ten seconds for whatever screen the pairing screen starts, which
		// leaves room for connecting to the bonded massager.
		return Host.follow(pairing, 10000);
	}

	/** The main screen as the debug entry opens it, without a link. */
	static FragmentActivity debugMain() {
		usqueezConfig.DEBUG = true;
		return (FragmentActivity) Host.launch(new Intent(RuntimeEnvironment.getApplication(), USqueezAndroidMainActivity.class));
	}

	static TabsFragment tabs(FragmentActivity main) {
		return (TabsFragment) main.getSupportFragmentManager().findFragmentById(R.id.tabs_fragment);
	}

	static <T> T fragment(FragmentActivity main, String tag) {
		Host.runUntil(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null, 2000);
		@SuppressWarnings("unchecked")
		T f = (T) main.getSupportFragmentManager().findFragmentByTag(tag);
		return f;
	}

	static void tapRow(ListView list, int position) {
		// Until its items are populated the ListView has no child rows, so the row view is built
		// from the adapter and passed with position as both the position and the id.
		shadowOf(list).populateItems();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Host.runUntil(() -> true, 0);
	}

	static void tap(View view) {
		view.performClick();
		Host.runUntil(() -> true, 0);
	}
}
