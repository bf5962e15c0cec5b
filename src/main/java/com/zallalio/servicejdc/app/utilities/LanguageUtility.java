/*
 * Maps a language setting to a Locale and to a language tag string for API messages. Each enum
 * constant pairs a key id, a string resource for its display name, a Locale and an API tag.
 * lang_system instead derives both from the device default locale: it checks the script (Hans or
 * Hant) first, then the language, and for Chinese the country, falling back to English.
 * resolveLocale and getApiLanguageParam apply the same rules separately, so changing one mapping
 * means changing both.
 */
package com.zallalio.servicejdc.app.utilities;

import com.zallalio.servicejdc.app.R;

import java.util.Locale;

public abstract class LanguageUtility
{	//Log Setting
    /**
     * Tag passed to every trace call in this class.
     */
    private static String logTag = LanguageUtility.class.getSimpleName();
	
	//Language 設定區
	public enum emLanguageSetting{
		/**
		 * Locale.getDefault() is read once, when the enum is first loaded, so a later change of
		 * the default locale is not seen here unless setLocale is called.
		 */
		lang_system("lang_system", R.string.language_default, Locale.getDefault(), ""),
		lang_zh("lang_zh",R.string.language_zh_tw, Locale.TRADITIONAL_CHINESE, "zh-TW"),
		lang_cn("lang_cn",R.string.language_zh_cn, Locale.CHINA, "zh-CN"),
		lang_en("lang_en",R.string.language_en, Locale.ENGLISH, "en-US"),
		lang_th("lang_th",R.string.language_th, Locale.forLanguageTag("th"), "th-TH"),
		lang_vi("lang_vi",R.string.language_vi, Locale.forLanguageTag("vi"), "vi-VN");
		
		private String sKeyID;
		private int iKeyString;
		private Locale oLocale;
		private String sApiParam;
		
	
		public String getApiParam() {
			return sApiParam;
		}
		public String getKeyID() {
			return sKeyID;
		}
		public int getKeyString() {
			return iKeyString;
		}
		
		public Locale getLocale() {
			return oLocale;
		}
		/**
		 * Each constant exists once per process, so these setters change the mapping for every
		 * caller.
		 */
		public void setApiParam(String sApiParam) {
			this.sApiParam = sApiParam;
		}
		public void setKeyID(String sKeyID) {
			this.sKeyID = sKeyID;
		}
		public void setKeyString(int iKeyString) {
			this.iKeyString = iKeyString;
		}
		public void setLocale(Locale oLocale) {
			this.oLocale = oLocale;
		}
	
		
		emLanguageSetting(String sVal, int iResourceString, Locale oLocale, String sApiParam)
		{
			this.sKeyID = sVal;
			this.iKeyString = iResourceString;
			this.oLocale = oLocale;
			this.sApiParam = sApiParam;
		}
	
		/**
		 * The match ignores case. An unknown id, or null (since equalsIgnoreCase(null) is false),
		 * returns lang_system.
		 */
		public static emLanguageSetting getemLanguageSettingByID(String sID)
		{
			for (emLanguageSetting em: emLanguageSetting.values()){
				if (em.getKeyID().equalsIgnoreCase(sID))
					return em;
			}
			
			return emLanguageSetting.lang_system;
		}
		
	}

	public static Locale resolveLocale(emLanguageSetting emLangSetting)
	{
		if (emLangSetting == emLanguageSetting.lang_system){
			// Locale.toString appends the script, as in zh_TW_#Hant, which is what the hans and
			// hant checks look for; a script therefore wins over the country.
			String sLocale = emLangSetting.getLocale().toString().toLowerCase();
			boolean isHans = sLocale.contains("hans");	//中文簡體
			boolean isHant = sLocale.contains("hant");	//中文繁體
			String sLang = emLangSetting.getLocale().getLanguage().toLowerCase();
			String sCountry = emLangSetting.getLocale().getCountry().toUpperCase();
			
			TraceUtility.traceData(TraceUtility.TraceType.verbose, LanguageUtility.logTag, "getApiLanguageParam.sLocale = " + sLocale);
			TraceUtility.traceData(TraceUtility.TraceType.verbose, LanguageUtility.logTag, "getApiLanguageParam.isHans = " + isHans);
			TraceUtility.traceData(TraceUtility.TraceType.verbose, LanguageUtility.logTag, "getApiLanguageParam.isHant = " + isHant);
			TraceUtility.traceData(TraceUtility.TraceType.verbose, LanguageUtility.logTag, "getApiLanguageParam.sLang = " + sLang);
			TraceUtility.traceData(TraceUtility.TraceType.verbose, LanguageUtility.logTag, "getApiLanguageParam.sCountry = " + sCountry);
	
			Locale oRetLang = null;
			if (isHans){
				oRetLang = emLanguageSetting.lang_cn.getLocale();
			}else{
				if (isHant){
					oRetLang = emLanguageSetting.lang_zh.getLocale();
				}else{
					if (sLang.equalsIgnoreCase("en")){
						oRetLang = emLanguageSetting.lang_en.getLocale();
					}else{
						if (sLang.equalsIgnoreCase("zh")){
							// Chinese without a script maps to simplified for CN and SG and to
							// traditional for any other country, so zh_HK gives lang_zh.
							if ((sCountry.equalsIgnoreCase("CN")) || (sCountry.equalsIgnoreCase("SG"))){
								oRetLang = emLanguageSetting.lang_cn.getLocale();
							}else{
								oRetLang = emLanguageSetting.lang_zh.getLocale();
							}
						}else{
							if (sLang.equalsIgnoreCase("th")){
								oRetLang = emLanguageSetting.lang_th.getLocale();
							}else{
								if (sLang.equalsIgnoreCase("vi")){
									oRetLang = emLanguageSetting.lang_vi.getLocale();
								}
							}
						}
					}
				}
			}
			
			// Any language without a rule, such as ja, falls back to the English locale.
			if (oRetLang == null){
				oRetLang = emLanguageSetting.lang_en.getLocale();
			}
			
			return oRetLang;
			
		}else{
			return emLangSetting.getLocale();
		}
	}
	
	
	/**
	 * getApiLanguageParam
	 * 
	 * <p>Json message language settings used API
	 */
	public static String getApiLanguageParam(emLanguageSetting emLangSetting){
		// Same decision order as resolveLocale, returning the API tag instead of the Locale; any
		// setting other than lang_system returns its own tag.
		if (emLangSetting == emLanguageSetting.lang_system){
			String sLocale = emLangSetting.getLocale().toString().toLowerCase();
			boolean isHans = sLocale.contains("hans");	//中文簡體
			boolean isHant = sLocale.contains("hant");	//中文繁體
			String sLang = emLangSetting.getLocale().getLanguage().toLowerCase();
			String sCountry = emLangSetting.getLocale().getCountry().toUpperCase();
			
			TraceUtility.traceData(TraceUtility.TraceType.verbose, LanguageUtility.logTag, "getApiLanguageParam.sLocale = " + sLocale);
			TraceUtility.traceData(TraceUtility.TraceType.verbose, LanguageUtility.logTag, "getApiLanguageParam.isHans = " + isHans);
			TraceUtility.traceData(TraceUtility.TraceType.verbose, LanguageUtility.logTag, "getApiLanguageParam.isHant = " + isHant);
			TraceUtility.traceData(TraceUtility.TraceType.verbose, LanguageUtility.logTag, "getApiLanguageParam.sLang = " + sLang);
			TraceUtility.traceData(TraceUtility.TraceType.verbose, LanguageUtility.logTag, "getApiLanguageParam.sCountry = " + sCountry);
	
			String sRet = "";
			if (isHans){
				sRet = emLanguageSetting.lang_cn.getApiParam();
			}else{
				if (isHant){
					sRet = emLanguageSetting.lang_zh.getApiParam();
				}else{
					if (sLang.equalsIgnoreCase("en")){
						sRet = emLanguageSetting.lang_en.getApiParam();
					}else{
						if (sLang.equalsIgnoreCase("zh")){
							if ((sCountry.equalsIgnoreCase("CN")) || (sCountry.equalsIgnoreCase("SG"))){
								sRet = emLanguageSetting.lang_cn.getApiParam();
							}else{
								sRet = emLanguageSetting.lang_zh.getApiParam();
							}
						}else{
							if (sLang.equalsIgnoreCase("th")){
								sRet = emLanguageSetting.lang_th.getApiParam();
							}else{
								if (sLang.equalsIgnoreCase("vi")){
									sRet = emLanguageSetting.lang_vi.getApiParam();
								}
							}
						}
					}
				}
			}
			
			// The result is still empty only when no branch matched, so a German device, for
			// example, gets en-US.
			if (sRet.equalsIgnoreCase("")){
				sRet = emLanguageSetting.lang_en.getApiParam();
			}
			
			return sRet;
			
		}else{
			return emLangSetting.getApiParam();
		}
	}
	

	/**
	 * Each of these four methods returns exactly getApiLanguageParam's result; for example,
	 * lang_vi gives vi-VN.
	 */
	public static String getCulture(emLanguageSetting emLangSetting) {
		return getApiLanguageParam(emLangSetting);
	}

	public static String getCultureCode(emLanguageSetting emLangSetting) {
		return getApiLanguageParam(emLangSetting);
	}

	public static String getLanguageApiParam(emLanguageSetting emLangSetting) {
		return getApiLanguageParam(emLangSetting);
	}

	public static String getLanguageCode(emLanguageSetting emLangSetting) {
		return getApiLanguageParam(emLangSetting);
	}
}
