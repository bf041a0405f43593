// Stand-in for the MaterialDesign library's ProgressBar: a plain indeterminate android ProgressBar,
// drawn as the platform's horizontal bar.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;

public class ProgressBar extends android.widget.ProgressBar
{
	public ProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		setIndeterminate(true);
	}
}
