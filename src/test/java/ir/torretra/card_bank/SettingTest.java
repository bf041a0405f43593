/*
 * Checks the settings screen and the screens it opens. The checks cover check boxes that write
 * App.Share_setting, the camera and device-admin options, card text size and shadow, font choice,
 * and saving and loading a backup file. Each test acts on real views and dialogs, plus Robolectric
 * shadows for the package manager, cameras and DevicePolicyManager. It then reads preferences,
 * toasts, started intents or files under external storage. Loading goes through pick, which clicks
 * a file-list row by name, and load, which walks a folder path, enters a PIN and advances the
 * looper until the load is done. write builds backup files by hand so loading can be tried on
 * content the app did not produce.
 */
package ir.torretra.card_bank;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ir.torretra.clas.App;
import ir.torretra.clas.DeviceAdmin;

/** Jobs 21, 22, 26, 27: setting check boxes, card text, fonts, backup save and load. */
public class SettingTest extends AppTestBase {



	/**
	 * Clicks a button of the latest AlertDialog, chosen by a BUTTON_ constant, and idles so the
	 * handler's effects are visible.
	 */
	private static void dialogButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	private static CheckBox box(Activity a, int id) {
		return (CheckBox) a.findViewById(id);
	}

	@Test
	public void checkBoxesAreStoredAndCameraNeedsAFrontCamera() {
		Setting s = start(Setting.class, null);
		// Exit and icon move start checked, and each click flips its box and writes its own key at
		// once.
		assertTrue(box(s, R.id.setting_chbox_exit).isChecked() && box(s, R.id.setting_chbox_iconMove).isChecked());
		box(s, R.id.setting_chbox_exit).performClick();
		box(s, R.id.setting_chbox_notifi).performClick();
		box(s, R.id.setting_chbox_iconMove).performClick();
		assertFalse(App.Share_setting.getBoolean("chBoxExit", true));
		assertTrue(App.Share_setting.getBoolean("chBox_notifi", false));
		assertFalse(App.Share_setting.getBoolean("chboxIconMove", true));

		CheckBox camera = box(s, R.id.setting_chbox_camera);
		// Without the camera feature the click is refused with a toast. With one ordinary camera
		// it is refused again, and in neither case is the box checked or the key stored.
		camera.performClick();
		assertEquals("Device No Camera!", ShadowToast.getTextOfLatestToast());
		shadowOf(s.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		camera.performClick();
		assertEquals("Device No Front Camera!", ShadowToast.getTextOfLatestToast());
		assertFalse(camera.isChecked() || App.Share_setting.getBoolean("chBox_camera", false));
		// With a second camera registered, the click is accepted and "chBox_camera" is stored.
		ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
		camera.performClick();
		assertTrue(App.Share_setting.getBoolean("chBox_camera", false));

		// Ticking uninstall protection asks for device admin through ACTION_ADD_DEVICE_ADMIN.
		// After the shadow marks DeviceAdmin active, a fresh Setting shows the box checked, and
		// unticking it removes the admin.
		box(s, R.id.setting_chbox_unistall).performClick();
		Intent admin = shadowOf(s).getNextStartedActivityForResult().intent;
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.getAction());
		DevicePolicyManager dpm = (DevicePolicyManager) s.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName name = new ComponentName(s, DeviceAdmin.class);
		shadowOf(dpm).setActiveAdmin(name);
		s = start(Setting.class, null);
		assertTrue(box(s, R.id.setting_chbox_unistall).isChecked());
		box(s, R.id.setting_chbox_unistall).performClick();
		assertFalse(dpm.isAdminActive(name));

		// Opens the photo folder with ACTION_VIEW and type "resource/folder". Once checkActivities
		// makes intents that no activity can handle fail, the same click shows a toast with the
		// folder path instead.
		clickText(s, "Wrong PIN photos");
		Intent folder = next(s);
		assertEquals(Intent.ACTION_VIEW, folder.getAction());
		assertEquals("resource/folder", folder.getType());
		assertTrue(new File(folder.getData().getPath()).isDirectory());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		clickText(s, "Wrong PIN photos");
		assertEquals(folder.getData().getPath() + "/", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cardTextSizeAndShadowAreStored() {
		Setting s = start(Setting.class, null);
		clickText(s, "Card text");
		Card_text c = start(Card_text.class, next(s));
		SeekBar seek = c.findViewById(R.id.card_text_seekBar);
		TextView num = c.findViewById(R.id.item_card_txt_num);
		// The slider starts at 5. Moving it to 10 gives a 25 sp card number, and ticking shadow
		// gives radius 10; both show before saving.
		assertEquals(5, seek.getProgress());
		seek.setProgress(10);
		box(c, R.id.card_text_chBox_shadow).setChecked(true);
		assertEquals(25 * c.getResources().getDisplayMetrics().scaledDensity, num.getTextSize(), 0.1);
		assertEquals(10, num.getShadowRadius(), 0.1);
		// Save stores the size in sp (25, not the slider's 10) and the shadow flag, then opens
		// Main and finishes. A new Card_text maps 25 back to slider position 10.
		clickText(c, "Save");
		assertEquals(25, App.Share_setting.getInt("Card_text", 0));
		assertTrue(App.Share_setting.getBoolean("Card_text_shadow", false));
		assertEquals(Main.class.getName(), next(c).getComponent().getClassName());
		assertTrue(c.isFinishing());
		c = start(Card_text.class, null);
		assertEquals(10, ((SeekBar) c.findViewById(R.id.card_text_seekBar)).getProgress());
		assertTrue(box(c, R.id.card_text_chBox_shadow).isChecked());
	}

	@Test
	public void fontIsPickedConfirmedAndStored() {
		Setting s = start(Setting.class, null);
		clickText(s, "Font");
		Fonts f = start(Fonts.class, next(s));
		ViewGroup group = f.findViewById(R.id.fonts_RG_laye);
		// Two fonts are listed, with Homa checked when nothing is stored.
		assertEquals(2, group.getChildCount());
		RadioButton dejavu = (RadioButton) group.getChildAt(0), homa = (RadioButton) group.getChildAt(1);
		assertEquals("DejaVuSerif\n(Font Test)", dejavu.getText().toString());
		assertTrue(homa.isChecked());
		// Picking a font asks for confirmation (FontChenge). Cancelling restores the previous
		// radio and leaves the stored font as Homa, while confirming stores the chosen file name.
		dejavu.performClick();
		assertEquals(f.getString(R.string.FontChenge), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		dialogButton(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(homa.isChecked());
		assertEquals("Homa.ttf", App.Share_setting.getString("Font", "Homa.ttf"));
		dejavu.performClick();
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("DejaVuSerif.ttf", App.Share_setting.getString("Font", ""));
	}

	/**
	 * Matches rows by their item_files_txt text and clicks that row's item_files_laye view; the
	 * test fails when no row has the name.
	 */
	private static void pick(Backup b, String name) {
		ViewGroup list = b.findViewById(R.id.backup_laye_list);
		for (int i = 0; i < list.getChildCount(); i++)
			if (((TextView) list.getChildAt(i).findViewById(R.id.item_files_txt)).getText().toString().equals(name)) {
				list.getChildAt(i).findViewById(R.id.item_files_laye).performClick();
				return;
			}
		fail("no file " + name);
	}

	/**
	 * Each name in path opens a folder or selects a file, starting at the external storage root
	 * where write puts its files. A selected file must show the PIN layout. After OK the main
	 * looper is advanced 12 s so the load has completed.
	 */
	private static Backup load(Intent in, String pin, String... path) {
		Backup b = start(Backup.class, in);
		for (String name : path)
			pick(b, name);
		assertEquals(View.VISIBLE, b.findViewById(R.id.backup_laye_pass).getVisibility());
		((EditText) b.findViewById(R.id.backup_editT_pass)).setText(pin);
		b.findViewById(R.id.backup_btn_ok).performClick();
		ShadowLooper.idleMainLooper(12000, TimeUnit.MILLISECONDS);
		return b;
	}

	@Test
	public void backupSavesThenLoadsWithItsPin() {
		// The backup holds card slot 1 and PIN 1234, and its file name must match "Backup
		// yyyy-MM-dd_HH.mm.bk".
		putCard(1, 3, "6037991234567890", "Ali");
		App.Sh_edit_pass.putString("Password", "1234").apply();
		Setting s = start(Setting.class, null);
		clickText(s, "Save backup");
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		ShadowLooper.idleMainLooper(12000, TimeUnit.MILLISECONDS);
		assertEquals(s.getString(R.string.BackupSaveok), ShadowToast.getTextOfLatestToast());
		String[] files = new File(Environment.getExternalStorageDirectory(), "TorreTra/CardBank/Backup").list();
		assertEquals(1, files.length);
		assertTrue(files[0].matches("Backup \\d{4}-\\d\\d-\\d\\d_\\d\\d\\.\\d\\d\\.bk"));

		// Current data is changed so a restore can be seen: slot 1 is overwritten, slot 2 is added
		// and the PIN becomes 9999.
		putCard(1, 5, "5892101111111111", "Reza");
		putCard(2, 6, "5022201111111111", "Sara");
		App.Sh_edit_pass.putString("Password", "9999").apply();
		clickText(s, "Load backup");
		Intent in = next(s);
		// The current PIN 9999 fails against a backup saved under 1234. The error layout shows
		// BackupLoadEr and the cards stay as they are.
		Backup b = load(in, "9999", "TorreTra", "CardBank", "Backup", files[0]);
		assertEquals(View.VISIBLE, b.findViewById(R.id.backup_laye_error).getVisibility());
		assertEquals(b.getString(R.string.BackupLoadEr), ((TextView) b.findViewById(R.id.backup_txt_err)).getText().toString());
		assertEquals("Reza", App.Share_card.getString("name1", ""));
		b.findViewById(R.id.backup_btn_error).performClick();
		assertTrue(b.isFinishing());

		// With 1234 the load succeeds: it restores the PIN and slot 1, and removes slot 2, which
		// the backup did not contain.
		b = load(in, "1234", "TorreTra", "CardBank", "Backup", files[0]);
		assertEquals("Done!", ((TextView) b.findViewById(R.id.backup_title_err)).getText().toString());
		assertEquals("1234", App.Share_pass.getString("Password", ""));
		assertEquals("Ali", App.Share_card.getString("name1", ""));
		assertEquals("6037991234567890", App.Share_card.getString("Cardn1", ""));
		assertEquals(3, App.Share_card.getInt("Bank1", 0));
		assertFalse(App.Share_card.contains("name2"));
	}

	/**
	 * Writes map as one serialized object to a file in the external storage root.
	 */
	private static void write(String name, HashMap<String, Object> map) throws Exception {
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(Environment.getExternalStorageDirectory(), name)));
		out.writeObject(map);
		out.close();
	}

	@Test
	public void backupRefusesForeignClassesAndBadData() throws Exception {
		App.Sh_edit_pass.putString("Password", "5555").apply();
		String pin = Base64.encodeToString("1234".getBytes("UTF-8"), Base64.DEFAULT);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Password", pin);
		map.put("when", new Date());
		write("Evil.bk", map);
		Backup b = start(Backup.class, null);
		pick(b, "Evil.bk");
		assertEquals(View.GONE, b.findViewById(R.id.backup_laye_pass).getVisibility());
		assertEquals("Error Open File!", ShadowToast.getTextOfLatestToast());
		assertTrue(App.Share_Backup.getAll().isEmpty());
		assertEquals("5555", App.Share_pass.getString("Password", ""));

		// This map holds only a PIN stored as an Integer rather than a string. The file reaches
		// the PIN prompt, yet the load fails with the same toast and the stored PIN stays 5555.
		map.clear();
		map.put("Password", 1234);
		write("Bad.bk", map);
		load(null, "1234", "Bad.bk");
		assertEquals("Error Open File!", ShadowToast.getTextOfLatestToast());
		assertEquals("5555", App.Share_pass.getString("Password", ""));
	}
}
