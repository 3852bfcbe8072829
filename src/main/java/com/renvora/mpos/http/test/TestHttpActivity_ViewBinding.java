/*
 * Wires ten buttons in the test activity's layout to the activity's test methods through
 * ButterKnife's Unbinder contract, and releases them again. The constructor looks up each required
 * view by id, keeps it in a field and attaches a debouncing click listener that calls the matching
 * method on the target. unbind clears the target, detaches every listener and drops the view
 * references. Each instance is meant to be unbound once, since a second unbind throws.
 */
package com.renvora.mpos.http.test;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvora.mpos.R;

public class TestHttpActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose methods the listeners call; set to null by unbind, which is also how a repeated
   * unbind is detected.
   */
  private TestHttpActivity target;

  /**
   * View fields exist only so unbind can later remove the listeners attached in the constructor.
   */
  private View btnTestCommon;

  private View btnTestDownload;

  private View btnTestUpload;

  private View btnTestLocation;

  private View btnTestH5;

  private View btnWeexClear;

  private View btnWeexDownloadTest;

  private View btnTestScan;

  private View btnTestJlcard;

  private View btnTestJlacrdUpload;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must already
   * be set before this constructor runs or the lookups fail.
   */
  public TestHttpActivity_ViewBinding(TestHttpActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TestHttpActivity_ViewBinding(final TestHttpActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from the hierarchy; the quoted method name
    // only labels that error message.
    view = Utils.findRequiredView(source, R.id.btn_test_common, "method 'testLoginCommon'");
    btnTestCommon = view;
    // DebouncingOnClickListener drops rapid repeat taps before forwarding to doClick, so a double
    // tap starts a test only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.testLoginCommon();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_test_download, "method 'testDownload'");
    btnTestDownload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.testDownload();
      }
    });
    // This button calls testupload, while the last button calls testUpload; the two names differ
    // only in case and refer to different activity methods.
    view = Utils.findRequiredView(source, R.id.btn_test_upload, "method 'testupload'");
    btnTestUpload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.testupload();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_test_location, "method 'testLocation'");
    btnTestLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.testLocation();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_test_h5, "method 'testH5'");
    btnTestH5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.testH5();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_weex_clear, "method 'clearCache'");
    btnWeexClear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearCache();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_weex_download_test, "method 'testCacheWeex'");
    btnWeexDownloadTest = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.testCacheWeex();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_test_scan, "method 'scan'");
    btnTestScan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.scan();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_test_jlcard, "method 'testJlcard'");
    btnTestJlcard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.testJlcard();
      }
    });
    // The field and id keep the spelling jlacrd; they must match the layout id exactly for the
    // lookup to succeed.
    view = Utils.findRequiredView(source, R.id.btn_test_jlacrd_upload, "method 'testUpload'");
    btnTestJlacrdUpload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.testUpload();
      }
    });
  }

  @Override
  public void unbind() {
    // Guards against a second unbind, since the view fields are already null after the first one
    // and would throw later on.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing each listener breaks the view-to-listener-to-activity reference chain, so the views
    // no longer keep the destroyed activity reachable.
    btnTestCommon.setOnClickListener(null);
    btnTestCommon = null;
    btnTestDownload.setOnClickListener(null);
    btnTestDownload = null;
    btnTestUpload.setOnClickListener(null);
    btnTestUpload = null;
    btnTestLocation.setOnClickListener(null);
    btnTestLocation = null;
    btnTestH5.setOnClickListener(null);
    btnTestH5 = null;
    btnWeexClear.setOnClickListener(null);
    btnWeexClear = null;
    btnWeexDownloadTest.setOnClickListener(null);
    btnWeexDownloadTest = null;
    btnTestScan.setOnClickListener(null);
    btnTestScan = null;
    btnTestJlcard.setOnClickListener(null);
    btnTestJlcard = null;
    btnTestJlacrdUpload.setOnClickListener(null);
    btnTestJlacrdUpload = null;
  }
}
