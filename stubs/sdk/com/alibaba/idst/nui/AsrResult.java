// Stand-in for the cloud speech recogniser's SDK: a recognition result, as JSON text.
package com.alibaba.idst.nui;

public class AsrResult {
    public String asrResult;

    public AsrResult(String asrResult) {
        this.asrResult = asrResult;
    }
}
