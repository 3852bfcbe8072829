/*
 * Lists the file names in the log directory and opens LogDetailActivity for the one the user taps.
 * initData reads the directory on an I/O thread and creates it when absent. On the main thread it
 * then sets up the RecyclerView with a linear layout manager, a one-pixel gap below each row and a
 * LogListAdpater fed with the names. Tapping a row joins the log directory with that name into an
 * absolute path, which is passed as the "path" extra.
 */
package com.renvora.mpos.ui.log;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.renvora.mpos.R;
import com.renvora.mpos.base.BaseTitleActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class LogListActivity extends BaseTitleActivity{

    @BindView(R.id.rv_log_list)
    RecyclerView rv_log_list;



    @Override
    public void initData() {

        // subscribeOn puts the directory work on the I/O scheduler, and observeOn moves the view
        // setup back to the main thread.
        Observable.just(0).subscribeOn(Schedulers.io())
                .map(new Function<Integer, String[]>() {
                    @Override
                    public String[] apply(Integer integer) throws Exception {
                        String logDir = LogToFileUtils.getLogDir();
                        File file = new File(logDir);
                        if(!file.exists()){
                            file.mkdirs();
                        }
                        // An empty directory yields an empty array and an empty list. If list
                        // returns null, RxJava 2 rejects the null from map with a
                        // NullPointerException, which the error consumer shows as a toast.
                        return file.list();
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String[]>() {
                    @Override
                    public void accept(String[] strings) throws Exception {
                        LinearLayoutManager manager = new LinearLayoutManager(LogListActivity.this);
                        rv_log_list.setLayoutManager(manager);
                        rv_log_list.addItemDecoration(new RecyclerView.ItemDecoration() {
                            @Override
                            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                                // Only the bottom edge gets an offset, leaving a one-pixel gap
                                // below every row.
                                outRect.set(0, 0, 0, 1);
                            }
                        });
                        LogListAdpater adpater = new LogListAdpater(rv_log_list);
                        adpater.setLogList(strings);
                        adpater.setOnItemClickListener(new LogListAdpater.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                Intent intent = new Intent(LogListActivity.this,LogDetailActivity.class);
                                // strings is the same array given to the adapter, so the clicked
                                // position indexes the name shown in that row.
                                intent.putExtra("path",new File(LogToFileUtils.getLogDir(),strings[position]).getAbsolutePath());
                                startActivity(intent);
                            }
                        });
                        rv_log_list.setAdapter(adpater);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // Any failure while listing the directory is shown as a long toast with
                        // the exception message.
                        Toast.makeText(LogListActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    public void initView() {

    }

    @Override
    public int getResourceId() {
        return R.layout.activity_log_list;
    }

    @Override
    public int getTitleStr() {
        // Reuses the log detail title string for the list screen.
        return R.string.log_detail;
    }

}
