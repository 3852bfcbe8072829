/*
 * Day tab of the position purchase screen: shows the goods rows in a grid and buys the selected
 * row for one day at its DAY point cost. onCreateView builds the grid once and fills it from
 * loadData. A row tap stores selectPos and enables the activity's shared buy button only when the
 * points cover the cost and the row's level is above the current one. onClick on that button asks
 * for an overwrite confirmation when isTempLevel is 2, and isSureBuyOffer then confirms the cost
 * before calling buyOffer with "DAY". Coming back to this tab clears the selection and disables
 * the button.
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

import com.elrinex.mpos.tools.AppLogger;
import com.renvora.buyOfficialPosition.activity.BuyOffPosActivity;
import com.renvora.buyOfficialPosition.adapter.DayOfferAdapter;
import com.renvora.buyOfficialPosition.bean.OfferBean;
import com.renvora.mpos.R;
import com.renvora.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class DayFragment extends BaseBuyoffposFragment implements View.OnClickListener {

    private static final String TAG = BaseBuyoffposFragment.class.getSimpleName();
    private GridView gridView;

    public DayOfferAdapter adapter;

    private View rootView;

    /**
     * Rows in adapter order, so a grid position indexes straight into this list.
     */
    private List<OfferBean> beans = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs only while rootView is null, so loadData and the adapter fill happen once per
        // fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.buy_offer_fragment, container, false);
            gridView = (GridView) rootView.findViewById(R.id.buy_offer_gridview);
            gridView.setFocusable(true);
            adapter = new DayOfferAdapter(getActivity(), this);
            initGridView();
            beans = loadData();
            adapter.addAll(beans);
            adapter.notifyDataSetChanged();
        }

        // A view that still has a parent cannot be attached to a new container, so it is detached
        // before it is returned for reuse.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (R.id.buy_offer_btn == v.getId()) {
            // When isTempLevel is 2, an extra dialog must be confirmed first, and it goes on only
            // if a row is still selected.
            if (isTempLevel == 2) {
                CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
                builder.setMessage("您的官职还处于有效期内,购买官职将覆盖当前官职，是否确认购买？");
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
                // With no row selected, the click does nothing.
                if (selectPos >= 0) {
                    isSureBuyOffer();
                }
            }
        }
    }

    private void initGridView() {
        gridView.setAdapter(adapter);
        // selectPos is set before the checks, so it stays set even when the button ends up
        // disabled. For example, with score 200, a DAY cost of "120", currentLevel 3 and LV "3",
        // the check 3 >= 3 disables the button. With LV "4", the button is enabled.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                view.setSelected(true);
                try {
                    selectPos = i;
                    ((TextView) view.findViewById(R.id.tv_pos_name)).setSelected(true);
                    ((TextView) view.findViewById(R.id.tv_ordercode)).setSelected(true);
                    int costScore = Integer.parseInt(beans.get(i).getDay());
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
                } catch (Exception e) {
                    AppLogger.e(e.getMessage());
                }

            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only acts once the view is shown, so gridView and adapter exist. The buy button belongs
        // to the activity and is shared across tabs, so an enable from another tab's selection
        // must not carry over.
        if (isVisibleToUser && isVisible() && getActivity() != null) {
            selectPos = -1;
            gridView.setSelected(false);
            BuyOffPosActivity activity = (BuyOffPosActivity) getActivity();
            if (activity != null) {
                activity.buy_offer_btn.setEnabled(false);
                adapter.notifyDataSetChanged();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Second confirmation, naming the cost and the row, for example "use 120 points to buy X for 1
     * day". Callers check selectPos before calling, and the confirm button checks it again before
     * calling buyOffer with the row's level.
     */
    private void isSureBuyOffer() {
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setMessage("您确定使用" + beans.get(selectPos).getDay() + "积分购买" + beans.get(selectPos).getName() + "1日，是否确认购买？");
        builder.setTitle(getResources().getString(R.string.warm_noti));
        builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (selectPos >= 0) {
                    buyOffer(beans.get(selectPos).getLevel(), "DAY");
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
    public void onDestroy() {
        super.onDestroy();
        selectPos = 0;
    }
}
