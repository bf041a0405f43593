/*
 * Lists the font files in the Fonts assets folder as radio buttons, each drawn in its own
 * typeface, so the user can pick the app font. CheckItem reads the folder off the UI thread under
 * a progress dialog, then adds one button per file and checks the one matching the saved Font
 * setting. The isAddEnd flag is false while buttons are being added or restored, so only a user's
 * own selection opens the confirmation dialog. Confirming saves the choice and calls App.OnExit
 * after a short countdown.
 */
package ir.torretra.card_bank;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import ir.torretra.clas.App;

import java.util.ArrayList;

public class Fonts extends Activity
{
	/**
	 * Created by CheckItem and reused by the confirm action to show progress while saving.
	 */
	private ProgressDialog PDialog;
	
	/**
	 * The button checked at load time, kept so Cancel can put the selection back.
	 */
	private RadioButton isRB;
	private RadioGroup RG_laye;
	
	private Resources GR;
	
	/**
	 * Gates the checked-change listener; it is false during population and during Cancel's
	 * restore.
	 */
	private boolean isAddEnd = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fonts);
		
		GR = getResources();
		
		RG_laye = (RadioGroup) findViewById(R.id.fonts_RG_laye);
		new CheckItem().execute();
	}
	//------------------------CheckItem------------------------------
	private class CheckItem extends AsyncTask<Void, Void, Void>
	{
		ArrayList<String> ListFonts = new ArrayList<String>();
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			PDialog = ProgressDialog.show(Fonts.this, "Please wait...", "Check Fonts in App", true);
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				// If listing throws, the list stays empty and the group shows no buttons.
				String[] files = getAssets().list("Fonts");
				for(int x=0; x<files.length; x++)
					ListFonts.add(files[x]);
			}
			catch (Exception e){}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			
			// With no saved value, the default font is treated as current. Matching is on the exact file
			// name.
			String font = App.Share_setting.getString("Font", App.DefaultFont);
			
			for(int x=0; x<ListFonts.size(); x++)
			{
				if(font.equals(ListFonts.get(x)))
					Add_item(ListFonts.get(x), true);
				else
					Add_item(ListFonts.get(x), false);
			}
			isAddEnd = true;
			PDialog.dismiss();
		}
	}
	
	//------------------------Add_Item-------------------------------
	private void Add_item(final String NameFile, boolean isFont)
	{
		RadioButton RB = new RadioButton(this);
		RadioGroup.LayoutParams RGL = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
		RB.setTextAppearance(this, android.R.style.TextAppearance_Large);
		final Typeface font = Typeface.createFromAsset(getAssets(), "Fonts/"+NameFile);
		
		RGL.setMargins(0, 0, 0, GR.getDimensionPixelSize(R.dimen.dp10));
		
		// Drops the last four characters as the extension, so Sans.ttf shows as Sans; a name
		// shorter than four characters would throw here.
		RB.setText(NameFile.substring(0, NameFile.length()-4)+"\n"+"(Font Test)");
		RB.setGravity(Gravity.CENTER_VERTICAL);
		RB.setTypeface(font);
		RB.setCompoundDrawables(null, null, null, null);
		RB.setBackgroundResource(R.drawable.radio_font);
		
		RB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked && isAddEnd)
					ChengeFont(NameFile);
				
			}
		});
		
		RG_laye.addView(RB, RGL);
		
		if(isFont)
		{
			// Checked after addView so the RadioGroup tracks it; isAddEnd is still false at this
			// point, so no dialog opens.
			RB.setChecked(true);
			isRB = RB;
		}
	}
	
	//------------------------ChengeFont-----------------------------
	private void ChengeFont(final String NameFile)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(Fonts.this);
		alertDialog.setTitle("Warning!");
		alertDialog.setIcon(R.drawable.ic_warning);
		alertDialog.setMessage(R.string.FontChenge);
		alertDialog.setPositiveButton("Change Font", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				PDialog.setMessage("Save Font in Setting");
				PDialog.show();
				
				// apply writes the preference asynchronously, and the countdown below delays the
				// exit.
				App.Sh_edit_setting.putString("Font", NameFile);
				App.Sh_edit_setting.apply();
				
				new CountDownTimer(1500, 700)
				{
					@Override
					public void onTick(long m)
					{
						// Ticks arrive near 1500 and 800 ms remaining; 1500/700 is 2 and 800/700
						// is 1, so the message changes on the second tick.
						if(m/700 == 1)
							PDialog.setMessage("Change Font");
					}
					
					@Override
					public void onFinish()
					{
						PDialog.dismiss();
						App.OnExit(Fonts.this);
					}
				}.start();
			}
		});
		alertDialog.setNegativeButton("Cancel",new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Re-checking the old button fires its listener, so the flag is dropped around the
				// call to keep the dialog from reopening.
				isAddEnd = false;
				isRB.setChecked(true);
				isAddEnd = true;
			}
		});
		alertDialog.show();
	}
	
	//------------------------Action_bar-----------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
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
		finish();
	}
}
