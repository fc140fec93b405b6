/*
 * Offers launcher settings as companion functions: the store page list, fixed flags, a privacy
 * page address and a theme version derived from the first two plugin ids and a startups string.
 */
package dimension

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ss.arison.plugins.PluginSettings
import com.ss.berris.themes.ThemeStore2Fragment

class DimensionHelper {
    companion object{
        /**
         * Returns a single theme store fragment that takes the given bundle as its arguments.
         */
        fun getStores(context: Context, bundle: Bundle?): List<Fragment>{
            return listOf<Fragment>(ThemeStore2Fragment().apply { arguments = bundle })
        }

        fun onCreate(context: Context) {

        }

        /**
         * Each later matching check overwrites version, so the last matching group wins and no
         * match gives 0; for example, plugin 1 set to 26 and startups "38" yields 438.
         */
        fun getThemeVersion(context: Context, startups: String): Int {
            val pluginSettings = PluginSettings(context)

            val pl01 = pluginSettings.getPluginId(1)
            val pl02 = pluginSettings.getPluginId(2)

            val content01Group = arrayOf(24, 25)

            val content02Group = arrayOf(27, 28, 29)

            var version = 0
            // Startups matching is by substring, so "124" also counts as containing "24".
            if (content01Group.contains(pl01) || content01Group.contains(pl02)
                    || startups.contains("24") || startups.contains("25")) {
                version = 344
            }

            if(pl01 == 26 || pl02 == 26 || startups.contains("26")){
                version = 346
            }

            if(content02Group.contains(pl01) || content02Group.contains(pl02)
                    || startups.contains("27") || startups.contains("28") || startups.contains("29")){
                version = 368
            }
            if(pl01 == 35 || pl02 == 35 || startups.contains("35")){
                version = 430
            }

            if(arrayOf(36, 37).contains(pl01) || arrayOf(36, 37).contains(pl02) || startups.contains("36") || startups.contains("37")){
                version = 436
            }

            val content = arrayOf(38, 39, 40, 41)
            // Each id in the group is checked as text against startups under the same substring
            // rule.
            if(content.contains(pl01) || content.contains(pl02) || content.any { startups.contains("$it") }){
                version = 438
            }


            return version
        }

        /**
         * Returns true whatever the state, as checkForUpdate and useSystemWallpaper also do.
         */
        fun hasThemes(): Boolean{
            return true
        }

        fun privacyUrl(): String{
            return "https://app.example/privacy/"
        }

        fun checkForUpdate(): Boolean{
            return true
        }

        fun useSystemWallpaper(): Boolean{
            return true
        }
    }
}
