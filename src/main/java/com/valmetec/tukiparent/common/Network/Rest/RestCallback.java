/*
 * Groups callback interfaces: a string result pair and a typed result pair, each with success and
 * failure, plus a three-outcome listener for permission requests.
 */
package com.valmetec.tukiparent.common.Network.Rest;

public class RestCallback {

    public interface CommonDelegate1 {
        void CallDidSuccess(String result);
        void CallFailedWithError(String result);
    }
    public interface CommonInfoDelegate<T> {
        void CallDidSuccess(T result);
        void CallFailedWithError(String result);

    }
    public interface Permissions {
        void Granted();
        void Denied();
        void NeverAskAgain();
    }
}
