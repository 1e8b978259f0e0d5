/*
 * Mirrors a fixed set of clock settings between public fields and a private SharedPreferences
 * file, and can dump them to JSON with Gson. The Context constructor opens the file and loads
 * every field, using a default for any missing key. savePreferences writes the same keys back. The
 * no-argument constructor followed by setContext only attaches the file and loads nothing, so the
 * fields keep their current values until saved.
 */
package lib.nasc.com.nasclib;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Holds shared preferences needed for the clock and some other apps.
 * 
 * 
 */
public class ClockPreferencesManager{

	/**
	 * Transient, so Gson leaves the context and preferences handle out of getJson output, which
	 * then holds only the pref fields.
	 */
	transient private Context mContext;
	transient private SharedPreferences mPreferences;
	
	/**
	 * Fields stay at Java defaults (0, false, null) and mPreferences stays null until setContext
	 * is called, so calling savePreferences first throws.
	 */
	public ClockPreferencesManager() {
		
	}
	
	/**
	 * Attaches the file without reloading any field values.
	 */
	public void setContext(Context context){
		this.mContext = context;
		mPreferences = mContext.getSharedPreferences(PREF, Context.MODE_PRIVATE);
	}

	public SharedPreferences getPreferences(){
		return mPreferences;
	}
	
	public ClockPreferencesManager(Context context){
		mContext = context;
		mPreferences = mContext.getSharedPreferences(PREF,Context.MODE_PRIVATE);
		// Each key is PREF_PREFIX plus the field name, for example "prefv3_prefLayoutType", and
		// the second argument is returned when the key is absent.
		prefLayoutType = mPreferences.getInt(PREF_PREFIX + "prefLayoutType", LAYOUT_INLINE);
		prefSelectedColor = mPreferences.getInt(PREF_PREFIX + "prefSelectedColor", 2);
		prefSelectedDeco = mPreferences.getInt(PREF_PREFIX + "prefSelectedDeco", 0);
		prefSelectedTheme = mPreferences.getInt(PREF_PREFIX + "prefSelectedTheme", 0);
		prefSelectedBackground =mPreferences.getInt(PREF_PREFIX + "prefSelectedBackground", 0);
		prefUseAmPm =mPreferences.getBoolean(PREF_PREFIX + "prefUseAmPm", false);
		prefShowAmPm =mPreferences.getBoolean(PREF_PREFIX + "prefShowAmPm", true);
		prefUseDateUS =mPreferences.getBoolean(PREF_PREFIX + "prefUseDateUS", false);
		prefUseTheme =mPreferences.getBoolean(PREF_PREFIX + "prefUseTheme", false);
		prefUseDecoration =mPreferences.getBoolean(PREF_PREFIX + "prefUseDecoration", false);
		prefHideZero =mPreferences.getBoolean(PREF_PREFIX + "prefHideZero", false);
		prefUseHalo =mPreferences.getBoolean(PREF_PREFIX + "prefUseHalo", false);
		prefLaunchAppOnClick =mPreferences.getString(PREF_PREFIX + "prefLaunchAppOnClick", "none");
		prefLaunchAppName =mPreferences.getString(PREF_PREFIX + "prefLaunchAppName", "None");
		prefVersion =mPreferences.getString(PREF_PREFIX + "prefVersion", "");
		prefDateVAlign =mPreferences.getString(PREF_PREFIX + "prefDateVAlign", "center_vertical");
		prefPixelatedBackground =mPreferences.getBoolean(PREF_PREFIX + "prefPixelatedBackground", false);
		prefLensShadingBackground =mPreferences.getBoolean(PREF_PREFIX + "prefLensShadingBackground", false);
		// The default background comes from a color resource, so it needs a Context with
		// resources.
		prefBackgroundColor =mPreferences.getInt(PREF_PREFIX + "prefBackgroundColor", mContext.getResources().getColor(R.color.actionbar_background));
		
	}
	
	public String getJson(){
		Gson gson = new Gson();
		String json = gson.toJson(this);
		return json;
	}
	
	/**
	 * The key names must match those read in the constructor, or saved values will not be loaded
	 * back. commit writes synchronously on the calling thread.
	 */
	public void savePreferences(){
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt(PREF_PREFIX + "prefLayoutType", prefLayoutType);
		editor.putInt(PREF_PREFIX + "prefSelectedColor", prefSelectedColor);
		editor.putInt(PREF_PREFIX + "prefSelectedDeco", prefSelectedDeco);
		editor.putInt(PREF_PREFIX + "prefSelectedTheme", prefSelectedTheme);
		editor.putInt(PREF_PREFIX + "prefSelectedBackground", prefSelectedBackground);
		editor.putBoolean(PREF_PREFIX + "prefUseAmPm", prefUseAmPm);
		editor.putBoolean(PREF_PREFIX + "prefShowAmPm", prefShowAmPm);
		editor.putBoolean(PREF_PREFIX + "prefUseDateUS", prefUseDateUS);
		editor.putBoolean(PREF_PREFIX + "prefUseTheme", prefUseTheme);
		editor.putBoolean(PREF_PREFIX + "prefUseDecoration", prefUseDecoration);
		editor.putBoolean(PREF_PREFIX + "prefHideZero", prefHideZero);
		editor.putBoolean(PREF_PREFIX + "prefUseHalo", prefUseHalo);
		editor.putString(PREF_PREFIX + "prefLaunchAppOnClick", prefLaunchAppOnClick);
		editor.putString(PREF_PREFIX + "prefLaunchAppName", prefLaunchAppName);
		editor.putString(PREF_PREFIX + "prefVersion", prefVersion);
		editor.putString(PREF_PREFIX + "prefDateVAlign", prefDateVAlign);
		editor.putBoolean(PREF_PREFIX + "prefPixelatedBackground", prefPixelatedBackground);
		editor.putBoolean(PREF_PREFIX + "prefLensShadingBackground", prefLensShadingBackground);
		editor.putInt(PREF_PREFIX + "prefBackgroundColor", prefBackgroundColor);
		editor.commit();
	}
	
	/**
	 * Main clock preferences will appear on it's own pref id.
	 */
	transient public static String PREF ="clock_preferences";
	/**
	 * Changing this prefix hides all values saved under the old one, so loading falls back to the
	 * defaults.
	 */
	transient public static String PREF_PREFIX ="prefv3_";
	transient public static int LAYOUT_INLINE = 0;
	transient public static int LAYOUT_SQUARE = 1;

	// Clock preferences.
	public int prefLayoutType;
	/**
	 * Defaults to 2 when unset.
	 */
	public int prefSelectedColor;
	public int prefSelectedDeco;
	public int prefSelectedTheme;
	public int prefSelectedBackground;
	
	public boolean prefUseAmPm;
	public boolean prefShowAmPm;
	public boolean prefUseDateUS;
	public boolean prefUseTheme;
	public boolean prefUseDecoration;
	public boolean prefHideZero;
	public boolean prefUseHalo;
	public String prefLaunchAppOnClick;
	public String prefLaunchAppName;
	public String prefVersion;
	public String prefDateVAlign;
	public boolean prefPixelatedBackground;
	public boolean prefLensShadingBackground;
	public int prefBackgroundColor;
	
}
