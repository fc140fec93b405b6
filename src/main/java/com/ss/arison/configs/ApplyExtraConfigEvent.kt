/*
 * Immutable event value wrapping a single JSON object.
 */
package com.ss.arison.configs

import org.json.JSONObject

class ApplyExtraConfigEvent(val json: JSONObject)
