package com.ss.arison.configs

// TODO(merge): first parameter `val type: ITextureAris.ColorType` (com.ss.aris.open.console.functionality) once that type exists
class TextColorSetEvent(val value: Int)
