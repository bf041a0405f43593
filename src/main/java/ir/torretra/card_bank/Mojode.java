/*
 * Opens a bank web page in a WebView for one stored card and shows that card's image over it. The
 * card index and the isMojode choice come from the intent extras. The card's bank number selects
 * both the link and the look of the card from App.Share_Bank_info. A load failure of the main page
 * swaps in an empty document and shows a reconnect button that reloads the same link. Menu items
 * toggle the card and info layers, and Back closes the info layer before finishing.
 */
package ir.torretra.card_bank;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ProgressBar;

import ir.torretra.clas.App;

public class Mojode extends Activity {

	private WebView webView;
	private RelativeLayout laye_card, laye_info;
	private ProgressBar progressBar;
	private TextView txt_link;
	private ImageButton btn_canect;
	private String Link;
	private Resources GR;
	private boolean isMojode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mojode);
		GR = getResources();
		webView = (WebView) findViewById(R.id.mojode_webView);
		laye_card = (RelativeLayout) findViewById(R.id.mojode_laye_card);
		progressBar = (ProgressBar) findViewById(R.id.mojode_progressBar);
		txt_link = (TextView) findViewById(R.id.mojode_txt_link);
		btn_canect = (ImageButton) findViewById(R.id.mojode_btn_canect);
		laye_info = (RelativeLayout) findViewById(R.id.mojode_laye_info);

		// The intent must carry the Card_Select and isMojode extras. Card_Select is the suffix of
		// every stored card key, e.g. 3 reads Bank3, Cardn3 and name3.
		Bundle Bn = getIntent().getExtras();
		int Selec = Bn.getInt("Card_Select");
		int Bank = App.Share_card.getInt("Bank" + Selec, 0);
		isMojode = Bn.getBoolean("isMojode");
		// The link key is built from the card's bank number, e.g. bank 2 reads "mojode2" when
		// isMojode is true, otherwise "CardToCard2" together with the MojodeT title.
		if (isMojode) {
			Link = App.Share_Bank_info.getString("mojode" + Bank, "");
		} else {
			Link = App.Share_Bank_info.getString("CardToCard" + Bank, "");
			setTitle(R.string.MojodeT);
		}

		// The info layer opens on its own only the first time, because newMojode is saved as false
		// right away.
		if (App.Share_setting.getBoolean("newMojode", true)) {
			laye_info.setVisibility(View.VISIBLE);
			App.Sh_edit_setting.putBoolean("newMojode", false);
			App.Sh_edit_setting.apply();
		}

		WebSettings webSetting = webView.getSettings();
		webSetting.setBuiltInZoomControls(true);
		webSetting.setDomStorageEnabled(true);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setSaveFormData(false);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load instead of proceeding.
				handler.cancel();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
				// The empty document loaded after an error has a data URL that contains this text,
				// so the link bar shows an error message instead of markup.
				txt_link.setText(url.replace("text/html,<html><body></body></html>", " Error Load Page!"));
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
				txt_link.setText(url.replace("text/html,<html><body></body></html>", " Error Load Page!"));
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// An error of the page itself shows the reconnect button and replaces the page with an
				// empty document; a failed image or script of a loaded page leaves it as it is.
				btn_canect.setVisibility(View.VISIBLE);
				webView.loadData("<html><body></body></html>", "text/html", "UTF-8");
			}

			// Android >= 6.0
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				// Only a failure of the page itself is handled; failures of its images or scripts
				// are ignored.
				if (request.isForMainFrame()) {
					btn_canect.setVisibility(View.VISIBLE);
					webView.loadData("<html><body></body></html>", "text/html", "UTF-8");
				}
			}

			// An HTTP error status for the page itself is handled like a failed load.
			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				super.onReceivedHttpError(view, request, errorResponse);
				if (request.isForMainFrame()) {
					btn_canect.setVisibility(View.VISIBLE);
					webView.loadData("<html><body></body></html>", "text/html", "UTF-8");
				}
			}
		});
		btn_canect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads the original Link, not the empty error document now in the WebView.
				btn_canect.setVisibility(View.GONE);
				webView.loadUrl(Link);
			}
		});

		RelativeLayout Rl_card = (RelativeLayout) findViewById(R.id.item_laye_card);
		TextView txt_num = (TextView) findViewById(R.id.item_card_txt_num);
		TextView txt_name = (TextView) findViewById(R.id.item_card_txt_name);
		TextView txt_years = (TextView) findViewById(R.id.item_card_txt_years);
		TextView txt_cvv2 = (TextView) findViewById(R.id.item_card_txt_cvv2);

		// Setting
		Typeface font = Typeface.createFromAsset(getAssets(), "Card.ttf");
		// The text color and the card background both come from the bank number, with black used
		// when no color is stored.
		String color = App.Share_Bank_info.getString("Tcolor" + Bank, "#000000");
		Rl_card.setBackgroundResource(GR.getIdentifier("card" + Bank, "drawable", getPackageName()));
		txt_num.setTextColor(Color.parseColor(color));

		// card number
		String Cn = App.Share_card.getString("Cardn" + Selec, "");
		// Expects at least 16 digits and shows them in groups of four, e.g. "1234567812345678"
		// becomes "1234 5678 1234 5678".
		txt_num.setText(Cn.substring(0, 4) + " " + Cn.substring(4, 8) + " " + Cn.substring(8, 12) + " " + Cn.substring(12, 16));

		txt_num.setTextSize(TypedValue.COMPLEX_UNIT_SP, App.Share_setting.getInt("Card_text", 20));
		// Shadow
		boolean isShadow = App.Share_setting.getBoolean("Card_text_shadow", false);
		if (isShadow) {
			// Inserting "bb" after '#' turns "#RRGGBB" into an ARGB color with alpha 0xbb, e.g.
			// "#000000" becomes "#bb000000".
			txt_num.setShadowLayer(10, 0, 0, Color.parseColor(color.replace("#", "#bb")));
		}
		txt_num.setTypeface(font);

		// name
		txt_name.setTextColor(Color.parseColor(App.Share_Bank_info.getString("Tcolor" + Bank, "#000000")));
		txt_name.setText(App.Share_card.getString("name" + Selec, ""));

		// years
		String ns1 = App.Share_card.getString("year" + Selec, "");
		String ns2 = App.Share_card.getString("mah" + Selec, "");
		// The expiry appears only when both year and month are stored, written as year/month.
		if (ns1.equals("") || ns2.equals("")) {
			txt_years.setText("");
		} else {
			txt_years.setTextColor(Color.parseColor(App.Share_Bank_info.getString("Tcolor" + Bank, "#000000")));
			txt_years.setText(getString(R.string.years) + " " + ns1 + "/" + ns2);
		}
		// CVV2
		String cvv2 = App.Share_card.getString("cvv2" + Selec, "");
		// CVV2 is left blank when none is stored.
		if (cvv2.equals("")) {
			txt_cvv2.setText("");
		} else {
			txt_cvv2.setTextColor(Color.parseColor(App.Share_Bank_info.getString("Tcolor" + Bank, "#000000")));
			txt_cvv2.setText("CVV2: " + cvv2);
		}
		txt_link.setText(Link);
		// The first load uses the same Link that the reconnect button reloads.
		webView.loadUrl(Link);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The home button acts as up; onOptionsItemSelected sends it to onBackPressed. The
		// ic_mojode icon is set only when isMojode is false.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		if (!isMojode) {
			actionBar.setIcon(R.drawable.ic_mojode);
		}
		getMenuInflater().inflate(R.menu.mojode, menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (android.R.id.home == id) {
			onBackPressed();
		} else if (R.id.menu_mojode_card == id) {
			// The card and info menu items each toggle their layer between VISIBLE and GONE.
			if (laye_card.getVisibility() == View.VISIBLE) {
				laye_card.setVisibility(View.GONE);
			} else {
				laye_card.setVisibility(View.VISIBLE);
			}
		} else if (R.id.menu_mojode_info == id) {
			if (laye_info.getVisibility() == View.VISIBLE) {
				laye_info.setVisibility(View.GONE);
			} else {
				laye_info.setVisibility(View.VISIBLE);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back closes an open info layer first and finishes the activity only on a later press.
		if (laye_info.getVisibility() == View.VISIBLE) {
			laye_info.setVisibility(View.GONE);
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
