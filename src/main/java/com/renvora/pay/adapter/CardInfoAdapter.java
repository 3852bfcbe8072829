/*
 * Fills the platform's two-line row for each card in the list held by MyBaseAdapter. The bank name
 * goes above and the card number, masked by Util.replaceCharInString, goes below. Rows handed back
 * by the list view are reused.
 */
package com.renvora.pay.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinex.mpos.tools.Util;
import com.renvora.deviceOrder.adapter.MyBaseAdapter;
import com.renvora.pay.bean.CardInfo;

/**
 * Rows of the user's payment cards: bank name and masked card number.
 */
public class CardInfoAdapter extends MyBaseAdapter<CardInfo> {

	private final LayoutInflater inflater;

	public CardInfoAdapter(Context context, Handler handler) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A new row is inflated only when no recycled row is offered.
			convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		CardInfo card = getItem(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(card.getBANKNAME());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(Util.replaceCharInString(card.getCARDNO(), 4, 4, '*'));
		return convertView;
	}
}
