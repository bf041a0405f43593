/*
 * Lets the user preview and save the card number's text size and shadow. A seek bar maps progress
 * p to a size of p + 15 sp, and a checkbox toggles a dark shadow. Both start from the "Card_text"
 * and "Card_text_shadow" settings. BtnSave writes them back and restarts Main.
 */
package ir.torretra.card_bank;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import ir.torretra.clas.App;

public class Card_text extends Activity {

	private SeekBar seekBar;
	private TextView txt_num;
	private CheckBox chBox_shadow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_text);
		seekBar = (SeekBar) findViewById(R.id.card_text_seekBar);
		txt_num = (TextView) findViewById(R.id.item_card_txt_num);
		chBox_shadow =(CheckBox)findViewById(R.id.card_text_chBox_shadow);
		final Typeface font = Typeface.createFromAsset(getAssets(), "Card.ttf");
		// Stored size in sp, defaulting to 20 when unset.
		final int sizeText = App.Share_setting.getInt("Card_text", 20);
		txt_num.setTypeface(font, Typeface.BOLD);
		// Applied directly, because setProgress below triggers no listener call when the computed
		// progress equals the bar's current value.
		txt_num.setTextSize(TypedValue.COMPLEX_UNIT_SP,sizeText);
		chBox_shadow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// A 10-pixel blur in translucent black for the preview; unchecking sets radius
					// 0, which removes it.
					txt_num.setShadowLayer(10, 0, 0, Color.parseColor("#bb000000"));
				} else {
					txt_num.setShadowLayer(0, 0, 0, Color.parseColor("#00ffffff"));
				}
				
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
				// Size is offset by 15 sp, so progress 0 gives 15 sp and progress 5 gives 20 sp.
				txt_num.setTextSize(TypedValue.COMPLEX_UNIT_SP,progress + 15);
			}
			public void onStartTrackingTouch(SeekBar seek) {}
			public void onStopTrackingTouch(SeekBar seek) {}
		});
		// Inverse of the offset: a stored size of 20 sp sets progress 5. The listeners are
		// registered first so these initial values update the preview.
		seekBar.setProgress(sizeText - 15);
		chBox_shadow.setChecked(App.Share_setting.getBoolean("Card_text_shadow", false));
	}
	

	public void BtnSave(View v) {
		// Saves progress + 15, the same offset the preview uses, so the next launch restores the
		// exact size.
		App.Sh_edit_setting.putInt("Card_text", seekBar.getProgress() + 15);
		App.Sh_edit_setting.putBoolean("Card_text_shadow", chBox_shadow.isChecked());
		App.Sh_edit_setting.apply();
		// Starts Main anew and closes this screen so the new text settings are picked up.
		Intent In = new Intent(this, Main.class);
		startActivity(In);
		finish();
	}

	public void onBackPressed() {
		finish();
	}

}
