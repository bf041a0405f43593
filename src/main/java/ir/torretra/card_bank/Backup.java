/*
 * Lets the user browse external storage, pick a serialized backup file and restore it after a
 * password check. Tapping a folder row rebuilds the list through SearchFile and Viewitem. Tapping
 * a file row calls LoadSharedPreferencesFromFile, which stages the file's map in the backup
 * preferences and, on success, shows the password panel. The OK button runs a 12-second progress
 * timer, then CheckBackup compares the typed password with the staged one and copies the staged
 * entries into the card preferences. isback, set false after a successful restore, stops back
 * navigation from closing the screen.
 */
package ir.torretra.card_bank;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import ir.torretra.clas.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Backup extends Activity {

	/**
	 * Fully qualified class names that resolveClass accepts while reading a backup; any other
	 * class in the stream throws InvalidClassException, so the load returns false.
	 */
	private static final Set<String> BACKUP_CLASSES = new HashSet<String>(Arrays.asList(
			"java.util.HashMap", "java.util.LinkedHashMap", "java.util.TreeMap",
			"java.util.HashSet", "java.util.LinkedHashSet",
			"java.lang.Number", "java.lang.Boolean", "java.lang.Float",
			"java.lang.Integer", "java.lang.Long", "java.lang.String"));

	/**
	 * Starts true; set false once a backup is restored, after which onBackPressed no longer
	 * finishes the activity.
	 */
	private boolean isback=true;
	private ImageButton btn_error, btn_ok, btn_cancel;
	private RelativeLayout laye_error;
	private LinearLayout laye_list;
	private ScrollView laye_pass;
	/**
	 * Scratch lists refilled and emptied by each SearchFile call; they hold no state between
	 * calls.
	 */
	private ArrayList<File> ListFile, ListFolder;
	/**
	 * Storage root; Viewitem omits the "../ Up" row only when the opened folder's path equals this
	 * one.
	 */
	private File rootFolder;
	private ProgressDialog PDialog;
	private EditText editT_pass;
	private TextView title_err , txt_err;
	private CheckBox show_pass;
	private ImageView img_err;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backup);
		ListFile = new ArrayList<File>();
		ListFolder = new ArrayList<File>();
		laye_list = (LinearLayout) findViewById(R.id.backup_laye_list);
		btn_error = (ImageButton) findViewById(R.id.backup_btn_error);
		btn_ok = (ImageButton) findViewById(R.id.backup_btn_ok);
		btn_cancel = (ImageButton) findViewById(R.id.backup_btn_cancel);
		laye_pass = (ScrollView) findViewById(R.id.backup_laye_pass);
		laye_error = (RelativeLayout) findViewById(R.id.backup_laye_error);
		editT_pass = (EditText) findViewById(R.id.backup_editT_pass);
		title_err = (TextView) findViewById(R.id.backup_title_err);
		txt_err = (TextView) findViewById(R.id.backup_txt_err);
		img_err = (ImageView) findViewById(R.id.backup_img_err);
		show_pass = (CheckBox) findViewById(R.id.backup_show_pass);
		File Root = Environment.getExternalStorageDirectory();
		// The first listing is built before rootFolder is set, which works because SearchFile
		// never reads rootFolder.
		SearchFile(Root);
		rootFolder = Root;
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled so a second tap cannot start another timer and
				// CheckBackup run.
				btn_ok.setEnabled(false);
				PDialog = ProgressDialog.show(Backup.this,
						"Please wait...", "Load Data in File", true);
				// Twelve seconds at one-second ticks; m / 1000 truncates, so a tick at 9400 ms
				// gives 9 and switches the message.
				new CountDownTimer(12000, 1000) {
					@Override
					public void onTick(long m) {
						long l = m / 1000;
						if (l == 9) {
							PDialog.setMessage("Check Data info");
						} else if (l == 6) {
							PDialog.setMessage("Check Data app: "
									+ getString(R.string.app_name));
						} else if (l == 2) {
							PDialog.setMessage("Check Password");
						}
					}

					@Override
					public void onFinish() {
						// The password check runs only when the timer ends, and the dialog is
						// dismissed afterwards.
						CheckBackup();
						PDialog.dismiss();
					}
				}.start();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				App.KeyboardHide(Backup.this, editT_pass);
				// Hides the password panel and empties the field so the next file starts with a
				// blank entry.
				laye_pass.setVisibility(View.GONE);
				editT_pass.setText("");
			}
		});
		show_pass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					editT_pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					editT_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
	}

	/**
	 * Appends one row per entry of dir, folders first and then files, each group sorted by File's
	 * natural (path) order. It does not clear laye_list, so a caller rebuilding the view removes
	 * old rows first. listFiles returns null for an unreadable path or a non-directory, so no rows
	 * are added.
	 */
	private void SearchFile(File dir) {
		File[] files = dir.listFiles();
		if (files != null && files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				File F = files[i];
				if (F.isDirectory()) {
					ListFolder.add(F);
				} else {
					ListFile.add(F);
				}
			}
		}
		Collections.sort(ListFolder);
		Collections.sort(ListFile);
		for (int i = 0; i < ListFolder.size(); i++) {
			File F = ListFolder.get(i);
			View view = Viewitem(F, F.getName(), true);
			laye_list.addView(view);
		}
		for (int i = 0; i < ListFile.size(); i++) {
			File F = ListFile.get(i);
			View view = Viewitem(F, F.getName(), false);
			laye_list.addView(view);
		}
		// Emptied so the next call does not re-add this folder's entries.
		ListFolder.clear();
		ListFile.clear();
	}

	/**
	 * Inflates one list row for address. A folder row replaces the list with that folder's
	 * contents, plus an "../ Up" row pointing at the parent unless the folder is the storage root.
	 * A file row tries to stage the file as a backup.
	 */
	private View Viewitem(final File address, String NameFile, final boolean isFolder) {
		View view = LayoutInflater.from(this).inflate(R.layout.item_files, null);
		RelativeLayout laye = (RelativeLayout) view.findViewById(R.id.item_files_laye);
		ImageView img = (ImageView) view.findViewById(R.id.item_files_img);
		TextView txt_name = (TextView) view.findViewById(R.id.item_files_txt);
		laye.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFolder) {
					laye_list.removeAllViews();
					if (!rootFolder.getPath().equals(address.getPath())) {
						View view = Viewitem(address.getParentFile(),"../ Up", true);
						laye_list.addView(view);
					}
					SearchFile(address);
				} else {
					// A true result means the file's map was read and staged, so the user is asked
					// for its password.
					if (LoadSharedPreferencesFromFile(address))
						laye_pass.setVisibility(View.VISIBLE);
					else
						Toast.makeText(getApplicationContext(), "Error Open File!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		txt_name.setText(NameFile);
		if (isFolder) {
			img.setImageResource(R.drawable.ic_folder);
		} else {
			img.setImageResource(R.drawable.ic_file);
		}
		return view;
	}

	/**
	 * Restores the staged backup when the typed password matches the stored one. Both the password
	 * and every String value are stored Base64-encoded and are decoded as UTF-8. Malformed Base64
	 * throws, which is caught and shown as a toast, leaving the panels unchanged.
	 */
	private void CheckBackup() {
    	
		try {
			// Backup values are stored Base64-encoded
			String Password = App.Share_Backup.getString("Password", "");
			String Pass = new String(Base64.decode(Password, Base64.DEFAULT), "UTF-8");
			// An empty stored password becomes "Error!", so an empty field cannot match a backup
			// that has no password.
			if (Pass.equals("")) {
				Pass = "Error!";
			}
			if (editT_pass.getText().toString().equals(Pass)) {
				// From here on, back navigation is blocked; btn_error is the only way out and
				// calls App.OnExit.
				isback=false;
				App.Sh_edit_pass.putString("Password", Pass);
				App.Sh_edit_pass.apply();
				// The password is moved into the password preferences and dropped from the staged
				// backup so it is not copied as card data.
				App.Sh_edit_Backup.remove("Password");
				App.Sh_edit_Backup.apply();
				// Existing card data is wiped, so the restore replaces it rather than merging.
				App.Sh_edit_card.clear();
				Map<String, ?> keys = App.Share_Backup.getAll();
				for (Map.Entry<String, ?> entry : keys
						.entrySet()) {
					String key = entry.getKey();
					Object val = entry.getValue();
					// Boolean, Float, Integer and Long values are copied as they are. Only String
					// values are Base64-decoded; other types are skipped.
					if (val instanceof Boolean) {
						App.Sh_edit_card.putBoolean(key, (Boolean) val);
						continue;
					} else if (val instanceof Float) {
						App.Sh_edit_card.putFloat(key, (Float) val);
						continue;
					} else if (val instanceof Integer) {
						App.Sh_edit_card.putInt(key, (Integer) val);
						continue;
					} else if (val instanceof Long) {
						App.Sh_edit_card.putLong(key, (Long) val);
						continue;
					} else if (val instanceof String) {
						String b = new String(Base64.decode(val.toString(), Base64.DEFAULT), "UTF-8");
						App.Sh_edit_card.putString(key, b);
					}
				}
				App.Sh_edit_card.apply();
				laye_pass.setVisibility(View.GONE);
				laye_error.setVisibility(View.VISIBLE);
				App.KeyboardHide(getApplicationContext(), editT_pass);
				btn_error.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						App.OnExit(Backup.this);
					}
				});
			} else {
				// A wrong password shows the warning panel, and its button returns through
				// onBackPressed, which still finishes because isback is true.
				img_err.setImageResource(R.drawable.ic_warning);
				title_err.setText("Error!");
				txt_err.setText(getString(R.string.BackupLoadEr));
				laye_pass.setVisibility(View.GONE);
				laye_error.setVisibility(View.VISIBLE);
				App.KeyboardHide(getApplicationContext(), editT_pass);
				btn_error.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Error Open File!", Toast.LENGTH_SHORT).show();
		}
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	ActionBar actionBar = getActionBar();
        // Shows the action bar's up arrow, which onOptionsItemSelected routes to onBackPressed.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	int id = item.getItemId();
    	if (android.R.id.home == id) {
    		onBackPressed();
		}
    	return super.onOptionsItemSelected(item);
    }

    @Override
	public void onBackPressed() {
    	if (isback) {
    		finish();
		}
	}
    
    /**
     * Reads one serialized Map from src and stages its Boolean, Float, Integer, Long and String
     * values in the backup preferences. Returns true only when the whole read and copy succeeds.
     * Any exception, including a class outside BACKUP_CLASSES or a stream that is not a Map, is
     * swallowed and gives false.
     */
    private boolean LoadSharedPreferencesFromFile(File src) {
		boolean res = false;
		ObjectInputStream input = null;
		FileInputStream file = null;
		try {
			file = new FileInputStream(src);
			input = new ObjectInputStream(file) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					if (!BACKUP_CLASSES.contains(desc.getName())) {
						throw new InvalidClassException(desc.getName());
					}
					return super.resolveClass(desc);
				}
			};
			// The staged backup is cleared before reading, so entries from a file picked earlier
			// do not survive into this one.
			App.Sh_edit_Backup.clear();
			@SuppressWarnings("unchecked")
			Map<String, ?> entries = (Map<String, ?>) input.readObject();
			for (Map.Entry<String, ?> entry : entries.entrySet()) {
				Object v = entry.getValue();
				String key = entry.getKey(); 
				if (v instanceof Boolean)
					App.Sh_edit_Backup.putBoolean(key, ((Boolean) v).booleanValue());
				else if (v instanceof Float)
					App.Sh_edit_Backup.putFloat(key, ((Float) v).floatValue());
				else if (v instanceof Integer)
					App.Sh_edit_Backup.putInt(key, ((Integer) v).intValue());
				else if (v instanceof Long)
					App.Sh_edit_Backup.putLong(key, ((Long) v).longValue());
				else if (v instanceof String)
					App.Sh_edit_Backup.putString(key, ((String) v));
			}
			App.Sh_edit_Backup.apply();
			res = true;
		} catch (Exception e) {
		} finally {
			try {
				// Closing the object stream also closes the file stream. The file stream is closed
				// directly only when the ObjectInputStream could not be built, for example because
				// of a bad stream header.
				if (input != null) {
					input.close();
				} else if (file != null) {
					file.close();
				}
			} catch (Exception e) {
			}
		}
		return res;
	}
    
}
