// Stand-in for the android-wheel library's AbstractWheelTextAdapter: subclasses give the item
// count and texts; WheelView reads them through getTexts(). The NumberPicker draws its own items,
// so the item resources are not used.
package kankan.wheel.widget.adapters;

import android.content.Context;

public abstract class AbstractWheelTextAdapter
{
	protected AbstractWheelTextAdapter(Context context)
	{
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	public void setItemResource(int itemResourceId)
	{
	}

	public void setItemTextResource(int itemTextResourceId)
	{
	}

	public String[] getTexts()
	{
		String[] texts = new String[getItemsCount()];
		for (int i = 0; i < texts.length; i++)
			texts[i] = getItemText(i).toString();
		return texts;
	}
}
