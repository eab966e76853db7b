/*
 * Lets a native completion event reach the Kotlin callback of the IlinkLogUploaderIns whose handle
 * it carries, so a manager must be registered before its events arrive and stops receiving them
 * once unregistered.
 */
package com.tencent.ilink.loguploaderins

// Entry points invoked from native code; maps native handles to their managers.
object IlinkLogUploaderInsJniCallback {
    @JvmStatic
    var instances = hashMapOf<Long, IlinkloguploaderInterfaceManager>()

    @JvmStatic
    fun registerInstance(
        handle: Long,
        instance: IlinkloguploaderInterfaceManager
    ) {
        // A duplicate handle throws rather than replacing the manager already stored.
        if (instances.containsKey(handle)) {
            throw AssertionError("Assertion failed")
        }
        instances.put(handle, instance)
    }

    @JvmStatic
    fun unregisterInstance(handle: Long) {
        instances.remove(handle)
    }

    @JvmStatic
    fun onUploadLogCompleteEvent(handle: Long, errcode: Int) {
        instances.get(handle)?.ilinkLogUploaderIns?.callback?.onUploadLogCompleteEvent(errcode)
    }
}
