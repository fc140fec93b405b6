/*
 * Carries a result style as an int for subscribers to apply.
 */
package com.ss.arison.result.horizontal

class ResultStyleChangeEvent(val style: Int)
