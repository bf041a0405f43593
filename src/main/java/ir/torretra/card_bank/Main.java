/*
 * Main screen of the card app, shown behind the Password activity whenever App.isPassword is
 * false. It holds a two-page ViewPager (Tab1 and Tab2) that opens on the second page. The txt_sxs
 * and txt_card labels switch pages and fade to show which page is active. btn_user opens and
 * closes Tab2's left drawer through the static Tab2.drawerLayout. The right drawer is a navigation
 * menu whose buttons are dispatched by view tag in onNavBtn. onResume shows an update banner from
 * a stored version code, and onBackPressed decides between closing the drawer, asking for
 * confirmation, and a double-press exit.
 */
package ir.torretra.card_bank;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.torretra.Date.ChangeDate;
import ir.torretra.clas.App;

public class Main extends AppCompatActivity {

	/**
	 * Public and static so other classes can reach it; each onCreate replaces it with the newest
	 * instance's view.
	 */
	public static TextView IconNum;
	private TextView txt_sxs, txt_card, txt_pass, txt_version, txt_day;

	private RelativeLayout laye_welcom, laye_update;
	private DrawerLayout drawerLayout;
	private ViewPager viewpager;
	private ImageButton btn_user;
	private Resources GR;
	/**
	 * Index of the tip string shown in the Nokat dialog; the next button keeps it between 1 and 9.
	 */
	private int nokatN;
 private Vibrator vibrator;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Password is started on top while this activity goes on creating itself below it, so the
		// main screen is ready once Password finishes.
		if (!App.isPassword) {
			Intent In = new Intent(this, Password.class);
			startActivity(In);
		}

		setContentView(R.layout.main_root);
		GR = getResources();
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		IconNum = (TextView) findViewById(R.id.main_IconNum);
		txt_sxs = (TextView) findViewById(R.id.main_txt_sxs);
		txt_card = (TextView) findViewById(R.id.main_txt_card);
		txt_pass = (TextView) findViewById(R.id.main_txt_pass);
		txt_version = (TextView) findViewById(R.id.main_nv_txt_version);
		txt_day = (TextView) findViewById(R.id.main_nv_txt_day);

		laye_welcom = (RelativeLayout) findViewById(R.id.main_laye_welcom);
		laye_update = (RelativeLayout) findViewById(R.id.main_laye_update);

		btn_user = (ImageButton) findViewById(R.id.main_btn_user);
		drawerLayout = (DrawerLayout) findViewById(R.id.main_drawerLayout);
		drawerLayout.setDrawerShadow(R.drawable.shadow_right, Gravity.RIGHT);

		ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
		viewpager = (ViewPager) findViewById(R.id.main_viewpager);
		// With only two pages, a limit of 2 keeps both fragments alive, so neither is recreated on
		// a swipe.
		viewpager.setOffscreenPageLimit(2);
		viewpager.setAdapter(adapter);
		// Position 1 maps to Tab2 in ViewPagerAdapter.getItem, since it switches on position + 1.
		viewpager.setCurrentItem(1);

		// The NewRun flag shows the welcome layer with the stored password once; removing and
		// applying the flag means later launches skip it.
		if (App.Share_pass.getBoolean("NewRun", false)) {
			laye_welcom.setVisibility(View.VISIBLE);
			String Text = App.Share_pass.getString("Password", "");
			txt_pass.setText(Text);
			App.Sh_edit_pass.remove("NewRun");
			App.Sh_edit_pass.apply();
		}

		// Page 0 dims txt_card (Alpha1, 1.0 to 0.3) and brightens txt_sxs (Alpha2, 0.3 to 1.0);
		// any other page does the reverse. The listener is added after setCurrentItem(1), so the
		// start state comes from Anim's alphaInit instead.
		viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					btn_user.setImageResource(R.drawable.ic_user_off);
					txt_card.clearAnimation();
					txt_card.startAnimation(Alpha1);
					txt_sxs.clearAnimation();
					txt_sxs.startAnimation(Alpha2);
				} else {
					btn_user.setImageResource(R.drawable.ic_user);
					txt_card.clearAnimation();
					txt_card.startAnimation(Alpha2);
					txt_sxs.clearAnimation();
					txt_sxs.startAnimation(Alpha1);
				}
			}
		});

		btn_user.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On page 0 the button only vibrates for 70 ms; otherwise it toggles Tab2's left
				// drawer.
				int position = viewpager.getCurrentItem();
				if (position == 0) {
				  vibrator.vibrate(70);
				} else if (Tab2.drawerLayout.isDrawerOpen(Gravity.LEFT)) {
					Tab2.drawerLayout.closeDrawer(Gravity.LEFT);
				} else {
					Tab2.drawerLayout.openDrawer(Gravity.LEFT);
				}
			}
		});

		txt_sxs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewpager.setCurrentItem(0);
			}
		});
		txt_card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewpager.setCurrentItem(1);
			}
		});

		drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int newState) {
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				if (Tab1.Etx_search != null) {
					App.KeyboardHide(Main.this, Tab1.Etx_search);
				}

				// The version text is shown only on the first opening: after 2 seconds it becomes
				// GONE, and this check then skips it. If the package lookup fails, the text stays
				// as the layout set it.
				if (txt_version.getVisibility() == View.VISIBLE) {
					try {
						String VersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
						txt_version.setText("Version: " + VersionName);
					} catch (Exception e) {
					}
					new CountDownTimer(2000, 2000) {
						public void onTick(long millisUntilFinished) {
						}

						public void onFinish() {
							txt_version.setVisibility(View.GONE);
						}
					}.start();
				}

				// Markers are stripped and the remainder names a string resource, e.g. "((3))"
				// becomes "3" and resolves R.string day3. An empty day name falls back to
				// "(Unknown)".
				String date = ChangeDate.getDayName();
				if (date.equals("")) {
					txt_day.setText(getString(R.string.day) + " (Unknown)\n" + ChangeDate.getCurrentDate());
				} else {
					date = date.replace("((", "").replace("))", "");
					date = getString(GR.getIdentifier("day" + date, "string", getPackageName()));
					txt_day.setText(getString(R.string.day) + " " + date + "\n" + ChangeDate.getCurrentDate());
				}
			}

			@Override
			public void onDrawerClosed(View drawerView) {
			}
		});
		// Must run after txt_sxs is found and before any page change, because the page listener
		// uses Alpha1 and Alpha2.
		Anim();

	}

	private AlphaAnimation Alpha1, Alpha2;

	/**
	 * Builds the two 300 ms accelerating fades used by the page listener. fillAfter keeps each
	 * label at its end alpha. The fixed 0.3 to 0.3 alphaInit dims txt_sxs at once, because the
	 * pager starts on page 1.
	 */
	private void Anim() {
		long duration = 300;
		float alpha = 0.3f;
		AccelerateInterpolator accInterpolator = new AccelerateInterpolator();
		Alpha1 = new AlphaAnimation(1.0f, alpha);
		Alpha2 = new AlphaAnimation(alpha, 1.0f);
		Alpha1.setFillAfter(true);
		Alpha1.setFillEnabled(true);
		Alpha1.setDuration(duration);
		Alpha1.setInterpolator(accInterpolator);
		Alpha2.setFillAfter(true);
		Alpha2.setFillEnabled(true);
		Alpha2.setDuration(duration);
		Alpha2.setInterpolator(accInterpolator);

		AlphaAnimation alphaInit = new AlphaAnimation(alpha, alpha);
		alphaInit.setFillAfter(true);
		alphaInit.setFillEnabled(true);
		txt_sxs.startAnimation(alphaInit);
	}

	/**
	 * Layout click handler dispatched by view tag, so the view must carry a tag. The welcome
	 * button also hides the welcome layer before opening the right drawer.
	 */
	public void onClicks(View v) {
		String VTag = v.getTag().toString();
		if (VTag.equals("btnWelcom")) {
			laye_welcom.setVisibility(View.GONE);
			drawerLayout.openDrawer(Gravity.RIGHT);
		} else if (VTag.equals("btn_home")) {
			drawerLayout.openDrawer(Gravity.RIGHT);
		} else if (VTag.equals("btnUpdate")) {
			Contact.btnStar(Main.this);
		}
	}

	/**
	 * The right drawer is closed first for every tag, so an unknown tag only closes it. Add_card
	 * is opened with Card_Select 0.
	 */
	public void onNavBtn(View v) {
		drawerLayout.closeDrawer(Gravity.RIGHT);
		String VTag = v.getTag().toString();
		if (VTag.equals("info")) {
			Nokat();
		} else if (VTag.equals("add")) {
			Intent In = new Intent(this, Add_card.class);
			In.putExtra("Card_Select", 0);
			startActivity(In);
		} else if (VTag.equals("bank")) {
			Intent In = new Intent(this, Bank_info.class);
			startActivity(In);
		} else if (VTag.equals("card_move")) {
			Intent In = new Intent(this, Card_move.class);
			startActivity(In);
		} else if (VTag.equals("setting")) {
			Intent In = new Intent(this, Setting.class);
			startActivity(In);
		} else if (VTag.equals("secret")) {
			Setting.Secret(this);
		} else if (VTag.equals("help")) {
			Intent In = new Intent(this, Help.class);
			startActivity(In);
		} else if (VTag.equals("contact")) {
			Intent In = new Intent(this, Contact.class);
			startActivity(In);
		} else if (VTag.equals("apps")) {
			Contact.btnApps(this);
		} else if (VTag.equals("web")) {
			Intent In = new Intent(this, Web.class);
			startActivity(In);
		}
	}

	/**
	 * Tip dialog: it starts at a random index from App.OnRandom(1, 9) and shows the string
	 * resource "nokat" plus that index.
	 */
	private void Nokat() {
		final Dialog nokat = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
		nokat.setContentView(R.layout.dialog_nokat);
		nokat.setTitle(getString(R.string.nokatT));

		ImageButton nokat_btn_cancel = (ImageButton) nokat.findViewById(R.id.nokat_btn_cancel);
		LinearLayout nokat_btn_next = (LinearLayout) nokat.findViewById(R.id.nokat_btn_next);
		final TextView nokat_txt = (TextView) nokat.findViewById(R.id.nokat_txt);

		nokatN = App.OnRandom(1, 9);
		nokat_txt.setText(getString(GR.getIdentifier("nokat" + nokatN, "string", getPackageName())));

		nokat_btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wraps around, so from 8 the button shows nokat9 and then nokat1.
				if (nokatN == 9) {
					nokatN = 1;
				} else {
					nokatN++;
				}
				String nokatText = getString(GR.getIdentifier("nokat" + nokatN, "string", getPackageName()));
				nokat_txt.setText(nokatText);
			}
		});
		nokat_btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nokat.cancel();
			}
		});
		nokat.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The banner shows only when the stored VersionUpdate is greater than the installed
		// versionCode. A stored 5 against an installed 4 shows it, and the default 0 hides it. A
		// failed lookup leaves VersionCode at 0.
		int VersionUpdate = App.Share_setting.getInt("VersionUpdate", 0);
		int VersionCode = 0;
		try {
			VersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception e) {
		}
		if (VersionUpdate <= VersionCode) {
			laye_update.setVisibility(View.GONE);
		} else {
			laye_update.setVisibility(View.VISIBLE);
		}
	}

	private long mBackPressed;
	@Override
	public void onBackPressed() {
		// An open right drawer is closed first. Otherwise chBoxExit (default true) asks with a
		// dialog, and when it is off, two presses within 2000 ms exit.
		if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
			drawerLayout.closeDrawer(Gravity.RIGHT);
		} else if (App.Share_setting.getBoolean("chBoxExit", true)) {
			AlertDialog.Builder aDialog = new AlertDialog.Builder(this);
			aDialog.setIcon(R.drawable.ic_warning);
			aDialog.setTitle(getString(R.string.app_exitT));
			aDialog.setMessage(getString(R.string.app_exit));
			aDialog.setNeutralButton(getString(R.string.app_star), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Contact.btnStar(Main.this);
				}
			});
			aDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					App.OnExit(Main.this);
				}
			});
			aDialog.setNegativeButton("No", null);
			aDialog.show();
		} else {
			// mBackPressed starts at 0, so the first press only shows the toast. Because it is
			// updated after every press, a press at t followed by one at t+1500 exits, since
			// t+2000 > t+1500.
			if (mBackPressed + 2000 > System.currentTimeMillis()) {
				App.OnExit(this);
			} else {
				Toast.makeText(getApplicationContext(), "Press again to exit", 2000).show();
			}
			mBackPressed = System.currentTimeMillis();
		}
	}
	// ----------------------------------------------------------------------------- ViewPagerAdapter
	private class ViewPagerAdapter extends FragmentStatePagerAdapter {
		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			Fragment fragment = null;

			// Position 0 gives Tab1 and position 1 gives Tab2; getCount keeps positions within
			// those two.
			switch (position + 1) {
			case 1:
				fragment = new Tab1();
				break;
			case 2:
				fragment = new Tab2();
				break;
			}

			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Every page has an empty title; the header labels serve as titles.
			return "";
		}
	}
}
