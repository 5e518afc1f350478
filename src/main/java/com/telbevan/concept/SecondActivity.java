/*
 * Shows a settings screen with three switches and a language flag. onCreate sets up the views and
 * listeners through init() and opens the "tag_file" preferences. It then sets each switch from the
 * static flags in Constant. Each listener writes its flag back to Constant and commits it to
 * "tag_file" under the same name. The flag image comes from matching the stored language code
 * against langSet, on create and on each new intent, and tapping the language row starts
 * LangChoose.
 */
package com.telbevan.concept;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.telbevan.concept.lian.constant.Constant;
import com.telbevan.concept.lian.utils.SharePreferenceUtils;

public class SecondActivity extends Activity implements View.OnClickListener{

	private RelativeLayout rlyt_change_language;
	private Typeface tf;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private ToggleButton unit_togBtn,shake_togBtn,voice_togBtn;
	private ImageView unitsImg;
	private ImageView iv_flag;
	/**
	 * Parallel to langSet: entry i is the flag for code langSet[i], so both arrays must keep their
	 * 22 entries in the same order; "zh" and "zh_TW" both show lang_zh.
	 */
	int [] langImage={R.drawable.lang_en,
			   R.drawable.lang_zh,
			   R.drawable.lang_zh, 
			   R.drawable.lang_ko, 
			   R.drawable.lang_ja, 
			   R.drawable.lang_de,
			   R.drawable.lang_fr,
			   R.drawable.lang_it,
			   R.drawable.lang_es,
			   R.drawable.lang_nl,
			   R.drawable.lang_pt,
			   R.drawable.lang_ar,
			   R.drawable.lang_iw,
			   R.drawable.lang_tr,
			   R.drawable.lang_no,
			   R.drawable.lang_fi,
			   R.drawable.lang_sv,
			   R.drawable.lang_da,
			   R.drawable.lang_cs,
			   R.drawable.lang_pl,
			   R.drawable.lang_ru,
			   R.drawable.lang_svk};
		
		   /**
		    * These are the same 22 codes that SwitchLang.switchLanguage accepts, including the
		    * unusual "ru_rRU" and "sk".
		    */
		   String[] langSet={"en","zh","zh_TW","ko","ja","de","fr","it","es","nl","pt",
				   "ar","iw","tr","no","fi","sv","da","cs","pl","ru_rRU","sk"};
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_second);
         tf=Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Regular.ttf");
		 // init() registers the switch listeners before the setChecked calls below, so any call
		 // that actually changes a switch's state runs its listener.
		 init();
		 
		// The editor must exist before the setChecked calls, since a listener they trigger commits
		// through it.
		sp = getSharedPreferences("tag_file", MODE_PRIVATE);
		editor = sp.edit();
		Log.i(Constant.TAG, "Constant.Tag_shake---------->>" + Constant.Tag_shake);
		// Only the value 1 turns a switch on; 0 and any other value leave it off.
		if( Constant.Tag_shake == 0){
			shake_togBtn.setChecked(false);
		}else	
		if(1 == Constant.Tag_shake){
			shake_togBtn.setChecked(true);
		}else{
			shake_togBtn.setChecked(false);
		}
		Log.i(Constant.TAG, "Constant.Tag_voice-------->>" + Constant.Tag_voice);
		if( Constant.Tag_voice == 0){
			voice_togBtn.setChecked(false);
		}else	
		if(1 == Constant.Tag_voice){
			voice_togBtn.setChecked(true);
		}else{
			voice_togBtn.setChecked(false);
		}
		
		// The unit switch is inverted: 0, or any value other than 1, checks it and shows c_temp,
		// while 1 unchecks it and shows f_temp.
		if(Constant.Tag_Unit == 0){
			unitsImg.setBackgroundResource(R.drawable.c_temp);
			unit_togBtn.setChecked(true);
		}else	
		if(1 == Constant.Tag_Unit){
			unitsImg.setBackgroundResource(R.drawable.f_temp);
			unit_togBtn.setChecked(false);
		}else{
			unitsImg.setBackgroundResource(R.drawable.c_temp);
			unit_togBtn.setChecked(true);
		}
		
		processExtraData();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent() in step with the intent just delivered
		// before the flag is refreshed.
		setIntent(intent);
		processExtraData();
	}

	/**
	 * Finds the stored code's index in langSet and shows the image at the same index in langImage;
	 * for example "zh_TW" is index 2 and shows lang_zh. If no code matches, the flag keeps its
	 * previous image.
	 */
	private void processExtraData(){
		String lang=SharePreferenceUtils.getStringValue(SecondActivity.this, "LANGUAGe", "language", Constant.DEFAULT_LANGUAGE);
		for(int i=0;i<langSet.length;i++){
			if(TextUtils.equals(lang, langSet[i])){
				iv_flag.setImageResource(langImage[i]);
				break;
			}
		}
	}
	
	private void init()
	{
		rlyt_change_language=(RelativeLayout)findViewById(R.id.ryt_change_language);
		rlyt_change_language.setOnClickListener(this);
		iv_flag=(ImageView)findViewById(R.id.iv_flag);
		unitsImg = (ImageView)findViewById(R.id.UnitsImg);
		shake_togBtn = (ToggleButton)findViewById(R.id.shake_switch);
		voice_togBtn = (ToggleButton)findViewById(R.id.voice_switch);
		unit_togBtn = (ToggleButton)findViewById(R.id.unit_switch);
		
		shake_togBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Runs before Tag_shake is updated, so switching shake off vibrates (the
						// flag is still 1) while switching it on does not (the flag is still 0).
						button_shake();
						if(isChecked){
							Constant.Tag_shake = 1;
							editor.putInt("Tag_shake", Constant.Tag_shake);
							editor.commit();
							// button_shake needs a non-null Constant.vibrator; this branch fetches
							// it when shake is switched on.
							Constant.vibrator = (Vibrator) getSystemService(
									Context.VIBRATOR_SERVICE);
						}else{
							Constant.Tag_shake = 0;
							editor.putInt("Tag_shake", Constant.Tag_shake);
							editor.commit();
						}
						
					}
				});

		voice_togBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						button_shake();
						if(isChecked){
							Constant.Tag_voice = 1;
							editor.putInt("Tag_voice", Constant.Tag_voice);
							editor.commit();
						}else{
							Constant.Tag_voice = 0;
							editor.putInt("Tag_voice", Constant.Tag_voice);
							editor.commit();
						}
					}
				});

		unit_togBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						button_shake();
						// Checked stores 0 with the c_temp image and unchecked stores 1 with
						// f_temp, the same mapping onCreate reads back.
						if(isChecked){
							Constant.Tag_Unit = 0;
							editor.putInt("Tag_Unit", Constant.Tag_Unit);
							editor.commit();
							unitsImg.setBackgroundResource(R.drawable.c_temp);
						}else{
							Constant.Tag_Unit = 1;
							editor.putInt("Tag_Unit", Constant.Tag_Unit);
							editor.commit();
							unitsImg.setBackgroundResource(R.drawable.f_temp);
						}
					}
				});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//返回键:4&&Home:3
		if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
				&& event.getRepeatCount() == 0) {
			// A first press of Back or Home ends the whole process rather than finishing the
			// activity; key repeats are ignored.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		// Returns false for every key, so the event is reported as not consumed.
		return false;
	}
	
		/**
		 * Static, so any screen can show it with its own context. Only the confirm button acts: it
		 * unloads the two ids held in Constant when the pool is non-null, then kills the process.
		 * Cancel just closes the dialog.
		 */
		public static void dialog_Exit(Context context) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(R.string.confirm_exit);
			builder.setTitle(R.string.point_out);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton(R.string.sure,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (Constant.pool != null) {
								Constant.pool.unload(Constant.source_optid);
								Constant.pool.unload(Constant.source_powerid);
							}
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					});
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}

		private void button_shake() {
			// Vibrates for 400 ms only when a vibrator has been obtained and shake is on, with the
			// flag exactly 1.
			if (Constant.vibrator != null && 1 == Constant.Tag_shake
					) {
				Constant.vibrator.vibrate(400);
			}
		}
		@Override
		public void onClick(View v) {
			 switch (v.getId()) {
				case R.id.ryt_change_language:
					startActivity(new Intent(SecondActivity.this,LangChoose.class));
					 break;
			 }
		}

}
