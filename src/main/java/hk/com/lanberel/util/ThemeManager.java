/*
 * Maps the theme id stored through AppSettings to Android resources: style ids, colours and
 * theme-prefixed drawables, each resolved on every call through ExtendedApplication's application
 * context. Themes 10 and 12 have their own resources. getControlColor, getMainColor,
 * getNavHeaderColor and the up/down text colours treat any other id like 12, while
 * getActiveAndroidTheme also has styles for 100 to 102. The up and down text colours also depend
 * on the rise/fall colour setting. A static helper wraps a plain-colour view background in a
 * BorderDrawable.
 */
package hk.com.lanberel.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;
import hk.com.lanberel.ui.BorderDrawable;

public class ThemeManager {
	private ThemeManager(){}
	public static ThemeManager getInstance() {
		
		return instance;
	}
	/**
	 * The only instance, since the constructor is private.
	 */
	static final ThemeManager instance = new ThemeManager();
	
	/**
	 * Adds "set2_" for theme 10 or "set1_" for theme 12 and looks the name up in the app package.
	 * For example, "bg" under theme 10 becomes "set2_bg". Other themes use the bare name.
	 * getIdentifier returns 0 when no drawable has that name.
	 */
	public int getThemeDrawableId(String drawableName){
		int themeId = getThemeSetting();
		if(themeId == 10){
			drawableName = "set2_"+drawableName;
		}
		else if(themeId == 12){
			drawableName = "set1_"+drawableName;
		}
		
		Context context = ExtendedApplication.getAppContext();
		return ExtendedApplication.getAppContext().getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
	}
	
	/**
	 * Same naming rule as getThemeDrawableId, but this loads the drawable itself, so a missing
	 * name fails inside getDrawable instead of yielding 0.
	 */
	public Drawable getThemeDrawable(String drawableName){
		int themeId = getThemeSetting();
		if(themeId == 10){
			drawableName = "set2_"+drawableName;
		}
		else if(themeId == 12){
			drawableName = "set1_"+drawableName;
		}
		
		Context context = ExtendedApplication.getAppContext();

		Resources res = ExtendedApplication.getAppContext().getResources();
		return res.getDrawable(res.getIdentifier(drawableName, "drawable", context.getPackageName()));
	}
	
	/**
	 * 10 maps to AppTheme1, 12 to AppTheme3, and 100, 101 and 102 to their matching styles. Any
	 * other value falls back to AppTheme3.
	 */
	public int getActiveAndroidTheme(){
		int theme = getThemeSetting();
		String logMessage = "settheme : " + theme;
		if(theme == 10){
			return R.style.AppTheme1;
		}
		else if (theme == 12){
			return R.style.AppTheme3;
		}
		else if(theme == 100)
		{
			return R.style.AppTheme100;
		}
		else if(theme == 101)
		{
			return R.style.AppTheme101;
		}
		else if(theme == 102)
		{
			return R.style.AppTheme102;
		}
		else{
			return R.style.AppTheme3;
		}
	}
	
	public int getControlColor(){
		int themeId = getThemeSetting();
		Context context = ExtendedApplication.getAppContext();
		
		if(themeId == 10){
			return context.getResources().getColor(R.color.theme1_control_colour);
		}
		else if(themeId == 12){
			return context.getResources().getColor(R.color.theme3_control_colour);
		}
		else{
			return context.getResources().getColor(R.color.theme3_control_colour);
		}
	}
	
	/**
	 * With up/down setting 10 this returns the theme's down colour (red outside theme 10). Any
	 * other setting swaps in the up colour (green), mirroring getUpTextColour. Here every value
	 * but 10 swaps, whereas applyRiseFallColourSetting inverts only for 11.
	 */
	public int getDownTextColour(){
		int themeId = getThemeSetting();
		int setting = AppSettings.getInstance().getUpDownColourSetting();
		Context context = ExtendedApplication.getAppContext();
		
		if(themeId == 10){
			if(setting == 10){
				return context.getResources().getColor(R.color.theme1_watchlist_down_text_colour);
			}
			else{
				return context.getResources().getColor(R.color.theme1_watchlist_up_text_colour);
			}
		}
		else if(themeId == 12){
			if(setting == 10){
				return context.getResources().getColor(R.color.theme3_general_red_text_colour);
			}
			else{
				return context.getResources().getColor(R.color.theme3_general_green_text_colour);
			}
		}
		else{
			if(setting == 10){
				return context.getResources().getColor(R.color.theme3_general_red_text_colour);
			}
			else{
				return context.getResources().getColor(R.color.theme3_general_green_text_colour);
			}
		}
	}
	
	public int getMainColor(){
		int themeId = getThemeSetting();
		Context context = ExtendedApplication.getAppContext();
		
		if(themeId == 10){
			return context.getResources().getColor(R.color.theme1_main_colour);
		}
		else if(themeId == 12){
			return context.getResources().getColor(R.color.theme3_main_colour);
		}
		else{
			return context.getResources().getColor(R.color.theme3_main_colour);
		}
	}
	
	public int getNavHeaderColor(){
		int themeId = getThemeSetting();
		Context context = ExtendedApplication.getAppContext();
		
		if(themeId == 10){
			return context.getResources().getColor(R.color.theme1_nav_header_background_colour);
		}
		else if(themeId == 12){
			return context.getResources().getColor(R.color.theme3_nav_header_colour);
		}
		else{
			return context.getResources().getColor(R.color.theme3_nav_header_colour);
		}
	}
	
	/**
	 * Returns the same theme1 table colour whichever theme is set.
	 */
	public int getTableColor(){
		int themeId = getThemeSetting();
		Context context = ExtendedApplication.getAppContext();
		
		if(themeId == 10){
			return context.getResources().getColor(R.color.theme1_general_table_colour_2);
		}
		else{
			return context.getResources().getColor(R.color.theme1_general_table_colour_2);
		}
	}
	
	/**
	 * Reads the stored setting again on each call, so a saved theme change shows up on the next
	 * lookup.
	 */
	public int getThemeSetting(){
		return AppSettings.getInstance().getThemeSetting();
	}
	
	public int getUpTextColour(){
		int themeId = getThemeSetting();
		int setting = AppSettings.getInstance().getUpDownColourSetting();
		Context context = ExtendedApplication.getAppContext();
		
		if(themeId == 10){
			if(setting == 10){
				return context.getResources().getColor(R.color.theme1_watchlist_up_text_colour);
			}
			else{
				return context.getResources().getColor(R.color.theme1_watchlist_down_text_colour);
			}
		}
		else if(themeId == 12){
			if(setting == 10){
				return context.getResources().getColor(R.color.theme3_general_green_text_colour);
			}
			else{
				return context.getResources().getColor(R.color.theme3_general_red_text_colour);
			}
		}
		else{
			if(setting == 10){
				return context.getResources().getColor(R.color.theme3_general_green_text_colour);
			}
			else{
				return context.getResources().getColor(R.color.theme3_general_red_text_colour);
			}
		}
	}
	
	public int resolveColor(int colorId){
		return ExtendedApplication.getAppContext().getResources().getColor(colorId);
	}
	
	/**
	 * "B" gives the bid colour, "S" the ask colour, and anything else the theme3 control colour. A
	 * null bidAsk throws NullPointerException from equals.
	 */
	public int getBidAskColor(String bidAsk) {
		Context context = ExtendedApplication.getAppContext();
		if(bidAsk.equals("B")) {
			return context.getResources().getColor(R.color.bidColor);
		} else if(bidAsk.equals("S")) {
			return context.getResources().getColor(R.color.askColor);
		} else {
			return context.getResources().getColor(R.color.theme3_control_colour);
		}
	}
	
	/**
	 * Acts only when the current background is a ColorDrawable; any other background, or none,
	 * leaves the view unchanged. The BorderDrawable is filled with color and shows only the
	 * requested sides. Because -1 is also opaque white (0xFFFFFFFF), white cannot be passed as an
	 * explicit fill.
	 */
	public static void applyBorderStyle(View view, boolean top, boolean bottom, boolean left, boolean right, int color){
		Drawable drawable = view.getBackground();
		if(drawable instanceof ColorDrawable){
			ColorDrawable colorDrawable = (ColorDrawable) drawable;
			int originalColor = colorDrawable.getColor();
			BorderDrawable borderDrawable = new BorderDrawable();
			// -1 means: keep the view's current background color
			if(color == -1){
				color = originalColor;
			}
			String logMessage = "applyBorderStyle toHexString : " + color + " " + Integer.toHexString(color);
			borderDrawable.setFillColor(color);
			borderDrawable.setBorderVisibility(top, bottom, left, right);
			view.setBackgroundDrawable(borderDrawable);
		}
	}
}
