package production

import com.ss.berries.BuildConfig

// Facts of the "product" flavour dimension (product / pro)
object ProductionHelper {
    fun isPro(): Boolean = BuildConfig.FLAVOR_product == "pro"
}
