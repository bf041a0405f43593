/*
 * Drives the PIN screen (Password) and its helper screens through Robolectric by clicking real
 * views. Each test then checks dialogs, toasts, started intents and the values left in App's
 * shared preferences. Tests seed preferences first, because Password behaves differently when a
 * PIN, the camera setting or a secret question is already stored. The private helpers turn
 * gestures into calls: press types digits and confirms, menu opens the popup menu and picks an
 * entry by its current title, and saveSecret fills and submits the secret question form. Most
 * steps end with an idle so posted work has run before the assertions read results.
 */
package ir.torretra.card_bank;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import ir.torretra.clas.App;

/** Jobs 2, 3, 4, 23, 24, 25: the PIN screen, its menu, background, PIN change and secret question. */
public class PasswordTest extends AppTestBase {

	@Before
	public void sound() {
		// Registers a 100 ms duration and no preparation delay for the R.raw.ok resource URI.
		// ShadowMediaPlayer refuses data sources it has no info for, so without this any screen
		// that plays the confirm sound would fail.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://ir.torretra.card_bank/" + R.raw.ok),
				new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	/**
	 * Finds each key by a view tag equal to the digit character, so "1234" clicks the keys tagged
	 * "1", "2", "3" and "4". It then presses OK and idles, so the PIN check and any dialog it
	 * raises have run before the caller asserts.
	 */
	private static void press(Activity a, String digits) {
		for (char c : digits.toCharArray())
			a.getWindow().getDecorView().findViewWithTag(String.valueOf(c)).performClick();
		a.findViewById(R.id.password_btn_ok).performClick();
		idle();
	}



	private static void menu(Activity a, String title) {
		View popupButton = null;
		// The popup button is taken as the last ImageButton among the touchable views.
		for (View v : a.getWindow().getDecorView().getTouchables())
			if (v instanceof android.widget.ImageButton)
				popupButton = v;
		popupButton.performClick();
		idle();
		// The menu is a PopupWindow, not part of the activity layout, so its ListView is searched
		// for inside the latest popup's content view.
		ListView list = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i).toString().equals(title)) {
				list.performItemClick(null, i, i);
				idle();
				return;
			}
		fail("no menu item " + title);
	}

	/**
	 * Depth-first search that returns the first ListView at or below v, or null when the tree
	 * holds none.
	 */
	private static ListView find(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				ListView l = find(((android.view.ViewGroup) v).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}

	@Test
	public void firstPinNeedsFourDigitsThenOpensMainWithWelcome() {
		// With no stored PIN the screen is in create mode and shows the new-PIN prompt.
		Password p = start(Password.class, null);
		assertEquals(View.VISIBLE, p.findViewById(R.id.password_txt_newPass).getVisibility());
		// Three digits are too short: Pass_err2 is shown and nothing is stored.
		press(p, "123");
		assertEquals(p.getString(R.string.Pass_err2), dialogMessage());
		assertEquals("", App.Share_pass.getString("Password", ""));
		// The three digits stay in the boxes after the error, so one more digit completes "1234".
		// That PIN is stored and App.isPassword is set.
		press(p, "4");
		assertEquals("1234", App.Share_pass.getString("Password", ""));
		assertTrue(App.isPassword);
		Main m = start(Main.class, next(p));
		assertEquals(View.VISIBLE, m.findViewById(R.id.main_laye_welcom).getVisibility());
		assertEquals("1234", ((TextView) m.findViewById(R.id.main_txt_pass)).getText().toString());
		assertFalse(App.Share_pass.contains("NewRun"));
	}

	@Test
	public void wrongPinClearsBoxesAndThirdTryUsesFrontCamera() {
		// The device gets a back camera at id 0 and a front camera at id 1, and the camera setting
		// is turned on, so Password is expected to open id 1 when it starts.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		App.Sh_edit_setting.putBoolean("chBox_camera", true).apply();
		App.Sh_edit_pass.putString("Password", "1234").apply();
		Password p = start(Password.class, null);
		// A four-digit stored PIN shows four lock boxes and hides the fifth.
		assertEquals(View.VISIBLE, p.findViewById(R.id.password_lock4).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.password_lock5).getVisibility());
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		for (int i = 1; i <= 3; i++) {
			press(p, "11119");
			assertEquals(p.getString(R.string.Pass_err1), dialogMessage());
			assertFalse(((CheckBox) p.findViewById(R.id.password_lock1)).isChecked());
			// The wrong-try counter reads 1, 2 and then 0, which is i % 3, so it resets on the
			// third failure. At that point one photo is written to the PassError folder and no
			// activity is started.
			assertEquals(i % 3, App.Share_pass.getInt("Error", -1));
		}
		assertNull(next(p));
		assertEquals(1, new java.io.File(android.os.Environment.getExternalStorageDirectory(), "TorreTra/CardBank/PassError").list().length);
		// The correct PIN still works after the failures: it opens Main and finishes the PIN
		// screen.
		press(p, "1234");
		assertEquals(Main.class.getName(), next(p).getComponent().getClassName());
		assertTrue(p.isFinishing());
	}

	@Test
	public void pinMenuTogglesShadowBlurVibratorSoundAndForgotPin() {
		App.Sh_edit_pass.putString("Password", "1234").apply();
		Password p = start(Password.class, null);
		// Each menu call below depends on the state the previous one left, because the toggle
		// titles change with their settings.
		menu(p, "Shadow");
		View seek = p.findViewById(R.id.password_laye_seek);
		assertEquals(View.VISIBLE, seek.getVisibility());
		seek.performClick();
		assertEquals(View.GONE, seek.getVisibility());
		menu(p, "Blur: Off");
		assertTrue(App.Share_setting.getBoolean("pass_bg_Blur", false));
		assertTrue(p.findViewById(R.id.password_laye_bg).getBackground() instanceof android.graphics.drawable.BitmapDrawable);
		menu(p, "Vibrator: On");
		assertFalse(App.Share_setting.getBoolean("Vibrator", true));
		menu(p, "Sound: On");
		assertFalse(App.Share_setting.getBoolean("Sound", true));
		menu(p, "Blur: On");
		assertFalse(App.Share_setting.getBoolean("pass_bg_Blur", true));
		// No secret question is stored, so Forgot PIN only shows secret_err3 and the PIN screen
		// stays usable.
		menu(p, "Forgot PIN");
		assertEquals(p.getString(R.string.secret_err3), ShadowToast.getTextOfLatestToast());
		press(p, "1234");
		assertEquals(Main.class.getName(), next(p).getComponent().getClassName());
	}

	@Test
	public void pinBackgroundIsPickedAndStored() {
		Setting s = start(Setting.class, null);
		clickText(s, "PIN background");
		Pass_bg b = start(Pass_bg.class, next(s));
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) b.findViewById(R.id.pass_bd_viewpager);
		View l = b.findViewById(R.id.pass_bd_img_move_l), r = b.findViewById(R.id.pass_bd_img_move_r);
		// The left arrow is hidden on the first page and shown on a middle page; the right arrow
		// is hidden on page 14.
		assertEquals(View.GONE, l.getVisibility());
		pager.setCurrentItem(5);
		assertEquals(View.VISIBLE, l.getVisibility());
		pager.setCurrentItem(14);
		assertEquals(View.GONE, r.getVisibility());
		// Picking is done on a fresh Pass_bg started without an intent. Clicking the pager's child
		// at index 1 stores 1 under "Pass_bg_Item" and closes the screen.
		b = start(Pass_bg.class, null);
		pager = (android.support.v4.view.ViewPager) b.findViewById(R.id.pass_bd_viewpager);
		pager.getChildAt(1).performClick();
		assertEquals("Change Picture Background Password", ShadowToast.getTextOfLatestToast());
		assertEquals(1, App.Share_setting.getInt("Pass_bg_Item", 0));
		assertTrue(b.isFinishing());
	}


	@Test
	public void changePinChecksOldThenTwoEqualNewPins() {
		App.Sh_edit_pass.putString("Password", "1234").apply();
		Setting s = start(Setting.class, null);
		clickText(s, "Change PIN");
		Pass_edit e = start(Pass_edit.class, next(s));
		EditText old = e.findViewById(R.id.pass_edit_editT_old), n1 = e.findViewById(R.id.pass_edit_editT_new1), n2 = e.findViewById(R.id.pass_edit_editT_new2);
		View ok = e.findViewById(R.id.pass_edit_btn_ok), change = e.findViewById(R.id.pass_edit_btn_chenge);
		// The old-PIN step is checked in turn: an empty old PIN gives a toast, and a wrong old PIN
		// gives a dialog and clears the field. The right one replaces the old-PIN layout with the
		// new-PIN layout.
		ok.performClick();
		assertEquals(e.getString(R.string.pass_edit_err4), ShadowToast.getTextOfLatestToast());
		old.setText("9999");
		ok.performClick();
		assertEquals(e.getString(R.string.Pass_err1), dialogMessage());
		assertEquals("", old.getText().toString());
		old.setText("1234");
		ok.performClick();
		assertEquals(View.GONE, e.findViewById(R.id.pass_edit_laye_old).getVisibility());
		assertEquals(View.VISIBLE, e.findViewById(R.id.pass_edit_laye_new).getVisibility());
		// New PINs are refused when the first box is empty, the second is empty, they are too
		// short or they are not equal. Only two equal four-digit PINs are saved, and saving ends
		// the activity.
		change.performClick();
		assertEquals(e.getString(R.string.pass_edit_err5), ShadowToast.getTextOfLatestToast());
		n1.setText("123");
		change.performClick();
		assertEquals(e.getString(R.string.pass_edit_err6), ShadowToast.getTextOfLatestToast());
		n2.setText("123");
		change.performClick();
		assertEquals(e.getString(R.string.Pass_err2), dialogMessage());
		n1.setText("5678");
		change.performClick();
		assertEquals(e.getString(R.string.pass_edit_err2), dialogMessage());
		n2.setText("5678");
		change.performClick();
		assertEquals(e.getString(R.string.pass_edit_err7), ShadowToast.getTextOfLatestToast());
		assertEquals("5678", App.Share_pass.getString("Password", ""));
		assertTrue(e.isFinishing());
	}

	/**
	 * Sets the question wheel and the answer, then taps the menu OK item. It advances the main
	 * looper by 2000 ms so delayed work, such as the toast and finish, has run.
	 */
	private static Pass_secret saveSecret(Intent in, int wheel, String answer) {
		Pass_secret q = start(Pass_secret.class, in);
		((NumberPicker) q.findViewById(R.id.pass_secret_wheelView)).setValue(wheel);
		((EditText) q.findViewById(R.id.pass_secret_edittext)).setText(answer);
		shadowOf(q).clickMenuItem(R.id.menu_secret_ok);
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		return q;
	}

	@Test
	public void secretQuestionIsSavedDeletedAndOpensANewPin() {
		App.Sh_edit_pass.putString("Password", "1234").apply();
		Setting s = start(Setting.class, null);
		clickText(s, "Secret question");
		// With nothing saved the question text is hidden, and an empty answer is refused with
		// secret_err1.
		Pass_secret q = start(Pass_secret.class, next(s));
		assertEquals(View.GONE, q.findViewById(R.id.pass_secret_txt_question).getVisibility());
		shadowOf(q).clickMenuItem(R.id.menu_secret_ok);
		assertEquals(q.getString(R.string.secret_err1), ShadowToast.getTextOfLatestToast());
		q = saveSecret(q.getIntent(), 3, "Tabriz");
		assertEquals(q.getString(R.string.secret_save), ShadowToast.getTextOfLatestToast());
		assertTrue(q.isFinishing());
		assertEquals(3, App.Share_pass.getInt("SecretWheel", -1));
		// Once a question exists, opening the screen from Setting first asks whether to delete it
		// (secret_wat). The positive button removes both secret keys.
		clickText(s, "Secret question");
		assertEquals(s.getString(R.string.secret_wat), dialogTextKeep());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(s.getString(R.string.secret_del), ShadowToast.getTextOfLatestToast());
		assertFalse(App.Share_pass.contains("SecretWheel") || App.Share_pass.contains("SecretQuestion"));
		// After saving again, the negative button keeps the question and opens Pass_secret with
		// "isSave" true.
		saveSecret(q.getIntent(), 3, "Tabriz");
		clickText(s, "Secret question");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(next(s).getBooleanExtra("isSave", false));

		Password p = start(Password.class, null);
		// From Forgot PIN the intent carries "isSave" false, so the form checks the answer instead
		// of saving it. The wheel value stored earlier (3) chooses the question shown,
		// secret_question_03, and a wrong answer gives secret_err2.
		menu(p, "Forgot PIN");
		Intent ask = next(p);
		assertFalse(ask.getBooleanExtra("isSave", true));
		q = saveSecret(ask, 0, "Tehran");
		assertEquals(q.getString(R.string.secret_question_03), ((TextView) q.findViewById(R.id.pass_secret_txt_question)).getText().toString());
		assertEquals(q.getString(R.string.secret_err2), ShadowToast.getTextOfLatestToast());
		// The right answer opens Pass_edit without the old-PIN step, so a new PIN can be set
		// directly.
		q = saveSecret(ask, 0, "Tabriz");
		Pass_edit e = start(Pass_edit.class, next(q));
		assertEquals(View.GONE, e.findViewById(R.id.pass_edit_laye_old).getVisibility());
		((EditText) e.findViewById(R.id.pass_edit_editT_new1)).setText("4321");
		((EditText) e.findViewById(R.id.pass_edit_editT_new2)).setText("4321");
		e.findViewById(R.id.pass_edit_btn_chenge).performClick();
		assertEquals("4321", App.Share_pass.getString("Password", ""));
	}

	/**
	 * Reads the message of the latest AlertDialog through its shadow without clicking or
	 * dismissing it, so the caller can still press its buttons.
	 */
	private static String dialogTextKeep() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
