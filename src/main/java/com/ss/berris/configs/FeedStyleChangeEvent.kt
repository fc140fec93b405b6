/*
 * Posted with the index chosen from config_feed_styles in the settings.
 */
package com.ss.berris.configs

class FeedStyleChangeEvent(val style: Int)
