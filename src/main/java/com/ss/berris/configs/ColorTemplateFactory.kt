package com.ss.berris.configs

import android.graphics.Color

/** Colours of the text kinds and the keyboard that a colour template sets together. */
class ConfigTemplate(val text: Int, val theme: Int, val result: Int, val keyboard: Int)

/** The colour templates offered by the colour picker (text, theme, result, keyboard). */
object ColorTemplateFactory {
    private val templates = listOf(
        "#00FF41,#008F11,#00FF41,#00FF41", "#FFFFFF,#00E5FF,#B2EBF2,#FFFFFF", "#FFB000,#FF6F00,#FFD54F,#FFB000",
        "#39FF14,#FFFFFF,#39FF14,#39FF14", "#FF2E63,#08D9D6,#EAEAEA,#08D9D6", "#E0E0E0,#FF1744,#E0E0E0,#FF1744",
        "#7DF9FF,#0077FF,#7DF9FF,#7DF9FF", "#F8F8F2,#BD93F9,#50FA7B,#FF79C6", "#FFEB3B,#FF9800,#FFFFFF,#FFEB3B"
    )

    @JvmStatic
    fun getTemplates(): List<ConfigTemplate> = templates.map { t ->
        val c = t.split(",").map { Color.parseColor(it) }
        ConfigTemplate(c[0], c[1], c[2], c[3])
    }
}
