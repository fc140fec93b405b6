/*
 * An empty class: an instance carries no data, only its type.
 */
package com.quanobex.iconpack

class IconPackApplyEvent
