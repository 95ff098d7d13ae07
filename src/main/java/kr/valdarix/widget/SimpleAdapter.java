/*
 * Adapts a list to a list view through a caller-supplied Template. The constructor takes the item
 * list once from drawItemList. getView asks init for a view, which may reuse convertView, then
 * calls draw to fill it for the position. getCount is the list size unless setCount gave a
 * non-zero override.
 */
package kr.valdarix.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public final class SimpleAdapter extends BaseAdapter {
	public static interface Template {
		public View init(final LayoutInflater inflater, View convertView, ViewGroup parent);
		public List<?> drawItemList();
		public void draw(final int position, final View view);
		
	}
	
	private final LayoutInflater inflater;
	private List<?> list;
	private final Template template;
	/**
	 * 0 means no override, so setCount(0) restores the list size.
	 */
	private int itemCounter = 0;
	
	public SimpleAdapter(final Context context, final Template template) {
		this.template = template;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		list = template.drawItemList();
	}
	
	public final void setCount(final int counter) {
		this.itemCounter = counter;
	}
	
	@Override
	public final int getCount() {
		return itemCounter == 0 ? list.size() : itemCounter;
	}

	@Override
	public final Object getItem(final int position) {
		return list.get(position);
	}

	@Override
	public final long getItemId(final int position) {
		// Ids come from each item's hashCode, so equal items share an id.
		return list.get(position).hashCode();
	}

	@Override
	public final View getView(final int position, View convertView, final ViewGroup parent) {
		final View view = template.init(inflater, convertView, parent);
		template.draw(position, view);
		
		return view;
	}
}
