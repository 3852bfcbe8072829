/*
 * Lists the weekly offers in a grid and runs their purchase. A grid tap stores the position in
 * selectPos and enables the activity's buy button only if the score covers the WEEK cost and the
 * offer's level is above currentLevel. The buy button comes back to onClick, which goes through
 * the confirmation dialogs and then calls buyOffer with the chosen level and "WEEK". selectPos is
 * shared by the tap handler, the tab-visibility reset and the dialogs, so each dialog step reads
 * whatever it holds at that moment.
 */
package com.renvora.buyOfficialPosition.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvora.buyOfficialPosition.activity.BuyOffPosActivity;
import com.renvora.buyOfficialPosition.adapter.WeekOfferAdapter;
import com.renvora.buyOfficialPosition.bean.OfferBean;
import com.renvora.mpos.R;
import com.renvora.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Weekly tab. The cost comes from each item's WEEK value, and the purchase is sent with type
 * "WEEK".
 */
public class WeekFragment extends BaseBuyoffposFragment implements View.OnClickListener {

    private static final String TAG = BaseBuyoffposFragment.class.getSimpleName();
    private GridView gridView;

    public WeekOfferAdapter adapter;

    private View rootView;

    private List<OfferBean> beans = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view, grid and data are built only on the first call; later calls reuse the cached
        // rootView with its adapter and loaded items.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.buy_offer_fragment, container, false);
            gridView = (GridView) rootView.findViewById(R.id.buy_offer_gridview);
            adapter = new WeekOfferAdapter(getActivity(), this);
            initGridView();
            // The tap handler reads beans by grid position, so beans must stay in the same order
            // as the items passed to the adapter.
            beans = loadData();
            adapter.addAll(beans);
            adapter.notifyDataSetChanged();
        }

        // A View can have only one parent, so the cached view is detached from its old container
        // before it is returned for reuse.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // isVisible() is false until the view exists, which keeps gridView and adapter from being
        // used as null when the hint arrives early; each time the tab is shown, the selection is
        // cleared and the buy button disabled until an offer is tapped here.
        if (isVisibleToUser && isVisible()) {
            selectPos = -1;
            gridView.setSelected(false);
            BuyOffPosActivity activity = (BuyOffPosActivity)getActivity();
            if(activity != null) {
                activity.buy_offer_btn.setEnabled(false);
                adapter.notifyDataSetChanged();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initGridView() {
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                view.setSelected(true);
                // selectPos is set before the checks, so a rejected offer stays selected, and only
                // the disabled button stops its purchase.
                selectPos = i;
                ((TextView) view.findViewById(R.id.tv_pos_name)).setSelected(true);
                ((TextView) view.findViewById(R.id.tv_ordercode)).setSelected(true);
                // parseInt throws NumberFormatException if WEEK or level is not a whole number.
                // With score 500, WEEK "300", level "3" and currentLevel 2, the button is enabled;
                // with score 200 the cost check fails first, whatever the level.
                int costScore = Integer.parseInt(beans.get(i).getWeek());
                int buyLevel = Integer.parseInt(beans.get(i).getLevel());
                BuyOffPosActivity activity = (BuyOffPosActivity) getActivity();
                Button buy_offer_btn = activity.buy_offer_btn;
                if (score < costScore) {
                    buy_offer_btn.setEnabled(false);
                    Toast.makeText(getActivity(), "可用积分不足", Toast.LENGTH_SHORT).show();
                } else if (currentLevel >= buyLevel) {
                    buy_offer_btn.setEnabled(false);
                    Toast.makeText(getActivity(), "购买官职必须大于当前官职", Toast.LENGTH_SHORT).show();
                } else {
                    buy_offer_btn.setEnabled(true);
                    Toast.makeText(getActivity(), "选中了" + beans.get(i).getName(), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Second confirmation, showing the WEEK cost. selectPos is checked again on confirm since it
     * may have been reset while the dialog was open.
     */
    private void isSureBuyOffer() {
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        // The cost and name shown come from selectPos as it is when the dialog opens.
        builder.setMessage("您确定使用" + beans.get(selectPos).getWeek() + "积分购买" + beans.get(selectPos).getName() + "1周，是否确认购买？");
        builder.setTitle(getResources().getString(R.string.warm_noti));
        builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (selectPos >= 0) {
                    buyOffer(beans.get(selectPos).getLevel(), "WEEK");
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        if (R.id.buy_offer_btn == v.getId()) {
            // When isTempLevel is 2, a warning that the purchase overwrites the current position
            // comes before the normal confirmation, so the buyer confirms twice.
            if (isTempLevel == 2) {
                CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
                builder.setMessage("您已经使用购买的官位，继续购买，将会覆盖以前的官位，是否继续？");
                builder.setTitle(getResources().getString(R.string.warm_noti));
                builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (selectPos >= 0) {
                            isSureBuyOffer();
                        }
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else {
                // With no offer chosen (selectPos below 0) the click does nothing.
                if (selectPos >= 0) {
                    isSureBuyOffer();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        selectPos = 0;
    }
}
