// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), not served here: Android runtime permission checks and requests as Observables.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    private static final String TAG = "RxPermissions";

    private final FragmentActivity activity;
    private PermissionsFragment fragment;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * On subscription: emits true at once if all are granted, else asks the user and emits
     * whether all were granted once the answer comes back; then completes.
     */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(() -> {
            for (String permission : permissions) {
                if (!isGranted(permission)) return fragment().request(permissions);
            }
            return Observable.just(true);
        });
    }

    private PermissionsFragment fragment() {
        if (fragment == null) {
            fragment = (PermissionsFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG);
        }
        if (fragment == null) {
            fragment = new PermissionsFragment();
            // Not commitNow: a request may come while the fragment manager runs transactions.
            activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        }
        return fragment;
    }

    /** Headless fragment that makes the requests and receives their results. */
    public static class PermissionsFragment extends Fragment {
        private final SparseArray<PublishSubject<Boolean>> subjects = new SparseArray<>();
        private final SparseArray<String[]> queued = new SparseArray<>();
        private int nextCode;

        Observable<Boolean> request(String[] permissions) {
            PublishSubject<Boolean> subject = PublishSubject.create();
            int code = nextCode++;
            subjects.put(code, subject);
            if (isAdded()) requestPermissions(permissions, code);
            else queued.put(code, permissions);
            return subject;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            for (int i = 0; i < queued.size(); i++) requestPermissions(queued.valueAt(i), queued.keyAt(i));
            queued.clear();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            PublishSubject<Boolean> subject = subjects.get(requestCode);
            if (subject == null) return;
            subjects.remove(requestCode);
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
            subject.onNext(granted);
            subject.onComplete();
        }
    }
}
