/*
 * Stand-in for the dynamic engine's video loader type (engine not rebuilt).
 */
package com.tencent.ams.dsdk.view.video;

public interface VideoLoader {
}
