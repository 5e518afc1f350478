/*
 * Shows a MyDialog-styled dialog whose only content is an image running a loading animation from
 * resources, and back or an outside touch cannot dismiss it. show() and dismiss() each post a
 * message to mHandler, which restarts the animation (100) or cancels and clears it (200). Because
 * those messages are queued, they are handled only after the super call has returned.
 */
package com.telbevan.concept.lian.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.telbevan.concept.Log;
import com.telbevan.concept.R;

public class ProgersssDialog extends Dialog {
	private ImageView img;
	private Context context;

	Animation anim ;
	public ProgersssDialog(Context context) {
		super(context,R.style.MyDialog);
		this.context = context;
		LayoutInflater mInflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.progress_dialog, null);
		img = (ImageView)view.findViewById(R.id.progress_dialog_img);
		 anim = AnimationUtils.loadAnimation(context,R.anim.loading_dialog_progressbar);
		img.setAnimation(anim);
		// Not cancelable, so only code calling dismiss() can close this dialog.
		setCancelable(false);
		setContentView(view);
	}
	/**
	 * mHandler uses the looper of the thread that built the dialog; 100 reattaches and restarts
	 * the animation, 200 cancels it and detaches it from the image.
	 */
	private Handler mHandler= new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				Log.e("", "----------Dialog-clearAnimation---------------------------");
				img.setAnimation(anim);
				anim.start();
				break;
			case 200:
				Log.e("", "----------Dialog-clearAnimation---------------------------");
				anim.cancel();
				img.clearAnimation();
				break;
			default:
				break;
			}
		};
	};
	@Override
	public void show() {
		Log.e("", "----------Dialog-show---------------------------");
		// The restart is queued and runs after super.show() has displayed the dialog.
		mHandler.sendEmptyMessage(100);
		super.show();
	}
	@Override
	public void dismiss() {
		Log.e("", "----------Dialog-dismiss---------------------------");
		// The clear is queued and runs after super.dismiss() has returned.
		mHandler.sendEmptyMessage(200);
		super.dismiss();
	}
}
