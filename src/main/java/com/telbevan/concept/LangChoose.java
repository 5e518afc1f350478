/*
 * Shows a list of 22 languages, each row built from the same index of three parallel arrays: a
 * flag image, a display name and a language code. A tap or long press highlights the row, applies
 * the code through SwitchLang.switchLanguage, saves it and restarts MainActivity, which then opens
 * its settings tab. processExtraData highlights the saved language when the screen is created or
 * gets a new intent, and a tap on the background layout closes the screen.
 */
package com.telbevan.concept;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.telbevan.concept.lian.adapter.MyAdapter;
import com.telbevan.concept.lian.constant.Constant;
import com.telbevan.concept.lian.utils.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class LangChoose extends Activity {

    /**
     * Sent as the "from" extra in refresh; MainActivity compares that extra with the literal
     * "LangChoose" to open its settings tab, so the two must stay equal.
     */
    private static final String TAG = "LangChoose";
    // 图片封装为一个数组
    int[] langImage={R.drawable.lang_en,R.drawable.lang_zh,R.drawable.lang_zh,R.drawable.lang_ko,
    		R.drawable.lang_ja,R.drawable.lang_de,R.drawable.lang_fr,R.drawable.lang_it,
    		R.drawable.lang_es,R.drawable.lang_nl,R.drawable.lang_pt,R.drawable.lang_ar,
    		R.drawable.lang_iw,R.drawable.lang_tr,R.drawable.lang_no,R.drawable.lang_fi,
    		R.drawable.lang_sv,R.drawable.lang_da,R.drawable.lang_cs,R.drawable.lang_pl,
    		R.drawable.lang_ru,R.drawable.lang_svk};
    String[] langText={"English","中文简体","中文繁体","한국어","日本語","Deutsch","Français",
    		"Italiano","Español","Nederlands","Português","عربي","עברית","Türkçe","Norsk",
    		"Suomi","Svenska","Dansk","Čeština","Polski","русский","Slovenská republika"};
    /**
     * Codes handed to SwitchLang and stored in preferences; position 2 gives "zh_TW" while reusing
     * the lang_zh image. The row loop runs to langImage.length, so langText and langSet need at
     * least as many entries.
     */
    String[] langSet={"en","zh","zh_TW","ko","ja","de","fr","it","es","nl","pt","ar","iw","tr","no","fi","sv",
    		"da","cs","pl","ru_rRU","sk" };
    private ArrayList<HashMap<String, Object>> listItem;
    private MyAdapter adapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.langchoose);
        ListView list = (ListView) findViewById(R.id.LangList);
        RelativeLayout laychose = (RelativeLayout) findViewById(R.id.LangChooseBg);

        listItem = new ArrayList<HashMap<String, Object>>();

        for(int i=0;i<langImage.length;i++){
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ItemImage", langImage[i]);//添加图像资源的ID  
            map.put("ItemText", langText[i]);
            listItem.add(map);
        }  

        adapter = new MyAdapter(this, langImage, langText);  
        list.setAdapter(adapter); 
        list.setDividerHeight(1);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
			    Log.d("SwitchLang", "onItemClick");
			    adapter.setSelectedPosition(position);
				SwitchLang.switchLanguage(LangChoose.this, langSet[position], true);
				refresh(langSet[position],position);
            
			}
		});
        // Same steps as a tap; returning true consumes the long press so no click follows it.
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapter.setSelectedPosition(position);
				SwitchLang.switchLanguage(LangChoose.this, langSet[position], true);
				refresh(langSet[position], position);
				return true;
			}
        	
        });
        // Runs after the adapter is set, because it calls adapter.setSelectedPosition.
        processExtraData();
        laychose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored, but processExtraData reads only the saved preference, so this
        // just re-highlights the saved language.
        setIntent(intent);
        Log.e(Constant.TAG, "LangChoose--->onNewIntent");
        processExtraData();
    }
    
    /**
     * Reads the "language" key of the "LANGUAGe" preference file, falling back to
     * Constant.DEFAULT_LANGUAGE, and highlights the first exact match; a saved "zh_TW" selects
     * position 2, and a code not in langSet leaves the selection as it was.
     */
    private void processExtraData(){
        String savedLang = SharePreferenceUtils.getStringValue(this, "LANGUAGe", "language", Constant.DEFAULT_LANGUAGE);
        for (int i = 0; i < langSet.length; i++) {
            if(TextUtils.equals(savedLang, langSet[i])){
                adapter.setSelectedPosition(i);
                break;
            }
        }
    }
    
    /**
     * DID, NAME and CODE get the text "null", not a null reference, so MainActivity's null check
     * on DID fails and it takes its device branch: there "null".substring(0, 3) is "nul", and
     * unless that equals LibConstant.FILTER_TAG only the settings tab is added, because from is
     * "LangChoose".
     */
    public void refresh(String lang,int position){
    	SharePreferenceUtils.putString(this, "LANGUAGe", "language", lang);
   	 Intent intent = new Intent(this, MainActivity.class);
   	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
   	intent.putExtra("DID", "null");
	intent.putExtra("NAME", "null");
	intent.putExtra("CODE", "null");
	intent.putExtra("from",TAG);
   	startActivity(intent);
   	finish();
    }
    public void go_back(View view){
    	finish();
   }
}
