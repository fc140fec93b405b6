/*
 * Immutable event value holding a single read-only text string.
 */
package com.ss.arison

class RestartInitTextEvent(val text: String)
