/*
 * An empty class: an instance carries no data, only its type.
 */
package billing

class ReloadInterstitialEvent
