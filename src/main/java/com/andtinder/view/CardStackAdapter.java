/*
 * Keeps cards in an in-memory list and serves them as adapter rows, leaving the row's view to the
 * subclass. add and clear each change the list and then notify the attached view so it redraws.
 * getView looks up the card at the position and hands it to getCardView.
 */
package com.andtinder.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.andtinder.model.CardModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of cards whose rows are drawn by the subclass through getCardView.
 */
public abstract class CardStackAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<CardModel> mData = new ArrayList<CardModel>();

	public CardStackAdapter(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void add(CardModel item) {
		mData.add(item);
		notifyDataSetChanged();
	}

	public void clear() {
		mData.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public CardModel getItem(int position) {
		// Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not follow a card once the list is cleared and
		// refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCardView(position, getItem(position), convertView, parent);
	}

	public abstract View getCardView(int position, CardModel model, View convertView, ViewGroup parent);
}
