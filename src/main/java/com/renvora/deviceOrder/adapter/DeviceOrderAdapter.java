/*
 * Binds each order item to a recycled list row. The row shows a title and icon chosen by the
 * purchase type, the discounted amount, the status name tinted by the order status, and the order
 * number. getView inflates a row only when none is recycled, then asks getHolder for the cached
 * child views. getStatusColor maps the numeric order status to a color resource.
 */
package com.renvora.deviceOrder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvora.deviceOrder.bean.DeviceOrderList;
import com.renvora.invitation.utils.DoubleUtil;
import com.renvora.mpos.R;

public class DeviceOrderAdapter extends MyBaseAdapter<DeviceOrderList.OrderItem> {
    private static final String TAG = DeviceOrderAdapter.class.getSimpleName();

    private Context context;
    private LayoutInflater inflater;

    public DeviceOrderAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflation happens only when the list offers no recycled row; a recycled row already
            // carries its Holder in its tag and is simply rebound.
            convertView = inflater.inflate(R.layout.deviceorder_item, null);
        }
        final DeviceOrderList.OrderItem orderItem = getItem(position);
        Holder holder = getHolder(convertView);
        //1:自购；2：赠送
        if (1 == orderItem.getBUY_STATUS()) {
            holder.deviceorder_tv_title.setText(context.getResources().getString(R.string.deviceorder_item_order_to_self));
            holder.iv_type.setImageResource(R.drawable.deviceorder_item_self);
        } else if (2 == orderItem.getBUY_STATUS()) {
            // For a gift order the format string receives the recipient's phone number, so the
            // title names who received the order.
            holder.deviceorder_tv_title.setText(String.format(context.getResources().getString(R.string.deviceorder_item_order_to_friend), orderItem.getACCEPT_PERSON_PHONE()));
            holder.iv_type.setImageResource(R.drawable.deviceorder_item_friend);
        }

        // DoubleUtil turns the numeric discount amount into text before it is placed into the
        // price format string.
        String discount_amount = DoubleUtil.doubleToStr(orderItem.getDISCOUNT_AMOUNT());
        holder.deviceorder_tv_price.setText(String.format(context.getResources().getString(R.string.deviceorder_item_order_price), discount_amount));
        holder.deviceorder_tv_status.setText(orderItem.getSTATUS_NAME());
        // The text comes from STATUS_NAME while the color comes from the numeric ORDER_STATUS, so
        // the two fields are read independently.
        holder.deviceorder_tv_status.setTextColor(getStatusColor(orderItem.getORDER_STATUS()));
        holder.deviceorder_tv_orderno.setText(String.format(context.getResources().getString(R.string.deviceorder_item_orderno), orderItem.getORDER_NUMBER()));

        return convertView;
    }

    /**
     * Starts from the status-0 color and overwrites it only for statuses 1 through 8. Any other
     * value falls through to default and returns the status-0 color, for example 0 or 9. The color
     * is read from resources on every call, with nothing cached.
     */
    private int getStatusColor(int order_status) {
        int result = context.getResources().getColor(R.color.deviceorder_status_0);
        switch (order_status) {
            case 1:
                result = context.getResources().getColor(R.color.deviceorder_status_1);
                break;
            case 2:
                result = context.getResources().getColor(R.color.deviceorder_status_2);
                break;
            case 3:
                result = context.getResources().getColor(R.color.deviceorder_status_3);
                break;
            case 4:
                result = context.getResources().getColor(R.color.deviceorder_status_4);
                break;
            case 5:
                result = context.getResources().getColor(R.color.deviceorder_status_5);
                break;
            case 6:
                result = context.getResources().getColor(R.color.deviceorder_status_6);
                break;
            case 7:
                result = context.getResources().getColor(R.color.deviceorder_status_7);
                break;
            case 8:
                result = context.getResources().getColor(R.color.deviceorder_status_8);
                break;
            default:
                break;
        }
        return result;
    }


    /**
     * Reuses the Holder stored in the view's tag when present; otherwise it builds one and stores
     * it, so the findViewById lookups run once per inflated row.
     */
    private Holder getHolder(View convertView) {
        Holder holder = (Holder) convertView.getTag();
        if (holder == null) {
            holder = new Holder(convertView);
            convertView.setTag(holder);
        }
        return holder;
    }

    /**
     * Holds direct references to a row's child views; the ids it looks up belong to the
     * deviceorder_item layout inflated in getView.
     */
    static class Holder {
        TextView deviceorder_tv_title;
        TextView deviceorder_tv_price;
        TextView deviceorder_tv_status;
        TextView deviceorder_tv_orderno;
        ImageView iv_type;

        public Holder(View v) {

            deviceorder_tv_title = (TextView) v.findViewById(R.id.deviceorder_tv_title);
            deviceorder_tv_price = (TextView) v.findViewById(R.id.deviceorder_tv_price);
            deviceorder_tv_status = (TextView) v.findViewById(R.id.deviceorder_tv_status);
            deviceorder_tv_orderno = (TextView) v.findViewById(R.id.deviceorder_tv_orderno);
            iv_type = (ImageView) v.findViewById(R.id.iv_type);
        }
    }


}
