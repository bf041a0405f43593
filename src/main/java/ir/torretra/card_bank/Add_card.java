/*
 * Lets the user enter a new bank card or edit a stored one, with each card kept in a numbered
 * slot. onCreate reads the "Card_Select" extra: 0 means a new card, whose free slot new_card
 * finds; any other value fills the fields from App.Share_card keys ending in that slot and from
 * App.Share_Bank_info keys ending in the bank code. Save shows a progress dialog for two seconds,
 * then validates. Any failed check goes through Dialog_error, which clears isSave, so Card_add
 * only dismisses the dialog; otherwise Card_add stores everything and returns to Main.
 */
package ir.torretra.card_bank;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonRectangle;

import ir.torretra.clas.App;

public class Add_card extends Activity {
	/**
	 * Bank code, where 0 means no bank chosen. It is the suffix for the "bank" drawable and string
	 * and for the USSD and phone keys. It is static, so code outside this instance can reach it.
	 */
	static int Bank;
	private EditText Etx_cardn1, Etx_cardn2, Etx_cardn3, Etx_cardn4,
			Etx_user_phone, Etx_cvv2, Etx_hesab, Etx_mah, Etx_name_card,
			Etx_shaba, Etx_shobe, Etx_year, Etx_help;
	static EditText Etx_ussd, Etx_phone;
	private ButtonRectangle btn_save, btn_bank;
	static ImageView ad_img_bank;
	private Resources GR;
	static TextView txt_name_bank;
	private ProgressDialog PDialog;
	private Vibrator vibrator;
	/**
	 * Set at the start of each save attempt and cleared by Dialog_error; Card_add writes only
	 * while it is still true.
	 */
	private boolean isSave;
	/**
	 * Slot number used as the key suffix for every card value; 0 on entry means a new card and is
	 * replaced by new_card.
	 */
	private int Selec; // Selec Add new card
              
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_card);
		GR = getResources();
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		btn_save = (ButtonRectangle) findViewById(R.id.add_btn_save);
		btn_bank = (ButtonRectangle) findViewById(R.id.add_btn_bank);
		ad_img_bank = (ImageView) findViewById(R.id.add_image_bank);
		Etx_cardn1 = (EditText) findViewById(R.id.add_editText_cardn1);
		Etx_cardn2 = (EditText) findViewById(R.id.add_editText_cardn2);
		Etx_cardn3 = (EditText) findViewById(R.id.add_editText_cardn3);
		Etx_cardn4 = (EditText) findViewById(R.id.add_editText_cardn4);
		Etx_user_phone = (EditText) findViewById(R.id.add_editText_user_phone);
		Etx_cvv2 = (EditText) findViewById(R.id.add_editText_cvv2);
		Etx_hesab = (EditText) findViewById(R.id.add_editText_hesab);
		Etx_mah = (EditText) findViewById(R.id.add_editText_mah);
		Etx_name_card = (EditText) findViewById(R.id.add_editText_name_card);
		Etx_shaba = (EditText) findViewById(R.id.add_editText_shaba);
		Etx_shobe = (EditText) findViewById(R.id.add_editText_shobe);
		Etx_ussd = (EditText) findViewById(R.id.add_editText_ussd);
		Etx_year = (EditText) findViewById(R.id.add_editText_year);
		Etx_phone = (EditText) findViewById(R.id.add_editText_phone);
		Etx_help = (EditText) findViewById(R.id.add_editText_help);
		txt_name_bank = (TextView) findViewById(R.id.add_txt_name_bank);

		Bundle extras = getIntent().getExtras();
		// The launching intent must carry the "Card_Select" extra.
		Selec = extras.getInt("Card_Select");
		if (Selec == 0) {
			Bank = 0;
			new_card();

			txt_name_bank.setText(getString(R.string.flash) + "  "
					+ txt_name_bank.getText().toString());

			ActionBar actionBar = getActionBar();
			actionBar.setTitle(R.string.add_title);
			actionBar.setIcon(R.drawable.ic_item_new);
		} else {
			// An existing card keeps its stored bank, and the bank button is disabled so it cannot
			// be changed here.
			Bank = App.Share_card.getInt("Bank" + Selec, 0);
			btn_bank.setEnabled(false);
			ad_img_bank.setImageResource(GR.getIdentifier("bank" + Bank,
					"drawable", getPackageName()));
			txt_name_bank.setTextColor(Color.parseColor("#000000"));
			txt_name_bank.setText(getString(R.string.flash)
					+ "  "
					+ getString(GR.getIdentifier("bank" + Bank, "string",
							getPackageName())));

			String Cn = App.Share_card.getString("Cardn" + Selec, "");

			// The stored number must hold at least 16 characters. Card_add writes the four groups
			// joined, so "1234","5678","9012","3456" becomes "1234567890123456" and splits back
			// the same way.
			Etx_cardn1.setText(Cn.substring(0, 4));
			Etx_cardn2.setText(Cn.substring(4, 8));
			Etx_cardn3.setText(Cn.substring(8, 12));
			Etx_cardn4.setText(Cn.substring(12, 16));

			Etx_name_card.setText(App.Share_card.getString("name" + Selec, ""));
			Etx_user_phone.setText(App.Share_card.getString("user_phone"
					+ Selec, ""));
			Etx_year.setText(App.Share_card.getString("year" + Selec, ""));
			Etx_mah.setText(App.Share_card.getString("mah" + Selec, ""));
			Etx_cvv2.setText(App.Share_card.getString("cvv2" + Selec, ""));
			// USSD and phone are stored per bank, not per card, so editing them here changes them
			// for every card of that bank.
			Etx_ussd.setText(App.Share_Bank_info.getString("ussd" + Bank, ""));
			Etx_shaba.setText(App.Share_card.getString("shaba" + Selec, ""));
			Etx_shobe.setText(App.Share_card.getString("shobe" + Selec, ""));
			Etx_hesab.setText(App.Share_card.getString("hesab" + Selec, ""));
			Etx_phone.setText(App.Share_Bank_info.getString("phone" + Bank, ""));
			Etx_help.setText(App.Share_card.getString("help" + Selec, ""));

		}

		// Each group moves focus to the next field once it holds four characters, so the number
		// can be typed in one run.
		Etx_cardn1.addTextChangedListener(new TextWatcher() // Card Num
				{

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						if (s.length() == 4) {
							Etx_cardn2.requestFocus();

						}
					}
				});

		Etx_cardn2.addTextChangedListener(new TextWatcher() // Card Num
				{

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						if (s.length() == 4) {
							Etx_cardn3.requestFocus();

						}
					}
				});

		Etx_cardn3.addTextChangedListener(new TextWatcher() // Card Num
				{

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						if (s.length() == 4) {
							Etx_cardn4.requestFocus();

						}
					}
				});

		Etx_cardn4.addTextChangedListener(new TextWatcher() // Card Num
				{

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						if (s.length() == 4) {
							Etx_name_card.requestFocus();

						}
					}
				});

		btn_bank.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent In = new Intent(getApplicationContext(), Bank.class);
				startActivity(In);
			}

		});

		btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isSave = true;
				PDialog = ProgressDialog.show(Add_card.this,
						"Please wait...", "Check bank info", true);
				// Runs for 2000 ms with a tick every 500 ms. The message depends on whole
				// half-seconds left: 1200 ms gives 1200/500 = 2, "Check Card Number"; 700 ms gives
				// 1, "Check Data".
				new CountDownTimer(2000, 500) {
					public void onTick(long millisUntilFinished) {
						long halfSeconds = millisUntilFinished / 500;

						if (halfSeconds == 2)
							PDialog.setMessage("Check Card Number");
						else if (halfSeconds == 1)
							PDialog.setMessage("Check Data");
					}

					public void onFinish() {

						// Checks in order: a bank is chosen, the card number is not fully empty,
						// each group has at least four characters, and the month is in range. Only
						// the first failing branch shows its dialog.
						if (Bank == 0) {
							Dialog_error(getString(R.string.add_err1));
						} else {
							if ((Etx_cardn1.length() == 0)
									&& (Etx_cardn2.length() == 0)
									&& (Etx_cardn3.length() == 0)
									&& (Etx_cardn4.length() == 0))
								Dialog_error(getString(R.string.add_err3));
							else if (!((Etx_cardn1.length() >= 4)
									&& (Etx_cardn2.length() >= 4)
									&& (Etx_cardn3.length() >= 4) && (Etx_cardn4
									.length() >= 4))) {

								Dialog_error(getString(R.string.add_err4));
							} else

							if (Etx_mah.length() > 0) {
								// An empty month is accepted. A filled one must be 1 to 12, so
								// "13" or "0" is rejected.
								int mah = Integer.parseInt(Etx_mah.getText()
										.toString());
								if ((mah > 12) || (mah < 1)) {
									Dialog_error(getString(R.string.add_err2));
								}
							}
						}
						// Called whatever the checks found; isSave, cleared by any failed check,
						// decides whether anything is stored.
						Card_add();
					}
				}.start();
			}
		});
	}

	private void Card_add() {
		if (isSave) {
			String n1 = Etx_cardn1.getText().toString();
			String n2 = Etx_cardn2.getText().toString();
			String n3 = Etx_cardn3.getText().toString();
			String n4 = Etx_cardn4.getText().toString();

			// Every card value is keyed by its name plus the slot, for example "Cardn3" for slot
			// 3. A nonzero "Bank" key is what new_card treats as an occupied slot.
			App.Sh_edit_card.putInt("Bank" + Selec, Bank);
			App.Sh_edit_card.putString("Cardn" + Selec, n1 + n2 + n3 + n4);
			App.Sh_edit_card
					.putString("name" + Selec, Etx_name_card.getText().toString());
			App.Sh_edit_card.putString("user_phone" + Selec, Etx_user_phone
					.getText().toString());
			App.Sh_edit_card.putString("cvv2" + Selec, Etx_cvv2.getText().toString());
			App.Sh_edit_card.putString("hesab" + Selec, Etx_hesab.getText().toString());
			App.Sh_edit_card.putString("shaba" + Selec, Etx_shaba.getText().toString());
			App.Sh_edit_card.putString("shobe" + Selec, Etx_shobe.getText().toString());
			App.Sh_edit_card.putString("mah" + Selec, Etx_mah.getText().toString());
			App.Sh_edit_card
					.putString("year" + Selec, Etx_year.getText().toString());
			App.Sh_edit_card.putString("help" + Selec, Etx_help.getText().toString());
			// apply() commits the edits in the background, so the write does not block the UI
			// thread.
			App.Sh_edit_card.apply();

			App.Sh_edit_Bank_info.putString("ussd" + Bank, Etx_ussd.getText().toString());
			App.Sh_edit_Bank_info.putString("phone" + Bank, Etx_phone.getText().toString());
			App.Sh_edit_Bank_info.apply();

			// After a successful save the activity goes to Main and finishes, so back does not
			// return to the form.
			Intent In = new Intent(getApplicationContext(), Main.class);
			startActivity(In);
			finish();
		}
		// Runs on both the saved and the rejected path, so the progress dialog never stays on
		// screen.
		PDialog.dismiss();

	}

	/**
	 * Scans slots 1 to 50 and takes the first one whose stored bank is 0. With slots 1 and 2 used
	 * and slot 3 free, Selec becomes 3. If all 50 are taken, Selec stays 0 and the save button is
	 * disabled.
	 */
	private void new_card() {
		for (int x = 1; x <= 50; x++) {
			int bk = App.Share_card.getInt("Bank" + x, 0);
			if (bk == 0) {
				Selec = x;
				break;
			}
			if (x == 50)
				btn_save.setEnabled(false);
		}
	}

	/**
	 * Shows the message with a warning icon, clears isSave so the pending Card_add call skips
	 * storage, and vibrates for 100 ms. The OK button only closes the dialog.
	 */
	public void Dialog_error(String s) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Error!");
		alertDialog.setIcon(R.drawable.ic_warning);
		alertDialog.setMessage(s);
		alertDialog.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		alertDialog.show();
		isSave = false;
		vibrator.vibrate(100);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBar actionBar = getActionBar();

		// Shows the up arrow so that a tap reaches onOptionsItemSelected as android.R.id.home.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		if (android.R.id.home == id) {
			// Up closes the form without saving, the same as back.
			finish();

		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back also finishes without saving, so edits made since the last save are lost.
		finish();
	}
}
