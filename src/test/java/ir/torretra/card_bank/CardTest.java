/*
 * Covers adding, editing, showing, deleting, sharing and calling cards, all through Main's card
 * tab and the screens it starts. The static helpers here (main, text, click) are shared with
 * CardMoveTest. Each test seeds slots with putCard, performs clicks, idles the looper so posted
 * work runs, and then checks the card and bank-info preferences, the toasts, the dialogs or the
 * started intents.
 */
package ir.torretra.card_bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import ir.torretra.clas.App;

/** Jobs 6-12: adding and editing cards, the card tab, delete, and sharing or calling from it. */
public class CardTest extends AppTestBase {

	/**
	 * Main is started with App.isPassword set to true; waitForSeed resets it to false before every
	 * test.
	 */
	static Main main() {
		App.isPassword = true;
		return start(Main.class, null);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the view, runs pending main-thread work, and returns the intent of the activity the
	 * click started, or null if it started none.
	 */
	static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
		return shadowOf(a).getNextStartedActivity();
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/**
	 * n counts from 1, so it picks adapter row n-1. The picker must finish after the tap.
	 */
	private static void pickBank(Add_card add, int n) {
		Bank bank = start(Bank.class, click(add, R.id.add_btn_bank));
		ListView list = (ListView) bank.findViewById(R.id.bank_listView);
		list.getAdapter().getView(n - 1, null, list).findViewById(R.id.item_bank_btn).performClick();
		assertTrue(bank.isFinishing());
	}

	/**
	 * Clicks save, lets 2 seconds of looper time pass, and returns the latest alert dialog's
	 * message; it expects a dialog to exist.
	 */
	private static String save(Add_card add) {
		add.findViewById(R.id.add_btn_save).performClick();
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Puts the same four digits in each group, giving a 16-digit number such as 1234123412341234.
	 */
	private static void number(Add_card add, String n) {
		type(add, R.id.add_editText_cardn1, n);
		type(add, R.id.add_editText_cardn2, n);
		type(add, R.id.add_editText_cardn3, n);
		type(add, R.id.add_editText_cardn4, n);
	}

	@Test
	public void addCardPicksBankAndSavesIntoFirstFreeSlot() {
		// Slot 1 is taken, so the new card must go into slot 2.
		putCard(1, 5, "5555666677778888", "Sara");
		Main main = main();
		main.getWindow().getDecorView().findViewWithTag("add").performClick();
		Add_card add = start(Add_card.class, shadowOf(main).getNextStartedActivity());
		pickBank(add, 2);
		// Picking row 2 selects bank 2, and that bank's name and USSD code fill the form.
		assertEquals("→  Bank Melli ", text(add, R.id.add_txt_name_bank));
		assertEquals("*717#", text(add, R.id.add_editText_ussd));
		number(add, "1234");
		type(add, R.id.add_editText_name_card, "Ali");
		type(add, R.id.add_editText_mah, "12");
		type(add, R.id.add_editText_phone, "021");
		// A valid save opens Main after the delay and finishes the form.
		add.findViewById(R.id.add_btn_save).performClick();
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		assertEquals(2, App.Share_card.getInt("Bank2", 0));
		assertEquals("1234123412341234", App.Share_card.getString("Cardn2", ""));
		assertEquals("Ali", App.Share_card.getString("name2", ""));
		assertEquals("12", App.Share_card.getString("mah2", ""));
		// The phone is stored per bank, under phone plus the bank number, not per card slot.
		assertEquals("021", App.Share_Bank_info.getString("phone2", ""));
		assertEquals(Main.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
		assertTrue(add.isFinishing());
	}

	@Test
	public void addCardRefusesNoBankEmptyOrShortNumberAndBadMonth() {
		// Card_Select 0 opens the form for a new card.
		Add_card add = start(Add_card.class, new Intent().putExtra("Card_Select", 0));
		// Each save fails on the first broken rule, in this order: no bank (err1), empty number
		// (err3), only the first group filled (err4), month 13 (err2).
		assertEquals(add.getString(R.string.add_err1), save(add));
		pickBank(add, 3);
		assertEquals(add.getString(R.string.add_err3), save(add));
		type(add, R.id.add_editText_cardn1, "1234");
		assertEquals(add.getString(R.string.add_err4), save(add));
		number(add, "1234");
		type(add, R.id.add_editText_mah, "13");
		assertEquals(add.getString(R.string.add_err2), save(add));
		// A failed save writes no slot and starts no screen.
		assertFalse(App.Share_card.contains("Bank1"));
		assertNull(shadowOf(add).getNextStartedActivity());
	}

	@Test
	public void editRewritesTheSameSlotAndTheBanksCodes() {
		putCard(3, 2, "1111222233334444", "Ali");
		// The edit button passes the slot of the card on show, 3 here, as Card_Select.
		Intent in = click(main(), R.id.tab2_btn_edit);
		assertEquals(3, in.getIntExtra("Card_Select", 0));
		Add_card add = start(Add_card.class, in);
		// While editing, the bank can't be changed. The fields come from slot 3, and the phone
		// comes from bank 2's stored value.
		assertFalse(add.findViewById(R.id.add_btn_bank).isEnabled());
		assertEquals("4444", text(add, R.id.add_editText_cardn4));
		assertEquals("Ali", text(add, R.id.add_editText_name_card));
		assertEquals("0212784", text(add, R.id.add_editText_phone));
		type(add, R.id.add_editText_name_card, "Reza");
		type(add, R.id.add_editText_ussd, "*999#");
		type(add, R.id.add_editText_phone, "0219");
		// Saving rewrites the name in slot 3 and keeps the bank and number. The USSD code and
		// phone go under the bank's keys, ussd2 and phone2.
		add.findViewById(R.id.add_btn_save).performClick();
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		assertEquals("Reza", App.Share_card.getString("name3", ""));
		assertEquals(2, App.Share_card.getInt("Bank3", 0));
		assertEquals("1111222233334444", App.Share_card.getString("Cardn3", ""));
		assertEquals("*999#", App.Share_Bank_info.getString("ussd2", ""));
		assertEquals("0219", App.Share_Bank_info.getString("phone2", ""));
		// An edit must not also add a card in the first free slot.
		assertFalse(App.Share_card.contains("Bank1"));
	}

	@Test
	public void cardTabShowsPagerDetailsGroupsAndCopies() {
		// Slots 1, 2 and 4 are filled, so the pager shows three pages and skips the empty slot 3.
		putCard(1, 2, "1111222233334444", "Ali");
		putCard(2, 3, "5555666677778888", "Sara");
		putCard(4, 1, "9999000011112222", "Ali");
		App.Sh_edit_card.putString("hesab1", "4321").apply();
		Main main = main();
		ViewPager pager = (ViewPager) main.findViewById(R.id.tab2_viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("1/3", text(main, R.id.tab2_txt_point));
		assertEquals("Bank Melli", text(main, R.id.tab2_name_bank));
		// The tab separates number groups with two spaces.
		assertEquals("1111  2222  3333  4444", text(main, R.id.tab2_txt_num_card));
		assertEquals("4321", text(main, R.id.tab2_txt_hasab));
		// The cvv2 row is hidden when the card has no cvv2.
		assertEquals(View.GONE, main.findViewById(R.id.tab2_laye_cvv2).getVisibility());
		// Tapping the number copies it to the clipboard without spaces.
		main.findViewById(R.id.tab2_laye_num_card).performClick();
		ClipboardManager cm = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("1111222233334444", cm.getPrimaryClip().getItemAt(0).getText().toString());
		pager.setCurrentItem(2);
		assertEquals("3/3", text(main, R.id.tab2_txt_point));
		assertEquals("9999  0000  1111  2222", text(main, R.id.tab2_txt_num_card));
		// On the last page only the left arrow shows.
		assertEquals(View.VISIBLE, main.findViewById(R.id.tab2_img_move_l).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.tab2_img_move_r).getVisibility());
		// After two seconds without paging, the page-count label hides.
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, main.findViewById(R.id.tab2_txt_point).getVisibility());
		RadioGroup groups = (RadioGroup) main.findViewById(R.id.tab2_ng_RG_list);
		// Cards are grouped by name, and a count appears only when a group holds more than one
		// card. Clicking child 4 filters the pager down to Sara's single card.
		assertEquals("All cards (3)\nAli (2)\nSara\n", shownTexts(groups));
		groups.getChildAt(4).performClick();
		idle();
		assertEquals("1/1", text(main, R.id.tab2_txt_point));
		assertEquals("Sara", text(main, R.id.tab2_txt_name));
	}

	@Test
	public void deleteAsksBySnackbarThenDropsTheSlotAndItsSms() {
		putCard(1, 2, "1111222233334444", "Ali");
		putCard(2, 3, "5555666677778888", "Sara");
		App.Sh_edit_card.putString("cvv21", "123").putInt("NewSms1", 2).putString("CardSms1#1", "a").putString("CardSms1#2", "b").apply();
		Main main = main();
		// Delete first asks in a bar added as the last child of the content view, and the bar's
		// child 1 is its action.
		main.findViewById(R.id.tab2_btn_delete).performClick();
		ViewGroup content = (ViewGroup) main.findViewById(android.R.id.content);
		ViewGroup bar = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
		assertTrue(shownTexts(bar).contains("Ali\n1111 2222 3333 4444"));
		// Nothing is removed until the action is clicked.
		assertTrue(App.Share_card.contains("Bank1"));
		bar.getChildAt(1).performClick();
		idle();
		assertEquals("Card deleted", ShadowToast.getTextOfLatestToast());
		// Every card field of the slot goes, along with all its SMS keys.
		for (String key : new String[] {"Bank1", "Cardn1", "name1", "cvv21", "NewSms1", "CardSms1#1", "CardSms1#2"})
			assertFalse(key, App.Share_card.contains(key));
		// The groups and pager are rebuilt at once; with only one card left, "All cards" shows no
		// count.
		assertEquals("All cards\nSara\n", shownTexts(main.findViewById(R.id.tab2_ng_RG_list)));
		assertEquals("1/1", text(main, R.id.tab2_txt_point));
		assertEquals("Sara", text(main, R.id.tab2_txt_name));
	}

	@Test
	public void shareInfoSendsTheCheckedFields() {
		putCard(1, 2, "1111222233334444", "Ali");
		Intent in = click(main(), R.id.tab2_btn_share_info);
		Share_info share = start(Share_info.class, in);
		TextView ed = (TextView) share.findViewById(R.id.share_info_editT_text);
		// By default only the number is checked, and it is written with dashes. The account box is
		// disabled and shows dashes because this card has no hesab.
		assertEquals("Card number:\n1111-2222-3333-4444\n", ed.getText().toString());
		assertFalse(share.findViewById(R.id.share_info_chBox_hasab).isEnabled());
		assertEquals("Account:---", text(share, R.id.share_info_chBox_hasab));
		// These clicks turn the name on, the number off and the bank on. The text is rebuilt with
		// the bank first, then the name.
		share.findViewById(R.id.share_info_chBox_name).performClick();
		share.findViewById(R.id.share_info_chBox_num_card).performClick();
		share.findViewById(R.id.share_info_chBox_name_bank).performClick();
		assertEquals("Bank Melli\nName: Ali\n", ed.getText().toString());
		ViewGroup form = (ViewGroup) ed.getParent();
		// The form's last child sends the text: it opens a chooser around a plain-text send, then
		// finishes the screen.
		form.getChildAt(form.getChildCount() - 1).performClick();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		assertEquals("Bank Melli\nName: Ali\n", send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(share.isFinishing());
	}

	@Test
	public void shareCardImageWritesCardJpgAndSendsIt() {
		putCard(1, 2, "1111222233334444", "Ali");
		Intent chooser = click(main(), R.id.tab2_btn_share);
		// The card image is written to a fixed path under external storage and sent by file URI.
		File file = new File(Environment.getExternalStorageDirectory(), "ExampleDev/Cardbank/Card.jpg");
		assertTrue(file.length() > 0);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals("file://" + file.getAbsolutePath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).toString());
	}

	@Test
	public void callBankDialsItsPhoneOrToastsWhenItHasNone() {
		putCard(1, 2, "1111222233334444", "Ali");
		// Bank 31 has no phone, so calling its card only shows a toast.
		putCard(2, 31, "5555666677778888", "Sara");
		Main main = main();
		// Calling toasts the bank's call label and sends ACTION_CALL with the phone stored for
		// bank 2.
		Intent call = click(main, R.id.tab2_btn_tamas);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0212784", call.getDataString());
		assertEquals("Calling: Call Bank Melli", ShadowToast.getTextOfLatestToast());
		((ViewPager) main.findViewById(R.id.tab2_viewpager)).setCurrentItem(1);
		// No intent is started; the toast names the bank and gives the reason.
		assertNull(click(main, R.id.tab2_btn_tamas));
		assertEquals("Cannot Call " + main.getString(R.string.bank31) + " " + main.getString(R.string.call_err2),
				ShadowToast.getTextOfLatestToast());
	}
}
