// Stand-in for the stadium video service SDK's Wi-Fi readings (the SDK is served by no registry).
package com.cisco.svm.net;

public class SVMWifiInfo {
    public int rssi;
    public String bssId;
    public String apName;
}
