/*
 * Drives the bank web page screen and the card reordering screen through Robolectric. Each test
 * stores cards with putCard before any activity starts, opens the screen from Main's card tab or
 * directly, and then reads the results back from the card preferences, the WebView shadow and the
 * list adapter. Helpers from CardTest start Main and click its buttons.
 */
package ir.torretra.card_bank;

import static ir.torretra.card_bank.CardTest.click;
import static ir.torretra.card_bank.CardTest.main;
import static ir.torretra.card_bank.CardTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ir.torretra.clas.App;

/** Job 13 (Mojode's bank pages) and job 20 (Card_move). */
public class CardMoveTest extends AppTestBase {

	@Test
	public void mojodeLoadsTheBankLinkUnderTheCardAndReconnects() {
		// Slot 1 holds bank 2, whose page link is read from the seeded bank info under mojode2.
		putCard(1, 2, "1111222233334444", "Ali");
		Main main = main();
		Intent in = click(main, R.id.tab2_btn_mojode);
		assertTrue(in.getBooleanExtra("isMojode", false));
		Mojode page = start(Mojode.class, in);
		String link = App.Share_Bank_info.getString("mojode2", "");
		WebView web = (WebView) page.findViewById(R.id.mojode_webView);
		// The page loads the link stored under mojode plus the bank number, and also shows it as
		// text.
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
		assertEquals(link, text(page, R.id.mojode_txt_link));
		// Here the number is grouped with single spaces, unlike the card tab, which uses two.
		assertEquals("1111 2222 3333 4444", text(page, R.id.item_card_txt_num));
		View info = page.findViewById(R.id.mojode_laye_info);
		assertEquals(View.VISIBLE, info.getVisibility());
		// The first back press only hides the info panel and keeps the page open.
		page.onBackPressed();
		assertEquals(View.GONE, info.getVisibility());
		assertFalse(page.isFinishing());
		View reconnect = page.findViewById(R.id.mojode_btn_canect);
		WebViewClient client = shadowOf(web).getWebViewClient();
		WebResourceResponse notFound = new WebResourceResponse("image/png", null, 404, "Not Found", null, null);
		// Errors for a subresource (isForMainFrame false), including an error object of null, are
		// ignored: reconnect stays hidden and no blank page is loaded.
		client.onReceivedHttpError(web, request(false), notFound);
		client.onReceivedError(web, request(false), null);
		assertEquals(View.GONE, reconnect.getVisibility());
		assertNull(shadowOf(web).getLastLoadData());
		// Only a main-frame error shows the reconnect button.
		client.onReceivedHttpError(web, request(true), notFound);
		assertEquals(View.VISIBLE, reconnect.getVisibility());
		// The older error callback also shows reconnect, and it replaces the failed page with an
		// empty HTML document.
		client.onReceivedError(web, -2, "offline", link);
		assertEquals(View.VISIBLE, reconnect.getVisibility());
		assertEquals("<html><body></body></html>", shadowOf(web).getLastLoadData().data);
		// Loading another URL first means the last assertion proves that reconnect itself reloads
		// the bank link.
		web.loadUrl("about:blank");
		reconnect.performClick();
		assertEquals(View.GONE, reconnect.getVisibility());
		assertEquals(link, shadowOf(web).getLastLoadedUrl());

		in = click(main, R.id.tab2_btn_CardToCard);
		assertFalse(in.getBooleanExtra("isMojode", true));
		page = start(Mojode.class, in);
		assertEquals(page.getString(R.string.MojodeT), page.getTitle().toString());
		assertEquals(App.Share_Bank_info.getString("CardToCard2", ""), shadowOf((WebView) page.findViewById(R.id.mojode_webView)).getLastLoadedUrl());
		assertEquals(View.GONE, page.findViewById(R.id.mojode_laye_info).getVisibility());
	}

	@Test
	public void bankPagesGiveTheDialogWhenTheBankHasNoLink() {
		putCard(1, 17, "1111222233334444", "Ali");
		Main main = main();
		// Bank 17 has no link, so neither button starts an activity. Each click shows a new
		// MojodeNotWork dialog, which assertNotSame confirms.
		assertNull(click(main, R.id.tab2_btn_mojode));
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.MojodeNotWork), shadowOf(first).getMessage().toString());
		assertNull(click(main, R.id.tab2_btn_CardToCard));
		assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(main.getString(R.string.MojodeNotWork), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/**
	 * A minimal request; isForMainFrame is the only answer that varies, since it is the one the
	 * page's error handling depends on.
	 */
	private static WebResourceRequest request(final boolean mainFrame) {
		return new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse("https://bank.example/logo.png"); }
			public boolean isForMainFrame() { return mainFrame; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return false; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return null; }
		};
	}

	/**
	 * Flattens a slot into one string: bank, name, cvv2, help, sms_filter, NewSms, then CardSms
	 * #1, #2 and so on up to the first missing index. Missing text fields give empty strings, so
	 * bank 2 with only the name Ali reads "2 Ali    0".
	 */
	private static String card(int slot) {
		String s = App.Share_card.getInt("Bank" + slot, 0) + " " + App.Share_card.getString("name" + slot, "")
				+ " " + App.Share_card.getString("cvv2" + slot, "") + " " + App.Share_card.getString("help" + slot, "")
				+ " " + App.Share_card.getString("sms_filter" + slot, "") + " " + App.Share_card.getInt("NewSms" + slot, 0);
		for (int i = 1; App.Share_card.contains("CardSms" + slot + "#" + i); i++)
			s += " " + App.Share_card.getString("CardSms" + slot + "#" + i, "");
		return s;
	}

	/**
	 * The move button is the last child of the row's card face.
	 */
	private static View moveButton(ListView list, int row) {
		ViewGroup face = (ViewGroup) list.getAdapter().getView(row, null, list).findViewById(R.id.item_laye_card);
		return face.getChildAt(face.getChildCount() - 1);
	}

	@Test
	public void cardMoveClosesGapsCarryingCardsAndSms() {
		// The cards sit in slots 2 and 5, leaving 1, 3 and 4 empty; opening Card_move packs them
		// into slots 1 and 2.
		putCard(2, 2, "1111222233334444", "Ali");
		putCard(5, 3, "5555666677778888", "Sara");
		// An SMS marked #Delete# is dropped and the rest are renumbered, so a, #Delete#, b becomes
		// #1 a and #2 b in slot 2; cvv2 and NewSms move with the card.
		App.Sh_edit_card.putString("cvv25", "321").putInt("NewSms5", 2).putString("CardSms5#1", "a")
				.putString("CardSms5#2", "#Delete#").putString("CardSms5#3", "b").apply();
		Card_move move = start(Card_move.class, null);
		assertEquals("2 Ali    0", card(1));
		assertEquals("3 Sara 321   2 a b", card(2));
		// Slot 5's keys must be gone, and no stale third SMS may remain in slot 2.
		for (String key : new String[] {"Bank5", "cvv25", "NewSms5", "CardSms5#1", "CardSms5#3", "CardSms2#3"})
			assertFalse(key, App.Share_card.contains(key));
		assertEquals(2, ((ListView) move.findViewById(R.id.card_move_listView)).getAdapter().getCount());
		assertEquals(View.GONE, move.findViewById(R.id.card_move_txtNoCard).getVisibility());
	}

	@Test
	public void moveDownAndUpSwapAllFieldsAndTheSms() {
		putCard(1, 2, "1111222233334444", "Ali");
		putCard(2, 3, "5555666677778888", "Sara");
		putCard(3, 4, "9999000011112222", "Reza");
		App.Sh_edit_card.putString("help1", "h").putString("sms_filter1", "f").putInt("NewSms1", 1)
				.putString("CardSms1#1", "a").putString("CardSms1#2", "#Delete#").putString("CardSms1#3", "b")
				.putString("CardSms2#1", "s").apply();
		Card_move move = start(Card_move.class, null);
		ListView list = (ListView) move.findViewById(R.id.card_move_listView);
		View row = list.getAdapter().getView(1, null, list);
		// The row is measured and laid out off screen so the view bounds are real. The last two
		// children of the face must not overlap the name text.
		row.measure(0, 0);
		row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
		ViewGroup face = (ViewGroup) row.findViewById(R.id.item_laye_card);
		View name = face.findViewById(R.id.item_card_txt_name);
		for (int i = face.getChildCount() - 2; i < face.getChildCount(); i++) {
			View b = face.getChildAt(i);
			assertFalse(Rect.intersects(new Rect(b.getLeft(), b.getTop(), b.getRight(), b.getBottom()),
					new Rect(name.getLeft(), name.getTop(), name.getRight(), name.getBottom())));
		}
		// Row 0's button is turned 180 degrees, and the results show it swaps the card with the
		// one below.
		View down = moveButton(list, 0);
		assertEquals(180f, down.getRotation(), 0);
		// the list keeps its count while the recount runs in the background
		ArrayList<Runnable> background = new ArrayList<Runnable>();
		// AsyncTask work is parked in a list so the list's state can be checked while the
		// background step is still pending.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		down.performClick();
		assertEquals(3, list.getAdapter().getCount());
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		// The parked task is run, then the main looper is idled so that the task's main-thread
		// step updates the list.
		background.get(0).run();
		idle();
		// Slots 1 and 2 swapped every field and their SMS; Ali's #Delete# entry was dropped on the
		// way.
		assertEquals("3 Sara    0 s", card(1));
		assertEquals("2 Ali  h f 1 a b", card(2));
		assertEquals("5555666677778888", App.Share_card.getString("Cardn1", ""));
		assertTrue(list.isEnabled());
		// The last row's button moves the card up: Reza and Ali swap between slots 2 and 3, and
		// slot 1 is left alone.
		moveButton(list, 2).performClick();
		idle();
		assertEquals("4 Reza    0", card(2));
		assertEquals("2 Ali  h f 1 a b", card(3));
		assertEquals("1111222233334444", App.Share_card.getString("Cardn3", ""));
		assertEquals("3 Sara    0 s", card(1));
	}
}
