/*
 * Binds each Address in the list to a reused address_item row. Name and phone go straight into
 * their text views. The address line is built by looking up the province, city and, when present,
 * district codes in a region asset database, joining their names and then adding the street
 * detail. Each inflated row caches a Holder in its tag, so findViewById runs only once per row.
 * The check mark is always hidden in this list.
 */
package com.renvora.address.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrinex.mpos.bean.RegionBean;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.address.bean.Address;
import com.renvora.base.BaseApp;
import com.renvora.deviceOrder.adapter.MyBaseAdapter;
import com.renvora.mpos.R;

public class AddressListAdapter extends MyBaseAdapter<Address> {
	private static final String TAG = AddressListAdapter.class.getSimpleName();
	/**
	 * Read once, when the adapter is built, from the account current at that moment.
	 */
	private String USERMP = AccountManager.getInstance().getUserName();
	private Context context;
	private LayoutInflater inflater;
	private Handler handler;

	public AddressListAdapter(Context context, Handler handler) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.handler = handler;
	}

	static class Holder {
		TextView tv_name, tv_phoneno, tv_address;
		LinearLayout ll_checked;

		public Holder(View v) {
			tv_name = (TextView) v.findViewById(R.id.tv_name);
			tv_phoneno = (TextView) v.findViewById(R.id.tv_phoneno);
			tv_address = (TextView) v.findViewById(R.id.tv_address);
			ll_checked = (LinearLayout) v.findViewById(R.id.ll_checked);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			// A row is inflated only when the list has no old row to reuse; reused rows keep the
			// Holder set by getHolder.
			v = inflater.inflate(R.layout.address_item, null);
		}
		Address addr = getItem(position);
		Holder holder = getHolder(v);
		holder.tv_name.setText(addr.getACCEPT_PERSON());
		holder.tv_phoneno.setText(addr.getPHONE());
		RegionBean province = BaseApp.Assets_Manager.queryByID("jlacc.db",
				addr.getPROVINCE());
		RegionBean city = BaseApp.Assets_Manager.queryByID("jlacc.db",
				addr.getCITY());
		// Names are joined with no separator, e.g. province "A", city "B", no district and detail
		// "C" give "ABC".
		String addr_str = province.getREGION_NAME();
		if (city != null) {
			addr_str += city.getREGION_NAME();
		}
		// A district code that is null or empty skips the lookup, and a code with no match adds
		// nothing.
		if (!TextUtils.isEmpty(addr.getDISTRICT())) {
			RegionBean district = BaseApp.Assets_Manager.queryByID("jlacc.db",
					addr.getDISTRICT());
			if (district != null)
				addr_str += district.getREGION_NAME();
		}
		addr_str += addr.getADDRESS_DETAIL();
		holder.tv_address.setText(addr_str);
		// GONE also frees the mark's space, unlike the selection list, which uses INVISIBLE.
		holder.ll_checked.setVisibility(View.GONE);
		return v;
	}

	/**
	 * The first call on a fresh row creates and tags the Holder, and later calls return that same
	 * Holder.
	 */
	private Holder getHolder(View v) {
		Holder holder = (Holder) v.getTag();
		if (holder == null) {
			holder = new Holder(v);
			v.setTag(holder);
		}
		return holder;
	}
}
