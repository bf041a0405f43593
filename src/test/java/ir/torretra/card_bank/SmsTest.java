/*
 * Exercises the bank-SMS features under Robolectric: filing an incoming SMS through SmsReciever,
 * the SMS tab in Main, and the Setting_bank screen. Each test seeds SharedPreferences through
 * App's editors and putCard, then drives views or the receiver and reads back the stored keys.
 * Those keys are CardSms<card>#<slot> for message text, NewSms<card> for unread counts, NumIconApp
 * for the app-wide count, and per-bank values in Share_Bank_info. Incoming messages are raw PDUs
 * built by pdu(). They are either sent as an ordered broadcast or handed straight to a fresh
 * receiver by receive(), which reports whether the broadcast was aborted.
 */
package ir.torretra.card_bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.gsm.SmsMessage;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ir.torretra.clas.App;
import ir.torretra.clas.SmsReciever;

/** Jobs 17-19: bank SMS filed by SmsReciever, the SMS tab (Tab1), bank settings (Setting_bank). */
public class SmsTest extends AppTestBase {

	/**
	 * Action of the platform's SMS-received broadcast; both delivery paths below put the PDUs
	 * under the "pdus" extra, as that broadcast does.
	 */
	private static final String RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

	@Test
	public void smsIsFiledUnderEveryCardOfTheBank() {
		Context c = RuntimeEnvironment.getApplication();
		// Round-trips pdu() through the platform parser first, so a malformed PDU fails here
		// rather than later as a missing stored message.
		SmsMessage m = SmsMessage.createFromPdu(pdu("+9810002503", "Paid 500"));
		assertEquals("+9810002503", m.getOriginatingAddress());
		assertEquals("Paid 500", m.getMessageBody());
		ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
		// Cards 1 and 2 share the second argument 1 and both receive the bank-1 message below;
		// card 3, with 2, gets nothing.
		putCard(1, 1, "6280231111111111", "A");
		putCard(2, 1, "6280232222222222", "B");
		putCard(3, 2, "6037993333333333", "C");
		// chBox_notifi lets the receiver post the notification checked below; BankSecurity1 makes
		// it abort the broadcast, which is why the receiver registered here is never reached.
		App.Sh_edit_setting.putBoolean("chBox_notifi", true).putBoolean("BankSecurity1", true).apply();
		// the receiver runs in the app's own process, listed first, here in the background
		ActivityManager.RunningAppProcessInfo own = new ActivityManager.RunningAppProcessInfo(c.getPackageName(), 1, null);
		own.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(am).setProcesses(Arrays.asList(own));
		// A one-element array, so the anonymous receiver can set the flag from inside onReceive.
		final boolean[] reached = {false};
		c.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context x, Intent i) { reached[0] = true; }
		}, new IntentFilter(RECEIVED));
		// The ordered form is what lets abortBroadcast stop later receivers; a null permission
		// lets any receiver of the action get it.
		c.sendOrderedBroadcast(new Intent(RECEIVED).putExtra("pdus", new Object[]{pdu("+9810002503", "Paid 500")}), null);
		idle();
		String sms = App.Share_card.getString("CardSms1#1", "");
		// Stored form: the body, a blank line, a dashed rule, then "Data: " with further text
		// after it.
		assertTrue(sms.startsWith("Paid 500\n\n-----------------------------\nData: "));
		// Same bank, same text: card 2 gets an identical copy in its slot 1, while card 3 on the
		// other bank gets none.
		assertEquals(sms, App.Share_card.getString("CardSms2#1", ""));
		assertEquals("", App.Share_card.getString("CardSms3#1", ""));
		// One unread message for card 2; NumIconApp counts 2, one for each copy filed.
		assertEquals(1, App.Share_card.getInt("NewSms2", 0));
		assertEquals(2, App.Share_setting.getInt("NumIconApp", 0));
		// Notification id 1, whose text is the body plus a newline.
		Notification n = shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertNotNull(n);
		assertEquals("Paid 500\n", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertFalse(reached[0]);
		// A second message takes the next slot, #2; slots count from 1, so there is no #0 key.
		c.sendOrderedBroadcast(new Intent(RECEIVED).putExtra("pdus", new Object[]{pdu("+9810002503", "Paid 700")}), null);
		idle();
		assertTrue(App.Share_card.getString("CardSms2#2", "").startsWith("Paid 700\n\n"));
		assertFalse(App.Share_card.contains("CardSms0#1"));
	}

	@Test
	public void smsTabListsSearchesDeletesEditsAndShares() {
		putCard(1, 1, "6280231111111111", "A");
		// Two stored messages for card 1, both unread.
		App.Sh_edit_card.putString("CardSms1#1", "Paid 500").putString("CardSms1#2", "Got 700").putInt("NewSms1", 2).apply();
		App.Sh_edit_setting.putInt("NumIconApp", 5).apply();
		Main main = openSmsTab();
		ViewGroup list = (ViewGroup) main.findViewById(R.id.tab1_laye_list);
		assertEquals(2, list.getChildCount());
		assertEquals("Bank Maskan", ((TextView) main.findViewById(R.id.tab1_text_name_bank)).getText().toString());
		// Opening the tab marks card 1's messages read: the count drops by its 2 unread, 5 - 2 =
		// 3, and NewSms1 is reset to 0 (the default 9 would reveal an absent key).
		assertEquals(3, App.Share_setting.getInt("NumIconApp", 0));
		assertEquals(0, App.Share_card.getInt("NewSms1", 9));
		((EditText) main.findViewById(R.id.tab1_editText_search)).setText("Got");
		// Typing in the search box filters the list at once to the messages containing "Got".
		assertEquals(1, list.getChildCount());
		assertEquals("Got 700", ((TextView) list.getChildAt(0).findViewById(R.id.item_sms_txt)).getText().toString());
		list.getChildAt(0).findViewById(R.id.item_sms_btn_share).performClick();
		// Share starts a chooser whose wrapped intent carries the message as EXTRA_TEXT.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Got 700", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		list.getChildAt(0).findViewById(R.id.item_sms_btn_edit).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.dialog_sms_etx)).setText("Got 800");
		// Saving writes the new text back under the same key, CardSms1#2, and closes the dialog.
		d.findViewById(R.id.dialog_sms_change).performClick();
		idle();
		assertFalse(d.isShowing());
		assertEquals("Got 800", App.Share_card.getString("CardSms1#2", ""));
		// After the edit the list is rebuilt with both messages, even though the search box still
		// holds "Got".
		assertEquals(2, list.getChildCount());
		for (int i = 0; i < 2; i++) {
			list.getChildAt(i).findViewById(R.id.item_sms_btn_delet).performClick();
			// Delete asks through a SnackBar appended to the activity's content view as its second
			// child: its text is at index 0, and its action button at index 1 confirms.
			ViewGroup bar = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(1);
			assertEquals("Delete this message?", ((TextView) bar.getChildAt(0)).getText().toString());
			bar.getChildAt(1).performClick();
		}
		// A deleted message keeps its key, holding the "#Delete#" marker instead of being removed.
		assertEquals("#Delete#", App.Share_card.getString("CardSms1#1", ""));
		// Leaving for the card tab and coming back rebuilds the SMS tab, now with no messages to
		// show.
		main.findViewById(R.id.main_txt_card).performClick();
		main.findViewById(R.id.main_txt_sxs).performClick();
		idle();
		TextView hint = (TextView) main.findViewById(R.id.tab1_txt_noSms);
		assertEquals(View.VISIBLE, hint.getVisibility());
		// The empty-list hint names the bank and the SMS number seeded in Sms1.
		assertTrue(hint.getText().toString().contains("\"Bank Maskan\"") && hint.getText().toString().contains("\"10002503\""));
		main.findViewById(R.id.tab1_btn_setting).performClick();
		idle();
		// The settings menu opens in its own window; the newest root view is taken and searched
		// for its ListView.
		String[] roots = WindowManagerGlobal.getInstance().getViewRootNames();
		ListView menu = find(WindowManagerGlobal.getInstance().getRootView(roots[roots.length - 1]), ListView.class);
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		Intent in = shadowOf(main).getNextStartedActivity();
		// The first menu item opens Setting_bank for bank 1 with Card_Select 1, the card whose
		// messages are shown.
		assertEquals(Setting_bank.class.getName(), in.getComponent().getClassName());
		assertEquals(1, in.getIntExtra("Bank", 0));
		assertEquals(1, in.getIntExtra("Card_Select", 0));
		Setting_bank set = start(Setting_bank.class, in);
		((EditText) set.findViewById(R.id.setting_bk_editT_sms_filter)).setText("Card 1111");
		set.getWindow().getDecorView().findViewWithTag("btn_save").performClick();
		// With a card selected, the SMS filter field is shown, and it is saved per card as
		// sms_filter1.
		assertEquals("Card 1111", App.Share_card.getString("sms_filter1", ""));
	}

	@Test
	public void smsEditRefusesEmptyTextAndDeleteMarker() {
		putCard(1, 1, "6280231111111111", "A");
		App.Sh_edit_card.putString("CardSms1#1", "Paid 500").apply();
		ViewGroup list = (ViewGroup) openSmsTab().findViewById(R.id.tab1_laye_list);
		list.getChildAt(0).findViewById(R.id.item_sms_btn_edit).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// "#Delete#" is the deletion marker, so it is refused with the same toast as empty text;
		// the dialog stays open and the stored text is unchanged.
		for (String text : new String[]{"", "#Delete#"}) {
			((EditText) d.findViewById(R.id.dialog_sms_etx)).setText(text);
			d.findViewById(R.id.dialog_sms_change).performClick();
			assertEquals("The message cannot be empty.", ShadowToast.getTextOfLatestToast());
			assertTrue(d.isShowing());
		}
		assertEquals("Paid 500", App.Share_card.getString("CardSms1#1", ""));
	}

	@Test
	public void bankSettingsEditNumbersUssdPhonePrefixAndSecurity() {
		ListView banks = (ListView) start(Bank_info.class, null).findViewById(R.id.bank_info_listView);
		// The first bank's button opens Setting_bank for the whole bank: Card_Select 0, so the
		// per-card SMS filter section is hidden.
		banks.getChildAt(0).findViewById(R.id.item_bank_btn).performClick();
		Intent in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(0, in.getIntExtra("Card_Select", 9));
		Setting_bank set = start(Setting_bank.class, in);
		View root = set.getWindow().getDecorView();
		assertEquals(View.GONE, set.findViewById(R.id.setting_bk_laye_sms_filter).getVisibility());
		// btn_edit opens the number editor, with one row per number stored in Sms1.
		root.findViewWithTag("btn_edit").performClick();
		ViewGroup items = (ViewGroup) set.findViewById(R.id.setting_bk_laye_list);
		assertEquals("10002503", ((EditText) items.getChildAt(0).findViewById(R.id.item_edit_nb_txt)).getText().toString());
		root.findViewWithTag("btn_item_add").performClick();
		((EditText) items.getChildAt(1).findViewById(R.id.item_edit_nb_txt)).setText("3000");
		// OK closes the editor and joins the rows with "-" into the SMS field: "10002503" and
		// "3000" give "10002503-3000".
		root.findViewWithTag("btn_edit_ok").performClick();
		assertEquals(View.GONE, set.findViewById(R.id.setting_bk_laye_edit).getVisibility());
		assertEquals("10002503-3000", ((EditText) set.findViewById(R.id.setting_bk_editT_sms)).getText().toString());
		((EditText) set.findViewById(R.id.setting_bk_editT_ussd)).setText("*799#");
		((EditText) set.findViewById(R.id.setting_bk_editT_phone)).setText("0211");
		((EditText) set.findViewById(R.id.setting_bk_editT_pin_card)).setText("628000");
		set.findViewById(R.id.setting_bk_checkBox).performClick();
		// Checking the security box shows the Sms_abort text as an alert.
		assertEquals(set.getString(R.string.Sms_abort), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Save writes the fields to Bank_info under the bank's number suffix and the checkbox to
		// BankSecurity1 in the settings, then finishes the activity.
		root.findViewWithTag("btn_save").performClick();
		assertTrue(set.isFinishing());
		assertEquals("10002503-3000", App.Share_Bank_info.getString("Sms1", ""));
		assertEquals("*799#", App.Share_Bank_info.getString("ussd1", ""));
		assertEquals("0211", App.Share_Bank_info.getString("phone1", ""));
		assertEquals("628000", App.Share_Bank_info.getString("pin_card1", ""));
		assertTrue(App.Share_setting.getBoolean("BankSecurity1", false));
	}

	@Test
	public void bankNumbersRefuseDashAndBlank() {
		// Opened directly with Bank 1 and Card_Select 0, the same extras the bank list sends.
		Setting_bank set = start(Setting_bank.class, new Intent().putExtra("Bank", 1).putExtra("Card_Select", 0));
		View root = set.getWindow().getDecorView();
		root.findViewWithTag("btn_edit").performClick();
		EditText item = (EditText) set.findViewById(R.id.item_edit_nb_txt);
		// "-" is refused because it separates the numbers in the stored list; text of spaces only
		// counts as empty.
		String[][] cases = {{"100-2", "A number must not contain \"-\"."}, {"  ", "A number must not be empty."}};
		for (String[] c : cases) {
			item.setText(c[0]);
			root.findViewWithTag("btn_edit_ok").performClick();
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			// Each refusal leaves the editor open and the saved number unchanged.
			assertEquals(View.VISIBLE, set.findViewById(R.id.setting_bk_laye_edit).getVisibility());
		}
		assertEquals("10002503", ((EditText) set.findViewById(R.id.setting_bk_editT_sms)).getText().toString());
	}

	@Test
	public void senderFormsFilterAndSecurityRules() {
		putCard(1, 1, "6280231111111111", "A");
		putCard(2, 1, "6280232222222222", "B");
		App.Sh_edit_setting.putBoolean("chBox_notifi", true).apply();
		// Bank 1's number is accepted bare or with 98, 0098 or +98 in front, giving four messages;
		// another country code or another number is not. With BankSecurity1 off, nothing is
		// aborted.
		for (String from : new String[]{"10002503", "9810002503", "009810002503", "+9810002503", "+9910002503", "20002503"})
			assertFalse(receive(from, "To " + from));
		assertEquals(4, App.Share_card.getInt("NewSms1", 0));
		// Slots follow arrival order, so #4 holds the +98 form and #5 stays empty.
		assertTrue(App.Share_card.getString("CardSms1#4", "").startsWith("To +9810002503\n"));
		assertEquals("", App.Share_card.getString("CardSms1#5", ""));
		// With card 2 filtered on "Card 2222", card 2 files one of the next two messages and card
		// 1 files none, so the counts end at 4 and 5.
		App.Sh_edit_card.putString("sms_filter2", "Card 2222").apply();
		receive("10002503", "Buy Card 1111");
		receive("10002503", "Buy Card 2222");
		assertEquals(4, App.Share_card.getInt("NewSms1", 0));
		assertEquals(5, App.Share_card.getInt("NewSms2", 0));
		App.Sh_edit_setting.putBoolean("BankSecurity1", true).apply();
		// With BankSecurity1 on, the broadcast is aborted, yet the message is still filed for card
		// 2.
		assertTrue(receive("10002503", "Card 2222 paid"));
		assertEquals(6, App.Share_card.getInt("NewSms2", 0));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// No notification is active afterwards, although chBox_notifi is on.
		assertEquals(0, nm.getActiveNotifications().length);
	}

	/**
	 * Calls onReceive directly on a new receiver, outside system delivery, and returns whether it
	 * called abortBroadcast, as the Robolectric shadow records it.
	 */
	private static boolean receive(String from, String text) {
		SmsReciever r = new SmsReciever();
		r.onReceive(RuntimeEnvironment.getApplication(), new Intent(RECEIVED).putExtra("pdus", new Object[]{pdu(from, text)}));
		return shadowOf(r).isBroadcastAborted();
	}

	/**
	 * Starts Main with App.isPassword set and switches to the SMS tab, idling so the tab is built
	 * before the caller looks at it.
	 */
	private static Main openSmsTab() {
		App.isPassword = true;
		Main main = start(Main.class, null);
		main.findViewById(R.id.main_txt_sxs).performClick();
		idle();
		return main;
	}

	/**
	 * Depth-first, parent before children: returns the first view of the type, or null if there is
	 * none.
	 */
	private static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), type);
			if (t != null)
				return t;
		}
		return null;
	}

	// An incoming SMS-DELIVER PDU: no SMSC, sender in semi-octets, 7-bit packed text.
	private static byte[] pdu(String from, String text) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		// A leading + selects type of number 0x91 (international) and is not encoded as a digit;
		// otherwise the type is 0x81.
		boolean intl = from.startsWith("+");
		String d = intl ? from.substring(1) : from;
		// SMSC information length 0: none follows.
		o.write(0);
		// First octet, with the message type SMS-DELIVER in its two low bits.
		o.write(4);
		// The address length counts digits, not octets.
		o.write(d.length());
		o.write(intl ? 0x91 : 0x81);
		// Two digits per octet, the second digit in the high nibble, with an odd last digit padded
		// by 15: "10002503" gives 0x01 0x00 0x52 0x30.
		for (int i = 0; i < d.length(); i += 2)
			o.write((i + 1 < d.length() ? d.charAt(i + 1) - '0' : 15) << 4 | d.charAt(i) - '0');
		// Protocol identifier 0, then data coding scheme 0, the GSM 7-bit default alphabet, where
		// letters, digits and space share their ASCII codes.
		o.write(0);
		o.write(0);
		// Seven-octet service centre timestamp field.
		o.write(new byte[]{0x52, 0x21, 0x61, 0x21, 0, 0, 0}, 0, 7);
		// User data length in septets, one per character.
		o.write(text.length());
		// Packs 7 bits per character, low bits first; write(int) keeps only the low 8 bits. For
		// "Pa", 0x50 alone is 7 bits; then 0x61 << 7 makes 0x30D0, 0xD0 is written and 0x30
		// carries over.
		int acc = 0, bits = 0;
		for (char ch : text.toCharArray()) {
			acc |= ch << bits;
			for (bits += 7; bits >= 8; bits -= 8, acc >>>= 8)
				o.write(acc);
		}
		// A final partial octet still holds bits of the last character.
		if (bits > 0)
			o.write(acc);
		return o.toByteArray();
	}
}
