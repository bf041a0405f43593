/*
 * Exercises Pardakh, which collects a top-up or a bill payment and hands it to Ussd. Ussd builds a
 * tel: URI such as *code*...# and starts an ACTION_CALL for it, or, when opened from Setting, only
 * stores the chosen operator code. Tests seed a card with putCard and open Pardakh through
 * pardakh, whose "Laye" extra picks the top-up or bill layout. They read the started intents back
 * through Robolectric's shadow. chk and flip build bill and payment IDs that the tests expect
 * Pardakh to accept or refuse. App.OnStringMoney and the static Ussd builders are also called
 * directly.
 */
package ir.torretra.card_bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ir.torretra.clas.App;

/** Jobs 14-16: top-up and bill payment (Pardakh) by USSD, and the USSD settings (Ussd). */
public class PaymentTest extends AppTestBase {

	/**
	 * Card number stored in slot 3 and selected through the "Card_Select" extra; every dialled
	 * code is expected to end with it.
	 */
	private static final String CARD = "6037991234567890";

	@Test
	public void topUpOpensUssdThenCallsSavedCodeDirectly() {
		putCard(3, 6, CARD, "Ali");
		Pardakh p = pardakh(1);
		EditText phone = p.findViewById(R.id.pardakh_editT3);
		assertEquals(View.VISIBLE, p.findViewById(R.id.pardakh_laye_sharj).getVisibility());
		// The phone field starts with "09", and pressing top-up with only that prefix gives
		// pardakh_err5.
		assertEquals("09", phone.getText().toString());
		p.findViewById(R.id.pardakh_btn_sharj).performClick();
		assertEquals(p.getString(R.string.pardakh_err5), dialogMessage());
		phone.setText("09121234567");
		// The second amount radio gives 20000, and the entered phone is also stored under "Etx3"
		// for the next visit.
		p.findViewById(R.id.pardakh_radio2).performClick();
		p.findViewById(R.id.pardakh_btn_sharj).performClick();
		Intent in = shadowOf(p).getNextStartedActivity();
		assertEquals(Ussd.class.getName(), in.getComponent().getClassName());
		assertEquals("09121234567", in.getStringExtra("Phone"));
		assertEquals("20000", in.getStringExtra("Pol"));
		assertEquals(CARD, in.getStringExtra("nCard"));
		assertEquals("isSharj", in.getStringExtra("isType"));
		assertEquals("09121234567", App.Share_setting.getString("Etx3", ""));
		assertTrue(p.isFinishing());

		Ussd u = start(Ussd.class, in);
		assertEquals(View.GONE, u.findViewById(R.id.ussd_laye_help).getVisibility());
		// Chooses *733 and ticks save, so the code is dialled now and also kept. '#' appears as
		// %23 because it is encoded inside the tel: URI.
		u.findViewById(R.id.ussd_RGroup_733).performClick();
		u.findViewById(R.id.ussd_chbox_save).performClick();
		u.findViewById(R.id.ussd_btn_ok).performClick();
		assertCall(u, "tel:*733*2*09121234567*20000*" + CARD + "%23");
		assertEquals("Dialing *733#", ShadowToast.getTextOfLatestToast());

		// With a saved code, Pardakh refills the phone from "Etx3" and dials directly without
		// Ussd. The amount is 10000, the value on a fresh screen.
		p = pardakh(1);
		assertEquals("09121234567", ((EditText) p.findViewById(R.id.pardakh_editT3)).getText().toString());
		p.findViewById(R.id.pardakh_btn_sharj).performClick();
		assertCall(p, "tel:*733*2*09121234567*10000*" + CARD + "%23");
		assertTrue(p.isFinishing());
	}

	@Test
	public void billIsCheckedShownAndPaidByUssd() {
		putCard(3, 6, CARD, "Ali");
		Pardakh p = pardakh(2);
		assertEquals(View.VISIBLE, p.findViewById(R.id.pardakh_laye_ghabz).getVisibility());
		// pay is built by taking the check digit over bill followed by the payment body, then
		// keeping only the part after bill, so the payment ID is tied to this bill.
		String bill = chk("123456702"), pay = chk(bill + "123450012").substring(bill.length());
		// A null dialog message means the IDs passed. The form is then replaced by a summary
		// showing the company and the amount grouped in threes.
		assertNull(check(p, bill, pay));
		assertEquals(View.GONE, p.findViewById(R.id.pardakh_laye_ghabz).getVisibility());
		assertEquals(View.VISIBLE, p.findViewById(R.id.pardakh_laye_pardakh).getVisibility());
		assertEquals("Electricity", text(p, R.id.pardakh_txt_company));
		assertEquals("1,234,500 Toman", text(p, R.id.pardakh_txt_pardakh));
		p.findViewById(R.id.pardakh_btn_pardakh).performClick();
		Intent in = shadowOf(p).getNextStartedActivity();
		// For bills the "Phone" extra carries "bill*pay". With no saved code Ussd uses *720, which
		// gives *720*3*2*bill*pay*card#.
		assertEquals(bill + "*" + pay, in.getStringExtra("Phone"));
		assertEquals("isGhabz", in.getStringExtra("isType"));
		assertTrue(p.isFinishing());
		Ussd u = start(Ussd.class, in);
		u.findViewById(R.id.ussd_btn_ok).performClick();
		assertCall(u, "tel:*720*3*2*" + bill + "*" + pay + "*" + CARD + "%23");
	}

	@Test
	public void ussdSettingsFromSettingAreSavedAndShown() {
		Setting s = start(Setting.class, null);
		// Opened from Setting, Ussd shows its help layout and starts with *720 checked. OK only
		// stores the choice and finishes, without dialling.
		byText(s.getWindow().getDecorView(), "USSD code").performClick();
		Intent in = shadowOf(s).getNextStartedActivity();
		Ussd u = start(Ussd.class, in);
		assertEquals(View.VISIBLE, u.findViewById(R.id.ussd_laye_help).getVisibility());
		assertTrue(((RadioButton) u.findViewById(R.id.ussd_RGroup_720)).isChecked());
		u.findViewById(R.id.ussd_RGroup_780).performClick();
		u.findViewById(R.id.ussd_chbox_save).performClick();
		u.findViewById(R.id.ussd_btn_ok).performClick();
		assertEquals("*780", App.Share_setting.getString("ussd_Num", ""));
		assertTrue(App.Share_setting.getBoolean("ussd_save", false));
		assertNull(shadowOf(u).getNextStartedActivity());
		assertTrue(u.isFinishing());
		u = start(Ussd.class, in);
		assertTrue(((RadioButton) u.findViewById(R.id.ussd_RGroup_780)).isChecked());
		assertTrue(((CheckBox) u.findViewById(R.id.ussd_chbox_save)).isChecked());
		// Unticking save and pressing OK stores "ussd_save" false but leaves the stored code
		// unchanged.
		u.findViewById(R.id.ussd_chbox_save).performClick();
		u.findViewById(R.id.ussd_btn_ok).performClick();
		assertEquals("*780", App.Share_setting.getString("ussd_Num", ""));
		assertFalse(App.Share_setting.getBoolean("ussd_save", true));
	}

	@Test
	public void billAndPaymentIdsNeedTheirMod11Digits() {
		Pardakh p = pardakh(2);
		String bill = chk("987654321"), pay = chk(bill + "5000123").substring(bill.length());
		String other = chk("555555551");
		// Each case breaks one rule. An empty bill ID gives err3 and an empty payment ID gives
		// err4. A bad bill check digit or a short bill gives err1. A bad payment check digit, a
		// payment built on another bill or a short payment gives err2.
		assertEquals(p.getString(R.string.pardakh_err3), check(p, "", pay));
		assertEquals(p.getString(R.string.pardakh_err4), check(p, bill, ""));
		assertEquals(p.getString(R.string.pardakh_err1), check(p, flip(bill), pay));
		assertEquals(p.getString(R.string.pardakh_err1), check(p, chk("1234"), pay));
		assertEquals(p.getString(R.string.pardakh_err2), check(p, bill, flip(pay)));
		assertEquals(p.getString(R.string.pardakh_err2), check(p, other, pay));
		assertEquals(p.getString(R.string.pardakh_err2), check(p, bill, chk(bill + "1234").substring(bill.length())));
		// bill5 has a valid check digit, yet the test expects it to be refused with err6.
		String bill5 = chk("123456705");
		assertEquals(p.getString(R.string.pardakh_err6), check(p, bill5, chk(bill5 + "5000123").substring(bill5.length())));
		// Leading zeros add nothing to the weighted sum and leave every other digit's weight
		// unchanged, so "00" + bill keeps a valid check digit and is accepted.
		assertNull(check(p, "00" + bill, pay));
		assertEquals("Water", text(p, R.id.pardakh_txt_company));
		assertEquals("50,000 Toman", text(p, R.id.pardakh_txt_pardakh));
	}

	@Test
	public void moneyIsGroupedByThreesWithAtMostThreeCommas() {
		// Digits are grouped in threes from the right, but at most three commas are inserted, so
		// 13 digits leave "1234" ungrouped. A leading minus sign is grouped like a digit.
		assertEquals("", App.OnStringMoney(""));
		assertEquals("123", App.OnStringMoney("123"));
		assertEquals("1,234", App.OnStringMoney("1234"));
		assertEquals("123,456", App.OnStringMoney("123456"));
		assertEquals("1,234,567", App.OnStringMoney("1234567"));
		assertEquals("1,234,567,890", App.OnStringMoney("1234567890"));
		assertEquals("1234,567,890,123", App.OnStringMoney("1234567890123"));
		assertEquals("-,123", App.OnStringMoney("-123"));
	}

	@Test
	public void ussdCodeFollowsTheOperator() {
		Ussd u = start(Ussd.class, null);
		// Each row holds an operator code, the expected top-up code and the expected bill code. P,
		// A and N stand in the phone, amount and card positions, and B in the bill position. An
		// unknown code yields an empty code, yet a call and the dialing toast still follow.
		String[][] cases = {
				{"*733", "*733*2*P*A*N", "*733*3*2*B*N"},
				{"*720", "*720*2*P*1*A*N", "*720*3*2*B*N"},
				{"*724", "*724*3*P*2*A*1*N", "*724*1*1*B*N"},
				{"*780", "*780*2*1*P*A*N", "*780*3*2*B*N"},
				{"*999", "", ""}};
		for (String[] c : cases) {
			Ussd.onUssdSharj(u, c[0], "P", "A", "N");
			assertCall(u, "tel:" + c[1] + "%23");
			Ussd.onUssdGhabz(u, c[0], "B", "N");
			assertCall(u, "tel:" + c[2] + "%23");
			assertEquals("Dialing " + c[0] + "#", ShadowToast.getTextOfLatestToast());
		}
	}

	/**
	 * The "Laye" extra picks the layout (1 for top-up, 2 for bill), and "Card_Select" 3 picks the
	 * card slot these tests fill with putCard.
	 */
	private static Pardakh pardakh(int laye) {
		return start(Pardakh.class, new Intent().putExtra("Laye", laye).putExtra("Card_Select", 3));
	}

	// appends the mod-11 check digit, weights 2..7 repeating from the right
	private static String chk(String body) {
		int sum = 0;
		for (int i = body.length() - 1, w = 2; i >= 0; i--, w = w == 7 ? 2 : w + 1)
			sum += (body.charAt(i) - '0') * w;
		// For "1234": 4·2 + 3·3 + 2·4 + 1·5 = 30, and 30 % 11 = 8, so the digit is 11 − 8 = 3 and
		// the result is "12343". Remainders 0 and 1 give the digit 0.
		int r = sum % 11;
		return body + (r < 2 ? 0 : 11 - r);
	}

	/**
	 * Adds one, mod 10, to the last digit, so a valid check digit always becomes wrong: "12343"
	 * becomes "12344", and a final 9 becomes 0.
	 */
	private static String flip(String id) {
		return id.substring(0, id.length() - 1) + (id.charAt(id.length() - 1) - '0' + 1) % 10;
	}

	/**
	 * Fills both ID fields, presses the check button and returns the dialog message, which the
	 * tests expect to be null for accepted IDs.
	 */
	private static String check(Pardakh p, String bill, String pay) {
		((EditText) p.findViewById(R.id.pardakh_editT1)).setText(bill);
		((EditText) p.findViewById(R.id.pardakh_editT2)).setText(pay);
		p.findViewById(R.id.pardakh_btn_ghabz).performClick();
		return dialogMessage();
	}


	/**
	 * Takes the next started intent, so each call consumes one intent, which must be the call
	 * expected next.
	 */
	private static void assertCall(Activity a, String uri) {
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(uri, call.getData().toString());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Depth-first search for the first TextView whose text equals t. contentEquals compares
	 * against any CharSequence, so styled text matches too.
	 */
	private static View byText(View v, String t) {
		if (v instanceof TextView && t.contentEquals(((TextView) v).getText()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = byText(((ViewGroup) v).getChildAt(i), t);
			if (f != null)
				return f;
		}
		return null;
	}
}
