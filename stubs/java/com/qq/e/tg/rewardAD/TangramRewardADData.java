/*
 * Stand-in for the ad SDK (ad services are not rebuilt): the data of a rewarded ad.
 */
package com.qq.e.tg.rewardAD;

public class TangramRewardADData {
}
