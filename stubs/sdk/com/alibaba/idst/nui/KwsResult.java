// Stand-in for the cloud speech recogniser's SDK: a keyword result (the app gets none).
package com.alibaba.idst.nui;

public class KwsResult {
}
