/*
 * Hosts the web app in a single WebView. onCreate configures the view, registers the
 * JavaScriptObject bridge as androidbridge and loads the home URL. It also installs clients that
 * hand non-http links to other apps, load the offline page on main-frame errors, and show a
 * loading dialog while pages load. The back key runs the same history scan as the bridge's
 * onBackPressed. onActivityResult answers pending file-chooser callbacks, reloads after a
 * successful auth result and forwards other request codes to the third-party login API.
 */
package com.velberia.wps.showtime;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.velberia.wps.showtime.api.ThirdPartyLoginApi;
import com.mob.MobSDK;

public class MainActivity extends AppCompatActivity {

    private WebView webView;
    /**
     * Time of the last back press that showed the exit hint. It is 0 until then, so the first
     * press always shows the hint.
     */
    private long mExitTime;
    private LoadingDialog mLoading;

    /**
     * Pending file-chooser callbacks, one per WebView API style. Each is stored when a chooser
     * opens and cleared after onActivityResult delivers a value.
     */
    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;

    private JavaScriptObject jsObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobSDK.init(this);
        setContentView(R.layout.activity_main);

        mLoading = new LoadingDialog(this,R.style.CustomDialog);
        webView = findViewById(R.id.webView);
        //开启javascript
        webView.getSettings().setJavaScriptEnabled(true);
        //关闭密码保存提醒
        webView.getSettings().setSavePassword(false);
        //防止WebView字体变化
        webView.getSettings().setTextZoom(100);
        //JS 监听连接
        jsObject = new JavaScriptObject(this,webView);
        // Page scripts reach the bridge as the global object androidbridge; only its
        // @JavascriptInterface methods are exposed.
        webView.addJavascriptInterface(jsObject, "androidbridge");


        if (Build.VERSION.SDK_INT >= 21) {
            WebSettings webSettings = webView.getSettings();
            // Blocks http subresources on https pages. The setter exists only from API 21, hence
            // the version check.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);//注意是在高版本才有的
        }

        webView.loadUrl(Data.HOST_URL);

        //添加页面回调对象
        webView.setWebViewClient(
                new WebViewClient(){
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (url.startsWith("file://")){
                            webView.getSettings().setJavaScriptEnabled(false);
                        }
                        else{
                            webView.getSettings().setJavaScriptEnabled(true);

                        }
                        // Because every https URL also starts with "http", the first test alone
                        // decides. Web links stay in the WebView, while other schemes such as tel:
                        // or mailto: go to an ACTION_VIEW intent.
                        if (url.startsWith("http") || url.startsWith("https"))
                            return super.shouldOverrideUrlLoading(view, url);
                        else
                        {
                            // If no app handles the scheme, startActivity throws
                            // ActivityNotFoundException, and the URL is then left to the default
                            // handling.
                            try {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                                return true;
                            }
                            catch(Exception e)
                            {
                                System.out.println(e.toString());
                                System.out.println(url);
                                return super.shouldOverrideUrlLoading(view, url);
                            }

                        }
                    }

                    //低于 Api 23
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                        Log.i("onReceivedError", "onReceivedError: ------->errorCode" + errorCode+":"+description);
                        // On API 23+ the newer overload's super calls this method for main-frame
                        // errors, so returning here keeps the offline page from loading twice.
                        if (Build.VERSION.SDK_INT >= 23){
                            return;
                        }
                        showOffline();
                    }
                    //Api 23 及以上
                    @TargetApi(23)
                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        Log.i("onReceivedError", "onReceivedError: "+error.toString());
                        super.onReceivedError(view, request, error);
                        // Only main-frame failures replace the page; a failed image or script
                        // leaves the current page shown.
                        if (request.isForMainFrame())
                            showOffline();
                        Log.i("onReceivedError", "onReceivedError: ------->errorCode");
                    }

                    @TargetApi(23)
                    @Override
                    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                        Log.i("onReceivedError", "onReceivedError: "+errorResponse.toString());
                        // HTTP error statuses are only logged, and whatever error page the server
                        // returned stays visible.
                        super.onReceivedHttpError(view, request, errorResponse);
                    }
                }
        );
        //添加页面加载回调对象
        webView.setWebChromeClient(new WebChromeClient(){
                                       // Has no @Override because it is not part of the public
                                       // WebChromeClient API. Older WebViews look it up by name,
                                       // so the signature must stay exact.
                                       public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                                           openFileChooserImpl(valueCallback);
                                       }
                                       public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,FileChooserParams fileChooserParams) {
                                           openFileChooserImplForAndroid5(filePathCallback);
                                           // Returning true tells the WebView the callback was
                                           // taken; onActivityResult answers it later.
                                           return true;
                                       }
                                       public void onProgressChanged(WebView view, int newProgress){
                                           // show is called on every progress step below 100 and
                                           // hide at exactly 100, so the dialog stays up for the
                                           // whole load.
                                           if (newProgress == 100)
                                           {
                                               mLoading.hide();
                                           }
                                           else{
                                               mLoading.show();
                                           }
                                           super.onProgressChanged(view, newProgress);
                                       }
                                   }
        );
        webView.getSettings().setDomStorageEnabled(true);
        //启动时无网络则显示断网页面
        if (!Utils.isNetworkAvailable(this))
            showOffline();

        // Keyboard visibility changes are passed to page scripts through the bridge, without the
        // height argument.
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {

                jsObject.keyBoardShow();

            }

            @Override
            public void keyBoardHide(int height) {
                jsObject.keyBoardHide();
            }
        });


    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // checkQuit acts only when there is no history to go back to, either showing the exit
            // hint or finishing. The scan below then handles in-page back navigation.
            checkQuit();
            final WebBackForwardList webBackForwardList = webView.copyBackForwardList();
            String currentUrl = webView.getUrl();
            int gobackIndex = -1;
            String backPageUrl = null;
            // Same skip rule as the bridge's onBackPressed, but when no earlier page is found this
            // does not reload home.
            while(webView.canGoBackOrForward(gobackIndex)){
                //通过栈内找到跳转位置
                int location = webBackForwardList.getCurrentIndex() + gobackIndex;
                WebHistoryItem item = webBackForwardList.getItemAtIndex(location);
                backPageUrl = item.getUrl();
                if(backPageUrl.equals(Data.ERROR_PAGE) || currentUrl.equals(backPageUrl)){
                    gobackIndex--;
                    backPageUrl = null; //跳过断网页面和当前页面，继续向前查找
                    continue;
                }else{
                //当backPageUrl与当前页面不同的时候进行跳转
                    webView.goBackOrForward(gobackIndex);
                    break;
                }
            }
            if(webBackForwardList.getSize() == 2 && currentUrl.equals(Data.ERROR_PAGE)){

                webView.goBack();
            }
            // Consuming every back press keeps the default handler from closing the activity, so
            // leaving happens only through checkQuit.
            return true;
        }
        return false;
    }

    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        mUploadMessage = uploadMsg;
        // Offers only images through the system chooser. The pick comes back under
        // FILE_CHOOSER_RESULT_CODE.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i,
                getString(R.string.choose_files)), Data.FILE_CHOOSER_RESULT_CODE);
    }

    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
        mUploadMessageForAndroid5 = uploadMsg;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");
        // The explicit ACTION_CHOOSER wrapper lets a title be set. onActivityResult hands back at
        // most one Uri.
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.choose_images));
        startActivityForResult(chooserIntent, Data.FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5);
    }

    /*区分不同的activityresult,然后分类处理数据*/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode){
            case Data.FILE_CHOOSER_RESULT_CODE:
                // Cancelling, or getting no intent back, yields null. That null is still delivered
                // so the page's file input gets an answer, and the field is then cleared so a
                // later result is ignored.
                Uri result = intent == null || resultCode != RESULT_OK ? null
                        : intent.getData();
                if (mUploadMessage == null)
                    return;
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
                break;
            case Data.FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5:
                Uri result1 = intent == null || resultCode != RESULT_OK ? null
                        : intent.getData();
                if (mUploadMessageForAndroid5 == null)
                    return;
                // The array form gets an empty array on cancel rather than null.
                if (result1 != null) {
                    mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result1});
                } else {
                    mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
                }
                mUploadMessageForAndroid5 = null;

                break;
            case Data.AUTH_RESULT_CODE:
                // A missing intent counts as failure. An intent without the extra defaults to
                // success and triggers a reload.
                int result2 = intent == null ? Data.AUTH_RESULT_FAIL
                        : intent.getIntExtra(Data.AUTH_RESULT,Data.AUTH_RESULT_SUCCESS);
                if(result2 == Data.AUTH_RESULT_SUCCESS){
                    webView.reload();
                }
                break;
            default:
                // Any other request code goes to the super implementation and then to the
                // third-party login singleton.
                super.onActivityResult(requestCode, resultCode, intent);
                ThirdPartyLoginApi.getInstance().onActivityResult(requestCode,resultCode,intent);
                break;
        }
    }

    private void showOffline(){
        showStaticPage(Data.ERROR_PAGE);
    }
    private void showStaticPage(String url){
        webView.loadUrl(url);
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        // Changes only the translucent-status bit. When on, OR adds the bit to flags 0 and leaves
        // other set bits alone. When off, AND with the bit's complement clears just that bit.
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void checkQuit(){
        if(webView.canGoBack())
            return;
        // Two presses within 2000 ms quit. A press at t=0 shows the hint and records the time, and
        // a second press at t=1500 finishes. A second press at t=2500 only shows the hint again.
        if (System.currentTimeMillis() - mExitTime > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing a still-visible dialog before the activity's window goes away avoids a
        // leaked-window error.
        if (mLoading.isShowing())
            mLoading.dismiss();
        super.onDestroy();
    }

    public void authSuccess(){
        // The reload lets the page pick up the new login state, like the AUTH_RESULT_CODE branch
        // in onActivityResult.
        webView.reload();
    }



}
