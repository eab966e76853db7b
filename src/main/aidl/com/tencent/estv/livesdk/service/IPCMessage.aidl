package com.tencent.estv.livesdk.service;

parcelable IPCMessage;
