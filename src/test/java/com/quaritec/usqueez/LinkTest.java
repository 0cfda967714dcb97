package com.quaritec.usqueez;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import massager.Host;
import massager.Massager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinkTest {
	@Test
	public void pairingConnectsTheOneBondedMassagerAndOpensTheMainScreen() {
		Massager massager = Host.bondMassager();
		massager.remote(2, 4);
		Activity pairing = Host.launch(new Intent("com.quaritec.usqueez.USqueezAndroidActivity"));
		Activity main = Host.follow(pairing, 10000);
		assertTrue(main instanceof USqueezAndroidMainActivity);
		assertEquals(3, uSqueezAPI.Connection);
		assertTrue(Host.runUntil(() -> massager.status()[1] == 0, 5000));
	}
}
