package ir.torretra.card_bank;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ir.torretra.clas.App;

/**
 * Shared set-up for the app's tests: App is created from the manifest by Robolectric; its bank
 * seeding runs on a background thread, so each test waits for it, then runs later AsyncTasks inline.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void waitForSeed() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (App.Share_Bank_info.getBoolean("Info9", true) && System.currentTimeMillis() < end)
			Thread.sleep(10);
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		// the app's static state outlives a test in Robolectric's shared class loader
		App.isPassword = false;
		Tab1.Selec = 0;
	}

	/** Stores a card in a slot the way Add_card does. */
	static void putCard(int slot, int bank, String number, String name) {
		App.Sh_edit_card.putInt("Bank" + slot, bank);
		App.Sh_edit_card.putString("Cardn" + slot, number);
		App.Sh_edit_card.putString("name" + slot, name);
		App.Sh_edit_card.apply();
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Clicks the first view that shows the given text. */
	static void clickText(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		idle();
	}

	/** The message of the alert dialog on screen, which is then closed; null when none shows. */
	static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (d == null || !d.isShowing())
			return null;
		d.dismiss();
		return shadowOf(d).getMessage().toString();
	}

	static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** The texts of the visible TextViews (buttons included) under root, one a line. */
	static String shownTexts(View root) {
		StringBuilder sb = new StringBuilder();
		collect(root, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}
}
