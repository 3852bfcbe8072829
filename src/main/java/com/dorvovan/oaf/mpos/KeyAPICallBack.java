/*
 * Forwards key-management results to a CallBackKeyInterface listener. Key check results are passed
 * as they are, and Result1LLVar replies are split by the instruction they answer. Handlers do
 * nothing while the listener or the event is null.
 */
package com.dorvovan.oaf.mpos;

import com.dorvovan.oaf.apiv2.CallBackKeyInterface;
import com.dorvovan.oaf.key.CheckKeyResult;
import com.dorvovan.oaf.key.Result1LLVar;

public class KeyAPICallBack {
    private CallBackKeyInterface callBackKeyInterface;

    public void setCallback(CallBackKeyInterface callBackKeyInterface) {
        this.callBackKeyInterface = callBackKeyInterface;
    }


    public void onEventMainThread(CheckKeyResult result) {
        if (callBackKeyInterface != null && result != null) {
            callBackKeyInterface.onReceiveCheckKeyResult(result);
        }

    }

    public void onEventMainThread(Result1LLVar event) {
        if (callBackKeyInterface != null && event != null) {
            // Public key, AID and PK certificate replies pass the whole event. Master key, working
            // key and MAC check replies pass only the state, and the TMS-key DES reply passes its
            // var. Other instructions, such as terminal attribute setting handled in
            // CardAPICallBack, are ignored here.
            switch (event.getInstruction()) {
                case SET_PUBLIC_KEY:
                    callBackKeyInterface.onReceivePbocSetPublicKey(event);
                    break;
                case SET_AID:
                    callBackKeyInterface.onReceivePbocSetAID(event);
                    break;
                case UPDATE_MASTER_KEY:
                    callBackKeyInterface.onReceiveUpdateMasterKey(event.getState());
                    break;
                case UPDATE_WORKING_KEY:
                    callBackKeyInterface.onReceiveUpdateWorkingKey(event.getState());
                    break;
                case DEVICE_CHECK_MAC:
                    callBackKeyInterface.onReceiveCheckMAC(event.getState());
                    break;
                case SET_PK_CERTIFICATE:
                    callBackKeyInterface.onReceiveSetPKCertificate(event);
                    break;
                case DEVICE_DESBYTMSKEY:
                    callBackKeyInterface.onReceiveDesByTmsKey(event.getVar());
                    break;
                default:
                    break;
            }
        }
    }

}
