/*
 * Posted with the new VIP state; isSub defaults to false.
 */
package com.ss.berris.billings

class PremiumChangeEvent(val isVIP: Boolean, val isSub: Boolean = false)
