/*
 * Builds the current interface manager from the handle aa returns and registers it so native
 * events can find it; deleting calls ab with the handle and then unregisters it.
 */
package com.tencent.ilink.loguploaderins

import com.tencent.ilink.loguploaderins.manager.IlinkLogUploaderIns

object IlinkloguploaderManager {
    /**
     * Only the latest manager is kept; reading it before any create call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var ilinkloguploaderInterfaceManager: IlinkloguploaderInterfaceManager

    fun createIlinkloguploaderInterfaceManager(): IlinkloguploaderInterfaceManager {
        val handle: Long = IlinkLogUploaderInsJniInterface.aa()
        ilinkloguploaderInterfaceManager = IlinkloguploaderInterfaceManager(handle)
        IlinkLogUploaderInsJniCallback.registerInstance(handle, ilinkloguploaderInterfaceManager)
        return ilinkloguploaderInterfaceManager
    }

    fun deleteIlinkloguploaderInterfaceManager(ilinkloguploaderInterfaceManager: IlinkloguploaderInterfaceManager) {
        IlinkLogUploaderInsJniInterface.ab(ilinkloguploaderInterfaceManager.handle)
        IlinkLogUploaderInsJniCallback.unregisterInstance(ilinkloguploaderInterfaceManager.handle)
    }

    fun setIlinkLogUploaderInsCallback(callback: IlinkLogUploaderIns.Callback?) {
        // Targets the stored manager, so a create call must come first.
        ilinkloguploaderInterfaceManager.ilinkLogUploaderIns.callback = callback
    }
}
