package indi.shinado.piping.bridge;

/** Marks an ad agent that shows the app's own campaigns instead of a network's ads. */
public interface ICampaign {
}
