/*
 * Stand-in for the ad SDK's stat event target (ad services are not rebuilt).
 */
package com.qq.e.comm.plugin.stat;

public class StatEventTarget {
}
