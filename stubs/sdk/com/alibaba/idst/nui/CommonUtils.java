// Stand-in for the cloud speech recogniser's SDK: its work folder (the stand-in has no model files).
package com.alibaba.idst.nui;

import android.content.Context;

import java.io.File;

public class CommonUtils {
    public static boolean copyAssetsData(Context context) {
        return new File(getModelPath(context)).isDirectory() || new File(getModelPath(context)).mkdirs();
    }

    public static String getModelPath(Context context) {
        return new File(context.getFilesDir(), "nui").getAbsolutePath();
    }
}
