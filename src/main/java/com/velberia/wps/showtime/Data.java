/*
 * Constants shared by the activity and the script bridge: the home and offline page URLs,
 * preference keys, auth result values and activity request codes.
 */
package com.velberia.wps.showtime;

public class Data {
    //APP主页地址
    public static final  String HOST_URL = "https://portal.example/m/index";
    //断网时显示的页面
    public static final  String ERROR_PAGE = "file:///android_asset/staticHtml/offline.html";
    //保存是否是第一次进Activity
    public static final  String IS_GUIDED = "is_guided";
    //首次进入App信息的保存
    public static final  String SHOWTIME_STORAGE = "showtime_storage";
    //保存是否认证成功
    public static final  String AUTH_RESULT = "auth_result";
    //请求码
    public static final  int AUTH_RESULT_CODE = 3;
    //认证结果相关的常量传值交互
    public static final  int AUTH_RESULT_SUCCESS = 1; //登陆成功
    public static final  int AUTH_RESULT_FAIL = 2;   //登陆失败
    //文件选择请求代码
    public static final  int FILE_CHOOSER_RESULT_CODE = 1;
    /**
     * MainActivity.onActivityResult switches on this code, the other chooser code and
     * AUTH_RESULT_CODE, so all three must stay distinct.
     */
    public static final  int FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5 = 2;
}
