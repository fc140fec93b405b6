package com.ss.berris;

/** A launcher that shows the icons of an icon pack (InternalConfigs.iconPack; IconPackApplyEvent applies a change). */
public interface IIconic {
}
