/*
 * Has no fields, so only its type carries meaning to subscribers.
 */
package com.ss.berris.billings

class WidgetUnlockEvent
