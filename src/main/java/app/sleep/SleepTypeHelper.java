/*
 * Maps a sleep type code to its display name, icon, advice text and suggested wake time, and holds
 * no state even though it is a ViewModel. An unknown code gets an empty name, icon -1, the general
 * tip and a 07:30 wake time.
 */
package app.sleep;

import cn.seltador.ease.R;

import androidx.lifecycle.ViewModel;

import java.time.LocalTime;

// sleepType: 1 early, 2 middle, 3 late
public class SleepTypeHelper extends ViewModel {

    public String getTypeName(int sleepType) {
        switch (sleepType) {
            case 1:
                return "早睡型";
            case 2:
                return "中间型";
            case 3:
                return "晚睡型";
            default:
                return "";
        }
    }

    public int getIconRes(int sleepType) {
        switch (sleepType) {
            // All three known types share one icon.
            case 1:
            case 2:
            case 3:
                return R.mipmap.default_icon;
            default:
                return -1;
        }
    }

    public String getTip(int sleepType) {
        switch (sleepType) {
            // Only type 1 has its own tip; types 2 and 3 and unknown codes share the default.
            case 1:
                return "上午您的精力更加充沛，更适合处理重要的事务，设置一个睡眠提醒，让自己早早入睡吧";
            default:
                return "设置睡眠提醒，试着早些让自己入睡，保障一天精力充沛";
        }
    }

    public LocalTime getWakeTime(int sleepType) {
        switch (sleepType) {
            case 1:
                return LocalTime.of(7, 30);
            case 2:
                return LocalTime.of(7, 45);
            case 3:
                // The three known types give wake times of 07:30, 07:45 and 08:00.
                return LocalTime.of(8, 0);
            default:
                return LocalTime.of(7, 30);
        }
    }
}
