// Stand-in for the ads SDK's reward item, handed to the rewarded listener when the user earns
// the reward. Plain stand-in, no network.
package com.google.android.gms.ads.reward;

/**
 * The real RewardItem has getType() and getAmount(), while this one has no members.
 */
public final class RewardItem {
}
