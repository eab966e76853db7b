package com.tencent.estv.livesdk.service;

/**
 * Same service as PluginProcessService, declared without a process of its own: bound when the
 * local switch asks for the plugin to run in the game process.
 */
public class PluginService extends PluginProcessService {
}
