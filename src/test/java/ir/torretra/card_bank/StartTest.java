/*
 * Checks the app's start state: the application object is App, its startup has seeded the bank
 * data, and each bank 1..AllBank has its name string and its bank and card drawables. A saved font
 * missing from the assets is reset, and the launcher activity is Password. Launching that activity
 * through the manifest's launch intent must clear notifications posted earlier. The test prints
 * the screen's texts so the first screen can be read in the test output.
 */
package ir.torretra.card_bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.robolectric.Robolectric;

import ir.torretra.clas.App;

/** Job 1, and the README's start command: the launcher screen as the user first sees it. */
public class StartTest extends AppTestBase {

	@Test
	public void startSeedsBanksAndOpensThePinScreen() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(context instanceof App);
		// The default is true, so the check fails if the seeded false value was never written.
		assertFalse(App.Share_Bank_info.getBoolean("Info9", true));
		assertEquals("10002503", App.Share_Bank_info.getString("Sms1", ""));
		assertEquals("*720#", App.Share_Bank_info.getString("ussd6", ""));
		assertEquals("#ffffff", App.Share_Bank_info.getString("Tcolor41", ""));
		// getIdentifier returns 0 for a missing resource; names are built as bank1, card1 and so
		// on, under the string or drawable type.
		for (int b = 1; b <= App.AllBank; b++)
			for (String type : new String[] {"string:bank", "drawable:bank", "drawable:card"})
				assertTrue(type + b, context.getResources().getIdentifier(type.split(":")[1] + b, type.split(":")[0], context.getPackageName()) != 0);
		// a saved font missing from the assets falls back to the default, stored
		App.Sh_edit_setting.putString("Font", "Gone.ttf").apply();
		((App) context).onCreate();
		assertEquals(App.DefaultFont, App.Share_setting.getString("Font", ""));

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posted before launch, so the later count of 0 shows that starting Password cancels
		// active notifications.
		nm.notify(1, new Notification.Builder(context).setSmallIcon(R.drawable.ic_launcher).build());

		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launcher activity is resolved from the manifest rather than named, so the test
		// follows whatever the manifest declares.
		Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		assertEquals(Password.class, type);
		// setup() takes the activity through create, start and resume with the launch intent.
		Activity screen = Robolectric.buildActivity(type, launch).setup().get();
		idle();
		assertEquals(0, nm.getActiveNotifications().length);

		String texts = shownTexts(screen.getWindow().getDecorView());
		System.out.println("== " + screen.getTitle() + " ==\n" + texts);
		assertTrue(texts.contains("OK"));
	}
}
