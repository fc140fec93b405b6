/*
 * Holds the Play Store details URL prefix, ending in id= for a package name.
 */
package configs

class ConfigHelper {
    companion object{
        fun getBaseMarketUrl() = "https://play.google.com/store/apps/details?id="
    }
}
