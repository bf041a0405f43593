/*
 * Shows the app's settings screen and keeps each checkbox in step with stored preferences: values
 * load in onCreate from App.Share_setting, and each listener writes the new value back through
 * App.Sh_edit_setting with apply. The uninstall box is driven by DevicePolicyManager and is
 * re-read in onResume, so it follows whether the DeviceAdmin receiver is active rather than any
 * stored flag. Button handlers open other screens, show or reset the secret question, open the
 * password-error photo folder, or build a backup. For a backup, every App.Share_card entry plus
 * the password is copied into the backup preferences, and that map is serialized to a dated file
 * after a 12-second progress dialog.
 */
package ir.torretra.card_bank;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import ir.torretra.clas.App;
import ir.torretra.clas.DeviceAdmin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Click handlers named onClick_* take a View and are bound by the layout; their names must match
 * the layout's onClick attributes.
 */
public class Setting extends Activity
{
	// Device Policy
	private DevicePolicyManager DPM;
	/**
	 * Names the DeviceAdmin receiver; the same instance is used to check, request and remove admin
	 * rights, so all three refer to one component.
	 */
	private ComponentName ComName;

	private CheckBox chBox_exit;
	private CheckBox chBox_camera;
	private CheckBox chBox_notifi;
	private CheckBox chBox_unistall;
	private CheckBox chbox_iconMove;
	private TextView txt_unistall;
	private ProgressDialog PDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);

		// Device Policy
		ComName = new ComponentName(getApplicationContext(), DeviceAdmin.class);
		DPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);

		// FindDataView
		chBox_exit = (CheckBox) findViewById(R.id.setting_chbox_exit);
		chBox_camera = (CheckBox) findViewById(R.id.setting_chbox_camera);
		chBox_notifi = (CheckBox) findViewById(R.id.setting_chbox_notifi);
		chBox_unistall = (CheckBox) findViewById(R.id.setting_chbox_unistall);
		chbox_iconMove = (CheckBox) findViewById(R.id.setting_chbox_iconMove);
		txt_unistall = (TextView) findViewById(R.id.setting_txt_unistall);

		// Defaults differ per box: exit and icon-move start checked, camera and notification start
		// unchecked. Keys must match the ones the listeners below write, e.g. "chBoxExit" and
		// "chboxIconMove", which do not follow the field names.
		chBox_exit.setChecked(App.Share_setting.getBoolean("chBoxExit", true));
		chBox_camera.setChecked(App.Share_setting.getBoolean("chBox_camera", false));
		chBox_notifi.setChecked(App.Share_setting.getBoolean("chBox_notifi", false));
		chbox_iconMove.setChecked(App.Share_setting.getBoolean("chboxIconMove", true));

		// Event CheckBox
		chbox_iconMove.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				App.Sh_edit_setting.putBoolean("chboxIconMove", isChecked);
				App.Sh_edit_setting.apply();
			}
		});

		chBox_notifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				App.Sh_edit_setting.putBoolean("chBox_notifi", isChecked);
				App.Sh_edit_setting.apply();
			}
		});
		chBox_exit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				App.Sh_edit_setting.putBoolean("chBoxExit", isChecked);
				App.Sh_edit_setting.apply();
			}
		});
		chBox_camera.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Turning the box on is stored only after two checks pass. Turning it off is
				// always stored.
				if (isChecked)
				{
					if (App.isDeviceSupportCamera(Setting.this))
					{
						// At least two cameras is taken to mean a front camera exists. With one
						// camera the box is unchecked again.
						if (Camera.getNumberOfCameras() >= 2)
						{

							App.Sh_edit_setting.putBoolean("chBox_camera", true);
							App.Sh_edit_setting.apply();
						}
						else
						{
							// setChecked(false) fires this same listener with isChecked false,
							// which stores false. The stored value therefore stays false when a
							// check fails.
							chBox_camera.setChecked(false);
							Toast.makeText(getApplicationContext(), "Device No Front Camera!", Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						chBox_camera.setChecked(false);
						Toast.makeText(getApplicationContext(), "Device No Camera!", Toast.LENGTH_SHORT).show();
					}

				}
				else
				{
					App.Sh_edit_setting.putBoolean("chBox_camera", false);
					App.Sh_edit_setting.apply();
				}
			}
		});

		chBox_unistall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// onResume sets the box from the device's state; an admin already active is not asked again.
				if (isChecked && !DPM.isAdminActive(ComName))
				{
					Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
					intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, ComName);
					intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, txt_unistall.getText().toString());
					// Request code 1 is not read back here. Whether the user granted admin rights
					// is picked up in onResume, which resets the box from isAdminActive.
					startActivityForResult(intent, 1);
				}
				else if (!isChecked)
				{
					// onResume's setChecked also lands here when admin is inactive, so this line
					// runs in that case too.
					DPM.removeActiveAdmin(ComName);
				}
			}
		});
	}

	public void onClick_ussd(View v)
	{
		Intent In = new Intent(this, Ussd.class);
		startActivity(In);
	}

	public void onClick_card_text(View v)
	{
		Intent In = new Intent(this, Card_text.class);
		startActivity(In);

	}

	public void onClick_pass_bg(View v)
	{
		Intent In = new Intent(this, Pass_bg.class);
		In.putExtra("isLayeNew", false);
		startActivity(In);

	}

	public void onClick_pass(View v)
	{
		Intent In = new Intent(this, Pass_edit.class);
		In.putExtra("isLayeNew", false);
		startActivity(In);
	}

	public void onClick_secret(View v)
	{
		Secret(Setting.this);
	}

	/**
	 * Static so any Context can start it, not only this screen. A "SecretWheel" value of -1
	 * (absent) means no secret is stored. In that case Pass_secret opens directly in save mode.
	 * Otherwise the dialog offers two choices: delete both secret keys, or open Pass_secret to set
	 * a new one.
	 */
	public static void Secret(final Context context)
	{
		int index = App.Share_pass.getInt("SecretWheel", -1);

		if (index == -1)
		{
			Intent In = new Intent(context, Pass_secret.class);
			In.putExtra("isSave", true);
			context.startActivity(In);
		}
		else
		{
			AlertDialog.Builder aDialog = new AlertDialog.Builder(context);
			aDialog.setTitle(R.string.secret_title);
			aDialog.setIcon(R.drawable.ic_secret);
			aDialog.setMessage(R.string.secret_wat);
			aDialog.setPositiveButton(context.getString(R.string.secret_Btn1), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Both keys are removed together so the -1 check above sees "no secret" on the
					// next call.
					App.Sh_edit_pass.remove("SecretQuestion");
					App.Sh_edit_pass.remove("SecretWheel");
					App.Sh_edit_pass.apply();
					Toast.makeText(context, context.getString(R.string.secret_del), Toast.LENGTH_SHORT).show();
				}
			});
			aDialog.setNegativeButton(context.getString(R.string.secret_Btn2), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Intent In = new Intent(context, Pass_secret.class);
					In.putExtra("isSave", true);
					context.startActivity(In);
				}
			});
			aDialog.show();
		}
	}

	public void onClick_font(View v)
	{
		Intent In = new Intent(this, Fonts.class);
		startActivity(In);

	}

	public void onClick_camera(View v)
	{
		// Folder sits under the external storage root; mkdirs' result is not checked, so a failure
		// only shows up when opening it.
		String path = Environment.getExternalStorageDirectory().toString() + "/TorreTra/CardBank/PassError/";
		File dir = new File(path);

		if (!dir.exists())
			dir.mkdirs();

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(dir), "resource/folder");
		// Only some file managers open a folder; without one the folder's path is shown.
		try
		{
			startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			Toast.makeText(getApplicationContext(), path, Toast.LENGTH_LONG).show();
		}
	}

	public void onClick_save_backup(View v)
	{
		// Final because the timer's onFinish reads it after this method has returned.
		final String path = Environment.getExternalStorageDirectory().toString() + "/TorreTra/CardBank/Backup/";
		File dir = new File(path);
		if (!dir.exists())
			dir.mkdirs();

		// Minute precision: two backups in the same minute get the same file name, and
		// FileOutputStream replaces the earlier file.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH.mm");
		final String date = df.format(new Date());

		AlertDialog.Builder aDialog = new AlertDialog.Builder(this);
		aDialog.setTitle("Save Backup?");
		aDialog.setIcon(R.drawable.ic_backup);
		aDialog.setMessage(getString(R.string.BackupSaveN1) + "\n" + path + "\n" + getString(R.string.BackupSaveN2));
		aDialog.setPositiveButton("Backup", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				PDialog = ProgressDialog.show(Setting.this, "Please wait...", "Load Data from app: " + getString(R.string.app_name), true);
				// Runs 12000 ms with a tick every 500 ms. Integer division gives whole seconds,
				// e.g. 9500 ms and 9000 ms both give 9, so each message may be set more than once.
				// The messages are only display; nothing is saved until onFinish.
				new CountDownTimer(12000, 500)
				{
					@Override
					public void onTick(long millisUntilFinished)
					{
						long Sec = millisUntilFinished / 1000;

						if (Sec == 9)
							PDialog.setMessage("Check info app");
						else if (Sec == 6)
							PDialog.setMessage("Load Cards info");
						else if (Sec == 3)
							PDialog.setMessage("Check Password");
					}

					@Override
					public void onFinish()
					{
						// The file is written on the main thread once the timer ends. The dialog
						// is dismissed whether or not saving worked.
						boolean save = SaveSharedPreferencesToFile(path + "Backup " + date + ".bk");

						PDialog.dismiss();

						if (save)
							Toast.makeText(getApplicationContext(), getString(R.string.BackupSaveok), Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(getApplicationContext(), "Create Backup File Error!", Toast.LENGTH_SHORT).show();
					}
				}.start();
			}
		});
		aDialog.setNegativeButton("Cancel", null);
		aDialog.show();
	}

	public void onClick_load_backup(View v)
	{
		Intent In = new Intent(this, Backup.class);
		startActivity(In);
	}

	/**
	 * Returns true only if every step up to writeObject finished without an exception. Errors from
	 * flush or close are ignored and do not change the result.
	 */
	private boolean SaveSharedPreferencesToFile(String filePath)
	{
		boolean res = false;
		String Password = App.Share_pass.getString("Password", "");
		File dst = new File(filePath);

		ObjectOutputStream output = null;
		try
		{
			// Clearing first means the backup holds only current card entries plus the password,
			// with nothing left from an earlier run.
			App.Sh_edit_Backup.clear();

			Map<String, ?> entries = App.Share_card.getAll();
			for (Map.Entry<String, ?> entry : entries.entrySet())
			{
				String key = entry.getKey();
				Object value = entry.getValue();

				// Values of any other type, such as string sets, match no branch and are left out
				// of the backup.
				if (value instanceof Boolean)
				{
					App.Sh_edit_Backup.putBoolean(key, ((Boolean) value).booleanValue());
				}
				else if (value instanceof Float)
				{
					App.Sh_edit_Backup.putFloat(key, ((Float) value).floatValue());
				}
				else if (value instanceof Integer)
				{
					App.Sh_edit_Backup.putInt(key, ((Integer) value).intValue());
				}
				else if (value instanceof Long)
				{
					App.Sh_edit_Backup.putLong(key, ((Long) value).longValue());
				}
				else if (value instanceof String)
				{
					// Strings are stored as Base64 of their UTF-8 bytes, with line breaks per
					// Base64.DEFAULT. A restore has to decode them the same way.
					String Str = Base64.encodeToString(value.toString().getBytes("UTF-8"), Base64.DEFAULT);
					App.Sh_edit_Backup.putString(key, Str);
				}
			}

			String Str = Base64.encodeToString(Password.getBytes("UTF-8"), Base64.DEFAULT);
			// Written after the card loop, so a card entry keyed "Password" would be replaced by
			// this value.
			App.Sh_edit_Backup.putString("Password", Str);
			App.Sh_edit_Backup.apply();

			output = new ObjectOutputStream(new FileOutputStream(dst));
			// The whole map is written as one Java-serialized object. The reader must cast it back
			// to a Map.
			output.writeObject(App.Share_Backup.getAll());

			res = true;
		}
		catch (Exception e)
		{
		}
		finally
		{
			try
			{
				if (output != null)
				{
					output.flush();
					output.close();
				}
			}
			catch (Exception ex)
			{
			}
		}
		return res;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		ActionBar actionBar = getActionBar();
		// Shows the up arrow; a tap on it arrives in onOptionsItemSelected as android.R.id.home.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (android.R.id.home == id)
			onBackPressed();

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Re-reads the device state each time the screen returns, including after the add-admin
		// screen closes. This keeps the box true to the device even when the user refused.
		chBox_unistall.setChecked(DPM.isAdminActive(ComName));
	}

	@Override
	public void onBackPressed()
	{
		// Just closes the screen; every checkbox change has already been stored by its listener.
		finish();
	}
}
