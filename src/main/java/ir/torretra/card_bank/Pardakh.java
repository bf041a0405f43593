/*
 * Screen that takes either a mobile top-up or a bill payment for a saved card, and hands it to
 * Ussd; the "Laye" extra picks which form is shown. For bills, two text watchers recolor the bill
 * and payment id fields through CheckShenac as the user types. The bill button repeats the same
 * modulo-11 checks and then swaps the bill layout for a summary layout that shows the amount and
 * issuer. The pay and top-up buttons either call Ussd directly when the "ussd_save" setting is on
 * or start the Ussd activity with extras, then close this screen.
 */
package ir.torretra.card_bank;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonRectangle;

import ir.torretra.clas.App;

public class Pardakh extends Activity{

	private EditText Etx1,Etx2;
	private EditText Etx3;
	private ButtonRectangle btn_ghabz,btn_pardakh,btn_sharj;
	private LinearLayout ll_ghabz,ll_pardakh,ll_sharj;
	private TextView txt_pardakh,txt_company;
	private ImageView img_pardakh;
	// weights for the modulo-11 check digit of bill and payment ids
	private int[] mabna = {0,2,3,4,5,6,7,2,3,4,5,6,7,2,3,4,5,6,7,2,3,4,5,6,7,2,3,4,5,6,7,2,3,4,5,6,7,2,3,4,5,6,7};
	/**
	 * Card number stored under "Cardn" plus the selected index in the card preferences; it is
	 * empty when that key is absent, and it is passed to every Ussd call.
	 */
	private String nCard;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pardakh);
		btn_ghabz=(ButtonRectangle)findViewById(R.id.pardakh_btn_ghabz);
		btn_pardakh=(ButtonRectangle)findViewById(R.id.pardakh_btn_pardakh);
		btn_sharj=(ButtonRectangle)findViewById(R.id.pardakh_btn_sharj);
		Etx1=(EditText)findViewById(R.id.pardakh_editT1);
		Etx2=(EditText)findViewById(R.id.pardakh_editT2);
		Etx3=(EditText)findViewById(R.id.pardakh_editT3);
		ll_ghabz=(LinearLayout)findViewById(R.id.pardakh_laye_ghabz);
		ll_pardakh=(LinearLayout)findViewById(R.id.pardakh_laye_pardakh);
		ll_sharj=(LinearLayout)findViewById(R.id.pardakh_laye_sharj);
		txt_pardakh=(TextView)findViewById(R.id.pardakh_txt_pardakh);
		txt_company=(TextView)findViewById(R.id.pardakh_txt_company);
		img_pardakh=(ImageView)findViewById(R.id.pardakh_img_pardakh);
		// The launching intent must carry extras, since Bn is used without a null check; both ints
		// default to 0, and a Laye other than 1 or 2 leaves the layouts as the XML defines them.
		Bundle Bn=getIntent().getExtras();
		int Laye=Bn.getInt("Laye");
		int selec=Bn.getInt("Card_Select");
		nCard=App.Share_card.getString("Cardn"+selec, "");
		if(Laye==1){
			setTitle(R.string.pardakh_title);
			ll_sharj.setVisibility(View.VISIBLE);
		}else if(Laye==2){
			ll_ghabz.setVisibility(View.VISIBLE);
		}
		Etx1.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				CheckShenac();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		Etx2.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				CheckShenac();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		Etx3.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only an empty field gets the neutral background; exactly 11 characters counts as
				// a complete mobile number, and any other length is marked as an error.
				if(s.toString().equals("")){
					Etx3.setBackgroundResource(R.drawable.edittext);
				}else{
					if(s.length()==11){
						Etx3.setBackgroundResource(R.drawable.edittext_ok);
					}else{
						Etx3.setBackgroundResource(R.drawable.edittext_error);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		// Prefills the last number accepted by the top-up button, or "09" the first time; setting
		// the text fires the watcher above, so the color is right at once.
		Etx3.setText(App.Share_setting.getString("Etx3", "09"));
		btn_ghabz.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The button stays disabled while the ids are checked and is re-enabled at the end
				// on every branch.
				btn_ghabz.setEnabled(false);
				// The regex strips leading zeros but keeps one when the field is all zeros, so
				// "000" becomes "0" and only an empty field reaches the err3 branch.
				String sEtx1=Etx1.getText().toString().replaceFirst("^0+(?!$)", "");
				String sEtx2=Etx2.getText().toString().replaceFirst("^0+(?!$)", "");
				int nEtx1=sEtx1.length();
				int nEtx2=sEtx2.length();
				if(!sEtx1.equals("")){
					int St_gabz=0,Nmabna=0;
					// Walks left from the digit before the check digit, weighting it 2, then 3 up
					// to 7, then back to 2. Example: for 123455 the body 12345 gives
					// 5*2+4*3+3*4+2*5+1*6 = 50, and 50 mod 11 = 6, so the expected check digit is
					// 11-6 = 5, which matches the last digit.
					for (int x = nEtx1-2; x >= 0; x--) {
				    	Nmabna++;
				        St_gabz += Integer.parseInt(""+sEtx1.charAt(x)) * mabna[Nmabna];
				    }
					int baghi=St_gabz/11;
					baghi=St_gabz-(baghi*11);
					// Remainders 0 and 1 both map to check digit 0, since 11-1 = 10 would not fit
					// in one digit.
					baghi = baghi == 0 | baghi == 1 ? 0 : 11 - baghi;
					int num=Integer.parseInt(""+sEtx1.charAt(nEtx1-1));					
					if(num==baghi && nEtx1>=6){
						if(sEtx2.equals("")){
							App.OnDialog(Pardakh.this, getString(R.string.pardakh_err4));
						}else{
							St_gabz=0;
							Nmabna=0;
							// The payment id's check digit covers the bill id and the payment id
							// together, so a payment id passes only alongside the bill id it was
							// computed with.
							String allCrkt=sEtx1+""+sEtx2;
							for (int x = allCrkt.length()-2; x >= 0; x--) {
						    	Nmabna++;
						        St_gabz += Integer.parseInt(""+allCrkt.charAt(x)) * mabna[Nmabna];
						    }
							baghi=St_gabz-((St_gabz/11)*11);
							baghi = baghi == 0 | baghi == 1 ? 0 : 11 - baghi;
							int num2=Integer.parseInt(""+sEtx2.charAt(nEtx2-1));
							if(num2==baghi && nEtx1>=6 && nEtx2>=6){
								// The amount is the payment id without its last five digits, shown
								// with two zeros appended; e.g. payment id 4500160 gives 45, which
								// is formatted as 4500.
								int P=Integer.parseInt(sEtx2.substring(0, nEtx2-5));
								String m=App.OnStringMoney(P+"00");
								txt_pardakh.setText(m+" "+getString(R.string.toman));
								// The bill id's second-to-last digit picks the issuer icon and
								// name; only the values 1 to 4 are accepted.
								int Sh=Integer.parseInt(""+sEtx1.charAt(nEtx1-2));
								if(Sh==1){
									img_pardakh.setImageResource(R.drawable.bill1);
									txt_company.setText(getString(R.string.pardakh_g1));
								}else if(Sh==2){
									img_pardakh.setImageResource(R.drawable.bill2);
									txt_company.setText(getString(R.string.pardakh_g2));
								}else if(Sh==3){
									img_pardakh.setImageResource(R.drawable.bill3);
									txt_company.setText(getString(R.string.pardakh_g3));
								}else if(Sh==4){
									img_pardakh.setImageResource(R.drawable.bill4);
									txt_company.setText(getString(R.string.pardakh_g4));
								}
								// Only an accepted issuer swaps the screen from the bill form to
								// the payment summary; any other digit shows err6 and keeps the
								// form.
								if(Sh==1 | Sh==2 | Sh==3 | Sh==4){
									ll_ghabz.setVisibility(View.GONE);
									ll_pardakh.setVisibility(View.VISIBLE);
									App.KeyboardHide(getApplicationContext(), Etx1);
									App.KeyboardHide(getApplicationContext(), Etx2);
								}else{
									App.OnDialog(Pardakh.this, getString(R.string.pardakh_err6));
								}						
							}else{
								App.OnDialog(Pardakh.this, getString(R.string.pardakh_err2));
							}
						}						
					}else{
						App.OnDialog(Pardakh.this, getString(R.string.pardakh_err1));
					}
				}else{
					App.OnDialog(Pardakh.this, getString(R.string.pardakh_err3));
				}
				btn_ghabz.setEnabled(true);
			}
		});
		btn_pardakh.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Unlike the check, this sends the raw field text, leading zeros included, joined
				// as bill*payment.
				String sEtx1=Etx1.getText().toString();
				String sEtx2=Etx2.getText().toString();
				// With ussd_save on, the code stored in the settings (default "*720") goes
				// straight to Ussd.onUssdGhabz without opening the Ussd screen.
				if(App.Share_setting.getBoolean("ussd_save", false)){
					String ussd=App.Share_setting.getString("ussd_Num", "*720");
					Ussd.onUssdGhabz(Pardakh.this, ussd, sEtx1+"*"+sEtx2, nCard);
				}else{
					Intent In=new Intent(Pardakh.this,Ussd.class);
					In.putExtra("Phone", sEtx1+"*"+sEtx2);
					In.putExtra("nCard",nCard);
					In.putExtra("Pol","");
					// isType tells the Ussd screen which flow to run; Pol is empty because the
					// amount is carried inside the payment id.
					In.putExtra("isType","isGhabz");
					startActivity(In);
				}
				finish();
			}
		});
		btn_sharj.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				String Phone=Etx3.getText().toString();
				// Stays "0" when no radio button is checked or when the checked id matches none of
				// the four.
				String pol="0";
				RadioGroup RG=(RadioGroup)findViewById(R.id.pardakh_radioGroup);
				int RI=RG.getCheckedRadioButtonId();
				if(R.id.pardakh_radio1==RI){
					pol="10000";
				}else if(R.id.pardakh_radio2==RI){
					pol="20000";
				}else if(R.id.pardakh_radio3==RI){
					pol="50000";
				}else if(R.id.pardakh_radio4==RI){
					pol="100000";
				}
				if(Phone.length()==11){
					if(App.Share_setting.getBoolean("ussd_save", false)){
						String ussd=App.Share_setting.getString("ussd_Num", "*720");
						Ussd.onUssdSharj(Pardakh.this, ussd, Phone, pol, nCard);
					}else{
						Intent In=new Intent(Pardakh.this,Ussd.class);
						In.putExtra("Phone",Phone);
						In.putExtra("nCard",nCard);
						In.putExtra("Pol",pol);
						In.putExtra("isType","isSharj");
						startActivity(In);
					}
					// Saved only after a valid 11-digit number, so the next visit prefills it.
					App.Sh_edit_setting.putString("Etx3", Phone);
					App.Sh_edit_setting.apply();
					finish();
				}else{
					App.OnDialog(Pardakh.this, getString(R.string.pardakh_err5));
				}
			}
		});
	}
	/**
	 * Runs the same modulo-11 checks as the bill button but only recolors the two fields, so it
	 * can run on every keystroke. Each non-empty field is judged on its own; the payment id is
	 * marked valid only when both ids have at least six digits.
	 */
	private void CheckShenac(){
		String sEtx1=Etx1.getText().toString().replaceFirst("^0+(?!$)", "");
		String sEtx2=Etx2.getText().toString().replaceFirst("^0+(?!$)", "");
		int nEtx1=sEtx1.length();
		int nEtx2=sEtx2.length();
		if(!sEtx1.equals("")){
			int St_gabz=0,Nmabna=0;
			for (int x = nEtx1-2; x >= 0; x--) {
		    	Nmabna++;
		        St_gabz += Integer.parseInt(""+sEtx1.charAt(x)) * mabna[Nmabna];
		    }
			int baghi=St_gabz/11;
			baghi=St_gabz-(baghi*11);
			baghi = baghi == 0 | baghi == 1 ? 0 : 11 - baghi;
			int num=Integer.parseInt(""+sEtx1.charAt(nEtx1-1));
			if(num==baghi && nEtx1>=6){
				Etx1.setBackgroundResource(R.drawable.edittext_ok);
			}else{
				Etx1.setBackgroundResource(R.drawable.edittext_error);
			}
		}else{
			Etx1.setBackgroundResource(R.drawable.edittext);
		}
		if(!sEtx2.equals("")){
			int St_gabz=0,Nmabna=0;
			String allC=sEtx1+""+sEtx2;
			for (int x = allC.length()-2; x >= 0; x--) {
		    	Nmabna++;
		        St_gabz += Integer.parseInt(""+allC.charAt(x)) * mabna[Nmabna];
		    }
			int baghi=St_gabz/11;
			baghi=St_gabz-(baghi*11);
			baghi = baghi == 0 | baghi == 1 ? 0 : 11 - baghi;
			int num=Integer.parseInt(""+sEtx2.charAt(nEtx2-1));
			if(num==baghi && nEtx1>=6 && nEtx2>=6){
				Etx2.setBackgroundResource(R.drawable.edittext_ok);
			}else{
				Etx2.setBackgroundResource(R.drawable.edittext_error);
			}
		}else{
			Etx2.setBackgroundResource(R.drawable.edittext);
		}
	}
	@Override
	public void onBackPressed() {
		finish();
	}
}
