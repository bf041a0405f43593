/*
 * Lets the user change the stored password in two stages: first the old password is checked
 * against the value in App.Share_pass, then laye_new collects the new password twice and writes it
 * through App.Sh_edit_pass. The stored password is read once in onCreate, and the button listeners
 * compare against that copy. A launch with the isLayeNew extra set to true skips the check and
 * opens straight on the new-password stage. Pass_secret launches it that way after a correct
 * secret answer.
 */
package ir.torretra.card_bank;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gc.materialdesign.views.ButtonRectangle;

import ir.torretra.clas.App;

public class Pass_edit extends Activity {

	private EditText Etx_old , Etx_new1 , Etx_new2 ;
	private CheckBox show_pass_old , show_pass_new ;
	private ButtonRectangle btn_ok , btn_chenge ;
	private String Password ;
	private LinearLayout laye_old , laye_new ;
	
	@Override
	protected void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate ( savedInstanceState ) ;
		setContentView ( R.layout.pass_edit ) ;
		
		Etx_old = ( EditText ) findViewById ( R.id.pass_edit_editT_old ) ;
		Etx_new1 = ( EditText ) findViewById ( R.id.pass_edit_editT_new1 ) ;
		Etx_new2 = ( EditText ) findViewById ( R.id.pass_edit_editT_new2 ) ;
		btn_ok = ( ButtonRectangle ) findViewById ( R.id.pass_edit_btn_ok ) ;
		btn_chenge = ( ButtonRectangle ) findViewById ( R.id.pass_edit_btn_chenge ) ;
		laye_old = ( LinearLayout ) findViewById ( R.id.pass_edit_laye_old ) ;
		laye_new = ( LinearLayout ) findViewById ( R.id.pass_edit_laye_new ) ;
		show_pass_old = ( CheckBox ) findViewById ( R.id.pass_edit_show_pass_old ) ;
		show_pass_new = ( CheckBox ) findViewById ( R.id.pass_edit_show_pass_new ) ;
		
		// The default "" applies when no password is stored. Since an empty old entry is stopped
		// by the first check in btn_ok, the old stage can then never pass, and only the isLayeNew
		// route reaches the new stage.
		Password = App.Share_pass.getString ( "Password" , "" ) ;
		// The launching Intent must carry an extras bundle. If the isLayeNew key is absent it
		// reads as false, so the old-password stage is shown.
		boolean isLayeNew = getIntent().getExtras().getBoolean("isLayeNew") ;
		
		if ( isLayeNew )
		{
			laye_old.setVisibility ( View.GONE ) ;
			laye_new.setVisibility ( View.VISIBLE ) ;
		}
		
		show_pass_old.setOnCheckedChangeListener ( new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged ( CompoundButton buttonView , boolean isChecked )
			{
				// Checked shows the text in plain form; unchecked masks it again.
				if ( isChecked )
					Etx_old.setTransformationMethod ( HideReturnsTransformationMethod.getInstance() ) ;
				
				else
					Etx_old.setTransformationMethod ( PasswordTransformationMethod.getInstance() ) ;
			}
		}
		) ;
		
		show_pass_new.setOnCheckedChangeListener ( new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged ( CompoundButton buttonView , boolean isChecked )
			{
				// One checkbox drives both new-password fields, so they are always masked or shown
				// together.
				if ( isChecked )
				{
					Etx_new1.setTransformationMethod ( HideReturnsTransformationMethod.getInstance() ) ;
					Etx_new2.setTransformationMethod ( HideReturnsTransformationMethod.getInstance() ) ;
				}
				else
				{
					Etx_new1.setTransformationMethod ( PasswordTransformationMethod.getInstance() ) ;
					Etx_new2.setTransformationMethod ( PasswordTransformationMethod.getInstance() ) ;
				}
			}
		}
		) ;
		
		btn_ok.setOnClickListener ( new View.OnClickListener() {
			
			@Override
			public void onClick ( View v )
			{
				// The empty test comes first, so a blank entry gets a toast rather than the
				// wrong-password dialog.
				if ( Etx_old.getText().toString().equals ( "" ) )
					Toast.makeText ( getApplicationContext() , getString ( R.string.pass_edit_err4 ) , Toast.LENGTH_LONG ).show() ;
				
				else if ( Password.equals ( Etx_old.getText().toString() ) )
				{
					laye_old.setVisibility ( View.GONE ) ;
					laye_new.setVisibility ( View.VISIBLE ) ;
				}
				
				else
				{
					// The wrong entry is cleared so the next attempt starts blank.
					Etx_old.setText ( "" ) ;
					App.OnDialog ( Pass_edit.this , getString ( R.string.Pass_err1 ) ) ;
				}
			}
			
		}
		) ;
		
		btn_chenge.setOnClickListener ( new View.OnClickListener() {
			
			@Override
			public void onClick ( View v )
			{
				String n1 = Etx_new1.getText().toString() ;
				String n2 = Etx_new2.getText().toString() ;
				
				// The checks run in a fixed order, and the first failure wins. For example,
				// "123"/"123" gets the length dialog even though the two match, and "1234"/"1235"
				// gets the mismatch dialog.
				if ( n1.equals ( "" ) )
					Toast.makeText ( getApplicationContext() , getString ( R.string.pass_edit_err5 ) , Toast.LENGTH_LONG ).show() ;
				
				else if ( n2.equals ( "" ) )
					Toast.makeText ( getApplicationContext() , getString ( R.string.pass_edit_err6 ) , Toast.LENGTH_LONG ).show() ;
				
				else if ( n1.length() < 4 )
					App.OnDialog ( Pass_edit.this , getString ( R.string.Pass_err2 ) ) ;
				
				else if ( n1.equals ( n2 ) )
				{
					// Here n1 equals n2, so storing either gives the same value. The success toast
					// and finish follow the apply.
					App.Sh_edit_pass.putString ( "Password" , n2 ) ;
					App.Sh_edit_pass.apply() ;
					
					Toast.makeText ( getApplicationContext() , getString ( R.string.pass_edit_err7 ) , Toast.LENGTH_LONG ).show() ;
					finish() ;
				}
				
				else
					App.OnDialog ( Pass_edit.this , getString ( R.string.pass_edit_err2 ) ) ;
			}
			
		}
		) ;
	}

	/**
	 * Back closes the screen at once from either stage.
	 */
	@Override
	public void onBackPressed()
	{
		finish() ;
	}
}
