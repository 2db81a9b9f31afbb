// Stand-in for the stadium video service SDK's channel (the SDK is served by no registry).
package com.cisco.svm.channel;

import java.io.Serializable;

public class SVMChannel implements Serializable {
    public String name;
    public int sessionNum;

    public SVMChannel(String name, int sessionNum) {
        this.name = name;
        this.sessionNum = sessionNum;
    }

    public String getName() {
        return name;
    }
}
