/*
 * Maps a single ski/non-ski flag to a web app's name and its on and off button-bar icons. Every
 * method picks its ski value when the flag is true.
 */
package com.ixdalio.meteocommon.util;

import com.ixdalio.meteocommon.R;

public class WebappUtil {
    
    public static int getWebappButtonbarIconOn(boolean isSki) {
        
        return isSki ? R.drawable.ico_tab_meteoski_on : R.drawable.ico_tab_meteofun_on;
    }
    
    public static int getWebappButtonbarIconOff(boolean isSki) {
        
        return isSki ? R.drawable.ico_tab_meteoski_off : R.drawable.ico_tab_meteofun_off;
    }
    
    public static String getWebappName(boolean isSki) {
        
        return isSki ? "meteoski" : "meteofun"; 
    }

}
