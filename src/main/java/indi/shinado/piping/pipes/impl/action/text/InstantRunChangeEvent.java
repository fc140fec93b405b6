package indi.shinado.piping.pipes.impl.action.text;

/** The instant runs were changed: the launcher reloads them. */
public class InstantRunChangeEvent {
}
