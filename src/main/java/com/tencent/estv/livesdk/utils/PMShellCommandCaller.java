/*
 * Sends a package-manager shell command for the app's own package directly through the package
 * manager service's Binder, skipping any shell process. The constructor fetches that Binder once
 * by reflection via maybeInit. reconcileSecondaryDexFiles then builds the argument array, and
 * execCmd marshals it into a single shell-command transaction. If the lookup fails, mPmBinder
 * stays null; the transact call then throws, and execCmd's catch only prints the error.
 */
package com.tencent.estv.livesdk.utils;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ResultReceiver;

import java.io.FileDescriptor;
import java.lang.reflect.Field;

public class PMShellCommandCaller {

    private Context mContext;
    private IBinder mPmBinder;

    //ShellCommand的 transactionID
    private static final int SHELL_COMMAND_TRANSACTION = ('_'<<24)|('C'<<16)|('M'<<8)|'D';

    public PMShellCommandCaller(Context context) {
        mContext = context;
        maybeInit();
    }

    /**
     * 执行ShellCommand命令
     */
    private void execCmd(String[] cmds){
        Parcel in = Parcel.obtain();
        Parcel out = Parcel.obtain();

        // The write order of three descriptors, the argument array, a null callback Binder and a
        // result receiver must match what the receiving side reads, or unmarshalling fails.
        in.writeFileDescriptor(FileDescriptor.in);
        in.writeFileDescriptor(FileDescriptor.out);
        in.writeFileDescriptor(FileDescriptor.err);
        in.writeStringArray(cmds);
        in.writeStrongBinder(null);
        new ResultReceiver(null).writeToParcel(in, 0);
        try {
            mPmBinder.transact(SHELL_COMMAND_TRANSACTION, in, out, 0);
            // Rethrows any exception the remote side wrote into the reply; the catch below only
            // prints it.
            out.readException();
        }  catch (Throwable e) {
            e.printStackTrace();
        }finally {
            // Recycling in finally returns both pooled parcels even when the transaction fails.
            in.recycle();
            out.recycle();
        }
    }

    /**
     * 通过反射获取PackageManager持有的mPM的Binder
     */
    private void maybeInit() {
        if (mContext != null) {
            if (mPmBinder == null) {
                Object pmObj = safeGetFieldVal(mContext.getPackageManager(), "mPM");
                // The instanceof check also rejects the null that safeGetFieldVal returns when the
                // field is missing or unreadable.
                if (!(pmObj instanceof IInterface)) {
                    return;
                }

                IBinder tempPmBinder = ((IInterface) pmObj).asBinder();
                if (tempPmBinder != null) {
                    mPmBinder = tempPmBinder;
                }
            }
        }
    }

    private Object safeGetFieldVal(Object object, String fieldName) {
        Object value = null;

        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            value = field.get(object);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    public void reconcileSecondaryDexFiles(){
        execCmd(new String[]{"reconcile-secondary-dex-files",mContext.getPackageName()});
    }


}
