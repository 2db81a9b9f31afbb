// Stand-in for the stadium video service SDK's data channel observer.
package com.cisco.svm.data;

public interface ISVMDataObserver {
    void onData(String channelName, byte[] data);
}
