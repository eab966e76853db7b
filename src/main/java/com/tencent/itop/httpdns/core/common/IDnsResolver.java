/*
 * Contract that DnsClient calls; T is the resolver's own answer type.
 */
package com.tencent.itop.httpdns.core.common;

/**
 * A way to look up a host; never returns null
 */
public interface IDnsResolver<T> {

    T resolve(String host);
}
