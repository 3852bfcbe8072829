/*
 * Renders phone top-up order records as list rows, one OrderItem per position from the inherited
 * list. getView inflates a row only when no recycled view is passed in and reuses the Holder kept
 * in the view's tag. It then fills each text field from the item. getStatusColor picks the color
 * of the status label from the numeric status.
 */
package com.renvora.chargePhone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvora.chargePhone.bean.ChargePhoneOrderList;
import com.renvora.deviceOrder.adapter.MyBaseAdapter;
import com.renvora.mpos.R;

public class ChargephoneOrderAdapter extends MyBaseAdapter<ChargePhoneOrderList.OrderItem> {
    private static final String TAG = ChargephoneOrderAdapter.class.getSimpleName();
    private Context context;
    private LayoutInflater inflater;

    public ChargephoneOrderAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.chargephone_order_item, null);
        }
        ChargePhoneOrderList.OrderItem orderItem = getItem(position);
        Holder holder = getHolder(convertView);

        // The resource format is filled with ORDER_NUMBER, not ORDER_ID.
        holder.tv_ordercode.setText(String.format(context.getResources().getString(R.string.deviceorder_item_orderno), orderItem.getORDER_NUMBER()));
        // DISCOUNT_AMOUNT is a double, so Java's string conversion always shows a decimal part: 50
        // becomes "实付款：50.0元" and 49.5 becomes "实付款：49.5元".
        holder.tv_actual_price.setText("实付款：" + orderItem.getDISCOUNT_AMOUNT() + "元");
        holder.tv_phoneno.setText("手机号码：" + orderItem.getPHONE());
        holder.tv_status_name.setText(orderItem.getSTATUS_NAME());
        // The color follows ORDER_STATUS, while the label text comes from STATUS_NAME, so the two
        // are set independently.
        holder.tv_status_name.setTextColor(getStatusColor(orderItem.getORDER_STATUS()));
        // The title joins the carrier and the integer ORDER_AMOUNT. For example, carrier X with
        // amount 100 gives "X手机话费充值100元".
        holder.tv_title.setText(orderItem.getCARRIER() + "手机话费充值" + orderItem.getORDER_AMOUNT() + "元");
        holder.tv_create_time.setText(orderItem.getORDER_DATE());
        return convertView;
    }

    /**
     * Only status 2 maps to gray. Statuses 1 and 3, and any other value, map to card_blue.
     */
    private int getStatusColor(int order_status) {
        int result;
        switch (order_status) {
            case 1:
                result = context.getResources().getColor(R.color.card_blue);
                break;
            case 2:
                result = context.getResources().getColor(R.color.gray);
                break;
            case 3:
                result = context.getResources().getColor(R.color.card_blue);
                break;
            default:
                result = context.getResources().getColor(R.color.card_blue);
                break;
        }
        return result;
    }

    private Holder getHolder(View convertView) {
        // A recycled row already carries its Holder, so the view lookups in the Holder constructor
        // run once per inflated row.
        Holder holder = (Holder) convertView.getTag();
        if (null == holder) {
            holder = new Holder(convertView);
            convertView.setTag(holder);
        }
        return holder;
    }

    /**
     * Caches the six text views of one row so getView need not search the view tree on each bind.
     */
    static class Holder {
        TextView tv_title;
        TextView tv_ordercode;
        TextView tv_status_name;
        TextView tv_actual_price;
        TextView tv_phoneno;
        TextView tv_create_time;

        public Holder(View v) {
            this.tv_title = (TextView) v.findViewById(R.id.tv_title);
            this.tv_ordercode = (TextView) v.findViewById(R.id.tv_ordercode);
            this.tv_status_name = (TextView) v.findViewById(R.id.tv_status_name);
            this.tv_actual_price = (TextView) v.findViewById(R.id.tv_actual_price);
            this.tv_phoneno = (TextView) v.findViewById(R.id.tv_phoneno);
            this.tv_create_time = (TextView) v.findViewById(R.id.tv_create_time);
        }
    }
}
