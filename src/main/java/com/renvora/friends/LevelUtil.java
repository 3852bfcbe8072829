/*
 * Maps a VIP level number to an Android color resource id, which callers must resolve through
 * resources rather than use directly as a color value.
 */
package com.renvora.friends;

import com.renvora.mpos.R;

public class LevelUtil {

    public static int getLevelColor(int lv){
        switch (lv){
            case 1:
               return R.color.vip_level_1;
            case 2:
                return R.color.vip_level_2;

            case 3:
                return R.color.vip_level_3;
            case 4:
                return R.color.vip_level_4;
            case 5:
                return R.color.vip_level_5;
            case 6:
                return R.color.vip_level_6;
            case 7:
                return R.color.vip_level_7;
            case 8:
                return R.color.vip_level_8;
            case 9:
                return R.color.vip_level_9;
            // Any level outside 1 to 9, such as 0, -1 or 10, gets the level 1 color instead of
            // failing.
            default:
                return R.color.vip_level_1;
        }
    }

}
