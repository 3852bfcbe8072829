/*
 * Supplies a fixed list of three order-type filters, all orders, normal orders and gift orders,
 * each paired with a code string. Each row shows the title and marks only the position equal to
 * the static field choosed with a visible icon and blue text. The other rows get a hidden icon and
 * black text.
 */
package com.renvora.deviceOrder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvora.deviceOrder.bean.OrderType;
import com.renvora.mpos.R;

public class OrderTypeAdapter extends MyBaseAdapter<OrderType> {
    private static final String TAG = OrderTypeAdapter.class.getSimpleName();

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Being static, the value is shared by every instance and outlives any single adapter;
     * changing it redraws nothing until the list rebinds its rows. The initial 0 highlights the
     * first entry.
     */
    public static int choosed = 0;//已选中第几个的位置

    public OrderTypeAdapter(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(this.context);

        initData();
    }


    private void initData() {

        // Entries are added in display order and choosed indexes this order, so position 0 is the
        // all-orders entry.
        list.add(new OrderType("全部订单", ""));
        list.add(new OrderType("普通订单", "1"));
        list.add(new OrderType("赠送订单", "2"));
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.deviceorder_ordertype_item, null);
        }

        Holder holder = getHolder(convertView);
        OrderType type = getItem(position);
        holder.tv_ordertype.setText(type.getTitle());
        if (position == choosed) {
            holder.iv_dui.setVisibility(View.VISIBLE);
            holder.tv_ordertype.setTextColor(context.getResources().getColor(R.color.card_blue));
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
            // when the selection moves.
            holder.iv_dui.setVisibility(View.INVISIBLE);
            holder.tv_ordertype.setTextColor(context.getResources().getColor(R.color.black));
        }


        return convertView;
    }


    private Holder getHolder(View convertView) {
        Holder h = (Holder) convertView.getTag();
        if (h == null) {
            h = new Holder(convertView);
            convertView.setTag(h);
        }
        return h;
    }

    static class Holder {
        TextView tv_ordertype;
        ImageView iv_dui;

        public Holder(View v) {

            tv_ordertype = (TextView) v.findViewById(R.id.tv_ordertype);
            iv_dui = (ImageView) v.findViewById(R.id.iv_dui);
        }
    }


}
