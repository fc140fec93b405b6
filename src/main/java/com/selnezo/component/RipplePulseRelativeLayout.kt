/*
 * Wraps TypedArray.getValue so that an attribute that cannot be read yields null instead of false.
 */
package com.selnezo.component

import android.content.res.TypedArray
import android.util.TypedValue

fun TypedArray.getData(typedValue: TypedValue, styleId: Int): TypedValue? {
    return if (!getValue(styleId, typedValue)) null else typedValue
}
