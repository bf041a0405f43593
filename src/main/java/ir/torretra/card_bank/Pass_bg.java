/*
 * Lets the user pick a password background from 15 images shown in a swipeable pager. The pager
 * opens on the index saved under "Pass_bg_Item", and the left and right arrows are hidden at the
 * first and last pages. Tapping an image stores its index under the same key and closes the
 * screen.
 */
package ir.torretra.card_bank;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import ir.torretra.clas.App;

public class Pass_bg extends Activity{
	/**
	 * Page order follows this array, and the saved setting is an index into it, so reordering
	 * changes which image a saved value refers to.
	 */
	static int[] imgs= new int[]{R.drawable.iphone1,R.drawable.iphone2,
		R.drawable.iphone3,R.drawable.iphone4,
		R.drawable.iphone5,R.drawable.iphone6,
		R.drawable.iphone7,R.drawable.iphone8,
		R.drawable.iphone9,R.drawable.iphone10,
		R.drawable.iphone11,R.drawable.iphone12,
		R.drawable.iphone13,R.drawable.iphone14,
		R.drawable.iphone15};
	private Resources GR;
	private ImageView img_move_l,img_move_r;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pass_bg);
		GR=getResources();
		img_move_l=(ImageView)findViewById(R.id.pass_bd_img_move_l);
		img_move_r=(ImageView)findViewById(R.id.pass_bd_img_move_r);
		ViewPager viewpager=(ViewPager)findViewById(R.id.pass_bd_viewpager);
		PageImg ad=new PageImg(this);
		viewpager.setAdapter(ad);
		viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Position 0 hides only the left arrow, and the last position hides only the right
				// one; the other arrow is already visible because the user came from a middle
				// page.
				if(position==0){
					img_move_l.setVisibility(View.GONE);
				}else if(position==imgs.length-1){
					img_move_r.setVisibility(View.GONE);
				}else{
					img_move_r.setVisibility(View.VISIBLE);
					img_move_l.setVisibility(View.VISIBLE);
				}
			}
		});
		// Defaults to the first image when nothing has been saved.
		int item=App.Share_setting.getInt("Pass_bg_Item", 0);
		viewpager.setCurrentItem(item);
		// Opening on page 0 is not a change of page, so the left arrow is hidden here instead of
		// in onPageSelected.
		if(item==0){
			img_move_l.setVisibility(View.GONE);
		}
	}
	@Override
	public void onBackPressed() {
		finish();
	}
	private class PageImg extends PagerAdapter{
		Context context;
		public PageImg(Context context) {
			this.context=context;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((ImageView) object);
		} 
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page whenever the adapter reports a data
			// change.
			return POSITION_NONE;
		}
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Each page is a new ImageView that also serves as the key returned to the pager,
			// which is why isViewFromObject compares identity and destroyItem casts back to
			// ImageView.
			final ImageView IV=new ImageView(context);
			IV.setPadding(GR.getDimensionPixelSize(R.dimen.dp5), GR.getDimensionPixelSize(R.dimen.dp5), GR.getDimensionPixelSize(R.dimen.dp5), GR.getDimensionPixelSize(R.dimen.dp5));
			IV.setScaleType(ImageView.ScaleType.FIT_CENTER);
			IV.setBackgroundResource(R.drawable.btn_blue);
			IV.setImageResource(imgs[position]);
			IV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(getApplicationContext(), "Change Picture Background Password", Toast.LENGTH_SHORT).show();
					// The stored value is the array index, which onCreate passes to setCurrentItem
					// on the next visit.
					App.Sh_edit_setting.putInt("Pass_bg_Item", position);
					App.Sh_edit_setting.apply();					
					finish();
				}
			});
			container.addView(IV);
			return IV;
		}
		@Override
		public int getCount() {
			return imgs.length;
		}
		@Override
		public Parcelable saveState() {
			// No pager state is saved, so the opening page comes only from the stored setting.
			return null;
		}
	}
}
