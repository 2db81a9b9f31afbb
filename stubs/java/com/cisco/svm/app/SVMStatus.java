// Stand-in for the stadium video service SDK's status (the SDK is served by no registry).
package com.cisco.svm.app;

public class SVMStatus {
    public boolean ok;
    public String error;

    public SVMStatus(boolean ok, String error) {
        this.ok = ok;
        this.error = error;
    }
}
