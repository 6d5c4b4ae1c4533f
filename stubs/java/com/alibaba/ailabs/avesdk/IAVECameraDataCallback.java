// Stand-in for the device camera engine (com.alibaba.ailabs.avesdk); not the real library. The SDK
// only passes this callback through, and no camera frames ever arrive.
package com.alibaba.ailabs.avesdk;

public interface IAVECameraDataCallback {
}
