/*
 * Declares an empty class; its instances carry no data, only their type.
 */
package com.ss.berris.themes

class ResetEvent
