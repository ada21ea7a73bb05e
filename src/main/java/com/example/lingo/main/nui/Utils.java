/*
 * Static helpers for the app's speech and translation features: creating a directory with a
 * three-way status code, building a display name and ID from the Android Build fields, turning
 * numeric error codes into Chinese user-facing messages, and checking that a path exists. The
 * methods share no state and need no call order. The private capitalize helper is used only by
 * getDeviceName, and the public ip field is not touched by any method here.
 */
package com.example.lingo.main.nui;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class Utils {

    /**
     * Log tag used by every log call in this class.
     */
    private static final String TAG = "DemoUtils";

    /**
     * Mutable process-wide value initialised to an empty string; no method in this class reads or
     * writes it.
     */
    public static String ip = "";


    /**
     * Returns 1 if the path already exists, 0 if mkdirs created it together with any missing
     * parents, and -1 if creation failed. exists() is true for plain files too, so a file at
     * dirPath also yields 1 even though no directory is there.
     */
    public static int createDir(String dirPath) {
        File file = new File(dirPath);
        if (file.exists()) {
            Log.w(TAG, "The directory [ " + dirPath + " ] has already exists");
            return 1;
        }

        // The separator is appended after the File object was built, so it only changes the path
        // text shown in the two log messages below.
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }

        // mkdirs returns false when any level cannot be created, for example without storage
        // permission, which leads to the -1 branch.
        if (file.mkdirs()) {
            Log.d(TAG, "create directory [ " + dirPath + " ] success");
            return 0;
        }

        Log.e(TAG, "create directory [ " + dirPath + " ] failed");
        return -1;
    }

    /**
     * Avoids repeating the manufacturer when the model already carries it. With manufacturer
     * "Samsung" and model "Samsung X", the result is "Samsung X". With "Google" and "Pixel 7", it
     * is "Google Pixel 7". startsWith is case-sensitive, so "samsung" with model "SM-G9" gives
     * "Samsung SM-G9". In the second branch the model is appended unchanged; only the manufacturer
     * is capitalised.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Passes Build.SERIAL through as-is, with no permission check or fallback value.
     */
    public static String getDeviceId() {
        return Build.SERIAL;
    }

    /**
     * Returns null for 0, which is the only case that leaves the message unset. Each listed code
     * gets a fixed message. action matters only for 240005. Any other code, including negative
     * ones, is handled by the range check in default, so every non-zero input gets a non-null
     * message.
     */
    public static String getUserFriendlyMsg(int errorCode, String action) {
        String userFriendlyMsg = null;
        // Cases match by value, not by position, so the later 14xxxx/17xxxx block works even
        // though it sits after the server codes.
        switch (errorCode) {
            case 0:
                break;

            // ===== 手机侧错误 (14xxxx/240xxx) =====
            case 140900:
                userFriendlyMsg = "语音引擎加载失败，请重启App";
                break;
            case 140901:
                userFriendlyMsg = "语音功能暂不可用，请重启App";
                break;
            case 240001:
                userFriendlyMsg = "语音配置文件损坏或丢失，请重新安装App";
                break;
            case 240002:
                userFriendlyMsg = "参数格式不正确，请稍后重试";
                break;
            case 240003:
                userFriendlyMsg = "初始化参数有误，请重启App";
                break;
            case 240004:
                userFriendlyMsg = "缺少必要参数，请重启App";
                break;
            case 240005:
                // Comparing in the form "init".equals(action) means a null action takes the else
                // branch instead of throwing.
                if ("init".equals(action)) {
                    userFriendlyMsg = "语音服务初始化失败，请重启App";
                } else {
                    userFriendlyMsg = "参数设置有误，请稍后重试";
                }
                break;
            case 240006:
                userFriendlyMsg = "系统内部回调异常，请重启App";
                break;
            case 240007:
                userFriendlyMsg = "语音服务状态异常，请点击录音按钮重新开始";
                break;
            case 240008:
                userFriendlyMsg = "语音引擎未就绪，请重启App";
                break;
            case 240009:
                userFriendlyMsg = "音频数据异常，请重新录音试试";
                break;
            case 240010:
                userFriendlyMsg = "操作顺序有误，请先开始录音";
                break;
            case 240011:
                userFriendlyMsg = "语音SDK未就绪，请重启App";
                break;
            case 240012:
                userFriendlyMsg = "语音服务正在处理中，请稍等几秒再试";
                break;
            case 240013:
                userFriendlyMsg = "语音服务状态异常，请重新开始使用";
                break;
            case 240014:
                userFriendlyMsg = "语音服务内部状态错误，请重启App";
                break;
            case 240015:
                userFriendlyMsg = "该功能暂不可用，请确认当前模式是否支持此操作";
                break;
            case 240020:
                userFriendlyMsg = "手机内存不足，请关闭其他应用后重试";
                break;
            case 240021:
                userFriendlyMsg = "文件读写权限不足，请在手机设置中允许App读写存储空间";
                break;
            case 240022:
                userFriendlyMsg = "无法创建文件夹，请在手机设置中允许App读写存储空间";
                break;
            case 240030:
                userFriendlyMsg = "语音引擎创建失败，可能是手机资源不足，请重启手机后重试";
                break;
            case 240031:
                userFriendlyMsg = "文本理解请求失败，请检查网络连接后重试";
                break;
            case 240040:
                userFriendlyMsg = "本地语音引擎启动失败，请重启手机后重试";
                break;
            case 240050:
                userFriendlyMsg = "麦克风设备选择失败，请检查麦克风是否正常工作";
                break;
            case 240051:
                userFriendlyMsg = "音频数据传输异常，请重新录音试试";
                break;
            case 240052:
                userFriendlyMsg = "麦克风没有正常工作，请检查是否允许了录音权限，或关闭其他正在使用麦克风的应用";
                break;
            case 240060:
                userFriendlyMsg = "对话助手启动失败，请稍后重试";
                break;
            case 240062:
                userFriendlyMsg = "云端服务返回了错误，请稍后重试";
                break;
            case 240063:
                userFriendlyMsg = "网络连接不安全，请检查网络环境（如VPN、代理）后重试";
                break;
            case 240064:
                userFriendlyMsg = "网络连接建立失败，请检查网络是否正常后重试";
                break;
            case 240065:
                userFriendlyMsg = "无法连接服务器，请检查网络连接后重试";
                break;
            case 240066:
                userFriendlyMsg = "域名解析失败，请检查网络连接后重试";
                break;
            case 240067:
                userFriendlyMsg = "服务器连接断开，请检查网络连接后重试";
                break;
            case 240068:
                userFriendlyMsg = "登录信息已失效，请重启App";
                break;
            case 240069:
                userFriendlyMsg = "网络连接被意外关闭，请稍后重试";
                break;
            case 240070:
                userFriendlyMsg = "身份验证失败，请重启App";
                break;
            case 240071:
                userFriendlyMsg = "服务器地址不可达，请检查网络连接后重试";
                break;
            case 240072:
                userFriendlyMsg = "数据发送失败，请检查网络连接后重试";
                break;
            case 240073:
                userFriendlyMsg = "数据接收失败，请检查网络连接后重试";
                break;
            case 240074:
                userFriendlyMsg = "服务器响应解析失败，请稍后重试";
                break;
            case 240075:
                userFriendlyMsg = "服务器内部错误，请稍后重试";
                break;
            case 240080:
                userFriendlyMsg = "语音引擎初始化超时，请稍后重试";
                break;
            case 240081:
                userFriendlyMsg = "参数设置超时，请稍后重试";
                break;
            case 240082:
                userFriendlyMsg = "唤醒词设置超时，请稍后重试";
                break;
            case 240083:
                userFriendlyMsg = "录音设备初始化超时，请稍后重试";
                break;
            case 240084:
                userFriendlyMsg = "停止识别超时，请稍等几秒再试";
                break;
            case 240085:
                userFriendlyMsg = "语音引擎关闭超时，请稍等几秒再试";
                break;
            case 240086:
                userFriendlyMsg = "唤醒词取消超时，请稍后重试";
                break;
            case 240087:
                userFriendlyMsg = "唤醒词添加超时，请稍后重试";
                break;
            case 240090:
                userFriendlyMsg = "客户端信息同步超时，请稍后重试";
                break;
            case 240091:
                userFriendlyMsg = "网络连接超时，请检查网络后重试";
                break;
            case 240092:
                userFriendlyMsg = "语音识别中间结果获取超时，请稍后重试";
                break;
            case 240093:
                userFriendlyMsg = "语音识别结果获取超时，请稍后重试";
                break;
            case 240094:
                userFriendlyMsg = "对话理解结果获取超时，请稍后重试";
                break;
            case 240095:
                userFriendlyMsg = "唤醒词确认结果获取超时，请稍后重试";
                break;
            case 240100:
                userFriendlyMsg = "语音服务操作超时，请稍后重试";
                break;
            case 240101:
                userFriendlyMsg = "语音服务响应超时，请稍后重试";
                break;

            // ===== 服务器返回的错误 =====
            case 40000001:
                userFriendlyMsg = "身份认证失败，请重启App";
                break;
            case 40000002:
                userFriendlyMsg = "发送的数据格式有误，请重启App";
                break;
            case 40000004:
                userFriendlyMsg = "长时间未发送音频数据，请重新开始录音";
                break;
            case 40000005:
                userFriendlyMsg = "请求过于频繁，请稍后再试";
                break;
            case 40000010:
                userFriendlyMsg = "服务试用期已结束或账户欠费，请联系开发者";
                break;
            case 40010001:
                userFriendlyMsg = "当前功能不支持，请更新App到最新版本";
                break;
            case 40010002:
                userFriendlyMsg = "指令不被支持，请更新App到最新版本";
                break;
            case 40010003:
                userFriendlyMsg = "无效的操作指令，请更新App到最新版本";
                break;
            case 40010004:
                userFriendlyMsg = "连接被提前断开，请重试";
                break;
            case 40020105:
                userFriendlyMsg = "应用配置不存在，请联系开发者";
                break;
            case 40020106:
                userFriendlyMsg = "应用密钥不匹配，请联系开发者";
                break;
            case 41010105:
                userFriendlyMsg = "长时间未检测到声音，请靠近麦克风说话或调大音量";
                break;
            case 41010120:
                userFriendlyMsg = "长时间未发送音频数据，请重新开始录音";
                break;
            case 41040201:
                userFriendlyMsg = "长时间未发送数据，请检查网络或重新开始录音";
                break;
            case 41040202:
                userFriendlyMsg = "发送数据过快，请正常语速说话";
                break;
            case 41040203:
                userFriendlyMsg = "音频格式不正确，请重新录音试试";
                break;
            case 41050008:
                userFriendlyMsg = "音频采样率不匹配，请重启App";
                break;
            case 51040101:
                userFriendlyMsg = "服务器内部错误，请稍后重试";
                break;
            case 51040103:
                userFriendlyMsg = "语音识别服务暂时不可用，请稍后重试";
                break;
            case 51040104:
                userFriendlyMsg = "语音识别服务响应超时，请稍后重试";
                break;
            case 51040105:
                userFriendlyMsg = "语音识别服务调用失败，请稍后重试";
                break;
            case 52010001:
                userFriendlyMsg = "服务器内部错误，请稍后重试";
                break;

            // More device-side codes listed outside the first block. Each value still appears only
            // once in the switch, which Java requires for case labels.
            case 140001:
                userFriendlyMsg = "翻译引擎初始化失败，请关闭App后重新打开试试";
                break;
            case 140008:
                userFriendlyMsg = "网络鉴权失败，请检查网络连接后重试";
                break;
            case 140011:
                userFriendlyMsg = "操作太频繁了，请稍等一下再试";
                break;
            case 140013:
                userFriendlyMsg = "当前状态无法执行此操作，请稍后再试";
                break;
            case 140903:
                userFriendlyMsg = "语音识别任务创建失败，请重启App";
                break;
            case 140908:
                userFriendlyMsg = "语音资源文件异常，请重新安装App或更新到最新版本";
                break;
            case 140910:
                userFriendlyMsg = "语音资源文件缺失，请重新安装App";
                break;
            case 144002:
                userFriendlyMsg = "翻译文本过长，请缩短内容后重试";
                break;
            case 144003:
                userFriendlyMsg = "登录凭证已过期，请重启App获取新的凭证";
                break;
            case 144004:
                userFriendlyMsg = "翻译服务响应超时，请检查网络连接后重试";
                break;
            case 144006:
                userFriendlyMsg = "翻译服务暂时不可用，请稍后重试";
                break;
            case 144103:
                userFriendlyMsg = "参数设置有误，请联系客服反馈此问题";
                break;
            case 170008:
                userFriendlyMsg = "存储权限不足，请在设置中允许App访问存储空间";
                break;
            case 170806:
                userFriendlyMsg = "安全凭证缺失，请重启App";
                break;
            case 170807:
                userFriendlyMsg = "安全凭证已过期，请重启App";
                break;
            case 999999:
                userFriendlyMsg = "语音组件加载失败，请重启手机后重试";
                break;

            // ===== 兜底处理 =====
            default:
                // The lower bound is inclusive and the upper bound is exclusive. An unlisted
                // 41010106 gets the generic server message. Unlisted 240099 or 60000000 gets the
                // restart-the-app message instead.
                if (errorCode >= 40000000 && errorCode < 60000000) {
                    userFriendlyMsg = "服务端返回了错误，请稍后重试";
                } else {
                    userFriendlyMsg = "语音服务出现异常，请重启App再试一次";
                }
                break;
        }
        return userFriendlyMsg;
    }

    /**
     * True for an existing file or directory alike. It tests existence only, not readability. The
     * error log is written only on the false path.
     */
    public static boolean isExist(String aimFile) {
        File file = new File(aimFile);
        if (!file.exists()) {
            Log.e(TAG, "打不开：" + aimFile);
            return false;
        }

        return true;
    }

    /**
     * Uppercases the first letter at the start and the first letter after each whitespace
     * character. Other letters are kept as they are rather than lowercased. null and empty input
     * are returned unchanged.
     */
    private static String capitalize(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        char[] arr = str.toCharArray();
        // The flag is cleared only by a letter, so leading non-letters pass through while it stays
        // set. "(abc def" becomes "(Abc Def", and "3d x" becomes "3D X".
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                // The uppercased character was already appended, so continue skips the plain
                // append below to avoid adding it twice.
                continue;
            } else if (Character.isWhitespace(c)) {
                // Whitespace re-arms the flag and is then copied by the append below. A run of
                // spaces just keeps the flag set until the next letter.
                capitalizeNext = true;
            }
            phrase.append(c);
        }
        // The output always has the same length as the input, because each character is appended
        // exactly once, either uppercased or unchanged.
        return phrase.toString();
    }



}
