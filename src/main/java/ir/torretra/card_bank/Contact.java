/*
 * Shows the app's about screen: a version label, store rating and author-apps buttons, and a set
 * of tagged buttons that either fire intents (share, email, website) or open an overlay panel
 * filled with rows built at run time. The overlay path runs from onBtns to LoadData, which waits
 * two seconds on a CountDownTimer. It then either splits a string resource into text rows or
 * starts the CheckUpdate task, whose result adds status rows and buttons. The panel, its row
 * container, the timer and the running task are held in fields so that onBackPressed can hide the
 * panel, clear its rows and stop pending work before the screen itself closes.
 */
package ir.torretra.card_bank;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ProgressBar;

import ir.torretra.clas.Update;

public class Contact extends Activity
{
	/**
	 * Spinner shown while the overlay loads; it is hidden once the rows are filled or the update
	 * check returns.
	 */
	private ProgressBar progressBar;
	
	private TextView txt_version, txt_title;
	private ImageView img_title;
	private Button btn_star,btn_apps;
	/**
	 * Container that overlay rows are added to; it is cleared when the overlay closes or a retry
	 * starts, so each opening starts from an empty list.
	 */
	private LinearLayout laye_list;
	/**
	 * Overlay panel; onBackPressed checks its visibility to choose between closing it and
	 * finishing the activity.
	 */
	private RelativeLayout laye;
	
	private Resources GR;
	
	/**
	 * The task and the timer are kept in fields so onBackPressed can cancel them while the overlay
	 * closes.
	 */
	private CheckUpdate chUpdate;
	private CountDownTimer Timer;
	
	/**
	 * Installed version name, shown in the label and in the email body; it stays null if the
	 * package lookup throws.
	 */
	private String VersionName;
	
	public final static boolean isBazar = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact);
		
		GR = getResources();
		
		txt_version = (TextView) findViewById(R.id.contact_txt_version);
		txt_title = (TextView) findViewById(R.id.contact_txt_title);
		img_title = (ImageView) findViewById(R.id.contact_img_title);
		laye = (RelativeLayout) findViewById(R.id.contact_laye);
		laye_list = (LinearLayout) findViewById(R.id.contact_laye_list);
		progressBar = (ProgressBar) findViewById(R.id.contact_progressBar);
		btn_star = (Button) findViewById(R.id.contact_btn_star);
		btn_apps = (Button) findViewById(R.id.contact_btn_apps);
		
		try
		{
			VersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch(Exception e){}
		
		btn_star.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				btnStar(Contact.this);
			}
		});
		
		btn_apps.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				btnApps(Contact.this);
			}
		});
		
		txt_version.setText("Version: "+VersionName);
		
	}
	
	//-----------------------btnStar_On_Click------------------------
	public static void btnStar(Context context)
	{
		Intent In = new Intent(Intent.ACTION_VIEW);
		In.setData(Uri.parse("bazaar://details?id="+context.getPackageName()));
		In.setPackage("com.farsitel.bazaar");
		context.startActivity(In);
	}
	
	public static void btnApps(Context context)
	{
		Intent In = new Intent(Intent.ACTION_VIEW);
		// No target package is set here, so any installed app that handles this URI scheme can
		// receive it.
		In.setData(Uri.parse("bazaar://collection?slug=by_author&aid="+"devstudio"));
		context.startActivity(In);
	}
	
	//------------------------onBtns_On_Click-------------------------
	public void onBtns(View v)
	{
		String BtnTag = v.getTag().toString();
		String BtnStr = ((Button)v).getText().toString();
		if(BtnTag.equals("btn_Changes"))
		{
			LoadData(BtnStr, "(Changes Unknown)", R.string.Contact_Changes, R.drawable.ic_changes);
		}
		else if(BtnTag.equals("btn_Share"))
		{
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			// The shared text is a resource string followed by a store link built from this
			// package name.
			String str = getString(R.string.Contact_share_string)+"\nwww.cafebazaar.ir/app/"+getPackageName();
			intent.putExtra(android.content.Intent.EXTRA_TEXT, str);
			String my_s = getResources().getString(R.string.Contact_share);
			startActivity(Intent.createChooser(intent, my_s));
		}
		else if(BtnTag.equals("btn_Tamas"))
		{
			String AppName = getString(R.string.app_name);
			String Device = android.os.Build.MANUFACTURER;
			String Model = android.os.Build.MODEL;
			int Api = android.os.Build.VERSION.SDK_INT;
			String Version = android.os.Build.VERSION.RELEASE;
			
			// The body lists app and device details above a dashed line, so the sender's
			// environment arrives with every message written below it.
			String text = "AppName: "+AppName+"\nVersion: "+VersionName+"\nDevice: "+Device+"\nModel: "+Model+"\nApi: "+Api+"\nAndroid: "+Version+"\n"+getString(R.string.Contact_noDelete)+"\n--------------------------------------------------\n";
			
			Intent In = new Intent(Intent.ACTION_SENDTO);
			In.setData(Uri.parse("mailto:info@devstudio.example"));
			In.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.Contact_email_text)+AppName);
			In.putExtra(android.content.Intent.EXTRA_TEXT, text);
			startActivity(Intent.createChooser(In, getString(R.string.Contact_email_tittel)));
		}
		else if(BtnTag.equals("btn_website"))
		{
			Intent In = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://devstudio.example/"));
			startActivity(In);
		}
		else if(BtnTag.equals("btn_Source"))
		{
			LoadData(BtnStr, "(Source Unknown)", R.string.Contact_Source, R.drawable.ic_source);
		}
		else if(BtnTag.equals("btn_Update"))
		{
			LoadData(BtnStr, "", R.string.Update_check, R.drawable.ic_update);
		}
	}
	/**
	 * Opens the overlay with the given title and icon, then fills it after a two-second timer; nu
	 * is the text shown for each empty line of the resource string Rstr.
	 */
	private void LoadData(String BtnStr, String nu, int Rstr, int img)
	{
		txt_title.setText(BtnStr);
		img_title.setImageResource(img);
		progressBar.setVisibility(View.VISIBLE);
		laye.setVisibility(View.VISIBLE);
		final TextView TV = new TextView(this);
		
		// The update path is chosen by comparing the title to the Update_check string, so
		// btn_Update only runs the check if its label equals that string. A temporary connecting
		// row is added first and passed to CheckUpdate, which rewrites or hides it.
		if(BtnStr.equals(getString(R.string.Update_check)))
		{
			LinearLayout.LayoutParams LLLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			LLLP.setMargins(0, 0, 0, GR.getDimensionPixelSize(R.dimen.dp10));
			TV.setText(R.string.Update_connect);
			TV.setTextColor(Color.parseColor("#ffffff"));
			laye_list.addView(TV, LLLP);
		}
		
		// split drops trailing empty strings: a resource of "a", an empty line, then "b" gives
		// three rows with the middle one showing nu, and an empty resource gives a single row
		// showing nu.
		final String[] Tex = getString(Rstr).split("\n");
		
		// Ticks are ignored and only onFinish after two seconds matters; onBackPressed cancels the
		// timer if the overlay closes first, so no rows are added to a hidden panel.
		Timer = new CountDownTimer(2000, 1000)
		{
			@Override
			public void onTick(long m){}
			
			@Override
			public void onFinish()
			{
				if(BtnStr.equals(getString(R.string.Update_check)))
				{
					chUpdate = new CheckUpdate(TV);
					chUpdate.execute();
				}
				else
				{
					progressBar.setVisibility(View.GONE);
					for(int i=0; i<Tex.length; i++)
					{
						// Each line becomes a full-width text row indented 20dp on both sides,
						// followed by a half-dp divider line.
						TextView TV = new TextView(Contact.this);
						LinearLayout.LayoutParams LLLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						LLLP.setMargins(GR.getDimensionPixelSize(R.dimen.dp20), 0, GR.getDimensionPixelSize(R.dimen.dp20), 0);
						if(Tex[i].equals(""))
						{
							TV.setText(nu);
							TV.setGravity(Gravity.CENTER_HORIZONTAL);
						}
						else
							TV.setText(Tex[i]);
						
						TV.setTextColor(Color.parseColor("#ffffff"));
						laye_list.addView(TV, LLLP);
						
						ImageView IV = new ImageView(Contact.this);
						LinearLayout.LayoutParams LLLP1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, GR.getDimensionPixelSize(R.dimen.dp0_5));
						LLLP1.setMargins(GR.getDimensionPixelSize(R.dimen.dp20),GR.getDimensionPixelSize(R.dimen.dp20),GR.getDimensionPixelSize(R.dimen.dp20),GR.getDimensionPixelSize(R.dimen.dp20));
						IV.setBackgroundColor(Color.parseColor("#3fb2ff"));
						laye_list.addView(IV, LLLP1);
					}
				}
			}
		}.start();
	}
	
	//------------------------CheckUpdate----------------------------
	private class CheckUpdate extends AsyncTask<Void, Void, Boolean>
	{
		/**
		 * The connecting row created by LoadData, which the result rewrites or hides.
		 */
		TextView TV_T;
		
		public CheckUpdate(TextView TV_T)
		{
			this.TV_T = TV_T;
		}
		
		@Override
		protected Boolean doInBackground(Void... params)
		{
			// The Boolean result has three states: true when the installed version code is lower
			// than the value from Update.VersionUpdate, false otherwise, and null when any
			// exception is thrown.
			try
			{
				int VersionUpdate = Update.VersionUpdate(Contact.this);
				int VersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				
				if (VersionCode < VersionUpdate)
					return true;
				
				return false;
			}
			catch (Exception e){}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Boolean isUpdate)
		{
			super.onPostExecute(isUpdate);
			
			progressBar.setVisibility(View.GONE);
			// Null means the check failed, so the row shows an error and a retry button; the retry
			// clears the list and reruns LoadData with the Update_check title, which waits another
			// two seconds.
			if(isUpdate == null)
			{
				TV_T.setText(R.string.Update_connectErr);
				Button BT = new Button(Contact.this);
				LinearLayout.LayoutParams LLLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				BT.setText(R.string.Update_connectRep);
				BT.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						laye_list.removeAllViews();
						LoadData(getString(R.string.Update_check), "", R.string.Update_check, R.drawable.ic_update);
					}
				});
				laye_list.addView(BT, LLLP);
			}
			else if(isUpdate == true)
			{
				// An update exists, so the connecting row is hidden and replaced by two info rows.
				// Each row's text has a 25dp right margin so it does not run under the 20dp icon
				// pinned to the right.
				TV_T.setVisibility(View.GONE);
				RelativeLayout RL = new RelativeLayout(Contact.this);
				LinearLayout.LayoutParams LLLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				LLLP.setMargins(0, 0, 0, GR.getDimensionPixelSize(R.dimen.dp20));
				
				TextView TV = new TextView(Contact.this);
				RelativeLayout.LayoutParams RLLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				RLLP.setMargins(0, 0, GR.getDimensionPixelSize(R.dimen.dp25), 0);
				TV.setText(R.string.Update_info2);
				TV.setTextColor(Color.parseColor("#ffffff"));
				RL.addView(TV, RLLP);
				
				ImageView IV = new ImageView(Contact.this);
				RelativeLayout.LayoutParams RLLP1 = new RelativeLayout.LayoutParams(GR.getDimensionPixelSize(R.dimen.dp20), GR.getDimensionPixelSize(R.dimen.dp20));
				RLLP1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				
				IV.setImageResource(R.drawable.ic_info);
				RL.addView(IV, RLLP1);
				
				laye_list.addView(RL, LLLP);
				
				RelativeLayout RL1 = new RelativeLayout(Contact.this);
				LinearLayout.LayoutParams LLLP1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				LLLP1.setMargins(0, 0, 0, GR.getDimensionPixelSize(R.dimen.dp20));
				
				TextView TV1 = new TextView(Contact.this);
				RelativeLayout.LayoutParams RLLP2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				RLLP2.setMargins(0, 0, GR.getDimensionPixelSize(R.dimen.dp25), 0);
				TV1.setText(R.string.Update_info3);
				TV1.setTextColor(Color.parseColor("#ffffff"));
				RL1.addView(TV1, RLLP2);
				
				ImageView IV1 = new ImageView(Contact.this);
				RelativeLayout.LayoutParams RLLP3 = new RelativeLayout.LayoutParams(GR.getDimensionPixelSize(R.dimen.dp20), GR.getDimensionPixelSize(R.dimen.dp20));
				RLLP3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				
				IV1.setImageResource(R.drawable.ic_info);
				RL1.addView(IV1, RLLP3);
				
				laye_list.addView(RL1, LLLP1);
				
				Button BT = new Button(Contact.this);
				LinearLayout.LayoutParams LLLP2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				BT.setText(R.string.Update_btnUpdate);
				BT.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The update button opens this app's store page and then closes the
						// overlay.
						btnStar(Contact.this);
						laye_list.removeAllViews();
						laye.setVisibility(View.GONE);
					}
				});
				laye_list.addView(BT, LLLP2);
			}
			else if(isUpdate == false)
				TV_T.setText(R.string.Update_No);
		}
	}
	
	//------------------------Action_bar----------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Enables the home arrow, which onOptionsItemSelected routes to onBackPressed, so it also
		// closes an open overlay before leaving.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if(android.R.id.home == id)
			onBackPressed();
		
		return super.onOptionsItemSelected(item);
	}
	
	//-----------------------onBackPressed---------------------------
	@Override
	public void onBackPressed()
	{
		// The first back press closes an open overlay, and only a later press finishes the
		// activity. cancel(false) lets a running check finish its background work, but AsyncTask
		// then skips onPostExecute, so no rows appear on the hidden panel.
		if(laye.getVisibility() == View.VISIBLE)
		{
			laye.setVisibility(View.GONE);
			laye_list.removeAllViews();
			if(Timer != null)
				Timer.cancel();
			if(chUpdate != null)
			{
				chUpdate.cancel(false);
				chUpdate = null;
			}
		}
		else
			finish();
	}
}
