/*
 * Runs a PIN lock screen. Digit buttons build an in-memory entry, shown by up to ten lock
 * checkboxes. The OK button either stores a first password of four to ten digits or checks the
 * entry against the stored one before opening Main. onResume loads the password and opens the
 * front camera, and onPause wipes the entry and releases the camera, so the two bracket every use
 * of the shared fields. With the camera option on, every third wrong entry in a row takes a photo
 * that SaveImageTask writes to external storage.
 */
package ir.torretra.card_bank;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import ir.torretra.clas.App;
import ir.torretra.clas.Blur;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Password extends Activity {
	/**
	 * Digits typed so far; it must be emptied whenever the checkboxes are unchecked, because
	 * checkbox N is looked up from its length.
	 */
	private String PassU="";
	private Resources GR;
	/**
	 * Stored password read in onResume, or "" when none has been set yet, which switches the
	 * screen into set-password mode.
	 */
	private String SavedPass;
	private RelativeLayout laye_bg,laye_seek;
	private SeekBar seek_shadow;
	private Vibrator vibrator;
	private CheckBox box_lock;
	private LinearLayout laye_shadow;
	private TextView txt_newPass;
	private Button btn_ok;
	/**
	 * Open front camera, or null when none could be opened; it is released and nulled in onPause.
	 */
	private Camera mCamera;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.password);
		
		GR=getResources();
		vibrator=(Vibrator) getSystemService(VIBRATOR_SERVICE);
		
		laye_bg=(RelativeLayout) findViewById(R.id.password_laye_bg);
		laye_seek=(RelativeLayout) findViewById(R.id.password_laye_seek);
		seek_shadow=(SeekBar) findViewById(R.id.password_seek_shadow);
		laye_shadow=(LinearLayout) findViewById(R.id.password_laye_shadow);
		txt_newPass=(TextView) findViewById(R.id.password_txt_newPass);
		btn_ok=(Button) findViewById(R.id.password_btn_ok);
		
		BackGround();
		
		// The stored progress becomes both hex digits of the overlay's alpha, so progress 5 gives
		// "#55000000", a black shade at alpha 0x55, and 0 gives fully transparent black.
		int color=App.Share_setting.getInt("seek_shadow", 0);
		seek_shadow.setProgress(color);
		laye_shadow.setBackgroundColor(Color.parseColor("#"+color+color+"000000"));
		
		seek_shadow.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override public void onStopTrackingTouch(SeekBar seekBar) {
				// The stored value is written only when the drag ends, while onProgressChanged
				// repaints the overlay live.
				Hide_setting(null);
				App.Sh_edit_setting.putInt("seek_shadow", seekBar.getProgress());App.Sh_edit_setting.apply();
			}
			@Override public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				laye_shadow.setBackgroundColor(Color.parseColor("#"+progress+progress+"000000"));
			}
		});
		
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// An empty stored password means first setup: the entry becomes the password,
				// provided it has at least four digits.
				if(SavedPass.equals("")){
					if(PassU.length()<4){
						OnDialog(getString(R.string.Pass_err2));
					}else{
						App.Sh_edit_pass.putBoolean("NewRun", true);
						App.Sh_edit_pass.putString("Password", PassU);App.Sh_edit_pass.apply();
						Pass_ok();
					}
				}else{
					if(!PassU.equals(SavedPass)){
						btn_ok.setEnabled(false);
						OnDialog(getString(R.string.Pass_err1));
						
						// Unchecks one box per digit typed before PassU is reset, since the box
						// count is taken from its length.
						for(int x=1; x<=PassU.length(); x++){
							box_lock=(CheckBox) findViewById(GR.getIdentifier("password_lock"+x,"id", getPackageName()));
							box_lock.setChecked(false);
						}
						PassU="";
						
						// After repeated wrong attempts, take a picture with the front camera
						if(App.Share_setting.getBoolean("chBox_camera", false)){
							// Error counts consecutive misses: stored values run 0, 1, 2, and the
							// third miss finds 2, takes the picture if a camera is open, and
							// resets to 0.
							int Err=App.Share_pass.getInt("Error", 0);
							if(Err<=1){
								App.Sh_edit_pass.putInt("Error",Err+1); App.Sh_edit_pass.apply();
							}else{
								if(mCamera!=null){ mCamera.takePicture(null, null, jpegCallback);}
								App.Sh_edit_pass.putInt("Error",0); App.Sh_edit_pass.apply();
							}
						}
						
					}else{
						// A correct entry resets the miss counter, so only wrong entries in a row
						// lead to a photo.
						App.Sh_edit_pass.putInt("Error",0); App.Sh_edit_pass.apply();
						Pass_ok();
					}
				}
				onVibrator(30L);
			}
		});
	}
	
	public void onClick_C(View v){
		// Removes the last digit and unchecks the box at the old length, so for entry "123" box 3
		// is cleared.
		if(PassU.length()>0){
			box_lock=(CheckBox) findViewById(GR.getIdentifier("password_lock"+PassU.length(),"id", getPackageName()));
			box_lock.setChecked(false);
			PassU=PassU.substring(0, PassU.length()-1);
			onVibrator(30L);
		}
		// Nothing to confirm once the entry is empty.
		if(PassU.length()<1){ btn_ok.setEnabled(false); }
	}
	
	public void on_Click_Num(View v) {
		// The pressed button's tag supplies the digit.
		String Sn=v.getTag().toString();
		if(SavedPass.equals("")){
			// In setup mode entry is capped at ten digits, matching the ten lock boxes.
			if(PassU.length()<10){
				PassU+=Sn;	
				box_lock=(CheckBox) findViewById(GR.getIdentifier("password_lock"+PassU.length(),"id", getPackageName()));
				box_lock.setChecked(true);
				onVibrator(30L);
			}
		}else{
			// When checking, entry stops at the stored length, so a longer guess cannot be typed.
			if(PassU.length()<SavedPass.length()){
				PassU+=Sn;	
				box_lock=(CheckBox) findViewById(GR.getIdentifier("password_lock"+PassU.length(),"id", getPackageName()));
				box_lock.setChecked(true);
				onVibrator(30L);
			}
		}
		// Re-enabled on every press, even when the digit was refused at the cap.
		btn_ok.setEnabled(true);
	}
	
	private void Pass_ok(){
		btn_ok.setEnabled(false);
		if(App.Share_setting.getBoolean("Sound", true)){
			// The player releases itself in onCompletion, so no reference is kept here.
			MediaPlayer mPlayer = MediaPlayer.create(Password.this, R.raw.ok);
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override public void onCompletion(MediaPlayer mp) { mp.release(); }
			});
			mPlayer.start();
		}
		PassU="";
		// Sets the shared unlocked flag before Main starts, and finish removes this screen from
		// the back stack.
		App.isPassword=true;
		Intent In=new Intent(Password.this, Main.class);
		startActivity(In); finish();
	}
	
	private void onVibrator(long vibrate){
		if(App.Share_setting.getBoolean("Vibrator", true)){
			vibrator.vibrate(vibrate);
		}
	}
	
	private void OnDialog(String Message){
		AlertDialog.Builder  alertDialog=new AlertDialog.Builder(Password.this);
		alertDialog.setTitle(R.string.app_Err);
		alertDialog.setIcon(R.drawable.ic_warning);
		alertDialog.setMessage(Message);
		alertDialog.setPositiveButton("Ok",null);
		alertDialog.show();
		onVibrator(100L);
	}
	
	@Override
	public void onBackPressed() {
		// Back is routed to App.OnExit instead of the default, so the user cannot step past the
		// lock screen.
		App.OnExit(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Re-read on each resume because onPause replaced it with "null".
		SavedPass=App.Share_pass.getString("Password", "");
		
		int N;
		// Setup mode shows all ten boxes and the new-password hint; otherwise one box per stored
		// digit.
		if(SavedPass.equals("")){
			N=10;
			txt_newPass.setVisibility(View.VISIBLE);
		}else{
			N=SavedPass.length();
		}
		
		for(int x=1; x<=N; x++){
			box_lock=(CheckBox) findViewById(GR.getIdentifier("password_lock"+x,"id", getPackageName()));
			box_lock.setVisibility(View.VISIBLE);
		}
		
		// Needs at least two cameras, so the front one is looked up through App.FindCameraID; the
		// preview starts because a picture can be taken only while it runs.
		if((App.isDeviceSupportCamera(Password.this)) && (Camera.getNumberOfCameras()>=2)){
			// Another app may hold the camera; the screen then works without the photo.
			try{
				mCamera = Camera.open(App.FindCameraID(Camera.CameraInfo.CAMERA_FACING_FRONT));
				mCamera.startPreview();
			}catch (RuntimeException e){}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Clears the entry so it cannot be resumed later; SavedPass stays non-empty until onResume
		// reads the real value again.
		PassU="";SavedPass="null";
		btn_ok.setEnabled(false);
		
		// Unchecks and hides all ten boxes, so onResume can show only the ones it needs.
		for(int x=1; x<=10; x++){
			box_lock=(CheckBox) findViewById(GR.getIdentifier("password_lock"+x,"id", getPackageName()));
			box_lock.setChecked(false);
			box_lock.setVisibility(View.GONE);
		}
		
		if(mCamera != null){
			// Nulled after release so the OK handler and jpegCallback skip the camera until it is
			// reopened.
			mCamera.release(); mCamera=null;
		}
	}
	
	public void Hide_setting(View v){
		laye_seek.setVisibility(View.GONE);
	}
	
	/**
	 * Builds the popup in PopupTheme and titles each toggle from its current setting value.
	 */
	public void ShowPopup(View v) {
		Context wrapper = new ContextThemeWrapper(Password.this, R.style.PopupTheme);
		PopupMenu popup = new PopupMenu(wrapper, v);
		Menu popupM=popup.getMenu();
		popup.getMenuInflater().inflate(R.menu.pass, popupM);
		
		if(App.Share_setting.getBoolean("pass_bg_Blur", false)){
			popupM.findItem(R.id.menu_pass_Blur).setTitle("Blur: On");
		}else{
			popupM.findItem(R.id.menu_pass_Blur).setTitle("Blur: Off");
		}
		
		if(App.Share_setting.getBoolean("Vibrator", true)){
			popupM.findItem(R.id.menu_pass_vibre).setTitle("Vibrator: On");
		}else{
			popupM.findItem(R.id.menu_pass_vibre).setTitle("Vibrator: Off");
		}
		
		if(App.Share_setting.getBoolean("Sound", true)){
			popupM.findItem(R.id.menu_pass_sound).setTitle("Sound: On");
		}else{
			popupM.findItem(R.id.menu_pass_sound).setTitle("Sound: Off");
		}
		
		// Force the popup menu to show item icons
		try {
	        // Reflection reaches the popup's private mPopup helper and calls
	        // setForceShowIcon(true); if any step fails the exception is ignored and the menu
	        // shows without icons.
	        Field[] fields = popup.getClass().getDeclaredFields();
	        for (Field field : fields) {
	            if ("mPopup".equals(field.getName())) {
	                field.setAccessible(true);
	                Object menuPopupHelper = field.get(popup);
	                Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
	                Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
	                setForceIcons.invoke(menuPopupHelper, true);
	                break;
	            }
	        }
	    } catch (Exception e) {
	    }
		
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				// True for the handled items; unknown ids return false so the click is not
				// consumed.
				boolean x=true;
				
				switch (item.getItemId()) {
				case R.id.menu_pass_Shadow:
					laye_seek.setVisibility(View.VISIBLE);
					break;
				
				case R.id.menu_pass_Blur:
					if(App.Share_setting.getBoolean("pass_bg_Blur", false)){
						App.Sh_edit_setting.putBoolean("pass_bg_Blur", false);
					}else{
						App.Sh_edit_setting.putBoolean("pass_bg_Blur", true);
					}
					App.Sh_edit_setting.apply();
					// The background is redrawn at once so the blur toggle shows without leaving
					// the screen.
					BackGround();
					break;
					
				case R.id.menu_pass_vibre:
					if(App.Share_setting.getBoolean("Vibrator", true)){
						App.Sh_edit_setting.putBoolean("Vibrator", false);
					}else{
						App.Sh_edit_setting.putBoolean("Vibrator", true);
					}
					App.Sh_edit_setting.apply();
					break;
					
				case R.id.menu_pass_sound:
					if(App.Share_setting.getBoolean("Sound", true)){
						App.Sh_edit_setting.putBoolean("Sound", false);
					}else{
						App.Sh_edit_setting.putBoolean("Sound", true);
					}
					App.Sh_edit_setting.apply();
					break;
					
				case R.id.menu_pass_secret:
					int SecretWheel=App.Share_pass.getInt("SecretWheel", -1);
					// -1 means no SecretWheel value is stored, so there is nothing to open and a
					// toast is shown.
					if(SecretWheel==-1){
						Toast.makeText(getApplicationContext(),getString(R.string.secret_err3),Toast.LENGTH_SHORT).show();
					}else{
						Intent In=new Intent(Password.this, Pass_secret.class);
						// isSave false opens Pass_secret without saving a new value.
						In.putExtra("isSave",false);
						startActivity(In);
					}
					break;
					
				default:x=false;break;
				}
				
				return x;
			}
		});
		
		popup.show();
	}
	
	private void BackGround(){
		// The stored index picks an image from Pass_bg.imgs, and the blur setting decides whether
		// that image is passed through Blur.blur or set directly.
		int imgBG=App.Share_setting.getInt("Pass_bg_Item",0);
		if(App.Share_setting.getBoolean("pass_bg_Blur", false)){
			laye_bg.setBackground(Blur.blur(Password.this, Pass_bg.imgs[imgBG]));
		}else{
			laye_bg.setBackgroundResource(Pass_bg.imgs[imgBG]);
		}
	}
	
	Camera.PictureCallback jpegCallback = new Camera.PictureCallback(){
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// Taking a picture stops the preview; the next capture needs it running again.
			if(mCamera!=null){ mCamera.startPreview(); }
			if(data!=null){
				// The screen size sets the saved photo's size.
				int ScreenWidth=GR.getDisplayMetrics().widthPixels;
				int screenHeight=GR.getDisplayMetrics().heightPixels;
				Bitmap bm=BitmapFactory.decodeByteArray(data, 0, data.length);
				if(GR.getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
					// In portrait the width and height are swapped before the 270 degree turn, so
					// on a 1080x1920 screen the image is scaled to 1920x1080 and turns back into
					// 1080x1920.
					bm=Bitmap.createScaledBitmap(bm, screenHeight, ScreenWidth, true);
					int w = bm.getWidth();
		            int h = bm.getHeight();
		            Matrix mtx = new Matrix();
		            mtx.postRotate(270);
		            bm = Bitmap.createBitmap(bm, 0, 0,w,h,mtx,true);
				}else{
					bm=Bitmap.createScaledBitmap(bm, ScreenWidth, screenHeight, true);
				}
				
				// Encoding and file writing run on a background thread, off the camera callback's
				// thread.
				new SaveImageTask().execute(bm);
			}
		}
	};
  
	
	private class SaveImageTask extends AsyncTask<Bitmap, Void, Void> {
		@Override
		protected Void doInBackground(Bitmap... data) {
			FileOutputStream outStream = null;
			try{
				// Photos go into TorreTra/CardBank/PassError on external storage, and the folder
				// is created on first use.
				String path=Environment.getExternalStorageDirectory().toString()+"/TorreTra/CardBank/PassError/";
				
				File dir=new File(path);
				if(!dir.exists()){ dir.mkdirs(); }
				
				// The name is taken from the current time with dots in place of colons, so photos
				// sort by time.
				String fileName = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss").format(new Date());
				File outFile = new File(dir, fileName+".jpg");
				
				ByteArrayOutputStream stream=new ByteArrayOutputStream();
				// The JPEG is compressed at quality 100 into memory and then written in one call;
				// IOException is ignored, so a failed save leaves no file and shows no message.
				data[0].compress(Bitmap.CompressFormat.JPEG, 100, stream);
				byte[] byteArray = stream.toByteArray();
				
				outStream=new FileOutputStream(outFile);
				outStream.write(byteArray);
				outStream.flush();
	            outStream.close();
			}catch (IOException e){
			}finally{
				try{ if(outStream!=null){ outStream.close(); } }catch (IOException e){}
			}
			return null;
		}
	}
	
}
