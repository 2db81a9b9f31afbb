// Stand-in for the stadium video service SDK's file channel observer.
package com.cisco.svm.file;

public interface ISVMFileObserver {
    void onFile(String channelName, String filename, Integer fileType);
}
