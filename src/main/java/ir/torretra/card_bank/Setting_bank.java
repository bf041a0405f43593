/*
 * Edits one bank's settings: PIN-card, phone, USSD and SMS numbers stored under keys suffixed with
 * the bank number, plus the SMS filter of the selected card. Both indices come from the intent
 * extras. The SMS numbers are kept as one dash-joined string, which an overlay splits into one
 * editable row per number and joins again on OK. Nothing is stored until "btn_save" writes all
 * fields at once. Back first closes the overlay and only then the screen.
 */
package ir.torretra.card_bank;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Vibrator;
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
import android.widget.Toast;

import ir.torretra.clas.App;

import java.util.ArrayList;

public class Setting_bank extends Activity
{
	/**
	 * Bank number from the intent; it is appended to preference keys and to resource names "bank"
	 * + Bank.
	 */
	private int Bank;
	/**
	 * Card index from the intent; 0 hides the SMS filter and is still used as a key suffix when
	 * saving.
	 */
	private int Selec;
	private Resources GR;
	/**
	 * One EditText per visible row in the overlay, in the order their numbers are joined.
	 */
	private ArrayList<EditText> ListEdit;
	private EditText editT_sms;
	private EditText editT_ussd;
	private EditText editT_phone;
	private EditText editT_pin_card;

	private EditText editT_sms_filter;
	private EditText editT_mojode;
	private EditText editT_CardToCard;
	private EditText editT_bank_name;
	private ImageView img_bank;
	private RelativeLayout laye_edit;
	private LinearLayout laye_list;
	private LinearLayout laye_sms_filter;
	private CheckBox checkBox;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_bank);
		GR = getResources();
		ListEdit = new ArrayList<EditText>();

		// FindViewId
		img_bank = (ImageView) findViewById(R.id.setting_bk_img_bank);
		editT_sms = (EditText) findViewById(R.id.setting_bk_editT_sms);
		editT_ussd = (EditText) findViewById(R.id.setting_bk_editT_ussd);
		editT_phone = (EditText) findViewById(R.id.setting_bk_editT_phone);
		editT_pin_card = (EditText) findViewById(R.id.setting_bk_editT_pin_card);
		editT_bank_name = (EditText) findViewById(R.id.setting_bk_editT_bank_name);
		editT_mojode = (EditText) findViewById(R.id.setting_bk_editT_mojode);
		editT_CardToCard = (EditText) findViewById(R.id.setting_bk_editT_CardToCard);
		editT_sms_filter = (EditText) findViewById(R.id.setting_bk_editT_sms_filter);
		laye_edit = (RelativeLayout) findViewById(R.id.setting_bk_laye_edit);
		laye_list = (LinearLayout) findViewById(R.id.setting_bk_laye_list);
		laye_sms_filter = (LinearLayout) findViewById(R.id.setting_bk_laye_sms_filter);
		checkBox = (CheckBox) findViewById(R.id.setting_bk_checkBox);

		// getExtras must not be null here. A missing "Card_Select" reads as 0, which hides the
		// filter section.
		Bundle Bn = getIntent().getExtras();
		Bank = Bn.getInt("Bank");
		Selec = Bn.getInt("Card_Select");

		if (Selec == 0)
			laye_sms_filter.setVisibility(View.GONE);
		else
		{
			editT_sms_filter.setText(App.Share_card.getString("sms_filter" + Selec, ""));
		}

		// Needs a drawable and a string named "bank" plus the number, e.g. bank3 for Bank 3.
		// getIdentifier gives 0 when one is absent, and getString(0) throws.
		img_bank.setImageResource(GR.getIdentifier("bank" + Bank, "drawable", getPackageName()));
		editT_bank_name.setText(getString(GR.getIdentifier("bank" + Bank, "string", getPackageName())));

		editT_pin_card.setText(App.Share_Bank_info.getString("pin_card" + Bank, ""));
		editT_phone.setText(App.Share_Bank_info.getString("phone" + Bank, ""));
		editT_ussd.setText(App.Share_Bank_info.getString("ussd" + Bank, ""));
		editT_sms.setText(App.Share_Bank_info.getString("Sms" + Bank, ""));

		// Sms Abort
		checkBox.setChecked(App.Share_setting.getBoolean("BankSecurity" + Bank, false));

		// Checking only shows the warning dialog. The value is stored by "btn_save", so leaving
		// without saving discards it.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
					OnDialog(checkBox.getText().toString(), getString(R.string.Sms_abort));
			}
		});

		// Mojode
		String mo = App.Share_Bank_info.getString("mojode" + Bank, "");

		// An empty stored value shows a fixed placeholder instead. These two fields are not
		// written back by "btn_save".
		if (mo.equals(""))
			editT_mojode.setText(getString(R.string.MojodeNotWork));
		else
			editT_mojode.setText(mo);

		// CardToCard
		String ct = App.Share_Bank_info.getString("CardToCard" + Bank, "");

		if (ct.equals(""))
			editT_CardToCard.setText(getString(R.string.MojodeNotWork));
		else
			editT_CardToCard.setText(ct);
	}

	public void onClicks(View v)
	{
		// Buttons are told apart by their view tag, so each tag string must match the layout.
		String VTag = v.getTag().toString();

		if (VTag.equals("btn_edit"))
		{
			App.KeyboardHide(this, editT_sms);

			// E.g. "1000-2000" becomes two rows. The empty check is needed because splitting ""
			// gives one empty element and would add a blank row.
			String[] NumSmsBank = editT_sms.getText().toString().split("-");

			if (!editT_sms.getText().toString().equals(""))
			{
				for (int N = 0; N < NumSmsBank.length; N++)
					ViewItem(NumSmsBank[N]);
			}

			laye_edit.setVisibility(View.VISIBLE);
		}
		else if (VTag.equals("btn_item_add"))
			ViewItem("");
		else if (VTag.equals("btn_edit_ok"))
		{
			// Rows are joined with "-" between them, e.g. rows "1000" and "2000" give "1000-2000".
			// Joining stops at the first bad row and leaves the overlay open.
			String Txt = "";
			int Si = ListEdit.size();
			boolean isSave = true;

			for (int N = 0; N < Si; N++)
			{
				String T = ListEdit.get(N).getText().toString();
				Txt += T;

				if ((Si - 1) > N)
					Txt += "-";

				// A dash inside a row would split into extra numbers on the next edit. A blank
				// row, checked after removing spaces, would store an empty entry.
				if (T.indexOf("-") != -1)
				{
					Toast.makeText(getApplicationContext(), getString(R.string.Sms_errN6), Toast.LENGTH_SHORT).show();
					isSave = false;
					break;
				}
				else if (T.replace(" ", "").equals(""))
				{
					Toast.makeText(getApplicationContext(), getString(R.string.Sms_errN7), Toast.LENGTH_SHORT).show();
					isSave = false;
					break;
				}
			}

			if (isSave)
			{
				editT_sms.setText(Txt);
				// The overlay is visible here, so this closes it and clears the rows rather than
				// finishing.
				onBackPressed();
			}
		}
		else if (VTag.equals("btn_edit_cancel"))
			onBackPressed();
		else if (VTag.equals("btn_save"))
		{
			App.Sh_edit_Bank_info.putString("pin_card" + Bank, editT_pin_card.getText().toString());
			App.Sh_edit_Bank_info.putString("phone" + Bank, editT_phone.getText().toString());
			App.Sh_edit_Bank_info.putString("ussd" + Bank, editT_ussd.getText().toString());
			App.Sh_edit_Bank_info.putString("Sms" + Bank, editT_sms.getText().toString());
			App.Sh_edit_Bank_info.apply();

			// Written even when Selec is 0 and the filter was hidden, which stores its empty text.
			App.Sh_edit_card.putString("sms_filter" + Selec, editT_sms_filter.getText().toString());
			App.Sh_edit_card.apply();

			App.Sh_edit_setting.putBoolean("BankSecurity" + Bank, checkBox.isChecked());
			App.Sh_edit_setting.apply();

			finish();
		}

	}

	@SuppressLint("InflateParams")
	private void ViewItem(String Txt)
	{
		// Inflated without a parent; the row gets layout parameters when added to laye_list below.
		final View view = LayoutInflater.from(this).inflate(R.layout.item_edit_nb, null);
		final EditText nb_txt = (EditText) view.findViewById(R.id.item_edit_nb_txt);
		ImageButton nb_btn = (ImageButton) view.findViewById(R.id.item_edit_nb_btn);

		nb_txt.setText(Txt);
		nb_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The row is hidden, not detached. Taking it out of ListEdit is what drops it from
				// the joined text, and laye_list is emptied when the overlay closes.
				view.setVisibility(View.GONE);
				ListEdit.remove(nb_txt);
				App.KeyboardHide(Setting_bank.this, nb_txt);
			}
		});

		laye_list.addView(view);
		ListEdit.add(nb_txt);
	}

	private void OnDialog(String title, String Message)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog.setTitle(title);
		alertDialog.setIcon(R.drawable.ic_warning);
		alertDialog.setMessage(Message);
		alertDialog.setPositiveButton("Ok", null);
		alertDialog.show();

		((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(100);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		ActionBar actionBar = getActionBar();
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
	public void onBackPressed()
	{
		// Closing the overlay discards row edits that were not confirmed with OK and empties the
		// rows, so the next "btn_edit" rebuilds them from editT_sms.
		if (laye_edit.getVisibility() == View.VISIBLE)
		{
			laye_edit.setVisibility(View.GONE);
			laye_list.removeAllViews();
			App.KeyboardHide(this, editT_sms);
			ListEdit.clear();
		}
		else
		{
			finish();
		}
	}
}
