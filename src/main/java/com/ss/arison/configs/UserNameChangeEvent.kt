/*
 * Marker class with no fields; its type alone signals the change.
 */
package com.ss.arison.configs

class UserNameChangeEvent
