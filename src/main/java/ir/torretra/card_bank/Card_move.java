/*
 * Lets the user reorder stored bank cards, which are kept in App.Share_card as groups of keys
 * ending in a slot number from 1 to 50 (Bank, Cardn, name, cvv2 and others, plus numbered CardSms
 * entries). On start, CardMoveToStart runs in the background behind a progress dialog and packs
 * the occupied slots to the front. CardsLoad then counts them into AllCard, which the adapter
 * reports as its size. ViewCards draws each row for slot position + 1 and adds up and down
 * buttons. These buttons swap every key of two neighbouring slots and rerun CardsLoad to redraw
 * the list.
 */
package ir.torretra.card_bank;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.torretra.clas.App;

import java.util.ArrayList;

public class Card_move extends Activity {
	private Resources GR;
	private ProgressDialog PDialog;
	private CardAdapter adapter;
	private ListView listView;
	private TextView txtNoCard;
	/**
	 * Scratch lists for moving numbered SMS entries between two slots. Index 0 holds a ""
	 * placeholder so that index i matches key suffix #i, and both lists are cleared after each
	 * move or swap. move fills them on the background thread while no rows exist yet, and the row
	 * buttons fill them on the UI thread only after AllCard is set.
	 */
	private ArrayList<String> inCard, oldCard;

	/**
	 * Number of occupied slots and the adapter's row count. It stays 0 until the first CardsLoad
	 * finishes, so the list shows no rows while slots are being packed.
	 */
	private int AllCard = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_move);
		GR = getResources();

		adapter = new CardAdapter();
		
		inCard = new ArrayList<String>();
		oldCard = new ArrayList<String>();
		
		listView = (ListView) findViewById(R.id.card_move_listView);
		txtNoCard = (TextView) findViewById(R.id.card_move_txtNoCard);
		
		listView.setAdapter(adapter);

		// The dialog stays up through packing and counting, and CardsLoad.onPostExecute dismisses
		// it.
		PDialog = ProgressDialog.show(Card_move.this, "Please wait...", "Check Cards in App", true);
		new CardMoveToStart().execute();
	}

	/**
	 * Builds the card face for slot xn from App.Share_card, coloured and styled from
	 * App.Share_Bank_info and App.Share_setting. It adds an up button when a slot exists above and
	 * a down button when xn is below AllCard.
	 */
	private View ViewCards(final int xn, View view) {
		// Bank id of the slot. It selects both the text colour key Tcolor<b> in
		// App.Share_Bank_info and the drawable named card<b> used as the background.
		final int b = App.Share_card.getInt("Bank" + xn, 0);

		LayoutInflater mInflater = LayoutInflater.from(this);
		// A new row is inflated on every call, and the view parameter passed in is not reused.
		View view1 = mInflater.inflate(R.layout.item_cardbody, null);

		RelativeLayout laye_card = (RelativeLayout) view1.findViewById(R.id.item_laye_card);
		TextView txt_num = (TextView) view1.findViewById(R.id.item_card_txt_num);
		TextView txt_name = (TextView) view1.findViewById(R.id.item_card_txt_name);
		TextView txt_years = (TextView) view1.findViewById(R.id.item_card_txt_years);
		TextView txt_cvv2 = (TextView) view1.findViewById(R.id.item_card_txt_cvv2);

		Typeface font = Typeface.createFromAsset(getAssets(), "Card.ttf");
		String color = App.Share_Bank_info.getString("Tcolor" + b, "#000000");

		// If no drawable named card<b> exists, getIdentifier returns 0, and
		// setBackgroundResource(0) leaves the layout with no background.
		laye_card.setBackgroundResource(GR.getIdentifier("card" + b, "drawable", getPackageName()));

		txt_num.setTextColor(Color.parseColor(color));
		String Cn = App.Share_card.getString("Cardn" + xn, "");
		// Splits the stored number into four groups of four, so 0000111122223333 becomes 0000 1111
		// 2222 3333. A stored number shorter than 16 characters makes substring throw.
		txt_num.setText(Cn.substring(0, 4) + " " + Cn.substring(4, 8) + " " + Cn.substring(8, 12) + " " + Cn.substring(12, 16));
		// Size in sp comes from the setting Card_text, 20 when unset.
		txt_num.setTextSize(TypedValue.COMPLEX_UNIT_SP, App.Share_setting.getInt("Card_text", 20));

		// The shadow reuses the text colour with alpha bb inserted after the #, so #000000 becomes
		// #bb000000. This parses only when the stored colour has six hex digits.
		if (App.Share_setting.getBoolean("Card_text_shadow", false))
			txt_num.setShadowLayer(10, 0, 0, Color.parseColor(color.replace("#", "#bb")));

		txt_num.setTypeface(font);

		txt_name.setTextColor(Color.parseColor(App.Share_Bank_info.getString("Tcolor" + b, "#000000")));
		txt_name.setText(App.Share_card.getString("name" + xn, ""));

		String ns1 = App.Share_card.getString("year" + xn, "");
		String ns2 = App.Share_card.getString("mah" + xn, "");

		// The expiry line appears only when both year and mah are stored, as the years string
		// followed by year/mah; otherwise the field is blanked.
		if (ns1.equals("") || ns2.equals("")) {
			txt_years.setText("");
		} else {
			txt_years.setTextColor(Color.parseColor(App.Share_Bank_info.getString("Tcolor" + b, "#000000")));
			txt_years.setText(getString(R.string.years) + " " + ns1 + "/" + ns2);
		}

		String cvv2 = App.Share_card.getString("cvv2" + xn, "");
		if (cvv2.equals("")) {
			txt_cvv2.setText("");
		} else {
			txt_cvv2.setTextColor(Color.parseColor(App.Share_Bank_info.getString("Tcolor" + b, "#000000")));
			txt_cvv2.setText("CVV2: " + cvv2);
		}

		// Up button for every row but the first. It sits at the layout's default top-left position
		// and swaps this slot with xn - 1.
		if (xn > 1) {
			ImageButton IB = new ImageButton(this);
			RelativeLayout.LayoutParams RLLP = new RelativeLayout.LayoutParams(GR.getDimensionPixelSize(R.dimen.dp50), GR.getDimensionPixelSize(R.dimen.dp50));

			IB.setScaleType(ImageView.ScaleType.FIT_CENTER);
			IB.setImageResource(R.drawable.ic_move);
			IB.setBackground(GR.getDrawable(R.drawable.btn_circle));

			IB.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Disabling the list blocks further taps until CardsLoad.onPostExecute enables
					// it again.
					listView.setEnabled(false);
					final int Cx = xn - 1;

					// All thirteen values of both slots are read into locals before any write, so
					// writing slot xn cannot overwrite values that slot Cx still needs.
					int NsU = App.Share_card.getInt("NewSms" + Cx, 0);
					int bankU = App.Share_card.getInt("Bank" + Cx, 0);
					String CardnU = App.Share_card.getString("Cardn" + Cx, "");
					String nameU = App.Share_card.getString("name" + Cx, "");
					String user_phoneU = App.Share_card.getString("user_phone" + Cx, "");
					String yearU = App.Share_card.getString("year" + Cx, "");
					String mahU = App.Share_card.getString("mah" + Cx, "");
					String cvv2U = App.Share_card.getString("cvv2" + Cx, "");
					String shabaU = App.Share_card.getString("shaba" + Cx, "");
					String shobeU = App.Share_card.getString("shobe" + Cx, "");
					String hesabU = App.Share_card.getString("hesab" + Cx, "");
					String helpU = App.Share_card.getString("help" + Cx, "");
					String sms_filterU = App.Share_card.getString("sms_filter" + Cx, "");

					int NsD = App.Share_card.getInt("NewSms" + xn, 0);
					int bankD = App.Share_card.getInt("Bank" + xn, 0);
					String CardnD = App.Share_card.getString("Cardn" + xn, "");
					String nameD = App.Share_card.getString("name" + xn, "");
					String user_phoneD = App.Share_card.getString("user_phone" + xn, "");
					String yearD = App.Share_card.getString("year" + xn, "");
					String mahD = App.Share_card.getString("mah" + xn, "");
					String cvv2D = App.Share_card.getString("cvv2" + xn, "");
					String shabaD = App.Share_card.getString("shaba" + xn, "");
					String shobeD = App.Share_card.getString("shobe" + xn, "");
					String hesabD = App.Share_card.getString("hesab" + xn, "");
					String helpD = App.Share_card.getString("help" + xn, "");
					String sms_filterD = App.Share_card.getString("sms_filter" + xn, "");

					App.Sh_edit_card.putInt("NewSms" + xn, NsU);
					App.Sh_edit_card.putInt("Bank" + xn, bankU);

					App.Sh_edit_card.putString("Cardn" + xn, CardnU);
					App.Sh_edit_card.putString("name" + xn, nameU);
					App.Sh_edit_card.putString("user_phone" + xn, user_phoneU);
					App.Sh_edit_card.putString("cvv2" + xn, cvv2U);
					App.Sh_edit_card.putString("hesab" + xn, hesabU);
					App.Sh_edit_card.putString("shaba" + xn, shabaU);
					App.Sh_edit_card.putString("shobe" + xn, shobeU);
					App.Sh_edit_card.putString("mah" + xn, mahU);
					App.Sh_edit_card.putString("year" + xn, yearU);
					App.Sh_edit_card.putString("help" + xn, helpU);
					App.Sh_edit_card.putString("sms_filter" + xn, sms_filterU);
					// Slot xn now holds the former Cx values, and the second batch below completes
					// the swap.
					App.Sh_edit_card.apply();

					App.Sh_edit_card.putInt("NewSms" + Cx, NsD);
					App.Sh_edit_card.putInt("Bank" + Cx, bankD);
					App.Sh_edit_card.putString("Cardn" + Cx, CardnD);
					App.Sh_edit_card.putString("name" + Cx, nameD);
					App.Sh_edit_card.putString("user_phone" + Cx, user_phoneD);
					App.Sh_edit_card.putString("cvv2" + Cx, cvv2D);
					App.Sh_edit_card.putString("hesab" + Cx, hesabD);
					App.Sh_edit_card.putString("shaba" + Cx, shabaD);
					App.Sh_edit_card.putString("shobe" + Cx, shobeD);
					App.Sh_edit_card.putString("mah" + Cx, mahD);
					App.Sh_edit_card.putString("year" + Cx, yearD);
					App.Sh_edit_card.putString("help" + Cx, helpD);
					App.Sh_edit_card.putString("sms_filter" + Cx, sms_filterD);
					App.Sh_edit_card.apply();
					// Swap the stored SMS lists of both cards, dropping deleted entries
					inCard.add("");
					oldCard.add("");
					int itm = 1;
					String msg;
					boolean save = false;
					// Reads CardSms<Cx>#1, #2 and so on until the first empty or missing entry,
					// which ends the loop and is not added. Entries equal to #Delete# are skipped,
					// so writing back renumbers the rest without gaps: A, #Delete#, B becomes A at
					// #1 and B at #2. Every visited key, including the terminating one, is queued
					// for removal.
					while (!save) {
						save = App.Share_card.getString("CardSms" + Cx + "#" + itm, "").equals("");
						msg = App.Share_card.getString("CardSms" + Cx + "#" + itm, "");
						if (!msg.equals("#Delete#")&&!save)oldCard.add(msg);
						App.Sh_edit_card.remove("CardSms" + Cx + "#" + itm);
						itm++;
					}
					itm = 1;
					save = false;
					while (!save) {
						save = App.Share_card.getString("CardSms" + xn + "#" + itm, "").equals("");
						msg = App.Share_card.getString("CardSms" + xn + "#" + itm, "");
						if (!msg.equals("#Delete#")&&!save)inCard.add(msg);
						App.Sh_edit_card.remove("CardSms" + xn + "#" + itm);
						itm++;
					}
					// The lists cross over: Cx's messages are written under xn and xn's under Cx.
					// These puts come after the removals on the same editor.
					for (int b = 1; b<oldCard.size(); b++)
						App.Sh_edit_card.putString("CardSms" + xn + "#" + b, oldCard.get(b));
					for (int b = 1; b<inCard.size(); b++)
						App.Sh_edit_card.putString("CardSms" + Cx + "#" + b, inCard.get(b));
					App.Sh_edit_card.apply();
					inCard.clear();
					oldCard.clear();
					// Recounts the slots and redraws, so the swapped cards appear in their new
					// rows.
					new CardsLoad().execute();
				}
			});
			laye_card.addView(IB, RLLP);
		}
		// Down button for every row but the last. It is rotated 180 degrees, aligned to the
		// bottom, and swaps this slot with xn + 1 the same way the up button does.
		if (xn < AllCard) {
			ImageButton IB = new ImageButton(this);
			RelativeLayout.LayoutParams RLLP = new RelativeLayout.LayoutParams(GR.getDimensionPixelSize(R.dimen.dp50), GR.getDimensionPixelSize(R.dimen.dp50));

			RLLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			IB.setRotation(180);
			IB.setScaleType(ImageView.ScaleType.FIT_CENTER);
			IB.setImageResource(R.drawable.ic_move);
			IB.setBackground(GR.getDrawable(R.drawable.btn_circle));

			IB.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listView.setEnabled(false);
					// Neighbour below; the rest of the handler mirrors the up button, reading both
					// slots fully before writing either.
					final int Cx = xn + 1;

					int NsU = App.Share_card.getInt("NewSms" + Cx, 0);
					int bankU = App.Share_card.getInt("Bank" + Cx, 0);
					String CardnU = App.Share_card.getString("Cardn" + Cx, "");
					String nameU = App.Share_card.getString("name" + Cx, "");
					String user_phoneU = App.Share_card.getString("user_phone" + Cx, "");
					String yearU = App.Share_card.getString("year" + Cx, "");
					String mahU = App.Share_card.getString("mah" + Cx, "");
					String cvv2U = App.Share_card.getString("cvv2" + Cx, "");
					String shabaU = App.Share_card.getString("shaba" + Cx, "");
					String shobeU = App.Share_card.getString("shobe" + Cx, "");
					String hesabU = App.Share_card.getString("hesab" + Cx, "");
					String helpU = App.Share_card.getString("help" + Cx, "");
					String sms_filterU = App.Share_card.getString("sms_filter" + Cx, "");

					int NsD = App.Share_card.getInt("NewSms" + xn, 0);
					int bankD = App.Share_card.getInt("Bank" + xn, 0);
					String CardnD = App.Share_card.getString("Cardn" + xn, "");
					String nameD = App.Share_card.getString("name" + xn, "");
					String user_phoneD = App.Share_card.getString("user_phone" + xn, "");
					String yearD = App.Share_card.getString("year" + xn, "");
					String mahD = App.Share_card.getString("mah" + xn, "");
					String cvv2D = App.Share_card.getString("cvv2" + xn, "");
					String shabaD = App.Share_card.getString("shaba" + xn, "");
					String shobeD = App.Share_card.getString("shobe" + xn, "");
					String hesabD = App.Share_card.getString("hesab" + xn, "");
					String helpD = App.Share_card.getString("help" + xn, "");
					String sms_filterD = App.Share_card.getString("sms_filter" + xn, "");

					App.Sh_edit_card.putInt("NewSms" + xn, NsU);
					App.Sh_edit_card.putInt("Bank" + xn, bankU);
					App.Sh_edit_card.putString("Cardn" + xn, CardnU);
					App.Sh_edit_card.putString("name" + xn, nameU);
					App.Sh_edit_card.putString("user_phone" + xn, user_phoneU);
					App.Sh_edit_card.putString("cvv2" + xn, cvv2U);
					App.Sh_edit_card.putString("hesab" + xn, hesabU);
					App.Sh_edit_card.putString("shaba" + xn, shabaU);
					App.Sh_edit_card.putString("shobe" + xn, shobeU);
					App.Sh_edit_card.putString("mah" + xn, mahU);
					App.Sh_edit_card.putString("year" + xn, yearU);
					App.Sh_edit_card.putString("help" + xn, helpU);
					App.Sh_edit_card.putString("sms_filter" + xn, sms_filterU);
					App.Sh_edit_card.apply();

					App.Sh_edit_card.putInt("NewSms" + Cx, NsD);
					App.Sh_edit_card.putInt("Bank" + Cx, bankD);
					App.Sh_edit_card.putString("Cardn" + Cx, CardnD);
					App.Sh_edit_card.putString("name" + Cx, nameD);
					App.Sh_edit_card.putString("user_phone" + Cx, user_phoneD);
					App.Sh_edit_card.putString("cvv2" + Cx, cvv2D);
					App.Sh_edit_card.putString("hesab" + Cx, hesabD);
					App.Sh_edit_card.putString("shaba" + Cx, shabaD);
					App.Sh_edit_card.putString("shobe" + Cx, shobeD);
					App.Sh_edit_card.putString("mah" + Cx, mahD);
					App.Sh_edit_card.putString("year" + Cx, yearD);
					App.Sh_edit_card.putString("help" + Cx, helpD);
					App.Sh_edit_card.putString("sms_filter" + Cx, sms_filterD);
					App.Sh_edit_card.apply();
					// Swap the stored SMS lists of both cards, dropping deleted entries
					inCard.add("");
					oldCard.add("");
					int itm = 1;
					String msg;
					boolean save = false;
					while (!save) {
						// Same end-of-list rule as in the up handler: the first empty entry stops
						// the scan, and #Delete# entries are dropped.
						save = App.Share_card.getString("CardSms" + Cx + "#" + itm, "").equals("");
						msg = App.Share_card.getString("CardSms" + Cx + "#" + itm, "");
						if (!msg.equals("#Delete#")&&!save)oldCard.add(msg);
						App.Sh_edit_card.remove("CardSms" + Cx + "#" + itm);
						itm++;
					}
					itm = 1;
					save = false;
					while (!save) {
						save = App.Share_card.getString("CardSms" + xn + "#" + itm, "").equals("");
						msg = App.Share_card.getString("CardSms" + xn + "#" + itm, "");
						if (!msg.equals("#Delete#")&&!save)inCard.add(msg);
						App.Sh_edit_card.remove("CardSms" + xn + "#" + itm);
						itm++;
					}
					for (int b = 1; b<oldCard.size(); b++)
						App.Sh_edit_card.putString("CardSms" + xn + "#" + b, oldCard.get(b));
					for (int b = 1; b<inCard.size(); b++)
						App.Sh_edit_card.putString("CardSms" + Cx + "#" + b, inCard.get(b));
					App.Sh_edit_card.apply();
					inCard.clear();
					oldCard.clear();
					// Recounting also re-enables the list disabled at the start of this handler.
					new CardsLoad().execute();
				}
			});
			laye_card.addView(IB, RLLP);
		}
		return view1;
	}
	/**
	 * Fills the empty slot x with the first occupied slot Cx at or after it, scanning up to 50.
	 * Cx's thirteen fields are copied to x and then removed from Cx, and the SMS lists of x and Cx
	 * are exchanged. Only one card moves per call, and nothing changes if no later slot has a
	 * nonzero Bank. When called from CardMoveToStart, Bank<x> is 0, so the first iteration is
	 * skipped.
	 */
	private void move(int x) {
		for (int Cx = x; Cx <= 50; Cx++) {
			int Cb = App.Share_card.getInt("Bank" + Cx, 0);
			if (Cb != 0) {
				int NsU = App.Share_card.getInt("NewSms" + Cx, 0);
				int bankU = App.Share_card.getInt("Bank" + Cx, 0);
				String CardnU = App.Share_card.getString("Cardn" + Cx, "");
				String nameU = App.Share_card.getString("name" + Cx, "");
				String user_phoneU = App.Share_card.getString("user_phone" + Cx, "");
				String yearU = App.Share_card.getString("year" + Cx, "");
				String mahU = App.Share_card.getString("mah" + Cx, "");
				String cvv2U = App.Share_card.getString("cvv2" + Cx, "");
				String shabaU = App.Share_card.getString("shaba" + Cx, "");
				String shobeU = App.Share_card.getString("shobe" + Cx, "");
				String hesabU = App.Share_card.getString("hesab" + Cx, "");
				String helpU = App.Share_card.getString("help" + Cx, "");
				String sms_filterU = App.Share_card.getString("sms_filter" + Cx, "");

				App.Sh_edit_card.putInt("NewSms" + x, NsU);
				App.Sh_edit_card.putInt("Bank" + x, bankU);
				App.Sh_edit_card.putString("Cardn" + x, CardnU);
				App.Sh_edit_card.putString("name" + x, nameU);
				App.Sh_edit_card.putString("user_phone" + x, user_phoneU);
				App.Sh_edit_card.putString("cvv2" + x, cvv2U);
				App.Sh_edit_card.putString("hesab" + x, hesabU);
				App.Sh_edit_card.putString("shaba" + x, shabaU);
				App.Sh_edit_card.putString("shobe" + x, shobeU);
				App.Sh_edit_card.putString("mah" + x, mahU);
				App.Sh_edit_card.putString("year" + x, yearU);
				App.Sh_edit_card.putString("help" + x, helpU);
				App.Sh_edit_card.putString("sms_filter" + x, sms_filterU);
				App.Sh_edit_card.apply();

				// After removal, Bank<Cx> is missing and reads as 0, so later scans treat Cx as
				// empty.
				App.Sh_edit_card.remove("NewSms" + Cx);
				App.Sh_edit_card.remove("Bank" + Cx);
				App.Sh_edit_card.remove("Cardn" + Cx);
				App.Sh_edit_card.remove("name" + Cx);
				App.Sh_edit_card.remove("user_phone" + Cx);
				App.Sh_edit_card.remove("cvv2" + Cx);
				App.Sh_edit_card.remove("hesab" + Cx);
				App.Sh_edit_card.remove("shaba" + Cx);
				App.Sh_edit_card.remove("shobe" + Cx);
				App.Sh_edit_card.remove("mah" + Cx);
				App.Sh_edit_card.remove("year" + Cx);
				App.Sh_edit_card.remove("help" + Cx);
				App.Sh_edit_card.remove("sms_filter" + Cx);
				App.Sh_edit_card.apply();
				// Move the stored SMS list along with the card
				inCard.add("");
				oldCard.add("");
				int itm = 1;
				String msg;
				boolean save = false;
				while (!save) {
					save = App.Share_card.getString("CardSms" + Cx + "#" + itm, "").equals("");
					msg = App.Share_card.getString("CardSms" + Cx + "#" + itm, "");
					if (!msg.equals("#Delete#")&&!save)oldCard.add(msg);
					App.Sh_edit_card.remove("CardSms" + Cx + "#" + itm);
					itm++;
				}
				itm = 1;
				save = false;
				while (!save) {
					// Any entries still stored under the empty slot x are carried over to Cx, so
					// x's new list holds only the moved card's messages.
					save = App.Share_card.getString("CardSms" + x + "#" + itm, "").equals("");
					msg = App.Share_card.getString("CardSms" + x + "#" + itm, "");
					if (!msg.equals("#Delete#")&&!save)inCard.add(msg);
					App.Sh_edit_card.remove("CardSms" + x + "#" + itm);
					itm++;
				}
				for (int b = 1; b<oldCard.size(); b++)
					App.Sh_edit_card.putString("CardSms" + x + "#" + b, oldCard.get(b));
				for (int b = 1; b<inCard.size(); b++)
					App.Sh_edit_card.putString("CardSms" + Cx + "#" + b, inCard.get(b));
				App.Sh_edit_card.apply();
				inCard.clear();
				oldCard.clear();
				// Stops after the first move; CardMoveToStart calls move again for each later
				// empty slot.
				return;
			}
		}
	}

	/**
	 * Packs cards to the front of slots 1 to 50 while keeping their order. Each empty slot x pulls
	 * in the next occupied one, and Bank<x> is read fresh on every step. Example: with slots 1 and
	 * 4 occupied, x = 2 pulls slot 4 into 2, and x = 3 finds no later card, leaving cards in slots
	 * 1 and 2.
	 */
	private class CardMoveToStart extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			for (int x = 1; x <= 50; x++) {
				int b = App.Share_card.getInt("Bank" + x, 0);
				if (b == 0) { move(x); }
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Counting starts only after packing, so rows 1 to AllCard map onto occupied slots.
			new CardsLoad().execute();
		}
	}

	/**
	 * Counts occupied slots (those with a nonzero Bank) off the UI thread and then publishes the
	 * count. It runs after packing and after every swap.
	 */
	private class CardsLoad extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// The count starts from 0 on every run and reaches AllCard only on the UI thread, so the
			// list never sees its count change before it is notified.
			int count = 0;
			for (int x = 1; x <= 50; x++) {
				int b = App.Share_card.getInt("Bank" + x, 0);
				if (b != 0) { count++; }
			}
			return count;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			AllCard = result;

			// With no cards, only the empty-state text is shown. Otherwise the adapter is told to
			// rebuild its rows from the new AllCard.
			if (AllCard == 0) txtNoCard.setVisibility(View.VISIBLE);
			else {
				txtNoCard.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
			}
			// Enables the list again after a row button disabled it, and closes the start-up
			// dialog.
			listView.setEnabled(true);
			PDialog.dismiss();
		}
	}

	/**
	 * Rows are identified by position alone, and row i shows slot i + 1 because slots are numbered
	 * from 1.
	 */
	private class CardAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return AllCard;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Adding 1 maps the zero-based list position to the slot numbering used in every key.
			return ViewCards(position + 1, view);
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Turns the action bar's home icon into an up button, which onOptionsItemSelected routes
		// to onBackPressed.
		ActionBar actionBar = getActionBar();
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
		// Main is started only when at least one card exists; either way this screen finishes.
		if (AllCard != 0) {
			Intent In = new Intent(Card_move.this, Main.class);
			startActivity(In);
		}
		finish();
	}
}
