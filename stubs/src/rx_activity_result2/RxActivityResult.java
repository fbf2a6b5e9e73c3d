// Stand-in for RxActivityResult (rx_activity_result2), not served here: starts an activity for result and emits the result through an Observable.
package rx_activity_result2;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

@SuppressWarnings("deprecation")
public final class RxActivityResult {
    private static final String TAG = "RxActivityResult";
    private static Application application;

    private RxActivityResult() {
    }

    public static void register(Application application) {
        RxActivityResult.application = application;
    }

    public static Builder on(Activity activity) {
        if (application == null) throw new IllegalStateException("Call RxActivityResult.register(application) first");
        return new Builder(activity);
    }

    public static class Builder {
        private final Activity activity;

        Builder(Activity activity) {
            this.activity = activity;
        }

        /** On subscription starts the intent; emits its result once, then completes. */
        public Observable<Result> startIntent(final Intent intent) {
            return Observable.defer(() -> {
                FragmentManager manager = activity.getFragmentManager();
                ResultFragment fragment = (ResultFragment) manager.findFragmentByTag(TAG);
                if (fragment == null) {
                    fragment = new ResultFragment();
                    // Not committed at once (a start may come mid-transaction): the fragment
                    // queues the intent until it is created.
                    manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
                }
                return fragment.start(intent);
            });
        }
    }

    /**
     * Holds only the result code and intent; the library's Result also offers targetUI(), the
     * activity or fragment the request was made from.
     */
    public static class Result {
        private final int resultCode;
        private final Intent data;

        Result(int resultCode, Intent data) {
            this.resultCode = resultCode;
            this.data = data;
        }

        public int resultCode() {
            return resultCode;
        }

        public Intent data() {
            return data;
        }
    }

    /** Headless fragment that starts the intents and receives their results. */
    public static class ResultFragment extends Fragment {
        private final SparseArray<PublishSubject<Result>> subjects = new SparseArray<>();
        private final SparseArray<Intent> queued = new SparseArray<>();
        private int nextCode;

        Observable<Result> start(Intent intent) {
            PublishSubject<Result> subject = PublishSubject.create();
            int code = nextCode++;
            subjects.put(code, subject);
            if (isAdded()) startActivityForResult(intent, code);
            else queued.put(code, intent);
            return subject;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            for (int i = 0; i < queued.size(); i++) startActivityForResult(queued.valueAt(i), queued.keyAt(i));
            queued.clear();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            PublishSubject<Result> subject = subjects.get(requestCode);
            if (subject == null) return;
            subjects.remove(requestCode);
            subject.onNext(new Result(resultCode, data));
            subject.onComplete();
        }
    }
}
