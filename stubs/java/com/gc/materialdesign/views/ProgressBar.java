// Stand-in for the MaterialDesign library's ProgressBar: a plain indeterminate android ProgressBar.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;

public class ProgressBar extends android.widget.ProgressBar
{
	public ProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setIndeterminate(true);
	}
}
