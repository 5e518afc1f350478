/*
 * Switches the app's resource locale to one of 22 language codes and can keep the chosen code in
 * the default shared preferences under "language". switchLanguage maps a code to a Locale and
 * saves the code through commitLanguageEditor when isSave is true. It then pushes the locale into
 * the context's Resources. getLanguagePrefs reads the saved code back, so a later call can reapply
 * it.
 */
package com.telbevan.concept;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;

public class SwitchLang {
	private static final String LANGUAGE ="language";
	
	/**
	 * Stores the code string, not the Locale; commit() writes synchronously, and its success
	 * result is ignored.
	 */
	public static void commitLanguageEditor(Context context,String lang){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString(LANGUAGE, lang).commit();
    }
	
	/**
	 * Returns def when no code has been saved yet.
	 */
	public static String getLanguagePrefs(Context context,String def){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String lang = prefs.getString(LANGUAGE, def);
        return lang;
    }
    /**
     * language must be non-null, since equals is called on it. An unknown code matches no branch,
     * so the locale stays as it was and nothing is saved, yet updateConfiguration still runs.
     */
    public static void switchLanguage(Context context, String language,boolean isSave){
    	Resources resources = context.getResources();
    	// The Configuration returned here has its locale field set directly, then it is passed to
    	// updateConfiguration with the current display metrics.
    	Configuration config = resources.getConfiguration();
    	DisplayMetrics dm = resources.getDisplayMetrics();
    	Log.d("SwitchLang", "language : "+language);
    	if(language.equals("en")){
    		config.locale = Locale.ENGLISH;
    		if(isSave)
    	    	commitLanguageEditor(context,language);
    	}else if (language.equals("zh")) {
    		config.locale = Locale.SIMPLIFIED_CHINESE;
    		if(isSave)
    			commitLanguageEditor(context,language);
 		} else if (language.equals("zh_TW")) {
 			config.locale = Locale.TRADITIONAL_CHINESE;
 			if(isSave)
 				commitLanguageEditor(context,language);
 		} else if (language.equals("ja")) {
 			config.locale = Locale.JAPANESE;
 			if(isSave)
 				commitLanguageEditor(context,language);
 		} else if (language.equals("de")) {
 			config.locale = Locale.GERMAN;
 			if(isSave)
 				commitLanguageEditor(context,language);
 		} else if (language.equals("fr")) {
 			config.locale = Locale.FRENCH;
 			if(isSave)
 				commitLanguageEditor(context,language);
 		} else if (language.equals("it")) {
 			config.locale = Locale.ITALIAN;
 			if(isSave)
 				commitLanguageEditor(context,language);
 		} else if (language.equals("es")) {
 			// From here most codes get an explicit language and country pair; for example "es"
 			// becomes es_ES.
 			config.locale = new Locale("es", "ES");
 			if(isSave)
 				commitLanguageEditor(context,language);
 		} else if (language.equals("nl")) {
 			config.locale = new Locale("nl", "NL");
 			if(isSave)
 				commitLanguageEditor(context,language);
 		} else if (language.equals("pt")) {
 			config.locale = new Locale("pt", "PT");
 			if(isSave)
 				commitLanguageEditor(context,language);
 		} else if (language.equals("ar")) {
 			config.locale = new Locale("ar", "AR");
 			if(isSave)
 				commitLanguageEditor(context,language);
 		} else if (language.equals("iw")) {
 			config.locale = new Locale("iw", "IW");
 			if(isSave)
 				commitLanguageEditor(context,language);
 		} else if (language.equals("tr")) {
 			config.locale = new Locale("tr", "TR");
 			if(isSave)
 				commitLanguageEditor(context,language);
 		} else if (language.equals("no")) {
 			config.locale = new Locale("no", "NO");
 			if(isSave)
 				commitLanguageEditor(context,language);
 		} else if (language.equals("fi")) {
 			config.locale = new Locale("fi", "FI");
 			if(isSave)
 				commitLanguageEditor(context,language);
 		} else if (language.equals("sv")) {
 			config.locale = new Locale("sv", "SV");
 			if(isSave)
 				commitLanguageEditor(context,language);
 		} else if (language.equals("da")) {
 			config.locale = new Locale("da", "DA");
 			if(isSave)
 				commitLanguageEditor(context,language);
 		} else if (language.equals("cs")) {
 			config.locale = new Locale("cs", "CS");
 			if(isSave)
 				commitLanguageEditor(context,language);
 		} else if (language.equals("pl")) {
 			config.locale = new Locale("pl", "PL");
 			if(isSave)
 				commitLanguageEditor(context,language);
 		} else if (language.equals("ko")) {
 			config.locale = Locale.KOREAN;
 			if(isSave)
 				commitLanguageEditor(context,language);
 		}else if (language.equals("ru_rRU")) {
 			Log.d("SwitchLang", "ru_rRU : "+language);
 			config.locale = new Locale("ru", "RU");
 			if(isSave)
 				commitLanguageEditor(context,language);
 		}else if (language.equals("sk")) {
 			// Locale upper-cases the country, so this lower-case "sk" still yields sk_SK.
 			config.locale = new Locale("sk", "sk");
 			if(isSave)
 				commitLanguageEditor(context,language);
 		}
    	// Applies the changed configuration, so resources looked up afterwards use the new locale.
    	resources.updateConfiguration(config, dm);
    }
}
