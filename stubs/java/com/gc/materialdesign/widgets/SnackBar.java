// Stand-in for the MaterialDesign library's SnackBar: a text and an action button shown at the
// bottom of the activity's content; the action runs the listener and dismisses the bar.
package com.gc.materialdesign.widgets;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SnackBar
{
	private Activity activity;
	private LinearLayout bar;

	public SnackBar(Activity activity, String text, String actionText, final View.OnClickListener onClick)
	{
		this.activity = activity;
		bar = new LinearLayout(activity);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(Color.parseColor("#333333"));
		TextView TV = new TextView(activity);
		TV.setText(text);
		TV.setTextColor(Color.WHITE);
		bar.addView(TV, new LinearLayout.LayoutParams(0, -2, 1));
		Button btn = new Button(activity);
		btn.setText(actionText);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
				if (onClick != null)
					onClick.onClick(v);
			}
		});
		bar.addView(btn);
	}

	/**
	 * Adds the bar to the content view, where it stays until dismissed; the library's SnackBar is
	 * a dialog that also dismisses itself after a timer.
	 */
	public void show()
	{
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		content.addView(bar, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
	}

	public boolean isShowing()
	{
		return bar.getParent() != null;
	}

	public void dismiss()
	{
		if (isShowing())
			((ViewGroup) bar.getParent()).removeView(bar);
	}
}
