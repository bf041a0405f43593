// Stand-in for the android-wheel library's AbstractWheelTextAdapter: subclasses give the item
// count and texts; WheelView reads them through getTexts(). Item resources are only stored.
package kankan.wheel.widget.adapters;

import android.content.Context;

public abstract class AbstractWheelTextAdapter
{
	protected int itemResourceId, itemTextResourceId;

	protected AbstractWheelTextAdapter(Context context)
	{
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	public void setItemResource(int itemResourceId)
	{
		this.itemResourceId = itemResourceId;
	}

	public void setItemTextResource(int itemTextResourceId)
	{
		this.itemTextResourceId = itemTextResourceId;
	}

	public String[] getTexts()
	{
		String[] texts = new String[getItemsCount()];
		for (int i = 0; i < texts.length; i++)
			texts[i] = getItemText(i).toString();
		return texts;
	}
}
