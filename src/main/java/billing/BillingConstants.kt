/*
 * Holds billing product IDs and the two product-type strings as companion constants, plus three
 * price strings that start empty and can be reassigned at runtime.
 */
package billing

class BillingConstants {
    companion object {
        val SUB_MONTHLY = "premium_monthly_sub"
        val SUB_YEARLY = "premium_yearly_sub"

        val SUBS = "subs"
        val INAPP = "inapp"

        val INAPP_SINGLE_DISCOUNT = "premium_single_discount"

        val INAPP_SINGLE = "premium_single"
        val INAPP_VIP = "premium_vip"

        val INAPP_VIP_ORIGINAL = "premium_vip_original"
        val INAPP_VIP_DISCOUNT = "premium_vip_discount"

        /**
         * These are var, so any code may overwrite them.
         */
        var PRICE_VIP_DISCOUNT = ""
        var PRICE_VIP_ORIGINAL = ""
        var PRICE_SINGLE = ""
    }
}
