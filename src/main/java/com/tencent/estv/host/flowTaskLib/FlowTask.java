/*
 * A single step in a flow, given the shared data and the dispatcher that drives the flow.
 */
package com.tencent.estv.host.flowTaskLib;

/**
 * One step of a flow. It ends by calling the dispatcher's next() or error(), possibly later on
 * another thread.
 */
public abstract class FlowTask<T> {
    public abstract void process(T data, FlowTaskDispatcher<T> dispatcher);
}
