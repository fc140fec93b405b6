package indi.shinado.piping.pipes.impl.manage;

/** The folder's items were reordered (their ScriptEntity indexes saved). */
public class OnAppIndexChangeEvent {
}
