/*
 * Pairs a native handle with an IlinkLogUploaderIns built on that same handle.
 */
package com.tencent.ilink.loguploaderins

import com.tencent.ilink.loguploaderins.manager.IlinkLogUploaderIns

public class IlinkloguploaderInterfaceManager(
    val handle: Long
) {
    val ilinkLogUploaderIns = IlinkLogUploaderIns(handle)
}
