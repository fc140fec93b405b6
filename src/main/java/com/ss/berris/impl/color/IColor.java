package com.ss.berris.impl.color;

import com.ss.aris.open.pipes.entity.Pipe;

/** A pipe giving its items a colour (e.g. an app's dominant icon colour). */
public interface IColor {
    int getColor(Pipe pipe);
}
