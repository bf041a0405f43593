/*
 * Lets the user pick which saved details of one bank card to share as plain text. onCreate reads
 * the card index from the "Card_Select" extra and reads each field from App.Share_card under a key
 * made of the field name plus that index. Each field's value goes into its checkbox label, and the
 * checkbox is enabled only when the value is non-empty. on_Click_Check rebuilds the EditText from
 * the checked boxes, and onCreate calls it once with a null view to fill the box at start.
 * on_Click_share sends whatever the EditText holds, including the user's own edits.
 */
package ir.torretra.card_bank;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import ir.torretra.clas.App;

public class Share_info extends Activity {
	
	/**
	 * Selec is the card index used as the suffix of every preference key; Bank is read from
	 * "Bank"+Selec with a default of 0.
	 */
	private int Bank,Selec;
	private Resources GR;
	private CheckBox Ch_bank_name, Ch_card, Ch_name, Ch_hasab, Ch_shaba,Ch_shobe,Ch_year,Ch_cvv2,Ch_user_phone;
	private EditText editT;
	private String str_bank_name, str_name,str_user_phone, str_hasab, str_shaba,str_shobe,str_year,str_mah,str_cvv2;
	
	//١-با اطلاعات اولیه نمایش قفل ویوها
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_info);
		
		//١-١-نگهداری شیی منابع و تعریف ویوها
		GR = getResources();
		Ch_bank_name = (CheckBox)findViewById(R.id.share_info_chBox_name_bank);
		Ch_card = (CheckBox)findViewById(R.id.share_info_chBox_num_card);
		Ch_name = (CheckBox)findViewById(R.id.share_info_chBox_name);
		Ch_hasab = (CheckBox)findViewById(R.id.share_info_chBox_hasab);
		Ch_shaba = (CheckBox)findViewById(R.id.share_info_chBox_shaba);
		Ch_shobe = (CheckBox)findViewById(R.id.share_info_chBox_shobe);
		Ch_year = (CheckBox)findViewById(R.id.share_info_chBox_year);
		Ch_cvv2 = (CheckBox)findViewById(R.id.share_info_chBox_cvv2);
		Ch_user_phone = (CheckBox)findViewById(R.id.share_info_chBox_user_phone);
		editT = (EditText)findViewById(R.id.share_info_editT_text);

		//١-٢-تعریف شماره کارت انتخاب شده و set کردن متن checkbox ها
		Selec = getIntent().getExtras().getInt("Card_Select");
		Bank = App.Share_card.getInt("Bank"+Selec,0);
		// The bank name is found by resource name, so Bank 3 resolves the string named bank3.
		str_bank_name=getString(GR.getIdentifier("bank"+Bank,"string",getPackageName()));//از فایل زبان
		Ch_bank_name.setText(str_bank_name);
		// The stored card number must be at least 16 characters long. For example,
		// "1234567812345678" is shown as 1234-5678-1234-5678 under the card-number label.
		String ns1=App.Share_card.getString("Cardn"+Selec, "").substring(0,4);
		String ns2=App.Share_card.getString("Cardn"+Selec, "").substring(4,8);
		String ns3=App.Share_card.getString("Cardn"+Selec, "").substring(8,12);
		String ns4=App.Share_card.getString("Cardn"+Selec, "").substring(12,16);
		Ch_card.setText(getString(R.string.CardInfo_num_card)+"\n"+ns1+"-"+ns2+"-"+ns3+"-"+ns4);

		//١-٣-set کردن متن بقیه checkbox ها
		//نام دارنده کارت
		str_name=App.Share_card.getString("name"+Selec, "");
		// Appending "---" marks a missing value. setEnabled(true) runs only in the branch where a
		// value exists.
		if(str_name.equals("")){
			Ch_name.setText(Ch_name.getText()+"---");
		} else {
			Ch_name.setText(Ch_name.getText()+" "+str_name);
			Ch_name.setEnabled(true);
		}

		//شماره تلفن همراه دارنده
		str_user_phone=App.Share_card.getString("user_phone"+Selec, "");
		if(str_user_phone.equals("")){
			Ch_user_phone.setText(Ch_user_phone.getText()+"---");
		} else {
			Ch_user_phone.setText(Ch_user_phone.getText()+" "+str_user_phone);
			Ch_user_phone.setEnabled(true);
		}

		//شماره حساب
		str_hasab=App.Share_card.getString("hesab"+Selec, "");
		if(str_hasab.equals("")){
			Ch_hasab.setText(Ch_hasab.getText()+"---");
		} else {
			Ch_hasab.setText(Ch_hasab.getText()+" "+str_hasab);
			Ch_hasab.setEnabled(true);
		}

		//شماره شبا یا حساب بین بانکی
		str_shaba=App.Share_card.getString("shaba"+Selec, "");
		if(str_shaba.equals("")){
			Ch_shaba.setText(Ch_shaba.getText()+"---");
		} else {
			Ch_shaba.setText(Ch_shaba.getText()+" "+str_shaba);
			Ch_shaba.setEnabled(true);
		}

		//کد شعبه
		str_shobe=App.Share_card.getString("shobe"+Selec, "");
		if(str_shobe.equals("")){
			Ch_shobe.setText(Ch_shobe.getText()+"---");
		} else {
			Ch_shobe.setText(Ch_shobe.getText()+" "+str_shobe);
			Ch_shobe.setEnabled(true);
		}

		//تاریخ انقضا (سال/ماه)
		str_year=App.Share_card.getString("year"+Selec, "");
		str_mah=App.Share_card.getString("mah"+Selec, "");
		// The date counts as missing only when both parts are empty. With year "05" and an empty
		// month, the label gets " 05/".
		if(str_year.equals("")&&str_mah.equals("")){
			Ch_year.setText(Ch_year.getText()+"---");
		} else {
			Ch_year.setText(Ch_year.getText()+" "+str_year+"/"+str_mah);
			Ch_year.setEnabled(true);
		}

		//شماره cvv2
		str_cvv2=App.Share_card.getString("cvv2"+Selec, "");
		if(str_cvv2.equals("")){
			// Unlike the other fields, the cvv2 value goes before the label text.
			Ch_cvv2.setText("---"+Ch_cvv2.getText());
		} else {
			Ch_cvv2.setText(str_cvv2+" "+Ch_cvv2.getText());
			Ch_cvv2.setEnabled(true);
		}

		//١-٤-انتقال به تابع on_Click_Check
		on_Click_Check(null);
		
	}
	
	//٢-انتقال اطلاعات علامت زده شده به editText
	public void on_Click_Check(View v) {
		
		//٢-١-پنهان کردن کیبورد و set کردن ویو
		App.KeyboardHide(this, editT);
		// Checked items are added in a fixed order (card, bank, name, phone, account, shaba,
		// branch, date, cvv2), one per line with a trailing newline. This order does not depend on
		// the order of clicks, and the user's edits in the box are overwritten.
		String text = "";
		
		//٢-٢-انتقال محتویات checkbox علامت زده شده به editText
		if (Ch_card.isChecked()) {
			text += Ch_card.getText() + "\n";
		}
		if (Ch_bank_name.isChecked()) {
			// The bank line uses the plain name string, which is the same text shown on its
			// checkbox.
			text += str_bank_name + "\n";
		}
		if (Ch_name.isChecked()) {
			text += Ch_name.getText() + "\n";
		}
		if (Ch_user_phone.isChecked()) {
			text += Ch_user_phone.getText() + "\n";
		}
		if (Ch_hasab.isChecked()) {
			text += Ch_hasab.getText() + "\n";
		}
		if (Ch_shaba.isChecked()) {
			text += Ch_shaba.getText() + "\n";
		}
		if (Ch_shobe.isChecked()) {
			text += Ch_shobe.getText() + "\n";
		}
		if (Ch_year.isChecked()) {
			text += Ch_year.getText() + "\n";
		}
		if (Ch_cvv2.isChecked()) {
			text += Ch_cvv2.getText() + "\n";
		}

		//٢-٣-set کردن editText
		editT.setText(text);

	}
	
	//٣-فرستادن
	public void on_Click_share(View v) {
		
		//٣-١-تعریف محتوای ارسالی
		String Etx=editT.getText().toString();
		
		//٣-٢-فرستادن
		Intent In = new Intent(android.content.Intent.ACTION_SEND);
		In.setType("text/plain");
		In.putExtra(android.content.Intent.EXTRA_TEXT, Etx);
		// The chooser title comes from R.string.share_info. The activity then finishes whether or
		// not the user completes the share.
		startActivity(Intent.createChooser(In,getString(R.string.share_info)));
		finish();
		
	}
	
	//۴-بازگشت به عقب
	@Override
	public void onBackPressed() {
		// Going back simply closes the activity and shares nothing.
		finish();
	}
	
}
