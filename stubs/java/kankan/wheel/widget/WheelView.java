// Stand-in for the android-wheel library's WheelView: a NumberPicker showing the adapter's texts.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends NumberPicker
{
	public WheelView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter)
	{
		String[] texts = adapter.getTexts();
		setDisplayedValues(null);
		setMinValue(0);
		// An empty adapter gives setMaxValue(-1), which NumberPicker rejects, unlike the library's
		// wheel.
		setMaxValue(texts.length - 1);
		setDisplayedValues(texts);
	}

	public void setCyclic(boolean isCyclic)
	{
		setWrapSelectorWheel(isCyclic);
	}

	public int getCurrentItem()
	{
		return getValue();
	}
}
