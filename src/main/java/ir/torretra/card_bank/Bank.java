/*
 * Lists every bank as a name-and-logo row and hands the chosen bank back to the Add_card screen.
 * Row n (1-based) takes its string and drawable from resources named "bank"+n. The click writes
 * the selection straight into Add_card's static fields, then closes this screen.
 */
package ir.torretra.card_bank;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import ir.torretra.clas.App;

public class Bank extends Activity {

	private ListView listView;
	private BankAdapter adapter;
	private Resources GR;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank);
		GR =	getResources();
		adapter = new BankAdapter();
		listView =	(ListView) findViewById(R.id.bank_listView);
		listView.setAdapter(adapter);
	}
	
    private class BankAdapter extends BaseAdapter {
		
		/**
		 * One row per bank; App.AllBank is the bank count.
		 */
		public int getCount() {return App.AllBank;}
		
		public Object getItem(int position) {return position;}
		
		public long getItemId(int position) {return position;}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Adapter positions start at 0 but bank numbers start at 1, so position 0 shows
			// "bank1".
			return ViewCards(position+1,view);
		}
	}
    
    /**
     * A new row is inflated every time and the recycled view is ignored. Resources are found by
     * name, e.g. xn 3 looks up string and drawable "bank3".
     */
    private View ViewCards(final int xn, View view) {
    	view= LayoutInflater.from(this).inflate(R.layout.item_bank, null);
    	final Button btn_bank =(Button)view.findViewById(R.id.item_bank_btn);
    	final ImageView img_bank =(ImageView)view.findViewById(R.id.item_bank_img);
    	final String sBank =getString(GR.getIdentifier("bank"+xn, "string", getPackageName()));
    	final int iBank = GR.getIdentifier("bank"+xn, "drawable", getPackageName());
		btn_bank.setText(sBank);
		img_bank.setImageResource(iBank);
		btn_bank.setOnClickListener(new android.widget.Button.OnClickListener() {
			public void onClick(View v) {
				// Fills Add_card with the bank number, its stored USSD code and phone ("ussd3",
				// "phone3" for bank 3), name and logo; empty strings are used when nothing is
				// stored.
				Add_card.Bank=xn;
				Add_card.Etx_ussd.setText(App.Share_Bank_info.getString("ussd"+ xn, ""));
				Add_card.Etx_phone.setText(App.Share_Bank_info.getString("phone"+ xn, ""));
				Add_card.txt_name_bank.setText( getString(R.string.flash) + "  " + sBank + " ");
				Add_card.ad_img_bank.setImageResource(iBank);
				finish();
			}
		});
		    	return view;	
	}
    
    public void onBackPressed() {
		finish();
	}

}
