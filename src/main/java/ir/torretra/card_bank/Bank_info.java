/*
 * Shows the same bank list as the picker screen, but tapping a bank opens Setting_bank for it
 * instead of returning a choice. Rows are built from resources named "bank"+n for bank numbers 1
 * to App.AllBank. The selected number travels to Setting_bank as the "Bank" extra, along with a
 * fixed "Card_Select" of 0.
 */
package ir.torretra.card_bank;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import ir.torretra.clas.App;

public class Bank_info extends Activity {

	private ListView listView;
	private BankAdapter adapter;
	private Resources GR;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank_info);
		GR = getResources();
		adapter = new BankAdapter();
		listView = (ListView) findViewById(R.id.bank_info_listView);
		listView.setAdapter(adapter);
	}

	private class BankAdapter extends BaseAdapter {

		/**
		 * Row count equals App.AllBank, the number of banks.
		 */
		public int getCount() {
			return App.AllBank;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Converts the 0-based position to the 1-based bank number used in resource names and
			// extras.
			return ViewCards(position + 1, view);
		}
	}
	
	/**
	 * Inflates a fresh row on every call, looks up the string and drawable named "bank"+xn (e.g.
	 * "bank2" for xn 2), and wires the button to open that bank's settings.
	 */
	private View ViewCards(final int xn, View view) {
		view = LayoutInflater.from(this).inflate(R.layout.item_bank, null);
		final Button btn_bank = (Button) view.findViewById(R.id.item_bank_btn);
		final ImageView img_bank = (ImageView) view
				.findViewById(R.id.item_bank_img);
		final String sBank = getString(GR.getIdentifier("bank" + xn, "string",
				getPackageName()));
		final int iBank = GR.getIdentifier("bank" + xn, "drawable",
				getPackageName());
		btn_bank.setText(sBank);
		img_bank.setImageResource(iBank);
		btn_bank.setOnClickListener(new android.widget.Button.OnClickListener() {
			public void onClick(View v) {
				Intent In = new Intent(Bank_info.this, Setting_bank.class);
				// Setting_bank receives the bank number and a "Card_Select" value of 0.
				In.putExtra("Bank", xn);
				In.putExtra("Card_Select", 0);
				// This list stays open underneath, so returning from Setting_bank lands back here.
				startActivity(In);

			}
		});
		return view;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBar actionBar = getActionBar();
		// Enables the up arrow; pressing it reaches onBackPressed through onOptionsItemSelected.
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
		finish();
	}

}
