package ir.torretra.card_bank;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.widgets.SnackBar;

import ir.torretra.clas.App;
import me.leolin.shortcutbadger.ShortcutBadger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Tab1 extends Fragment {
	
	/**
	 * Index of the selected card, shared by every instance. 0 means no card is selected, and
	 * LoadSms then disables search and settings.
	 */
	public static int Selec;
	private ImageButton btn_setting;
	static EditText Etx_search;
	private TextView txt_noSms,name_bank;
	private Resources GR;
	private ImageView img_bank;
	private int Bank;
	private LinearLayout laye_list;
	private SnackBar snackbar;
	private boolean isPage;

	//١-تعریف ویو
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.tab1, container, false);
	}

	//٢-View های بارگذاری شده
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		//٢-١-هنوز در این تب قرار نداریم
		isPage = false;
		
		//٢-٢-نگهداری شیی منابع و بارگذاری اطلاعات اولیه
		GR = getResources();
		btn_setting = (ImageButton) getView().findViewById(R.id.tab1_btn_setting);
		Etx_search = (EditText) getView().findViewById(R.id.tab1_editText_search);
		txt_noSms = (TextView) getView().findViewById(R.id.tab1_txt_noSms);
		img_bank = (ImageView) getView().findViewById(R.id.tab1_img_bank);
		name_bank = (TextView) getView().findViewById(R.id.tab1_text_name_bank);
		laye_list = (LinearLayout) getView().findViewById(R.id.tab1_laye_list);
		
		//٢-٣-فعال سازی دکمه تنظیمات بانک
		btn_setting.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ShowPopup(btn_setting);
					}
				});

		//٢-٤-شروع جستجو در پیام ها هر وقت کاراکتری داخل لیست اضافه یا کم شد و پاک کردن
		Etx_search.addTextChangedListener(new TextWatcher() {

					//قبل از هماهنگ شدن کاراکتر داخل ویو در editText
					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					
						//پاک کردن محتویات های درون فهرست
						laye_list.removeAllViews();

					}

					//در زمان تغییر متن داخل ویو در editText
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					//بعد از تغییر متن داخل ویو در editText عملیات جستجو
					@Override
					public void afterTextChanged(Editable s) {
						
						//شروع جستجو اگر در فهرست قرار داشتیم
						if(isPage){

							//تا رسیدن به اولین جای خالی ادامه می دهیم
							boolean save = false;
							
							//شماره پیام که از یک شروع می شود
							int itm = 1;
							
							//خواندن همه پیام ها
							while (save == false) {
								
								//خالی بودن پیام با این شماره یعنی پایان پیام ها
								save = App.Share_card.getString("CardSms"+ Selec+ "#"+ itm, "").equals("");
								
								//متن پیام ذخیره شده
								String msg = App.Share_card.getString("CardSms"+Selec+"#"+ itm, "");

								//لود کردن پیام در فهرست اگر شامل متن جستجو باشد
								if (save == false) {
									if (!msg.equals("#Delete#")) {
										// This is a case-sensitive substring match. An empty
										// search matches every message, which is how clearing the
										// box rebuilds the full list.
										if (msg.indexOf(Etx_search.getText().toString()) != -1) {
            								ViewItem(msg, itm);
        								}
									}
								}
								
								//افزایش یک شماره
								itm++;
							
							}
						}
						
					}
					
				});

	}

	//٣-روشن شدن تب میندفراگمینت اگر قرار گرفته بود
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		//٣-١-روشن شدن تب میندفراگمینت اگر قرار گرفته بود
		if (isVisibleToUser && isResumed()) {
			
			//١-١-تعریف isPage به صورت درست (true)
			isPage = true;
			
			//١-٢-فرستادن به تابع LoadSms
			LoadSms();
				
		} else if (!isVisibleToUser && isResumed()) {
			
			//تعریف متغیر isPage به صورت اشتباه (false)
			isPage = false;
			
			//حذف کاراکتر داخل ادیت تکست
			Etx_search.setText("");
			
			//پنهان کردن کیبورد
			App.KeyboardHide(getActivity(), Etx_search);
			
			//مخفی سازی ویو ها مورد نظر
			txt_noSms.setVisibility(View.GONE);
			
			//بستن اسنک بار
			if (snackbar != null && snackbar.isShowing()) {
				snackbar.dismiss();
			}
			
		}
	}

	//٤-هر وقت فعالیت برگردد به حالت بازگشت
	@Override
	public void onResume() {
		super.onResume();
		
		//٤-١-اگر در صفحه تب قرار داشتیم
		if(isPage){
			
			//٢-١-پنهان کردن کیبورد
        	App.KeyboardHide(getActivity(), Etx_search);
        	
        	//٢-٣-فرستادن به تابع LoadSms
			LoadSms();
				
        }
		
	}

	//٤-محتوای LoadSms
    private void LoadSms(){
    	//١-پاک کردن نماد تعداد پیام جدید
    	//١-١-تعریف هر بار متغیر Bank
    	Bank =App. Share_card.getInt("Bank" + Selec, 0);
    	
    	//١-٢-حذف محتویات داخل فهرست
		laye_list.removeAllViews();
		
		//١-٣-مخفی سازی نمایه پیام ها و پاک کردن محتوای ادیت تکست
		//(پاک کردن ادیت تکست فهرست پیام ها را از طریق جستجو دوباره می سازد)
		txt_noSms.setVisibility(View.GONE);
        // This clears the list and, through the text watcher, refills it with every message, so
        // the list is rebuilt only when isPage is true.
        Etx_search.setText("");
        
        //١-٤-اگر کارتی انتخاب شده باشد
        if(Selec != 0){
            
            //١-٤-١-تعریف اسم بانک از فایل زبان بر اساس شماره بانک
            String BankName=getString(GR.getIdentifier("bank"+Bank,"string",getActivity().getPackageName()));
            //١-٤-٢-تعریف تصویر عکس بانک
            img_bank.setImageResource(GR.getIdentifier("bank"+Bank,"drawable",getActivity().getPackageName()));
            //١-٤-٣-تعریف متن داخل اسم بانک
            name_bank.setText(BankName);
            //١-٤-٤-فعال سازی بخشی از صفحه
            btn_setting.setEnabled(true);
            Etx_search.setEnabled(true);
            
            //٢-شمارش پیام های SMS
            //٢-١-تعریف شماره پیام از یک
            int Em=0;
            // Walks the same slot sequence as the search and counts only slots that are not marked
            // "#Delete#". If every message was deleted, Em is 0 and the hint text is shown.
            int itm = 1;
            //٢-٢-تعریف متغیر بولی save به صورت false
            boolean save = false;
            //٢-٣-خواندن پیام ها تا رسیدن به اولین جای خالی
            while (save == false) {
                //٢-٣-١-خالی بودن پیام با این شماره یعنی پایان پیام ها
                save = App.Share_card.getString("CardSms" + Selec + "#" + itm, "").equals("");
                //٢-٣-٢- تعریف متغیر msg برای متن پیام
                String msg = App.Share_card.getString("CardSms" + Selec + "#" + itm, "");
                //٢-٣-٣-شمارش پیام هایی که حذف نشده اند
                if (save == false) {
                    if(!msg.equals("#Delete#")){
                        Em++;
                    }
                }
                //٢-٣-٤- ارتقای متغیر itm
                itm++;
            }

            //٢-٤-در صورت نبودن پیام ها
            if(Em==0){
                //٢-٤-١-تعریف رشته Phsms برای دریافت شماره ای که SMS بانکی از آن ارسال می شود
                String Phsms=App.Share_Bank_info.getString("Sms" + Bank, "");
                // ٢-٤-٢-تعریف رشته t بر اساس خالی بودن یا نبودن Phsms
                String t="";
                // With no stored sender number for this bank, a generic message is shown.
                // Otherwise the hint names the bank and the expected sender number.
                if(Phsms.equals(""))
                    t=t+getString(R.string.Sms_errN5);
                else
                    t=t+getString(R.string.Sms_errN1)+"\""+BankName+"\""+getString(R.string.Sms_errN2)+
                        getString(R.string.Sms_errN3)+"\""+Phsms+"\""+getString(R.string.Sms_errN4);
                //٢-٤-٣-تنظیم متن داخل txt_noSms
                txt_noSms.setText(t);
                //٢-٤-٤-نمایش txt_noSms
                txt_noSms.setVisibility(View.VISIBLE);
            }

			//٢-٥-مخفی سازی نماد تعداد پیام جدید
			Main.IconNum.setVisibility(View.GONE);

			//٣-١-تعریف متغیر Nip که تعداد پیام جدید ذخیره شده دستگاه که ازطریق setting دریافت میکند
			int Nip =App. Share_setting.getInt("NumIconApp", 0);
			//٣-٢-تعریف متغیر Bns که تعداد پیام جدید ذخیره شده کارت انتخاب شده ازطریق card دریافت میکند
			int Bns =App. Share_card.getInt("NewSms" + Selec, 0);
			
			// The app badge total drops by this card's unread count. For example, a badge of 5 and
			// 2 new messages on this card leaves 3. The count is then zeroed below, so visiting
			// the tab again does not subtract it twice.
			if (Nip >= 1) {
				
				//١-٤-٣-٢-تعریف تعداد Nip کارت های جدید پس کم کردن باقیمانده پیام های کنونی
				//دستگاه برای میانبر برنامه وانتقال nip ی جدید به ShortcutBadger
				ShortcutBadger.applyCount(getActivity(), Nip-Bns);
				//١-٤-٣-٣-تعریف متغیر NumIconApp برای ست کردن مقدار nip برای نگهداری در شیرپریفرنس
				App.Sh_edit_setting.putInt("NumIconApp", Nip-Bns);

			} else {
				
				//٢-٤-٣-٢-حذف عدد روی آیکن برنامه
				ShortcutBadger.removeCount(getActivity());
				//٢-٤-٣-٣-تعریف متغیر NumIconApp برای ست کردن مقدار 0 برای عدد شیپریفرنس
				App.Sh_edit_setting.putInt("NumIconApp", 0);

			}
			//٣-٣-اعمال تنظیمات برنامه روی شیرپریفرنس
			App.Sh_edit_setting.apply();
			//٣-٤-تنظیم پیام های جدید کارت مربوطه حساب روی صفر
			App.Sh_edit_card.putInt("NewSms" + Selec, 0);
			//٣-٥-اعمال تنظیمات برنامه روی شیرپریفرنس
			App.Sh_edit_card.apply();

        } else {

            img_bank.setImageResource(R.drawable.ic_bank);
            name_bank.setText(getString(R.string.Sms_noSelec));
            btn_setting.setEnabled(false);
            Etx_search.setEnabled(false);

        }
    }

	//٥-لود کردن لیست پیام ها
    private void ViewItem(final String msg,final int itm){
        
    	//١-ساختن ویوی یک پیام از item_sms
    	final View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_sms, null);
        final RelativeLayout laye = (RelativeLayout) view.findViewById(R.id.item_sms_laye);
        
        //٢-تعریف ویوی خود item_sms
        TextView txt = (TextView) view.findViewById(R.id.item_sms_txt);
        ImageButton btn_delet = (ImageButton) view.findViewById(R.id.item_sms_btn_delet);
        ImageButton btn_share = (ImageButton) view.findViewById(R.id.item_sms_btn_share);
        ImageButton btn_edit = (ImageButton) view.findViewById(R.id.item_sms_btn_edit);
        
        //٣-set کردن متن
        txt.setText(msg);
        
        //٤-حذف
        btn_delet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        
                    	//١-ظاهر سازی اسنک بار
                    	if (snackbar == null||!snackbar.isShowing()) {
                            snackbar = new SnackBar(getActivity(),getString(R.string.Sms_errDelete),
                                    "Delete!", new View.OnClickListener() {

                                //٢-ارسال برای #Delete برای حذف
                                @Override
                                public void onClick(View v) {
                                    laye.removeAllViews();
                                    view.setVisibility(View.GONE);
                                    // The slot is overwritten with the marker, not removed, so the
                                    // numbering of later messages stays intact for the scans.
                                    App.Sh_edit_card.putString("CardSms" + Selec+"#"+itm,"#Delete#");
                                    App.Sh_edit_card.apply();
                                }

                            });
                            snackbar.show();
                        }

                    }
                });

        //٥-فرستادن
        btn_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent In = new Intent(android.content.Intent.ACTION_SEND);
                        In.setType("text/plain");
                        In.putExtra(android.content.Intent.EXTRA_TEXT,msg);
                        startActivity(Intent.createChooser(In,getString(R.string.Sms_share)));
                    }
                });

        //٦-ویرایش
        btn_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        
                    	//١-تعریف دایالوگ 
                    	final Dialog D=new Dialog
                        		(getActivity(),android.R.style.Theme_DeviceDefault_Light_Dialog);
                        
                    	//٢-انتقال دایالوگ به ویوی تعیین شده دایالوگ و عنوان دایالوگ
                        D.setContentView(R.layout.dialog_sms);
                        D.setTitle(R.string.Sms_dialogTitle);
                        
                        //٣,-٤-تعریف ویوهای دایالوگ
                        final EditText etx = (EditText) D.findViewById(R.id.dialog_sms_etx);
                        Button btn_cha = (Button) D.findViewById(R.id.dialog_sms_change);
                        Button btn_can = (Button) D.findViewById(R.id.dialog_sms_cancel);
                        
                        //٥-لود کردن editText
                        etx.setText(msg);
                        
                        //٦-تایید محتویات دایالوگ و تنظیم در ذخیره سازی
                        btn_cha.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String Tex=etx.getText().toString();
                                        
                                        // An empty text would end the message scan at this slot,
                                        // and "#Delete#" would mark the message as deleted. Both
                                        // are therefore refused.
                                        if(!Tex.equals("")&&!Tex.equals("#Delete#")){
                                            
                                        	App.Sh_edit_card.putString
                                        		("CardSms" + Selec+"#"+itm,Tex);
                                            App.Sh_edit_card.apply();
                                            D.dismiss();
                                            // Reloads the whole list so the edited text shows and
                                            // the current search is cleared.
                                            LoadSms();
                                            
                                        } else
                                            Toast.makeText
                                            	(getActivity(),getString(R.string.Sms_dialogEm),
                                            			Toast.LENGTH_SHORT).show();
                                    }
                                });
                        
                        //٧-لغو کردن 
                        btn_can.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        D.dismiss();
                                    }
                                });
                        
                        //٨-نشان دادن دایالوگ
                        D.show();

                    }
                });

        //٧-انتقال به لیست پیام ها
        laye_list.addView(view);

    }

	//٦-موارد مربوط به خود popup
	public void ShowPopup(View v) {
		
			//١-تعریف نمایه سازی popup menu مربوطه
        	Context wrapper = new ContextThemeWrapper(getActivity(), R.style.PopupTheme);
        	PopupMenu popup = new PopupMenu(wrapper, v);
        	Menu popupM = popup.getMenu();
    		popup.getMenuInflater().inflate(R.menu.tab1_setting, popupM);
    		// The icon is looked up by name from the bank number. "bank3" must exist as a
    		// drawable, because a missing one resolves to 0.
    		popupM.findItem(R.id.menu_tab1_setting_bank).setIcon(GR.getIdentifier("bank"+Bank,"drawable",getActivity().getPackageName()));

    		//٢-نمایش آیکن های popup menu
    		try {
    		    // Finds the private "mPopup" field by reflection and calls setForceShowIcon(true)
    		    // so menu icons are drawn. Any exception is ignored and the menu then shows
    		    // without icons.
    		    Field[] fields = popup.getClass().getDeclaredFields();
    		    for (Field field : fields) {
    		        if ("mPopup".equals(field.getName())) {
    		            field.setAccessible(true);
    		            Object menuPopupHelper = field.get(popup);
    		            Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass
    		            		().getName());
    		            Method setForceIcons = classPopupHelper.getMethod
    		            		("setForceShowIcon", boolean.class);
    		            setForceIcons.invoke(menuPopupHelper, true);
    		            break;
    		        }
    		    }
    		} catch (Exception e) {}
    		
    		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
    			@Override
    			public boolean onMenuItemClick(MenuItem item) {
    				boolean b=false;
    				
    				switch (item.getItemId()) {
    				
    				case R.id.menu_tab1_setting_bank:
    				
    					// Passes both the bank number and the card index to the settings screen.
    					Intent In = new Intent(getActivity(),Setting_bank.class);
    					In.putExtra("Bank",Bank);
    					In.putExtra("Card_Select",Selec);
    					startActivity(In);
    					b=true;
    					break;
    					
    				default:
    					break;
    				}
    				return b;
    			}
    			
    		});
        popup.show();
		
	}

}
