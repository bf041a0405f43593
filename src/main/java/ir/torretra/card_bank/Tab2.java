/*
 * Shows the saved bank cards as swipeable pages, with the details of the card in view, and groups
 * them by the name stored on each card. Cards live in numbered slots 1 to 50 of App.Share_card
 * under keys such as "Bank"+slot, and per-bank data comes from App.Share_Bank_info keyed by bank
 * id. CheckGroup counts the names and fills the drawer's radio list; checking an entry runs
 * CheckCards, which fills ListCards, rebuilds the pager and calls SelecCard. SelecCard also runs
 * on every page change: it sets Selec and Bank, which the buttons pass to other screens, and it
 * fills the detail rows. Deleting a card clears its slot and runs CheckGroup again.
 */
package ir.torretra.card_bank;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.ProgressBar;
import com.gc.materialdesign.widgets.SnackBar;

import ir.torretra.clas.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class Tab2 extends Fragment {

	/**
	 * Selec is the storage slot (1 to 50) of the card on screen, or 0 when no card is listed; Bank
	 * is that card's bank id, read from "Bank"+Selec. Both are set only in SelecCard and read by
	 * the button handlers.
	 */
	private int Selec,Bank;
	
	private ViewPager viewpager;
	private ProgressBar progressBar;
	private SnackBar snackbar;
	private TextView txt_point;
	private RadioGroup RGroup_edit,ng_RG_list;
	/**
	 * Static, so one value is shared by every instance of this class; it holds the drawer of the
	 * most recently created view.
	 */
	static DrawerLayout drawerLayout;
	private TextView Tv_bank_name,Tv_num_card,Tv_name,Tv_hasab,Tv_shaba,Tv_year
	,Tv_shobe,Tv_bank_phone,Tv_cvv2,Tv_ussd,Tv_user_phone,Tv_help;
	private RelativeLayout RL_num_card,RL_name,RL_hasab,RL_shaba
	,RL_shobe,RL_year,RL_bank_phone,RL_cvv2,RL_ussd,RL_user_phone,RL_help,RL_edit;
	private LinearLayout ll_amale,ll_atla,laye_add_card;
	/**
	 * Maps pager position to storage slot: [3, 7] means page 0 shows slot 3 and page 1 shows slot
	 * 7. The adapter and SelecCard both index it by position.
	 */
	private ArrayList<Integer> ListCards;
	private ImageView img_move_l,img_move_r,img_bank;
	private Button btn,btn_tamas;
	private Resources GR;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tab2_root, container, false);}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		GR = getResources();
		ListCards = new ArrayList<Integer>();
		viewpager = (ViewPager)getView().findViewById(R.id.tab2_viewpager);
		Tv_bank_name = (TextView)getView().findViewById(R.id.tab2_name_bank);
		Tv_num_card = (TextView)getView().findViewById(R.id.tab2_txt_num_card);
		Tv_name = (TextView)getView().findViewById(R.id.tab2_txt_name);
		Tv_hasab = (TextView)getView().findViewById(R.id.tab2_txt_hasab);
		Tv_shaba = (TextView)getView().findViewById(R.id.tab2_txt_shaba);
		Tv_shobe = (TextView)getView().findViewById(R.id.tab2_txt_shobe);
		Tv_year = (TextView)getView().findViewById(R.id.tab2_txt_year);
		Tv_bank_phone = (TextView)getView().findViewById(R.id.tab2_txt_bank_phone);
		Tv_cvv2 = (TextView)getView().findViewById(R.id.tab2_txt_cvv2);
		Tv_ussd = (TextView)getView().findViewById(R.id.tab2_txt_ussd);
		Tv_user_phone = (TextView)getView().findViewById(R.id.tab2_txt_user_phone);
		Tv_help = (TextView)getView().findViewById(R.id.tab2_txt_help);
		RL_num_card = (RelativeLayout)getView().findViewById(R.id.tab2_laye_num_card);
		RL_name = (RelativeLayout)getView().findViewById(R.id.tab2_laye_name);
		RL_hasab = (RelativeLayout)getView().findViewById(R.id.tab2_laye_hasab);
		RL_shaba = (RelativeLayout)getView().findViewById(R.id.tab2_laye_shaba);
		RL_shobe = (RelativeLayout)getView().findViewById(R.id.tab2_laye_shobe);
		RL_year = (RelativeLayout)getView().findViewById(R.id.tab2_laye_year);
		RL_bank_phone = (RelativeLayout)getView().findViewById(R.id.tab2_laye_bank_phone);
		RL_cvv2 = (RelativeLayout)getView().findViewById(R.id.tab2_laye_cvv2);
		RL_ussd = (RelativeLayout)getView().findViewById(R.id.tab2_laye_ussd);
		RL_user_phone = (RelativeLayout)getView().findViewById(R.id.tab2_laye_user_phone);
		RL_help = (RelativeLayout)getView().findViewById(R.id.tab2_laye_help);
		RL_edit = (RelativeLayout)getView().findViewById(R.id.tab2_laye_edit);
		ll_amale = (LinearLayout)getView().findViewById(R.id.tab2_laye_amale);
		ll_atla = (LinearLayout)getView().findViewById(R.id.tab2_laye_atla);
		img_move_l = (ImageView)getView().findViewById(R.id.tab2_img_move_l);
		img_move_r = (ImageView)getView().findViewById(R.id.tab2_img_move_r);
		RGroup_edit = (RadioGroup)getView().findViewById(R.id.tab2_RGroup_edit);
		btn_tamas =  (Button) getView().findViewById(R.id.tab2_btn_tamas);
		img_bank = (ImageView)getView().findViewById(R.id.tab2_img_bank);
		txt_point = (TextView)getView().findViewById(R.id.tab2_txt_point);
		laye_add_card = (LinearLayout)getView().findViewById(R.id.tab2_laye_add_card);
		ng_RG_list = (RadioGroup)getView().findViewById(R.id.tab2_ng_RG_list);
		progressBar  = (ProgressBar)getView().findViewById(R.id.tab2_progressBar);
		drawerLayout = (DrawerLayout)getView().findViewById(R.id.tab2_drawerLayout);
		drawerLayout.setDrawerShadow(R.drawable.shadow_left, Gravity.LEFT);
		// Locked closed, so a swipe does not open the drawer; picking a group closes it in code.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			
		// Every swipe refreshes Selec, Bank and the detail rows for the new page.
		viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {@Override
				public void onPageSelected(int position) {SelecCard();}});
		
		// Only the groups are loaded here. Checking the "all" entry inside AddngGroup then starts
		// CheckCards, so the pager is filled by that chain.
		new CheckGroup().execute();
		
		RL_num_card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			// Spaces are stripped, so a number shown as "1234  5678  9012  3456" is copied as 16
			// plain digits; the other rows copy their text as shown.
			App.TextToClipboard(getActivity(), Tv_num_card.getText().toString().replace(" ", ""));}});
		RL_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			App.TextToClipboard(getActivity(), Tv_name.getText().toString());}});		
		RL_hasab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			App.TextToClipboard(getActivity(), Tv_hasab.getText().toString());}});
		RL_shaba.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			App.TextToClipboard(getActivity(), Tv_shaba.getText().toString());}});
		RL_shobe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			App.TextToClipboard(getActivity(), Tv_shobe.getText().toString());}});
		RL_year.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			App.TextToClipboard(getActivity(), Tv_year.getText().toString());}});
		RL_bank_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			App.TextToClipboard(getActivity(), Tv_bank_phone.getText().toString());}});
		RL_cvv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			App.TextToClipboard(getActivity(), Tv_cvv2.getText().toString());}});
		RL_ussd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			App.TextToClipboard(getActivity(), Tv_ussd.getText().toString());}});
		RL_user_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			App.TextToClipboard(getActivity(), Tv_user_phone.getText().toString());}});
		RL_help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			App.TextToClipboard(getActivity(), Tv_help.getText().toString());}});
		
		// Switches between the two action panels; SelecCard resets the choice to the atla panel on
		// every card change.
		RGroup_edit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.tab2_RGroup_edit_atla){
					ll_amale.setVisibility(View.GONE);
					ll_atla.setVisibility(View.VISIBLE);
				} else if(checkedId == R.id.tab2_RGroup_edit_amale){
					ll_atla.setVisibility(View.GONE);
					ll_amale.setVisibility(View.VISIBLE);}}});
		
		laye_add_card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent In=new Intent(getActivity(),Add_card.class);
				// Passes 0, which no stored card uses because slots run from 1.
				In.putExtra("Card_Select", 0);
				startActivity(In);}});
		
		btn =  (Button) getView().findViewById(R.id.tab2_btn_CardToCard);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same Mojode screen serves this button and the next one, told apart by
				// isMojode; each opens only when the current bank has a non-empty value under its
				// key, and otherwise shows a dialog.
				if(App.Share_Bank_info.getString("CardToCard"+Bank, "").equals(""))
					App.OnDialog(getActivity(), getString(R.string.MojodeNotWork));
				else {
					Intent In=new Intent(getActivity(),Mojode.class);
					In.putExtra("Card_Select", Selec);
					In.putExtra("isMojode", false);
					startActivity(In);}}});
		
		btn =  (Button) getView().findViewById(R.id.tab2_btn_mojode);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(App.Share_Bank_info.getString("mojode"+Bank, "").equals(""))
					App.OnDialog(getActivity(), getString(R.string.MojodeNotWork));
				else {
					Intent In=new Intent(getActivity(),Mojode.class);
					In.putExtra("Card_Select", Selec);
					In.putExtra("isMojode", true);
					startActivity(In);}}});
		
		btn =  (Button) getView().findViewById(R.id.tab2_btn_sharj);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent In=new Intent(getActivity(),Pardakh.class);
				In.putExtra("Card_Select", Selec);
				// The charge and bill buttons open Pardakh for the current card and differ only in
				// the Laye value, 1 or 2.
				In.putExtra("Laye", 1);
				startActivity(In);}});
		
		btn =  (Button) getView().findViewById(R.id.tab2_btn_gabz);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent In=new Intent(getActivity(),Pardakh.class);
				In.putExtra("Card_Select", Selec);
				In.putExtra("Laye", 2);
				startActivity(In);}});
		
		btn =  (Button) getView().findViewById(R.id.tab2_btn_copy);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			App.TextToClipboard(getActivity(), Tv_num_card.getText().toString().replace(" ", ""));}});
		
		btn =  (Button) getView().findViewById(R.id.tab2_btn_edit);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent In=new Intent(getActivity(),Add_card.class);
				// Editing passes the current slot, so Add_card gets a slot that is already in use.
				In.putExtra("Card_Select", Selec);
				startActivity(In);}});
		
		btn =  (Button) getView().findViewById(R.id.tab2_btn_share);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SaveScreenshot().execute();}});
		
		btn =  (Button) getView().findViewById(R.id.tab2_btn_share_info);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent In=new Intent(getActivity(),Share_info.class);
				In.putExtra("Card_Select", Selec);
				startActivity(In);}});
		
		btn_tamas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// nm is the button text that SelecCard builds from the bank name. With no stored
				// phone only a toast is shown; otherwise ACTION_CALL places the call directly,
				// which Android allows only with the call-phone permission.
				String ph = App.Share_Bank_info.getString("phone"+Bank, "");
				String nm = btn_tamas.getText().toString();
				if(ph.equals("")){Toast.makeText(getActivity(), getString(R.string.call_err1)+" "+nm+" "
						 +getString(R.string.call_err2),Toast.LENGTH_SHORT).show();
				} else{
				Intent In = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ph));
				startActivity(In);
				Toast.makeText(getActivity(), getString(R.string.call)+" "+nm,Toast.LENGTH_LONG).show();}}});
		
		btn =  (Button) getView().findViewById(R.id.tab2_btn_delete);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds the confirmation text: holder name, then the number in four groups of
				// four, so the stored number must have at least 16 characters. Nothing is removed
				// until the snackbar's action is tapped.
				String Cn = App.Share_card.getString("Cardn"+Selec, "");
				Cn = Cn.substring(0,4)+" "+Cn.substring(4,8)+" "+Cn.substring(8,12)+" "+Cn.substring(12,16);
				Cn = App.Share_card.getString("name"+Selec, "")+"\n"+Cn;
				Cn = getString(R.string.Card_delete1)+"  "+Cn+"\n"+getString(R.string.Card_delete2);
				snackbar = new SnackBar(getActivity(),Cn,"Delete!",new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes every per-slot key. Because "Bank"+slot then reads 0, the scans
						// in CheckGroup and CheckCards skip this slot, and a later card can reuse
						// it.
						App.Sh_edit_card.remove("Bank"+Selec);
						App.Sh_edit_card.remove("Cardn"+Selec);
						App.Sh_edit_card.remove("name"+Selec);
						App.Sh_edit_card.remove("cvv2"+Selec);
						App.Sh_edit_card.remove("hesab"+Selec);
						App.Sh_edit_card.remove("shaba"+Selec);
						App.Sh_edit_card.remove("shobe"+Selec);
						App.Sh_edit_card.remove("mah"+Selec);
						App.Sh_edit_card.remove("year"+Selec);	
						App.Sh_edit_card.remove("user_phone"+Selec);
						App.Sh_edit_card.remove("help"+Selec);
						App.Sh_edit_card.remove("sms_filter"+Selec);
						App.Sh_edit_card.remove("NewSms"+Selec);
						App.Sh_edit_card.apply();		
						// With SMS entries #1 and #2 stored and #3 empty, the loop removes #1, #2
						// and #3, then stops because #3 read empty; apply runs on each pass.
						boolean save=false;int itm=1;
						// remove the card's stored SMS entries until the first empty one
						while (save==false) {
							save = App.Share_card.getString("CardSms"+Selec+"#"+itm, "").equals("");
							App.Sh_edit_card.remove("CardSms"+Selec+"#"+itm);App.Sh_edit_card.apply();itm++;}
						Toast.makeText(getActivity(), getString(R.string.Card_delete3),Toast.LENGTH_SHORT).show();
						// Rebuilds the group list and, through its "all" entry, the pager, so the
						// deleted card leaves the view.
						new CheckGroup().execute();}});
				snackbar.show();}});
	}	
	
	/**
	 * Adds one drawer entry plus a divider. Checking the entry closes the drawer and runs
	 * CheckCards for group St, or for every card when isAll is true.
	 */
	private void AddngGroup(final String St,int Num,final boolean isAll){
		
		RadioButton RB = new RadioButton(getActivity());
		RadioGroup.LayoutParams RGL = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		RB.setTextColor(Color.parseColor("#ffffff"));
		RB.setBackgroundResource(R.drawable.btn_white);
		RB.setCompoundDrawables(null, null, null, null);
		// A count above one is appended, as in "Ali (2)"; a single card shows only the name.
		if(Num >1)RB.setText(St+" "+"("+Num+")"); else RB.setText(St);
		RB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					drawerLayout.closeDrawer(Gravity.LEFT);
					new CheckCards(St,isAll).execute();}}});
		// Checking after addView fires the listener above, so the "all" entry loads the pager as
		// soon as it is added.
		ng_RG_list.addView(RB, RGL);	if(isAll)RB.setChecked(true);
		
		// A 0.5dp translucent white line separates each entry from the next.
		ImageView IV = new ImageView(getActivity());
		RadioGroup.LayoutParams RGL1 = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,GR.getDimensionPixelSize(R.dimen.dp0_5));
		IV.setBackgroundColor(Color.parseColor("#55ffffff"));
		ng_RG_list.addView(IV, RGL1);
	}
	
	/**
	 * Inflates one card face for slot xn. The bank id b picks the background drawable "card"+b and
	 * the text colour "Tcolor"+b, for example bank 4 uses "card4". The result serves both the
	 * pager pages and the screenshot.
	 */
	private View BodyCard(final int xn) {
		int b=App.Share_card.getInt("Bank"+xn, 0);
		LayoutInflater mInflater = LayoutInflater.from(getActivity());
		View view = mInflater.inflate(R.layout.item_cardbody, null);
		RelativeLayout laye_card = (RelativeLayout)view.findViewById(R.id.item_laye_card);
		TextView txt_num = (TextView)view.findViewById(R.id.item_card_txt_num);
		TextView txt_name = (TextView)view.findViewById(R.id.item_card_txt_name);
		TextView txt_years = (TextView)view.findViewById(R.id.item_card_txt_years);
		TextView txt_cvv2 = (TextView)view.findViewById(R.id.item_card_txt_cvv2);
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "Card.ttf");
		String color=App.Share_Bank_info.getString("Tcolor"+b, "#000000");
		laye_card.setBackgroundResource(GR.getIdentifier("card"+b,"drawable",getActivity().getPackageName()));
		txt_num.setTextColor(Color.parseColor(color));
		String Cn = App.Share_card.getString("Cardn"+xn, "");
		// Splits the stored number into four groups of four, so it needs at least 16 characters or
		// substring throws.
		txt_num.setText(Cn.substring(0,4)+" "+Cn.substring(4,8)+" "+Cn.substring(8,12)+" "+Cn.substring(12,16));
		txt_num.setTextSize(TypedValue.COMPLEX_UNIT_SP, App.Share_setting.getInt("Card_text", 20));
		if(App.Share_setting.getBoolean("Card_text_shadow", false))
			txt_num.setShadowLayer(10, 0, 0, Color.parseColor(color.replace("#", "#bb")));
		txt_num.setTypeface(font);
		txt_name.setTextColor(Color.parseColor(App.Share_Bank_info.getString("Tcolor"+b, "#000000")));
		txt_name.setText(App.Share_card.getString("name"+xn, ""));
		String ns1 = App.Share_card.getString("year"+xn, "");
		String ns2 = App.Share_card.getString("mah"+xn, "");
		// The expiry shows as "year/month" only when both parts are stored; otherwise the field is
		// blank.
		if(ns1.equals("") || ns2.equals("")) txt_years.setText("");
		else{
			txt_years.setTextColor(Color.parseColor(App.Share_Bank_info.getString("Tcolor"+b, "#000000")));
			txt_years.setText(getString(R.string.years)+" "+ns1+"/"+ns2);}
		String cvv2 = App.Share_card.getString("cvv2"+xn, "");
		// The CVV2 line is blank when none is stored.
		if(cvv2.equals("")) txt_cvv2.setText("");
		else{
			txt_cvv2.setTextColor(Color.parseColor(App.Share_Bank_info.getString("Tcolor"+b, "#000000")));
			txt_cvv2.setText("CVV2: "+cvv2);}
	return view;
	}
	
	/**
	 * Reads the pager's current position, maps it through ListCards to a slot, and fills every
	 * detail row from that slot and its bank. With no cards it clears the selection and shows the
	 * add-card panel.
	 */
	private void SelecCard() {
		
		IconMoveRL();
		if(!ListCards.isEmpty()) {
        Selec = ListCards.get(viewpager.getCurrentItem());
	    Bank = App.Share_card.getInt("Bank"+Selec, 0);
        // Tab1 reads the same selection through its static field.
        Tab1.Selec = Selec;        
        RL_edit.setVisibility(View.VISIBLE);
        // The badge on Main shows the card's unread SMS count and is hidden when the count is 0.
        int Ns = App.Share_card.getInt("NewSms"+Selec, 0);
			if(Ns == 0) Main.IconNum.setVisibility(View.GONE);
			else {Main.IconNum.setText(Ns+"");Main.IconNum.setVisibility(View.VISIBLE);}
		img_bank.setImageResource(GR.getIdentifier("bank"+Bank,"drawable",getActivity().getPackageName()));
		// The bank name comes from the string resource "bank"+Bank, the same name pattern as the
		// bank icon.
		String Bn = getString(GR.getIdentifier("bank"+Bank,"string",getActivity().getPackageName()));
	    Tv_bank_name.setText(Bn);
	    btn_tamas.setText(getString(R.string.Tab2BtnTamas)+" "+Bn);
		String ns1 = App.Share_card.getString("Cardn"+Selec, "").substring(0,4);
		String ns2 = App.Share_card.getString("Cardn"+Selec, "").substring(4,8);
		String ns3 = App.Share_card.getString("Cardn"+Selec, "").substring(8,12);
		String ns4 = App.Share_card.getString("Cardn"+Selec, "").substring(12,16);
		// Groups here are separated by two spaces; the copy handlers remove all spaces.
		Tv_num_card.setText(ns1+"  "+ns2+"  "+ns3+"  "+ns4);
		String tx = App.Share_card.getString("name"+Selec, "");
		// Each row below is hidden when its value is empty; bank-level rows such as USSD and bank
		// phone read from App.Share_Bank_info instead of the card.
		if(tx.equals("")) RL_name.setVisibility(View.GONE); else{
			Tv_name.setText(tx); RL_name.setVisibility(View.VISIBLE);}
		tx = App.Share_card.getString("user_phone"+Selec, "");
		if(tx.equals("")) RL_user_phone.setVisibility(View.GONE); else{
			Tv_user_phone.setText(tx); RL_user_phone.setVisibility(View.VISIBLE);}
		tx = App.Share_card.getString("year"+Selec, "");
		if(tx.equals("")) RL_year.setVisibility(View.GONE); else{
			// Month comes from "mah"+Selec and is appended even if empty, because only the year
			// decides whether the row shows.
			Tv_year.setText(tx+"/"+App.Share_card.getString("mah"+Selec, ""));
			RL_year.setVisibility(View.VISIBLE);}
		tx = App.Share_card.getString("cvv2"+Selec, "");
		if(tx.equals("")) RL_cvv2.setVisibility(View.GONE); else{
			Tv_cvv2.setText(tx); RL_cvv2.setVisibility(View.VISIBLE);}
		tx = App.Share_Bank_info.getString("ussd"+Bank, "");
		if(!tx.equals("")) {Tv_ussd.setText(tx);RL_ussd.setVisibility(View.VISIBLE);}
		else RL_ussd.setVisibility(View.GONE);
		tx = App.Share_card.getString("shaba"+Selec, "");
			if(tx.equals("")) RL_shaba.setVisibility(View.GONE); else{
				Tv_shaba.setText(tx); RL_shaba.setVisibility(View.VISIBLE);}
		tx = App.Share_card.getString("shobe"+Selec, "");
			if(tx.equals("")) RL_shobe.setVisibility(View.GONE); else{
				Tv_shobe.setText(tx); RL_shobe.setVisibility(View.VISIBLE);}
		tx = App.Share_card.getString("hesab"+Selec, "");
			if(tx.equals("")) RL_hasab.setVisibility(View.GONE); else{
				Tv_hasab.setText(tx); RL_hasab.setVisibility(View.VISIBLE);}
		tx = App.Share_Bank_info.getString("phone"+Bank, "");
			if(tx.equals("")) RL_bank_phone.setVisibility(View.GONE); else{
				Tv_bank_phone.setText(tx); RL_bank_phone.setVisibility(View.VISIBLE);}
		tx = App.Share_card.getString("help"+Selec, "");
			if(tx.equals("")) RL_help.setVisibility(View.GONE); else{
				Tv_help.setText(tx); RL_help.setVisibility(View.VISIBLE);}
		RGroup_edit.check(R.id.tab2_RGroup_edit_atla);
		} else {
		// Selec 0 marks "no card" for the handlers and for Tab1.
		Selec = 0; Tab1.Selec = 0;
		RL_edit.setVisibility(View.GONE);
		laye_add_card.setVisibility(View.VISIBLE);
		Main.IconNum.setVisibility(View.GONE);}
	}
	
	/**
	 * Updates the page counter and the left and right arrows. With 3 cards at position 0 the
	 * counter reads "1/3", the left arrow is hidden and the right one shown; on the last page the
	 * right arrow is hidden.
	 */
	private void IconMoveRL() {
		if(ListCards.isEmpty())	{
			img_move_r.setVisibility(View.GONE);
			img_move_l.setVisibility(View.GONE);
		} else {
			// Cancelling and restarting the timer keeps the counter visible until 2 seconds after
			// the last page change.
			Timer.cancel();
			txt_point.setVisibility(View.VISIBLE);
			int position = viewpager.getCurrentItem();
			int size = ListCards.size();
			txt_point.setText((position+1)+"/"+size);
		// The arrows can be turned off in settings; the default is on.
		if(App.Share_setting.getBoolean("chboxIconMove", true)){
		if(position == 0) img_move_l.setVisibility(View.GONE);
		else img_move_l.setVisibility(View.VISIBLE);
		if(position == size-1) img_move_r.setVisibility(View.GONE);
		else img_move_r.setVisibility(View.VISIBLE);
		} else{img_move_r.setVisibility(View.GONE);img_move_l.setVisibility(View.GONE);}
			Timer.start();}
		// Drops any open delete confirmation, so it does not linger for a card that is no longer
		// in view.
		if (snackbar != null && snackbar.isShowing()) {snackbar.dismiss();}
	}	
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Dismisses the delete snackbar when this tab leaves view while resumed, so it is not
		// shown over another tab.
		if (!isVisibleToUser && isResumed()) {
			if (snackbar != null && snackbar.isShowing()) {snackbar.dismiss();}}
	}
	
	/**
	 * The tick interval equals the total time, and only onFinish does work: it hides the page
	 * counter.
	 */
	CountDownTimer Timer = new CountDownTimer(2000, 2000) {@Override
		public void onTick(long millisUntilFinished) {}@Override
		public void onFinish() {txt_point.setVisibility(View.GONE);}
		};
	
	/**
	 * Scans the slots for cards in one group, or for all cards, and loads them into the pager.
	 */
	private class CheckCards extends AsyncTask<Void, Void, Void> {	
		boolean isAll;String GName;PageAdapter PagerA = null;	
		// The slots are gathered here and handed to ListCards on the UI thread, which the pager reads.
		ArrayList<Integer> Found = new ArrayList<Integer>();
		public CheckCards(String GName,boolean isAll) {
			this.isAll = isAll; this.GName = GName;}
		@Override
		protected Void doInBackground(Void... params) {
		// A slot counts only when its bank id is non-zero; group membership is an exact match of
		// the stored name with GName.
		for(int x=1; x<=50; x++) {
			int b=App.Share_card.getInt("Bank"+x, 0);
			String Nc = App.Share_card.getString("name"+x, "");
			if(b != 0 && (isAll || Nc.equals(GName))) Found.add(x);}
		return null;}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// ListCards is replaced only here on the UI thread, after the scan has finished, so
			// the pager never reads a half-filled list.
			ListCards.clear();ListCards.addAll(Found);
        	// PagerA is a field of this task, so it starts null on each run and a new adapter
        	// sized to the found cards is set.
        	if(PagerA == null) {PagerA = new PageAdapter(ListCards.size(),getActivity());
        	viewpager.setAdapter(PagerA);}
        	// Because getItemPosition returns POSITION_NONE, this makes the pager recreate all of
        	// its pages.
        	viewpager.getAdapter().notifyDataSetChanged();viewpager.invalidate();
        	SelecCard();
        	progressBar.setVisibility(View.GONE);}}
		
	/**
	 * Counts the cards per stored name and rebuilds the drawer list: first an "all" entry, then
	 * one entry per distinct name.
	 */
	private class CheckGroup extends AsyncTask<Void, Void, Void> {
		ArrayList<String> ListName = new ArrayList<String>();
		ArrayList<String> ListGroup = new ArrayList<String>();
		ArrayList<Integer> ListCount = new ArrayList<Integer>();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The old radio entries are cleared before the new ones are added, so repeated runs do
			// not duplicate them; the add-card panel stays hidden until SelecCard finds no cards.
			laye_add_card.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			ng_RG_list.removeAllViews();}		
		@Override
		protected Void doInBackground(Void... params) {
			// Only slots with a non-zero bank id contribute a name; an empty name still counts as
			// a group.
			for(int x=1; x<=50; x++) {
				int B = App.Share_card.getInt("Bank"+x, 0);
				if (B != 0) ListName.add(App.Share_card.getString("name"+x, ""));}
			// Sorting puts the groups in alphabetical order. Listed records the names already taken,
			// each one followed by ":". For the names [Ali, Ali, Sara] this gives ListGroup [Ali,
			// Sara] and ListCount [2, 1].
			Collections.sort(ListName);
			int NumNames = ListName.size();String Listed=":";int NumCards;
			// collect each distinct name once, with its number of cards
			for(int x=0; x<NumNames; x++) {
				String n = ListName.get(x);
				if(Listed.indexOf(":"+n) == -1) {NumCards=0;
					for(int i =0; i<NumNames; i++)if(ListName.get(i).equals(n)) NumCards++;
					Listed=Listed+n+":"; ListGroup.add(n); ListCount.add(NumCards);}}
		return null;}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The "all" entry's count is the total number of cards. It is added first and checks
			// itself, which starts CheckCards.
			AddngGroup(getString(R.string.ngGroup), ListName.size(), true);
			for(int x=0; x<ListGroup.size(); x++)
				AddngGroup(ListGroup.get(x), ListCount.get(x), false);
			}}
	
	/**
	 * Renders the current card to a JPEG file and offers it through the system share chooser, with
	 * a progress dialog shown meanwhile.
	 */
	private class SaveScreenshot extends AsyncTask<Void, Void, String> {
		ViewGroup Scren;ProgressDialog PDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			PDialog=ProgressDialog.show(getActivity(), "Please wait...","Create Screenshot",true);
			// Builds a fresh off-screen copy of the current card with BodyCard rather than
			// capturing the visible page. This needs at least one card, since ListCards.get fails
			// on an empty list.
			Scren = (ViewGroup)BodyCard(ListCards.get(viewpager.getCurrentItem()))
					.findViewById(R.id.item_laye_card);}
		@Override
		protected String doInBackground(Void... params) {
			// Files go to a fixed folder on external storage, which is created if missing.
			String path = Environment.getExternalStorageDirectory().toString()+"/ExampleDev/Cardbank/";
			File dir = new File(path);if(!dir.exists())dir.mkdirs();
			// The layout's width and height are used as exact sizes, so the card layout must give
			// fixed dimensions for the measure to succeed.
			Scren.measure(View.MeasureSpec.makeMeasureSpec(Scren.getLayoutParams().width, View.MeasureSpec.EXACTLY)
					, View.MeasureSpec.makeMeasureSpec(Scren.getLayoutParams().height , View.MeasureSpec.EXACTLY));
			Scren.layout(0, 0, Scren.getMeasuredWidth(), Scren.getMeasuredHeight());
			Scren.setDrawingCacheEnabled(true);
			// The bitmap is copied before the cache is turned off, because turning it off frees
			// the cached bitmap.
			Bitmap bitmap = Bitmap.createBitmap(Scren.getDrawingCache());
			Scren.setDrawingCacheEnabled(false);
			// The same file name is used each time, so a new share overwrites the previous image.
			File file = new File (path, "Card.jpg");
			String s = null;
			OutputStream fout = null;
			try{
				fout = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
				fout.flush();fout.close();
				s = "file://"+file.getAbsolutePath();
			}catch (Exception e){
			}finally{
				try{if(fout!=null)fout.close();}catch (Exception e){}}
			return s;}        
        @Override
        protected void onPostExecute(String FileName) {
        	super.onPostExecute(FileName);
    	  // Null means the image could not be written, so a toast is shown; in both cases the
    	  // progress dialog is dismissed.
    	  if(FileName==null){
    		  Toast.makeText(getActivity(), "Can't Create Screenshot", Toast.LENGTH_LONG).show();
    	  }else{
        		Intent intent = new Intent(Intent.ACTION_SEND);
            	intent.setType("image/*");
            	intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(FileName));
            	startActivity(Intent.createChooser(intent, getString(R.string.ShareBy)));}
    	  PDialog.dismiss();}}
	
	/**
	 * Serves one card face per position, built by BodyCard from the slot in ListCards.
	 */
	class PageAdapter extends PagerAdapter {
        
        /**
         * Count is fixed when the adapter is made; CheckCards sets a new adapter with the current
         * size.
         */
        int Count;Context context;
        public PageAdapter(int Count,Context context) {
            this.Count = Count;this.context =context;}@Override
        public boolean isViewFromObject(View view, Object object) {return view == object;}@Override
        public Object instantiateItem(ViewGroup container, int position) {
        	View v = BodyCard(ListCards.get(position));container.addView(v);return v;}@Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Needs the root of item_cardbody to be a RelativeLayout, or the cast throws.
            container.removeView((RelativeLayout)object);}@Override
        public int getCount() {return Count;}
        /**
         * POSITION_NONE makes every page be destroyed and rebuilt on notifyDataSetChanged, so
         * edits to stored cards appear on the pages.
         */
        @Override public int getItemPosition(Object object) {return POSITION_NONE;}
        /**
         * No state is saved, so pages are always rebuilt from storage.
         */
        @Override public Parcelable saveState() {return null;}}
}
