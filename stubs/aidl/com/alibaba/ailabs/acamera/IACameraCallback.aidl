// Stand-in for the device camera engine's callback interface (com.alibaba.ailabs.acamera); not the
// real one. Only the member the SDK calls is declared.
package com.alibaba.ailabs.acamera;

interface IACameraCallback {
    void callback(String data);
}
