/*
 * Checks the main screen, its drawer, the tips dialog, the exit flow, the Help and Web screens,
 * the contact screen, and both update checks. For the update checks, a separate Java process
 * answers on local port 80 with a version taken from a file, so both the start-up check in
 * App.onCreate and the check on the contact screen can see a newer version, the same version, or
 * no server at all.
 */
package ir.torretra.card_bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import ir.torretra.Date.ChangeDate;
import ir.torretra.clas.App;

/** Jobs 5, 28, 29 and 30: the main screen, its drawer, the contact screen and the update checks. */
public class MainTest extends AppTestBase {

	/**
	 * The server process. stopServer ends it after each test, and some tests also call it mid-test
	 * and then set this field to null.
	 */
	private Process server;

	/** Starts the update-server stand-in on port 80, answering the given version for this app. */
	private void startServer(int version) throws Exception {
		// Writes package=version into a file named versions, in a fresh temporary directory that
		// becomes the server's working directory.
		File dir = Files.createTempDirectory("versions").toFile();
		Files.writeString(new File(dir, "versions").toPath(), "ir.torretra.card_bank=" + version + "\n");
		// Runs the server as a single-file Java program with port 80 as its argument, sharing this
		// process's console.
		server = new ProcessBuilder("java", new File("stubs/update-server/UpdateServer.java").getAbsolutePath(), "80")
				.directory(dir).inheritIO().start();
		// Tries up to 300 times, 100 ms apart (about 30 seconds), until a connection to port 80
		// succeeds. If none ever does, the method returns anyway and the test fails later.
		for (int i = 0; i < 300; i++) {
			try (Socket s = new Socket("127.0.0.1", 80)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
	}

	@After
	public void stopServer() throws Exception {
		// Destroys the process and then waits for it, so port 80 is free before the next server
		// starts; a null field skips both steps.
		if (server != null)
			server.destroy();
		if (server != null)
			server.waitFor();
	}

	private Main startMain() {
		App.isPassword = true;
		return start(Main.class, null);
	}

	private static void elapse(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** Lets a drawer slide: DrawerLayout moves only while it is drawn. */
	private static void settle(View root) {
		// The root must already be laid out, since createBitmap throws on a zero width or height.
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		// Forty steps of 25 ms give the drawer one second of animation, with a draw after each
		// step.
		for (int i = 0; i < 40; i++) {
			elapse(25);
			root.draw(canvas);
		}
	}

	@Test
	public void mainShowsTabsDrawerTipsAndExit() {
		// NewRun true makes Main show the welcome panel with the stored password and then remove
		// the flag.
		App.Sh_edit_pass.putString("Password", "1234").putBoolean("NewRun", true).apply();
		Main main = startMain();
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
		// Main opens on pager page 1, and the sxs text switches to page 0.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_laye_welcom).getVisibility());
		assertEquals("1234", ((TextView) main.findViewById(R.id.main_txt_pass)).getText().toString());
		assertTrue(!App.Share_pass.contains("NewRun"));
		main.findViewById(R.id.main_txt_sxs).performClick();
		assertEquals(0, pager.getCurrentItem());

		main.getWindow().getDecorView().findViewWithTag("btnWelcom").performClick();
		settle(main.getWindow().getDecorView());
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.main_drawerLayout);
		assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
		assertEquals("Version: 1.0", ((TextView) main.findViewById(R.id.main_nv_txt_version)).getText().toString());
		// getDayName wraps the English weekday in double parentheses. Stripping them gives the
		// suffix of the matching string resource, for example dayMonday.
		String day = ChangeDate.getDayName().replace("((", "").replace("))", "");
		String dayName = main.getString(main.getResources().getIdentifier("day" + day, "string", main.getPackageName()));
		// The drawer shows the day label, the translated weekday, and then the Solar Hijri date
		// from ChangeDate.
		assertEquals(main.getString(R.string.day) + " " + dayName + "\n" + ChangeDate.getCurrentDate(),
				((TextView) main.findViewById(R.id.main_nv_txt_day)).getText().toString());

		main.getWindow().getDecorView().findViewWithTag("info").performClick();
		Dialog tips = ShadowDialog.getLatestDialog();
		TextView tip = tips.findViewById(R.id.nokat_txt);
		// The first tip may be any of nokat1 to nokat9. The loop finds which one it is, and Next
		// must then show the following tip, wrapping from 9 to 1 through n % 9 + 1.
		int n = 0;
		for (int i = 1; i <= 9; i++)
			if (tip.getText().toString().equals(main.getString(main.getResources().getIdentifier("nokat" + i, "string", main.getPackageName()))))
				n = i;
		assertTrue(n > 0);
		tips.findViewById(R.id.nokat_btn_next).performClick();
		assertEquals(main.getString(main.getResources().getIdentifier("nokat" + (n % 9 + 1), "string", main.getPackageName())), tip.getText().toString());
		tips.cancel();

		// The first back press closes the drawer and the second shows the exit dialog; with
		// chBoxExit false, a third shows a press-again toast instead.
		main.onBackPressed();
		settle(main.getWindow().getDecorView());
		assertTrue(!drawer.isDrawerOpen(Gravity.RIGHT));
		main.onBackPressed();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing() && exit != tips);
		exit.dismiss();
		App.Sh_edit_setting.putBoolean("chBoxExit", false).apply();
		main.onBackPressed();
		assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updateCheckAtStartShowsTheBanner() throws Exception {
		startServer(2);
		// Info9 false is the value waitForSeed waits for. App.onCreate is run again so its
		// start-up update check queries the server.
		App.Sh_edit_Bank_info.putBoolean("Info9", false).apply();
		((App) RuntimeEnvironment.getApplication()).onCreate();
		// AsyncTasks run inline, so the stored value is already 2 when onCreate returns, which is
		// newer than the installed version and makes Main show the banner.
		assertEquals(2, App.Share_setting.getInt("VersionUpdate", 0));
		Main main = startMain();
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_laye_update).getVisibility());
		// With no server, the check fails and keeps the stored 1, so the banner stays hidden.
		stopServer();
		server = null;
		App.Sh_edit_setting.putInt("VersionUpdate", 1).apply();
		((App) RuntimeEnvironment.getApplication()).onCreate();
		assertEquals(1, App.Share_setting.getInt("VersionUpdate", 0));
		Main again = startMain();
		assertEquals(View.GONE, again.findViewById(R.id.main_laye_update).getVisibility());
	}

	private Contact checkUpdate() {
		Contact contact = start(Contact.class, null);
		contact.getWindow().getDecorView().findViewWithTag("btn_Update").performClick();
		// 2.5 seconds of looper time let the contact list show the check's result.
		elapse(2500);
		return contact;
	}

	private static String listTexts(Contact contact) {
		return shownTexts(contact.findViewById(R.id.contact_laye_list));
	}

	@Test
	public void contactUpdateCheckGivesNewerNoneOrConnectionError() throws Exception {
		// No server is running yet, so the list shows the connection error. Its last child retries
		// once the server answers 2.
		Contact contact = checkUpdate();
		assertTrue(listTexts(contact).contains(contact.getString(R.string.Update_connectErr)));
		startServer(2);
		ViewGroup list = contact.findViewById(R.id.contact_laye_list);
		list.getChildAt(list.getChildCount() - 1).performClick();
		elapse(2500);
		assertTrue(listTexts(contact).contains(contact.getString(R.string.Update_info2)));
		stopServer();

		// A server answering the installed version gives the no-update message.
		startServer(1);
		assertTrue(listTexts(checkUpdate()).contains(contact.getString(R.string.Update_No)));
	}

	@Test
	public void contactShowsVersionListsAndStoreIntents() {
		Contact contact = start(Contact.class, null);
		assertEquals("Version: 1.0", ((TextView) contact.findViewById(R.id.contact_txt_version)).getText().toString());
		View root = contact.getWindow().getDecorView();
		root.findViewWithTag("btn_Changes").performClick();
		elapse(2500);
		assertTrue(listTexts(contact).contains("First release"));
		// Back hides the list panel instead of leaving the screen.
		contact.onBackPressed();
		assertEquals(View.GONE, contact.findViewById(R.id.contact_laye).getVisibility());

		root.findViewWithTag("btn_website").performClick();
		assertEquals(Uri.parse("http://devstudio.example/"), shadowOf(contact).getNextStartedActivity().getData());
		root.findViewWithTag("btn_Tamas").performClick();
		Intent mail = shadowOf(contact).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:info@devstudio.example", mail.getDataString());
		root.findViewWithTag("btn_Share").performClick();
		Intent share = shadowOf(contact).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(contact.getPackageName()));
		contact.findViewById(R.id.contact_btn_star).performClick();
		assertEquals("com.farsitel.bazaar", shadowOf(contact).getNextStartedActivity().getPackage());
		contact.findViewById(R.id.contact_btn_apps).performClick();
		assertEquals("bazaar", shadowOf(contact).getNextStartedActivity().getData().getScheme());
	}

	@Test
	public void drawerOpensHelpAndWeb() {
		Main main = startMain();
		main.getWindow().getDecorView().findViewWithTag("help").performClick();
		Intent help = shadowOf(main).getNextStartedActivity();
		assertEquals(Help.class.getName(), help.getComponent().getClassName());
		// The help layout must show a fair amount of text, more than 50 characters.
		assertTrue(shownTexts(start(Help.class, help).getWindow().getDecorView()).length() > 50);
		main.getWindow().getDecorView().findViewWithTag("web").performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		WebView view = start(Web.class, web).findViewById(R.id.web_webView);
		assertNotNull(view);
		assertEquals("http://devstudio.example/", shadowOf(view).getLastLoadedUrl());
	}
}
