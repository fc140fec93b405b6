/*
 * A marker class with no fields or methods; only its type tells one instance apart from other
 * objects.
 */
package com.ss.berris.configs.contacts

class EnableContactEvent
