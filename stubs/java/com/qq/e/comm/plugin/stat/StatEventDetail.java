/*
 * Stand-in for the ad SDK's stat event detail (ad services are not rebuilt).
 */
package com.qq.e.comm.plugin.stat;

public class StatEventDetail {
}
