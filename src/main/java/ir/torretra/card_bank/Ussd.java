package ir.torretra.card_bank;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gc.materialdesign.views.ButtonRectangle;

import ir.torretra.clas.App;

public class Ussd extends Activity {

	/**
	 * Ussd_2 starts at the saved code ("*720" when none) and changes when the user picks a
	 * different radio button.
	 */
	private String Ussd_2 = "*720",Phone,nCard,Pol,isType;//*720 default
	private RadioGroup RG;
	private ButtonRectangle btn_ok;
	private CheckBox chbox_save;
	private RelativeLayout laye_help;

	// ١-با اطلاعات اولیه نمایش قفل ویوها
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ussd);

		//١-١-تعریف ویوها
		RG = (RadioGroup) findViewById(R.id.ussd_RGroup);
		btn_ok = (ButtonRectangle) findViewById(R.id.ussd_btn_ok);
		chbox_save = (CheckBox) findViewById(R.id.ussd_chbox_save);
		laye_help = (RelativeLayout) findViewById(R.id.ussd_laye_help);

		//١-٢-گرفتن پارامترهای ارسال شده
		final Bundle Bn = getIntent().getExtras();
		// Extras mean this screen was opened to run a request, so the help panel is hidden. With
		// no extras it only saves the preference.
		if (Bn != null) {
			laye_help.setVisibility(View.GONE);
			Phone = Bn.getString("Phone");
			nCard = Bn.getString("nCard");
			Pol = Bn.getString("Pol");
			isType = Bn.getString("isType");
		}

		//١-٣-تنظیمات نمایش اولیه
		chbox_save.setChecked(App. Share_setting.getBoolean("ussd_save", false));
		String code=App. Share_setting.getString("ussd_Num","*720");
		Ussd_2=code;
		if(code.equals("*733"))
			RG.check(R.id.ussd_RGroup_733);
		else if(code.equals("*724"))
			RG.check(R.id.ussd_RGroup_724);
		else if(code.equals("*780"))
			RG.check(R.id.ussd_RGroup_780);

		//٢-دکمه OK
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//٢-١-تعریف ذخیره سازی
				App.Sh_edit_setting.putBoolean("ussd_save", chbox_save.isChecked());
				// The choice is saved before dialing, so it persists even if the call fails to
				// start.
				App.Sh_edit_setting.putString("ussd_Num", Ussd_2);
				App.Sh_edit_setting.apply();
				
				//٢-٢-تعریف کیس
				if (Bn != null) {
					// isType must be "isSharj" or "isGhabz" when extras are present. Any other
					// value only saves and closes.
					if (isType.equals("isSharj")) {
                        
						// ٢-٢-١-اجرای ussd شارژ
						onUssdSharj(Ussd.this, Ussd_2, Phone, Pol,
								nCard);
						
					} else if (isType.equals("isGhabz")) {
					
						// ٢-٢-٢-اجرای ussd قبض
						onUssdGhabz(Ussd.this, Ussd_2, Phone,
								nCard);
						
					}
				}
				
				//٢-٣-بستن فعالیت
				finish();
			}
		});

		//٣-تعریف کیس انتخاب شده در گزینه ها
		RG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.ussd_RGroup_733) {
					Ussd_2 = "*733";
				} else if (checkedId == R.id.ussd_RGroup_720) {
					Ussd_2 = "*720";
				} else if (checkedId == R.id.ussd_RGroup_724) {
					Ussd_2 = "*724";
				} else if (checkedId == R.id.ussd_RGroup_780) {
					Ussd_2 = "*780";
				}
			}
		});

	}

	// ٢-تابع شارژ
	public static void onUssdSharj(Context context, String Ussd1, String Phone,
			String Pol, String nCard) {
		
		//١-تعریف متن USSD با توجه به کد Ussd
		String Code = "";
		// An unknown code leaves Code empty, and only "#" is then dialed.
		if (Ussd1.equals("*733")) {
			Code = "*733*2*" + Phone + "*" + Pol + "*" + nCard;
		} else if (Ussd1.equals("*720")) {
			Code = "*720*2*" + Phone + "*1*" + Pol + "*" + nCard;
		} else if (Ussd1.equals("*724")) {
			// *724*3*شماره موبایل*2*مبلغ شارژ*1*رمز کارت
			Code = "*724*3*" + Phone + "*2*" + Pol + "*1*" + nCard;
		} else if (Ussd1.equals("*780")) {
			Code = "*780*2*1*" + Phone + "*" + Pol + "*" + nCard;
		}
		//٢-تمام!،انتقال به تابع UssdCall
		UssdCall(context, Ussd1, Code);
	}

	// ٢-تابع غبض (قبض)
	public static void onUssdGhabz(Context context, String Ussd1, String Phone,
			String nCard) {
		
		//١-تعریف متن USSD با توجه به کد Ussd
		String Code = "";
		if (Ussd1.equals("*733")) {
			// *733*3*2*قبض تلفن*رمز كارت
			Code = "*733*3*2*" + Phone + "*" + nCard;
		} else if (Ussd1.equals("*720")) {
			// *720*3*2*قبض تلفن*رمز كارت
			Code = "*720*3*2*" + Phone + "*" + nCard;
		} else if (Ussd1.equals("*724")) {
			// *724*1*1*شماره موبایل*رمز دوم کارت
			Code = "*724*1*1*" + Phone + "*" + nCard;
		} else if (Ussd1.equals("*780")) {
			Code = "*780*3*2*" + Phone + "*" + nCard;
		}
		
		//٢-تمام!،انتقال به تابع UssdCall
		UssdCall(context, Ussd1, Code);
	}

	// ٣-تماس با ussd
	private static void UssdCall(Context context, String Ussd1, String Code) {
		
		//١-نشان دادن USSD انتخابی و تماس
		String us = "tel:" + Code + "#";
		// A raw "#" in a tel: URI starts a fragment and would be dropped, so every "#" is encoded
		// as "%23". For example, "*720*2*P*1*A*N#" becomes "tel:*720*2*P*1*A*N%23". ACTION_CALL
		// dials directly and needs the CALL_PHONE permission.
		Intent In = new Intent(Intent.ACTION_CALL, Uri.parse(us.replace("#",
				Uri.encode("#"))));
		context.startActivity(In);
		
		//٢-نمایش کد ussd استفاده شده
		Toast.makeText(context,
				context.getString(R.string.pardakh_call) + " " + Ussd1 + "#",
				Toast.LENGTH_SHORT).show();
	}

	// بازگشت به عقب
	@Override
	public void onBackPressed() {
		finish();
	}

}
