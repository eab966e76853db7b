/*
 * Wraps one handle: startUploadLog and stopUploadLog forward it to ac and ad, and the callback
 * field is what IlinkLogUploaderInsJniCallback invokes with the error code.
 */
package com.tencent.ilink.loguploaderins.manager

import com.tencent.ilink.loguploaderins.IlinkLogUploaderInsJniInterface

public class IlinkLogUploaderIns(val handle: Long) {

    public interface Callback {
        fun onUploadLogCompleteEvent(errcode: Int)
    }

    var callback: Callback? = null

    fun createIlinkLogUploaderIns(): Long {
        return IlinkLogUploaderInsJniInterface.aa()
    }

    fun startUploadLog(loginfo: ByteArray) {
        return IlinkLogUploaderInsJniInterface.ac(handle, loginfo)
    }

    fun stopUploadLog() {
        return IlinkLogUploaderInsJniInterface.ad(handle)
    }
}
