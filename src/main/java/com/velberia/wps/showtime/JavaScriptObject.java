/*
 * Bridge object that MainActivity registers on its WebView. Page scripts call it for back
 * navigation, sharing, version and channel queries, login and logout, while the activity calls its
 * non-annotated methods to run scripts in the page. Bridge calls arrive off the UI thread, so
 * methods that touch the WebView or start a login post a Runnable to a Handler created in the
 * constructor. Login state is read from the LoginData singleton.
 */
package com.velberia.wps.showtime;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velberia.wps.showtime.api.WpsLoginApi;
import com.velberia.wps.showtime.api.WpsLogoutApi;
import com.velberia.wps.showtime.data.LoginData;

import java.util.HashMap;
import java.util.Map;

public class JavaScriptObject {
    private Handler handler ;
    private Context mContxt;
    private WebView mWebView;
    private boolean isStartUp;
    public JavaScriptObject(Context mContxt, WebView mWebView){
        // A no-argument Handler binds to the Looper of the calling thread, so this object must be
        // built on the main thread, as onCreate does.
        handler = new Handler();
        this.mContxt = mContxt;
        this.mWebView = mWebView;
        isStartUp = true;
    }

    /**
     * 前端返回键事件。
     */
     @JavascriptInterface
    public void onBackPressed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Walks back through history starting one step behind, skipping entries that are
                // the offline page or equal the current URL. With history [home, offline, article]
                // and article current, step -1 hits offline, then step -2 finds home and goes back
                // two.
                final WebBackForwardList webBackForwardList = mWebView.copyBackForwardList();
                String currentUrl = mWebView.getUrl();
                int gobackIndex = -1;
                String backPageUrl = null;
                while (mWebView.canGoBackOrForward(gobackIndex)) {
                    //通过栈内找到跳转位置
                    int location = webBackForwardList.getCurrentIndex() + gobackIndex;
                    WebHistoryItem item = webBackForwardList.getItemAtIndex(location);
                    backPageUrl = item.getUrl();
                    if (backPageUrl.equals(Data.ERROR_PAGE) || currentUrl.equals(backPageUrl)) {
                        gobackIndex--;
                        backPageUrl = null; //跳过断网页面和当前页面，继续向前查找
                        continue;
                    } else {
                        //当backPageUrl与当前页面不同的时候进行跳转
                        mWebView.goBackOrForward(gobackIndex);
                        break;
                    }
                }
                // Any exception from the network check or from loadUrl is swallowed, so the steps
                // below still run.
                try {
                    //没有可返回的页面且网络可用时重新加载主页
                    if (backPageUrl == null && Utils.isNetworkAvailable(mContxt)) {
                        mWebView.loadUrl(Data.HOST_URL);
                    }
                } catch (Exception e) {

                }

                // With exactly two history entries and the offline page current, e.g. [home,
                // offline], this goes back one step to the first entry.
                if (webBackForwardList.getSize() == 2 && currentUrl.equals(Data.ERROR_PAGE)) {
                    mWebView.goBack();
                }
                Toast.makeText(mContxt,"刷新成功",Toast.LENGTH_SHORT).show();
         }
        });
    }

    @JavascriptInterface
    public void onGotoIndex() {
       handler.post(new Runnable() {
           @Override
           public void run() {
               mWebView.loadUrl("https://portal.example");
           }
       });

    }

    @JavascriptInterface
    public void quit() {
        ((Activity)mContxt).finish();
    }

    @JavascriptInterface
    public void share(final String title, final String url,final String iconUrl,final String content){
       handler.post(new Runnable() {
           @Override
           public void run() {
               // Page scripts pass (title, url, iconUrl, content), but Utils.share takes the same
               // values in a different order, so they are reordered here.
               Utils.share(mContxt,title,content,url,iconUrl);
           }
       });

    }

    @JavascriptInterface
    public float getVersionCode() {
        return Utils.getVersionCode(mContxt);
    }

    @JavascriptInterface
    public String getVersionName() {
        return Utils.getVerName(mContxt);
    }

    @JavascriptInterface //仅首次调用返回true
    public boolean getIsStartUp(){
        // The flag belongs to this instance, and onCreate makes a new instance, so each new
        // activity answers true once.
        if(isStartUp){
            isStartUp = false;
            return true;
        }else{
            return isStartUp;
        }
    }

    @JavascriptInterface
    public String getChannelNo(){

        try {
            PackageManager pm = mContxt.getPackageManager();
            // Reads the MTA_CHANNEL entry from the application meta-data. A fixed fallback is
            // returned only when the package lookup throws NameNotFoundException.
            ApplicationInfo applicationInfo = pm.getApplicationInfo(mContxt.getPackageName(),PackageManager.GET_META_DATA);
            return applicationInfo.metaData.getString("MTA_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return "wps";
        }
    }


    @JavascriptInterface
    public void qqLogin(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = (Activity)mContxt;
                WpsLoginApi api = new WpsLoginApi(activity);
                api.login("qq");
            }
        });
    }

    @JavascriptInterface
    public void wechatLogin(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = (Activity)mContxt;
                WpsLoginApi api = new WpsLoginApi(activity);
                api.login("wechat");
            }
        });
    }


    @JavascriptInterface
    public void pwdLogin(final String account,final String password){
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = (Activity)mContxt;
                WpsLoginApi api = new WpsLoginApi(activity);
                api.login(account, password);
            }
        });
    }

    @JavascriptInterface
    public String getwpsSid(){

        // Returns an empty string when logged out, never null, so page scripts can test for
        // emptiness.
        if(LoginData.instance().isLogin()){
            return LoginData.instance().getSession().getWpsSid();
        }else{
            return "";
        }
    }

    @JavascriptInterface
    public String getUserInfo(){
        if(LoginData.instance().isLogin()){
            // Wraps the session id in a single-key map so that Gson emits an object like
            // {"wpsSid": value}. Logged-out users get an empty string instead of JSON.
            Map<String,String> userInfo = new HashMap<String, String>();
            userInfo.put("wpsSid",LoginData.instance().getSession().getWpsSid());
            Gson gson = new Gson();
            return gson.toJson(userInfo);
        }else{
            return "";
        }
    }

    @JavascriptInterface
    public void logout(){
        // The toast appears before the login check, and the session is set to null whether or not
        // a remote logout was sent.
        Toast.makeText(mContxt,"注销成功",Toast.LENGTH_SHORT).show();
        if(LoginData.instance().isLogin()){
            new WpsLogoutApi((Activity)mContxt).logout(LoginData.instance().getSession().getWpsSid());
        }
        LoginData.instance().setSession(null);
    }

    public void showAlert(String msg){
        //转义后再拼入脚本，避免消息内容被当作脚本执行
        String escaped = msg == null ? null : msg.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
        // The escaped text goes inside double quotes in a javascript: URL, which the WebView runs
        // in the current page. A null message shows the text null.
        mWebView.loadUrl("javascript:alert(\"" + escaped + "\")");
    }

    public void keyBoardShow(){
        // Called from MainActivity's keyboard listener. These calls only have an effect if the
        // page defines global keyBoardShow and keyBoardHide functions.
        mWebView.loadUrl("javascript:keyBoardShow()");
    }

    public void keyBoardHide(){
        mWebView.loadUrl("javascript:keyBoardHide()");
    }
}
