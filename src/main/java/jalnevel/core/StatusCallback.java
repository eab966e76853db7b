package jalnevel.core;

/**
 * Has no methods; StatusCheckThread casts it to JalneVelLive.StatusCheckCallback.
 */
public interface StatusCallback {
}
