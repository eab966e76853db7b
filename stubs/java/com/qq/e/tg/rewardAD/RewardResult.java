/*
 * Stand-in for the ad SDK (ad services are not rebuilt): the reward a rewarded ad grants.
 */
package com.qq.e.tg.rewardAD;

public class RewardResult {
}
