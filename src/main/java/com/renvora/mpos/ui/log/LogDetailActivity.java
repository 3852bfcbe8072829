/*
 * Shows the text of one log file chosen by path and lets the user share that file through the
 * system share sheet. initData reads the intent's "path" extra on an I/O thread and falls back to
 * LogToFileUtils.getCurrentLogFile() when that path does not exist. It then loads the content and,
 * on the main thread, fills the text view, sets the title to the file name and scrolls to the end.
 * The resolved path is kept in filePath, which share reads later, so tapping share before that
 * step has run reports that the file is missing.
 */
package com.renvora.mpos.ui.log;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.OnClick;

import com.renvora.mpos.JlClientManager;
import com.renvora.mpos.R;
import com.renvora.mpos.base.BaseTitleActivity;
import com.renvora.mpos.util.AppUtils;
import com.renvora.mpos.util.FileUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class LogDetailActivity extends BaseTitleActivity{

    @BindView(R.id.tv_log_detail)
    TextView tv_log_detail;
    @BindView(R.id.tv_title_right)
    TextView tv_title_right;
    @BindView(R.id.scrollview)
    ScrollView scrollview;

    /**
     * Set inside the I/O mapping of initData, either to the extra or to the fallback file's
     * absolute path; null until that step runs.
     */
    String filePath;


    @Override
    public int getResourceId() {
        return R.layout.activity_log_detail;
    }


    @Override
    public void initData() {
        // The last observeOn before the map is the I/O scheduler, so the file lookup and read run
        // off the main thread. A missing "path" extra makes new File(null) throw
        // NullPointerException, which reaches the error handler. A file that is null or missing is
        // dropped by the filter, and the stream then completes without touching the views.
        Flowable.just(0).observeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .map(new Function<Integer, File>() {
                    @Override
                    public File apply(Integer integer) throws Exception {
                        filePath = getIntent().getStringExtra("path");
                        File file = new File(filePath);
                        if(!file.exists()){
                            file = LogToFileUtils.getCurrentLogFile();
                            filePath = file.getAbsolutePath();
                        }
                        return file;
                    }
                }).filter(file -> file != null && file.exists())
                .map(file -> FileUtils.readContentFromFile(file))
                .map(s -> TextUtils.isEmpty(s)? "" : s)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(s-> tv_log_detail.setText(s))
                .delay(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    // Runs 100 ms after the text was set, so the scroll to the bottom happens
                    // after the new text has had time to be laid out.
                    setTitle(FileUtils.getFileName(filePath));
                    scrollview.fullScroll(ScrollView.FOCUS_DOWN);
                }, e -> {
                    // On failure the exception message is shown in place of the log content.
                    tv_log_detail.setText(e.getMessage());
                });
    }

    @Override
    public void initView() {
        tv_title_right.setVisibility(View.VISIBLE);
        tv_title_right.setText("分享");
    }

    @OnClick(R.id.tv_title_right)
    public void share(){
        // filePath is null until the mapping in initData has run.
        File file = filePath == null ? null : new File(filePath);
        if(file == null || !file.exists()){
            toast("分享文件不存在");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, getUrlFromFile(file));
        intent.setType("text/plain");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Lets the app that receives the share read the content URI produced by getUrlFromFile.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "分享文件"));
    }

    private Uri getUrlFromFile(File file) {
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(JlClientManager.getInstance().getAppContext(), AppUtils.getPackageName() + ".fileprovider", file);
        } else {
            imageUri = Uri.fromFile(file);
        }
        return imageUri;
    }

    @Override
    public int getTitleStr() {
        // Initial title only; it is replaced by the file name once loading succeeds.
        return R.string.log_detail;
    }
}
