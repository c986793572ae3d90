/*
 * List adapter backed by an in-memory list, where the item id is the item's position. setDatas,
 * addDatas and remove(int) lock sLock while they change the list; add, addFirst, remove(T) and
 * clear do not take the lock. Each change calls notifyDataSetChanged so the attached view
 * refreshes.
 */
package com.evbefen.xiaomi.base;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AdapterBase<T> extends BaseAdapter
{
	protected List<T> datas = new ArrayList<T>();

	protected byte[] sLock = new byte[0];

	public AdapterBase()
	{
	}

	@Override
	public int getCount()
	{
		return datas.size();
	}

	@Override
	public T getItem(int position)
	{
		return datas.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Keeps the given list reference instead of copying it; null becomes a new empty list.
	 */
	public final void setDatas(List<T> list)
	{
		synchronized (sLock)
		{
			if(list == null)
				datas = new ArrayList<T>();
			else
				datas = list;

			notifyDataSetChanged();
		}
	}

	/**
	 * When the current list is empty, the given list reference is adopted; otherwise its items are
	 * appended.
	 */
	public final void addDatas(List<T> list)
	{
		synchronized (sLock)
		{
			if (datas == null || datas.size() == 0)
				datas = list;
			else
				datas.addAll(list);
			
			notifyDataSetChanged();
		}
	}

	public void add(T data)
	{
		datas.add(data);
		notifyDataSetChanged();
	}

	public void addFirst(T data)
	{
		datas.add(0, data);
		notifyDataSetChanged();
	}

	public void remove(T data)
	{
		datas.remove(data);
		notifyDataSetChanged();
	}

	public final void remove(int position)
	{
		synchronized (sLock)
		{
			// Positions out of range are ignored and do not notify.
			if (position >= 0 && position < datas.size())
			{
				datas.remove(position);
				notifyDataSetChanged();
			}
		}
	}

	public void clear()
	{
		datas.clear();
		notifyDataSetChanged();
	}
}
