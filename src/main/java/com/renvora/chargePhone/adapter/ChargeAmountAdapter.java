/*
 * Supplies a fixed list of phone top-up amounts to a list view and highlights the one whose
 * position equals the shared static index choosed. The constructor fills the inherited list with
 * four amounts. getView recycles rows and caches each row's child views in a Holder stored as the
 * row's tag.
 */
package com.renvora.chargePhone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvora.chargePhone.bean.ChargeAmount;
import com.renvora.deviceOrder.adapter.MyBaseAdapter;
import com.renvora.mpos.R;

public class ChargeAmountAdapter extends MyBaseAdapter<ChargeAmount> {
    private static final String TAG = ChargeAmountAdapter.class.getSimpleName();
    /**
     * Static, so every instance shares one selection. -1 matches no position because positions
     * start at 0, so by default nothing is highlighted.
     */
    public static int choosed = -1;
    private Context context;
    private LayoutInflater layoutInflater;

    public ChargeAmountAdapter(Context context) {
        super();
        this.context = context;
        layoutInflater = LayoutInflater.from(this.context);
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Each entry pairs an id with an amount in yuan, and the order of these calls is the order
        // shown on screen.
        list.add(new ChargeAmount(1, 50));
        list.add(new ChargeAmount(2, 100));
        list.add(new ChargeAmount(3, 300));
        list.add(new ChargeAmount(4, 500));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.chargephone_amount_item, null);
        }

        Holder holder = getHolder(convertView);
        ChargeAmount amount = getItem(position);
        holder.tv_title.setText(amount.getAmount() + "元");
        // Rows are recycled, so both branches must set the color and the background. Otherwise a
        // reused row could keep the selected look.
        if (position == choosed) {
            holder.tv_title.setTextColor(context.getResources().getColor(R.color.card_blue));
            holder.rl_bg.setBackgroundResource(R.drawable.chargephone_bg_sel);
        } else {
            holder.tv_title.setTextColor(context.getResources().getColor(R.color.black));
            holder.rl_bg.setBackgroundResource(R.drawable.profit_tradetype_bg_unsel);
        }

        return convertView;
    }

    /**
     * 获取或创建Holder
     */
    private Holder getHolder(View convertView) {
        // The tag is null only on a freshly inflated row, so findViewById runs once per row view.
        Holder holder = (Holder) convertView.getTag();
        if (holder == null) {
            holder = new Holder(convertView);
            convertView.setTag(holder);
        }
        return holder;
    }

    static class Holder {
        TextView tv_title;
        RelativeLayout rl_bg;

        public Holder(View v) {
            this.tv_title = (TextView) v.findViewById(R.id.tv_title);
            this.rl_bg = (RelativeLayout) v.findViewById(R.id.rl_bg);
        }
    }
}
