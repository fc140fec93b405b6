/*
 * A field-less event whose receivers can tell it only by its class.
 */
package com.ss.arison.multiple

class LockPluginEvent
