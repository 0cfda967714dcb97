package massager;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The start (host's part under Robolectric): Bluetooth on, the massager stand-in bonded, then the
 * app from its launcher intent on, each screen it asks for started in turn until the main screen
 * shows. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		Massager massager = Host.bondMassager();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.quaritec.usqueez");
		Activity screen = Host.launch(launcher);
		while (screen != null) {
			System.out.println("screen: " + screen.getClass().getSimpleName());
			if (screen.getClass().getSimpleName().equals("USqueezAndroidMainActivity"))
				break;
			screen = Host.follow(screen, 15000);
		}
		Host.runUntil(() -> false, 1000);
		System.out.println("massager status 0x02: " + Arrays.toString(massager.status()));
		System.out.println("massager set 0x82: " + Arrays.toString(massager.setRegister()));
		if (screen == null)
			throw new AssertionError("the main screen did not show");
	}
}
