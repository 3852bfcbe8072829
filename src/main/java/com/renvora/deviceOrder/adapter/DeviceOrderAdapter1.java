/*
 * Binds each order item to a recycled row that shows the order number, status name and color,
 * goods name, quantity, discounted total and a product image. Rows are cached through a Holder
 * stored in each view's tag. For two order statuses the row also gets an action button that hands
 * control back to the BaseOrderFragment given at construction. An unpaid order calls gotoPayOrder
 * directly, while an order awaiting receipt first shows a CustomDialog and calls confirmRece only
 * from its positive button. getStatusColor turns the numeric order status into a text color.
 */
package com.renvora.deviceOrder.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvora.deviceOrder.bean.DeviceOrderList;
import com.renvora.deviceOrder.fragment.BaseOrderFragment;
import com.renvora.invitation.utils.DoubleUtil;
import com.renvora.mpos.R;
import com.renvora.view.CustomDialog;

public class DeviceOrderAdapter1 extends MyBaseAdapter<DeviceOrderList.OrderItem> {
    private static final String TAG = DeviceOrderAdapter1.class.getSimpleName();

    private Context context;
    private LayoutInflater inflater;
    /**
     * Receives the pay and confirm-receipt requests; the click listeners created in getView
     * capture it together with the row's orderItem.
     */
    private BaseOrderFragment bFragment;

    public DeviceOrderAdapter1(Context context, BaseOrderFragment bFragment) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.bFragment = bFragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.deviceorder_item1, null);
        }
        final DeviceOrderList.OrderItem orderItem = getItem(position);
        Holder holder = getHolder(convertView);

        holder.tv_ordercode.setText(String.format(context.getResources().getString(R.string.deviceorder_item_orderno), orderItem.getORDER_NUMBER()));
        holder.deviceorder_tv_status.setText(orderItem.getSTATUS_NAME());
        holder.deviceorder_tv_status.setTextColor(getStatusColor(orderItem.getORDER_STATUS()));

        // setText runs before any append below, so a recycled row whose name was suffixed for an
        // earlier item starts again from the plain goods name.
        holder. tv_pos_name.setText(orderItem.getGOODSNAME());
        holder.tv_num.setText(String.format(context.getResources().getString(R.string.deviceorder_total_amount), orderItem.getNUM()));
        holder.tv_total_price.setText(String.format(context.getResources().getString(R.string.deviceorder_total_price),
                DoubleUtil.doubleToStr(orderItem.getDISCOUNT_AMOUNT())));

        // Only goods type 2 gets a colored image and a color suffix on the name. Color 2 selects
        // the red image with the rose-red suffix, and any other color selects the blue image with
        // the blue suffix. All other goods types use the plain image with no suffix.
        if (2 == orderItem.getGOODSTYPE()){
            if (2 == orderItem.getGOODS_COLOR()){
                holder.iv_pos_img.setImageResource(R.drawable.deviceorder_pos_red);
                holder.tv_pos_name.append("（枚红色）");
            }else{
                holder.iv_pos_img.setImageResource(R.drawable.deviceorder_pos_blue);
                holder.tv_pos_name.append("（蓝色）");
            }
        }else{
            holder.iv_pos_img.setImageResource(R.drawable.deviceorder_pos);
        }

        // 0:待付款;2:待收货;其余状态不显示按钮
        if (orderItem.getORDER_STATUS() == 0){//待付款
            holder.rl_button.setVisibility(View.VISIBLE);
            holder.v_line.setVisibility(View.VISIBLE);
            holder.btn.setVisibility(View.VISIBLE);
            holder.btn.setText("立即支付");
            // A new listener is set on every bind, replacing the one left by the row's previous
            // item, so a click always acts on this position's orderItem.
            holder.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bFragment.gotoPayOrder(orderItem);
                }
            });
        }else if (2 == orderItem.getORDER_STATUS()){//待收货
            holder.rl_button.setVisibility(View.VISIBLE);
            holder.v_line.setVisibility(View.VISIBLE);
            holder.btn.setVisibility(View.VISIBLE);
            holder.btn.setText("确认收货");
            holder.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The positive button dismisses the dialog before calling confirmRece, while
                    // the negative button only dismisses it, so nothing reaches the fragment when
                    // the user cancels.
                    CustomDialog dialog = new CustomDialog.Builder(context).setTitle("提示")
                            .setMessage("是否确认收货？")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("确认收货", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    bFragment.confirmRece(orderItem);
                                }
                            }).create();
                    dialog.show();
                }
            });
        }else{
            // The container, divider and button are hidden together for every status other than 0
            // and 2, because a recycled row may still have them shown from an earlier item.
            holder.rl_button.setVisibility(View.GONE);
            holder.v_line.setVisibility(View.GONE);
            holder.btn.setVisibility(View.GONE);
        }




        return convertView;
    }

    /**
     * Statuses 1 through 8 map to their own colors, and status 9 reuses the status-1 color. Any
     * value outside 1 to 9 keeps the status-0 default: 9 gives the status_1 color, while 0 or 10
     * give the status_0 color.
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
            case 9:
                result = context.getResources().getColor(R.color.deviceorder_status_1);
                break;
            default:
                break;
        }
        return result;
    }


    /**
     * Stores the Holder in the row's tag on first use, so later binds of the same view skip the
     * child lookups.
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
     * v_line is kept as a plain View since only its visibility is ever changed.
     */
    static class Holder {
        TextView tv_pos_name;
        TextView tv_ordercode;
        TextView deviceorder_tv_status;
        TextView tv_num;
        TextView tv_total_price;
        View v_line;
        RelativeLayout rl_button;

        Button btn;

        ImageView iv_pos_img;
        
        public Holder(View v) {

            tv_pos_name = (TextView) v.findViewById(R.id.tv_pos_name);
            tv_ordercode = (TextView) v.findViewById(R.id.tv_ordercode);
            deviceorder_tv_status = (TextView) v.findViewById(R.id.deviceorder_tv_status);
            tv_num = (TextView) v.findViewById(R.id.tv_num);
            tv_total_price = (TextView) v.findViewById(R.id.tv_total_price);
            v_line = v.findViewById(R.id.v_line);
            rl_button = (RelativeLayout) v.findViewById(R.id.rl_button);
            btn = (Button) v.findViewById(R.id.btn);
            iv_pos_img = (ImageView) v.findViewById(R.id.iv_pos_img);
        }
    }


}
