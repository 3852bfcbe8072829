// Stand-in for RxActivityResult (not served by any registry; a plain stand-in): on(activity).startIntent(intent) adds a headless
// android.app.Fragment to the activity, which starts the intent for a result; when the host delivers that result to the activity, the
// fragment emits it as a Result, completes and removes itself.
package rx_activity_result2;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class RxActivityResult {

    /** Nothing to set up: the fragment mechanism needs no application-wide hook. */
    public static void register(Application app) {
    }

    public static <T extends Activity> Builder<T> on(T activity) {
        return new Builder<>(activity);
    }

    public static class Builder<T extends Activity> {
        private final T activity;

        Builder(T activity) {
            this.activity = activity;
        }

        public Observable<Result<T>> startIntent(final Intent intent) {
            return Observable.create(new ObservableOnSubscribe<Result<T>>() {
                @Override
                public void subscribe(final ObservableEmitter<Result<T>> emitter) {
                    Runnable start = new Runnable() {
                        @Override
                        public void run() {
                            ResultFragment<T> fragment = new ResultFragment<>();
                            fragment.activity = activity;
                            fragment.intent = intent;
                            fragment.emitter = emitter;
                            activity.getFragmentManager().beginTransaction().add(fragment, null).commitNow();
                        }
                    };
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        start.run();
                    } else {
                        new Handler(Looper.getMainLooper()).post(start);
                    }
                }
            });
        }
    }

    public static class ResultFragment<T extends Activity> extends Fragment {
        private static final int REQUEST_CODE = 0x5254;

        T activity;
        Intent intent;
        ObservableEmitter<Result<T>> emitter;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (intent == null) {
                // re-created by the system after the asker is gone: nobody waits for this result
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            startActivityForResult(intent, REQUEST_CODE);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_CODE || emitter == null) {
                return;
            }
            emitter.onNext(new Result<>(activity, resultCode, data));
            emitter.onComplete();
            emitter = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
