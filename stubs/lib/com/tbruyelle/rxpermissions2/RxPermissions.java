/*
 * Stands in for com.tbruyelle.rxpermissions2.RxPermissions (RxPermissions library, not served).
 * Only new RxPermissions(Activity) and requestEach(String...), as ApConfigureTip uses them.
 * Granted permissions are emitted at once. The others are requested with Activity.requestPermissions;
 * as the activity's onRequestPermissionsResult is not reachable from here, their state is polled on
 * the main looper and emitted once it changes (granted, or the rationale flag flips after a denial),
 * or after POLL_MAX polls with the state then current.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class RxPermissions {
	private static final int REQUEST_CODE = 42;
	private static final long POLL_INTERVAL = 500;
	private static final int POLL_MAX = 120;

	private Activity mActivity;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public RxPermissions(Activity activity) {
		mActivity = activity;
	}

	public Observable<Permission> requestEach(final String... permissions) {
		return Observable.create(new ObservableOnSubscribe<Permission>() {
			@Override
			public void subscribe(final ObservableEmitter<Permission> emitter) {
				final List<String> pending = new ArrayList<String>();
				final List<Boolean> rationales = new ArrayList<Boolean>();
				for (String p : permissions) {
					if (isGranted(p)) {
						emitter.onNext(new Permission(p, true, false));
					} else {
						pending.add(p);
						rationales.add(mActivity.shouldShowRequestPermissionRationale(p));
					}
				}
				if (pending.isEmpty()) {
					emitter.onComplete();
					return;
				}
				mActivity.requestPermissions(pending.toArray(new String[0]), REQUEST_CODE);
				mHandler.postDelayed(new Runnable() {
					private int count = 0;

					@Override
					public void run() {
						if (mActivity.isFinishing()) {
							return;
						}
						boolean timeout = ++count >= POLL_MAX;
						for (int i = pending.size() - 1; i >= 0; i--) {
							String p = pending.get(i);
							boolean granted = isGranted(p);
							boolean rationale = mActivity.shouldShowRequestPermissionRationale(p);
							if (granted || rationale != rationales.get(i) || timeout) {
								emitter.onNext(new Permission(p, granted, rationale));
								pending.remove(i);
								rationales.remove(i);
							}
						}
						if (pending.isEmpty()) {
							emitter.onComplete();
						} else {
							mHandler.postDelayed(this, POLL_INTERVAL);
						}
					}
				}, POLL_INTERVAL);
			}
		});
	}

	private boolean isGranted(String permission) {
		return mActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
}
