/*
 * Sends one synchronous request to a KMon server at the given address on the fixed KOM port, with
 * a 10000 ms timeout. It bumps a static counter shared by all instances and returns the response
 * text only when the operation has finished with result 0. In every other case it returns null.
 */
package com.custom.android.kmon.utils;

import android.util.Log;

import com.custom.android.kmon.communication.SocketCommClientKMon;
import com.custom.android.kmon.communication.SocketCommKMon;

public class KMonClientUtils {

    public String PerformRequest(String reqKimServer, String destinationAddress) {
        ++requestCounter;
        SocketCommClientKMon kSock = new SocketCommClientKMon(SocketCommKMon.SERVER_PORT_KOM);
        int timeoutOperationClientMs = 10000;
        kSock.StartClientReqRespSync(destinationAddress, reqKimServer, timeoutOperationClientMs, requestCounter);
        String response = null;
        // Both checks are needed: a request that is still in progress, or one with a non-zero
        // result, gives no usable response, so null is returned.
        boolean inProgress = kSock.GetOperationInProgress();
        int res = kSock.GetOperationResult();
        if (!inProgress && res == 0) {
            response = kSock.GetOperationResponse().GetResponse();
            Log.d("MARCOS", "PerformRequest client get response=" + response);
        }
        return response;
    }

    public static int requestCounter;


}
