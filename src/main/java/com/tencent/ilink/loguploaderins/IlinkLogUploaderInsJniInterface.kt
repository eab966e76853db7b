/*
 * Declares native functions; all but aa take a Long handle, and ac also takes a byte array.
 */
package com.tencent.ilink.loguploaderins

object IlinkLogUploaderInsJniInterface {
    @JvmName("aa")
    external fun aa(): Long

    @JvmName("ab")
    external fun ab(handle: Long)

    @JvmName("ac")
    external fun ac(handle: Long, loginfo: ByteArray)

    @JvmName("ad")
    external fun ad(handle: Long)

    //コールバック関数一覧
    //onUploadLogCompleteEvent
}
