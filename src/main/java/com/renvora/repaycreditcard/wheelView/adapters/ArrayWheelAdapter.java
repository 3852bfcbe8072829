/*
 * Keeps the array and a DataSetObservable. getItem reuses a TextView handed back by the wheel or
 * makes a new one, writes the item's text and then calls configureTextView. Slots beyond the list
 * get a plain View. Registering and unregistering observers only passes through to the observable.
 */
package com.renvora.repaycreditcard.wheelView.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel items from an array, each shown as one centred line of text; subclasses restyle the line
 * in configureTextView.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private final Context context;
	private final T[] items;
	/**
	 * 18 sp unless changed; the new size takes effect when an item is next built, since
	 * configureTextView runs for every item.
	 */
	private int textSize = 18;
	private final DataSetObservable observable = new DataSetObservable();

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	/** Text size in sp. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	protected void configureTextView(TextView view) {
		view.setTextColor(Color.DKGRAY);
		// TextView.setTextSize(float) reads the value as sp.
		view.setTextSize(textSize);
		view.setGravity(Gravity.CENTER);
		view.setSingleLine();
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= items.length) {
			// An index outside the array gives null, and WheelView skips drawing that slot.
			return null;
		}
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		// String.valueOf turns a null element into the text "null".
		view.setText(String.valueOf(items[index]));
		configureTextView(view);
		return view;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return convertView != null ? convertView : new View(context);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
