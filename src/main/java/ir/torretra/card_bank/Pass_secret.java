/*
 * Sets or checks the secret-question answer, depending on the isSave extra. In save mode a cyclic
 * wheel offers nine questions, and the answer is stored with the chosen wheel index. In verify
 * mode the wheel is hidden, and the stored index picks the question text shown. Both modes go
 * through onSave, which locks the form behind a 2-second CountDownTimer before acting. In verify
 * mode a matching answer closes this screen and opens Pass_edit with isLayeNew set to true.
 */
package ir.torretra.card_bank;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.ProgressBar;

import ir.torretra.clas.App;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class Pass_secret extends Activity {

    private WheelView wheelView ;
    private EditText edittext ;
    private RelativeLayout laye_info ;
    private TextView txt_question ;
    private ProgressBar progressBar ;
    private MenuItem MenuItemOk ;
    private CountDownTimer Timer ;
    /**
     * It is read later inside the timer callback to choose between saving and verifying.
     */
    boolean isSave ;

    /**
     * The array order defines the wheel indices. The saved SecretWheel index points into this
     * order, so reordering it changes which question verify mode displays.
     */
    private int[] SECRETQUESTIONIDS = {
            R.string.secret_question_00 ,
            R.string.secret_question_01 ,
            R.string.secret_question_02 ,
            R.string.secret_question_03 ,
            R.string.secret_question_04 ,
            R.string.secret_question_05 ,
            R.string.secret_question_06 ,
            R.string.secret_question_07 ,
            R.string.secret_question_08 } ;

    @Override
    protected void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate ( savedInstanceState ) ;
        setContentView ( R.layout.pass_secret ) ;

        wheelView = ( WheelView ) findViewById ( R.id.pass_secret_wheelView ) ;
        edittext = ( EditText ) findViewById ( R.id.pass_secret_edittext ) ;
        txt_question = ( TextView ) findViewById ( R.id.pass_secret_txt_question ) ;
        progressBar = ( ProgressBar ) findViewById ( R.id.pass_secret_progressBar ) ;
        laye_info = ( RelativeLayout ) findViewById ( R.id.pass_secret_laye_info ) ;

        // The launching Intent must carry an extras bundle. A missing isSave key reads as false,
        // which gives verify mode.
        isSave = getIntent().getExtras().getBoolean ( "isSave" ) ;

        if ( isSave )
        {
            txt_question.setVisibility ( View.GONE ) ;
            setTitle ( R.string.secret_title ) ;
        }
        else
        {
            wheelView.setVisibility ( View.GONE ) ;
            // With no stored index the default 0 shows the first question.
            int index = App.Share_pass.getInt ( "SecretWheel" , 0 ) ;
            txt_question.setText ( SECRETQUESTIONIDS[ index ] ) ;
        }

        // The adapter is attached in both modes, even though the wheel is hidden in verify mode.
        AbstractWheelTextAdapter adapter = new AbstractWheelTextAdapter ( this )
        {
            @Override
            public int getItemsCount()
            {
                return SECRETQUESTIONIDS.length ;
            }

            @Override
            protected CharSequence getItemText ( int index )
            {
                return getString ( SECRETQUESTIONIDS[ index ] ) ;
            }

        } ;

        adapter.setItemResource ( R.layout.item_pass_secret ) ;
        adapter.setItemTextResource ( R.id.item_secret_txt ) ;
        wheelView.setViewAdapter ( adapter ) ;
        // Cyclic lets the wheel wrap from the ninth question back to the first.
        wheelView.setCyclic ( true ) ;
    }

    @Override
    public boolean onCreateOptionsMenu ( Menu menu )
    {
        ActionBar actionBar = getActionBar() ;
        actionBar.setDisplayHomeAsUpEnabled ( true ) ;
        actionBar.setHomeButtonEnabled ( true ) ;

        getMenuInflater().inflate ( R.menu.pass_secret , menu ) ;
        // onSave uses this reference to disable the OK item. onSave is only reached by selecting
        // that item, so the menu already exists by then.
        MenuItemOk = menu.findItem ( R.id.menu_secret_ok ) ;

        return super.onPrepareOptionsMenu ( menu ) ;
    }

    @Override
    public boolean onOptionsItemSelected ( MenuItem item )
    {
        int id = item.getItemId() ;

        // The home arrow goes through onBackPressed, so it closes an open info panel before
        // leaving.
        if ( android.R.id.home == id )
            onBackPressed() ;

        else if ( R.id.menu_secret_ok == id )
            onSave() ;

        else if ( R.id.menu_secret_info == id )
        {
            App.KeyboardHide ( this , edittext ) ;

            // The same item toggles the panel: it hides the panel if shown and shows it otherwise.
            if ( laye_info.getVisibility() == View.VISIBLE )
                laye_info.setVisibility ( View.GONE ) ;

            else
                laye_info.setVisibility ( View.VISIBLE ) ;
        }

        return super.onOptionsItemSelected ( item ) ;
    }

    private void onSave()
    {
        // The text is captured at tap time and kept final so the timer callback can use it. The
        // field is disabled until the timer ends anyway.
        final String Txt = edittext.getText().toString() ;

        if ( Txt.equals ( "" ) )
            Toast.makeText ( getApplicationContext() , getString ( R.string.secret_err1 ) , Toast.LENGTH_SHORT ).show() ;

        else
        {
            App.KeyboardHide ( this , edittext ) ;
            // The entry and the OK item stay disabled during the delay, so a second tap cannot
            // start another timer.
            progressBar.setVisibility ( View.VISIBLE ) ;
            edittext.setEnabled ( false ) ;
            MenuItemOk.setEnabled ( false ) ;

            // The interval equals the total, so onTick does no work and onFinish runs once, after
            // about 2000 ms.
            Timer = new CountDownTimer ( 2000 , 2000 )
            {
                @Override
                public void onTick ( long millisUntilFinished ){}

                @Override
                public void onFinish()
                {
                    // The form is re-enabled before branching, so a failed verification leaves it
                    // usable for another try.
                    progressBar.setVisibility ( View.GONE ) ;
                    edittext.setEnabled ( true ) ;
                    MenuItemOk.setEnabled ( true ) ;

                    if ( isSave )
                    {
                        App.Sh_edit_pass.putString ( "SecretQuestion" , Txt ) ;
                        // The index is stored rather than the text, so verify mode can show the
                        // question again through SECRETQUESTIONIDS.
                        App.Sh_edit_pass.putInt ( "SecretWheel" , wheelView.getCurrentItem() ) ;
                        App.Sh_edit_pass.apply() ;
                        Toast.makeText ( getApplicationContext() , getString ( R.string.secret_save ) , Toast.LENGTH_SHORT ).show() ;
                        finish() ;
                    }
                    else
                    {
                        String Question = App.Share_pass.getString ( "SecretQuestion" , "" ) ;
                        // This is an exact, case-sensitive match. The default "" cannot match,
                        // because onSave rejects empty text.
                        if ( Txt.equals ( Question ) )
                        {
                            // This screen is finished before Pass_edit is launched, so going back
                            // from Pass_edit does not return here.
                            finish() ;
                            Intent intent = new Intent ( Pass_secret.this , Pass_edit.class ) ;
                            intent.putExtra ( "isLayeNew" , true ) ;
                            startActivity ( intent ) ;
                        }
                        else
                            Toast.makeText ( getApplicationContext() , getString ( R.string.secret_err2 ) , Toast.LENGTH_SHORT ).show() ;
                    }
                }

            }.start() ;
        }
    }

    @Override
    public void onBackPressed()
    {
        // The first back press closes an open info panel. The next one cancels any pending timer,
        // so onFinish cannot save or launch Pass_edit after the screen has closed.
        if ( laye_info.getVisibility() == View.VISIBLE )
            laye_info.setVisibility ( View.GONE ) ;

        else
        {
            if ( Timer != null )
                Timer.cancel() ;

            finish() ;
        }
    }
}
