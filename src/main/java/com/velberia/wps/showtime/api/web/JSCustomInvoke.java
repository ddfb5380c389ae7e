/*
 * Exposes a JavaScript bridge object for an Android WebView. Pages call its @JavascriptInterface
 * methods, and nearly all of them forward to the host's JsCallback set through setJsCallback; when
 * no callback is set they do nothing or return a default. Generic calls go through invoke, which
 * looks up a JsHandler by method name in the DefaultServiceRegistry, parses the data into a
 * JsParamsEntity and runs the handler on the UI thread. Handlers answer through succeed or error,
 * which build a JSON result and evaluate a named JavaScript function in the callback's WebView.
 * The same registry holds Activitylistener instances, which the inner listener asks in order about
 * back and close-window events.
 */
package com.velberia.wps.showtime.api.web;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JSCustomInvoke {
	public static final String JS_NAME = "splash";
	public static final String JS_PCHOME_NAME = "pchome";
	public static final String JS_READ_NAME = "read";
	public static final String JS_NATIONAL_NAME = "national";
	public static final String JS_FIND_NAME = "find";
	/**
	 * Shared by invoke, on and the inner listener, so handlers, event handlers and activity
	 * listeners all come from this one instance.
	 */
	public final DefaultServiceRegistry mServiceRegistry = new DefaultServiceRegistry();

	public JSCustomInvoke() {
	}

	/**
	 * Host implementation that the bridge methods delegate to. It stays null until setJsCallback
	 * is called, and each forwarding method checks it at the moment of use rather than at bridge
	 * creation.
	 */
	public JsCallback mCallback;

	public void setJsCallback(JsCallback callback) {
		mCallback = callback;
	}

	/**
	 * Host-side operations behind the bridge; most bridge methods map onto one of these, and
	 * getWebview supplies the WebView in which callback results are evaluated as JavaScript.
	 */
	public interface JsCallback {
		Activity getActivity();

		String getDevieInfo();

		void startNewActivity(String tag, String left_str);

		void onBackPressed(boolean mForceQuit);

		void trackingInfo(String junping);

		void dataStatistics(String category, String action);

		void collectData(String str);

		void collectDataV3(String action, String sourceStr);

		void installShortCut(String name, String url, String iconUrl, String type);

		void installShortCutEx(String jsonStr);
		
		void loadHyperlink(String url, String openMode);

		String getUserMail();

		void emailDilivered(boolean isPCIntercept);

		void sendGetPcHomeEmail(String email);

		void openFile(String sourcePath, Bundle bundle, String openMode);

		void setLoginParams(String params);
		
		WebView getWebview();

		void setSwipeRefreshEnabled(boolean isEnabled);

		void sendFeedbackInfo(String title, String helpTipsTitle, String helpTipsUrl,
							  String bodyTips, String contactNumTips, String addFileTips, String addFile, int feedbackCode);
		void refreshWebviewByUrl(String referer);
		void download(String fileName, String filePath);

		void autoShowNativeAd(String adParams);

		String getNativeAdRect(String adParams);


		void intentSchemeURI(String url, int startActivityIfNeeded);
		boolean isInstalledApp(String packageName);

		void startPremiumActivity(String str);

		String httpGet(String url, String params,int retry);

		String httpPost(String url, String params, String body, int retry);
		
		void asynHttpGet(String url, String params,String callback,int retry);

		void asynHttpPost(String url, String params, String body, String callback, int retry);

		boolean isInReadingHistory(long id);

		void putReadingToHistory(long id, String name, String path, long time, String extra);
		
		void setRequestedOrientation(int i);
		
		boolean isSupportLaunchDeeplink(String url,String packageName);
		/**
		 * 调用方法进行客户端支付
		 * 
		 * @param paymentWay
		 * 		进行支付方式
		 */
		void startPaymentActivity(String paymentWay);


		void startMyCunponActivity();
		
		void jumpURI(String openMode,String url,String jsonParams);
		
		void setClipboardText(String str);
		
		void showToast(String str);
		
		void startPurchasingMembershipActivity(String str);

		void startPurchasingMemberPopupWindow(String str);

		void startPurchasingPDFPopupWindow(String str);

		void startClientPay(String str);

		void startMemberCenterH5Activity(String str);

		void startPurchasingRicesActivity();
		// 购买稻米
		void startPurchasingRicesActivity(String str);
		// 支付
		void startGooglePay(String str,String mode,String type,String client_source);

		boolean isPremiumMember();

		boolean checkPDFToolkit();

		void setShareParams(String img_url, String web_url, String title, String content);

		void paypalComplete(String status, String token);

		void hideTitleBar();

		void goToLogin();
		void goToLoginAndCallBack();
		void goToLoginAndCallBackUserInfo();

		void requestSession();
		void requestSessionUserInfo();

		void loginCallback();

		String getPaymentWay();
		
		void showExperience(String uri);
		
		void showShareDialog(String left_str, String right_str, String desc_asset, String share_asset);
		
		void customType(String customType);
		void openDefinedInterface(String modules, String json);

		void showDownloadTemplate(int isCharge, int moban, String img_h5,
                                  String file_id, String extend_str);

		void creditsRedeem(String orderId);
		void showTemplateDetailDialog(int templateType, String fileID, String jsonString, String extFlag);

		void showDocerForeignTemplate();

		void startScannerCamera();

		void showTemplate(String type, String category);
		
		void startOpenPdfToolKitFile(int pdftype);
	}

	/**
	 * Fans back and close-window events out to the registry's listeners in list order and stops at
	 * the first that returns true, so earlier listeners take precedence; an empty list returns
	 * false, leaving the event unhandled.
	 */
	private class JSCustomInvokeListener implements Activitylistener {

		@Override
		public boolean onBack() {
			List<Activitylistener> activitylistener = mServiceRegistry.getActivitylistener();
			// The list size is read on each pass, and a listener that reports handled ends the
			// scan before later ones are asked.
			for(int i = 0; i < activitylistener.size(); i++){
				if (activitylistener.get(i).onBack()) {
					return true;
				}
			}
			return false;
		}

		@Override
		public boolean onCloseWindow() {

			List<Activitylistener> activitylistener = mServiceRegistry.getActivitylistener();
			for(int i = 0; i < activitylistener.size(); i++){
				if (activitylistener.get(i).onCloseWindow()) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Contract for page-level listeners: returning true means the event was consumed and no later
	 * listener is asked.
	 */
	public static interface Activitylistener {
		// 返回操作
		boolean onBack();

		/**
		 * 执行页面关闭操作
		 */
		// 关闭当前页面
		boolean onCloseWindow();
	}

	/**
	 * Created once per bridge and handed out by getJSCustomInvokeListener, so the host always
	 * receives this same composite listener.
	 */
	public final Activitylistener mJSCustomInvokeListener = new JSCustomInvokeListener();

	public Activitylistener getJSCustomInvokeListener() {
		return mJSCustomInvokeListener;
	}
	@JavascriptInterface
	public void invoke(String method, final String data, String sCbMethod) {
		// Built before the lookup so the handler can later pass it to succeed or error, which read
		// the calling method and callback function name from it.
		final JsCallbackEntity jsCallbackEntity = new JsCallbackEntity(this, method, sCbMethod);

		final JsHandler handler = mServiceRegistry.getHandler(method);
		if (handler == null) {
			return;
		}
		// 在主线程执行
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Parsing happens inside the runnable, so malformed data raises a
					// JSONException that is only printed; the handler is then skipped and the page
					// receives nothing.
					JsParamsEntity entity = JsParamsEntity.create(data);
					handler.handle(entity, jsCallbackEntity);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 注册事件
	 * 
	 * @param method
	 * @param sCbMethod
	 */
	@JavascriptInterface
	public void on(String method, String sCbMethod) {
		// Binds a JavaScript function to an event handler without running anything now; a method
		// with no registered event handler is ignored.
		final JsCallbackEntity jsCallbackEntity = new JsCallbackEntity(this, method, sCbMethod);
		if (null != mServiceRegistry.getEventHandler(method)) {
			mServiceRegistry.getEventHandler(method).setJsCallbackEntity(jsCallbackEntity);
		}
	}

	/**
	 * 成功
	 * 
	 * @param jsCallbackEntity
	 * @param object
	 */
	public void succeed(final JsCallbackEntity jsCallbackEntity, JSONObject object) {
		// Code 16776960 makes callback build errMsg as "<method>:ok" itself, so the info string
		// passed here is not what ends up in errMsg. For calling method "share" and object
		// {"url":"x"}, the page receives {"errMsg":"share:ok","code":16776960,"url":"x"}.
		callback(jsCallbackEntity, object, 16776960, jsCallbackEntity.getCallingMethod() + ":ok");
	}

	/**
	 * 错误
	 * 
	 * @param entity
	 * @param code
	 * @param error
	 */
	public void error(final JsCallbackEntity entity, int code, String error) {
		// The code chooses the message format in callback: 16712191 prefixes error with the
		// calling method name, 16776961 yields "<method>:cancel" and ignores error, and any other
		// code sends error unchanged. No data is merged, so only errMsg and code reach the page.
		callback(entity, null, code, error);
	}

	/**
	 * 
	 * 获取设备信息
	 * 
	 * @return
	 */
	@JavascriptInterface
	public String jsGetDeviceInfo() {
		// Called directly rather than posted, because the value must be returned synchronously to
		// JavaScript on the bridge thread; without a callback the page receives null.
		if (null != mCallback) {
			return mCallback.getDevieInfo();
		}
		return null;
	}

	@Deprecated
	@JavascriptInterface
	public void jsCustomType(final String type) {
		// Bridge methods are invoked off the UI thread, so this call is posted to the UI thread,
		// and the null check runs when the runnable executes, not when JavaScript calls.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mCallback != null) {
					mCallback.customType(type);
				}
			}
		});
	}

	@Deprecated
	@JavascriptInterface
	public void jsShowExperiece(final String uuid) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mCallback != null) {
					mCallback.showExperience(uuid);
				}
			}
		});
		
	}

	@JavascriptInterface
	public void jsShowDownloadTemplate(final int isCharge, final int moban, final String img_h5, final String file_id, final String extend_str) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mCallback != null) {
					mCallback.showDownloadTemplate(isCharge, moban, img_h5, file_id, extend_str);
				}
			}
		});
	}
	
	@JavascriptInterface
	public void shareWx(final String title, final String url) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mCallback != null) {
					// The two-argument form fills the description and share-asset fields with
					// empty strings.
					mCallback.showShareDialog(title, url, "", "");
				}
			}
		});
	}
	@JavascriptInterface
	public void shareWx(final String title, final String url, final String desc, final String icon) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mCallback != null) {
					mCallback.showShareDialog(title, url, desc, icon);
				}
			}
		});
	}

	@JavascriptInterface
	public void jsGetPcHome(final String str) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (null != mCallback) {
					mCallback.setLoginParams(str);
				}
			}
		});
	}

	@JavascriptInterface
	public String jsGetUserMail() {
		// Unlike jsGetDeviceInfo, this returns an empty string rather than null when no callback
		// is set.
		if (null != mCallback) {
			return mCallback.getUserMail();
		}
		return "";
	}

	@JavascriptInterface
	public void jsEmailDilivered(boolean isPCIntercept) {
		// Runs directly on the bridge thread, whereas jsSendGetPcHomeEmail below is posted to the
		// UI thread.
		if (null != mCallback) {
			mCallback.emailDilivered(isPCIntercept);
		}
	}

	@JavascriptInterface
	public void jsSendGetPcHomeEmail(final String email) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (null != mCallback) {
					mCallback.sendGetPcHomeEmail(email);
				}
			}
		});
	}

	/**
	 * js打开文件
	 * 
	 * @param sourcePath
	 *            文件路径
	 * @param dataJson
	 *            文件属性
	 * @param openMode
	 *            打开模式
	 */
	@JavascriptInterface
	public void jsOpenFile(final String sourcePath, final String dataJson, final String openMode) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Copies each top-level key of dataJson into a Bundle. Strings, numbers and
					// booleans pass the Serializable cast, but a nested object or array fails it;
					// that exception is caught like malformed JSON, and openFile is then never
					// called.
					JSONObject jsonObject = new JSONObject(dataJson);
					Iterator<String> iterator = jsonObject.keys();
					Bundle data = new Bundle();
					while (iterator.hasNext()) {
						String key = iterator.next();
						data.putSerializable(key, (Serializable) jsonObject.get(key));
					}

					// The conversion runs even without a callback, and only the final hand-off
					// depends on it.
					if (null != mCallback)
						mCallback.openFile(sourcePath, data, openMode);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 
	 * 开始新的activity
	 * 
	 * @param left_str
	 * @param right_str
	 */
	@JavascriptInterface
	public void startNewActivity(final String left_str, final String right_str) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Host exceptions are caught here so they do not propagate out of the posted
				// runnable on the UI thread.
				try {

					if (null != mCallback) {
						mCallback.startNewActivity(left_str, right_str);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 
	 * 监听返回键
	 * 
	 * @param isBack
	 *            是否返回页面
	 */
	@JavascriptInterface
	public void onBackPressed(final boolean isBack) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (null != mCallback) {
						mCallback.onBackPressed(isBack);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 
	 * 跟踪信息
	 * 
	 * @param key
	 *            跟踪参数
	 */
	@JavascriptInterface
	public void trackingInfo(String key) {
		// Forwarded synchronously on the bridge thread, and any exception from the host reaches
		// the caller.
		if (null != mCallback) {
			mCallback.trackingInfo(key);
		}
	}

	@JavascriptInterface
	public void dataStatistics(String category, String lable){
		// Synchronous like trackingInfo, but host exceptions are caught and printed so they never
		// reach JavaScript.
		try {
			if (null != mCallback) {
				mCallback.dataStatistics(category, lable);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void collectData(String str){
		try {
			if (null != mCallback) {
				mCallback.collectData(str);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void collectDataV3(String action,String sourceStr){
		try {
			if (null != mCallback) {
				mCallback.collectDataV3(action, sourceStr);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void installShortCut(String name, String link, String iconUrl, String iconFlag){
		try {
			if (null != mCallback) {
				mCallback.installShortCut(name, link, iconUrl, iconFlag);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void installShortCutEx(String jsonStr){
		try {
			if (null != mCallback) {
				mCallback.installShortCutEx(jsonStr);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void loadHyperlink(final String url, final String openMode ){
		// When no callback is set, the runnable returns early and the link is not loaded.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mCallback == null) {
					return;
				}
				mCallback.loadHyperlink(url,openMode);
			}
		});
	}

	@JavascriptInterface
	public void JSSetSwipeRefreshEnabled(final boolean isEnabled) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (null != mCallback) {
						mCallback.setSwipeRefreshEnabled(isEnabled);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	// 从js得到下载某文件命令
	@JavascriptInterface
	public void JSDownload(final String fileType, final String filePath) {
		// fileType is passed as the host's fileName argument, by position.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (null != mCallback) {
						mCallback.download(fileType, filePath);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 
	 * 提交信息
	 * 
	 * @param title
	 *            标题 标题
	 * @param helpTipsTitle
	 *            遇到问题标题
	 * @param helpTipsUrl
	 *            遇到问题web地址
	 * @param bodyTips
	 *            问题描述 说明
	 * @param contactNumTips
	 *            联系信息 说明
	 * @param addFileTips
	 *            导入文件 说明
	 * @param addFile
	 *            导入文件 路径
	 * @param feedbackCode
	 *            反馈码
	 */
	@JavascriptInterface
	public void sendFeedbackInfo(final String title, final String helpTipsTitle, final String helpTipsUrl,
			final String bodyTips, final String contactNumTips, final String addFileTips, final String addFile, final int feedbackCode) {
		// All eight values are forwarded in the same order, with feedbackCode last.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (null != mCallback) {
						mCallback.sendFeedbackInfo(title, helpTipsTitle, helpTipsUrl, bodyTips, contactNumTips,
								addFileTips, addFile,feedbackCode);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@JavascriptInterface
	public void JSIntentSchemeURI(String url, int startActivityIfNeeded) {
		// Forwarded on the bridge thread without posting, so the host receives it off the UI
		// thread.
		if (null != mCallback) {
			mCallback.intentSchemeURI(url, startActivityIfNeeded);
		}
	}
	@JavascriptInterface
	public void jsOpenDefinedInterface(final String modules, final String json) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (null != mCallback) {
					mCallback.openDefinedInterface(modules, json);
				}
			}
		});

	}
	@JavascriptInterface
	public void JSLoginCallback() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (null !=mCallback){
					mCallback.loginCallback();
				}
			}
		});
	}

	/**
	 * 
	 * 进行支付跳转方式
	 * 
	 * @param json
	 */

	@JavascriptInterface
	public void JSStartPaymentActivity(final String json) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (null != mCallback) {
					mCallback.startPaymentActivity(json);
				}
			}
		});
	}

	/**
	 * 
	 * 获取支付方式
	 * 
	 * @return
	 */
	@JavascriptInterface
	public String JSGetPaymentWay() {
		if (null != mCallback) {
			return mCallback.getPaymentWay();
		}
		return "";
	}


	@JavascriptInterface
	public void JSRefreshWebviewByUrl(final String referrer){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (null != mCallback){
					mCallback.refreshWebviewByUrl(referrer);
				}
			}
		});
	}

	@Deprecated
	@JavascriptInterface
	public void startMyCunponActivity() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (null != mCallback) {
					mCallback.startMyCunponActivity();
				}
			}
		});
	}

	@Deprecated
	@JavascriptInterface
	public void JSStartPurchasingMembershipActivity() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}
	
	@Deprecated
	@JavascriptInterface
	public void JSStartPurchasingMembershipActivity(final String source) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (null != mCallback) {
					mCallback.startPurchasingMembershipActivity(source);
				}
			}
		});
	}

	@Deprecated
	@JavascriptInterface
	public void JSStartPurchasingTemplateCardActivity(final String source) {
		// Wraps source in a JSON object before opening the same popup as
		// JSStartPurchasingMemberPopupWindow. Source "banner" becomes
		// {"pay_source":"banner","pay_unchanged":false}. A JSONException here is dropped, and the
		// popup is then not shown.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (null != mCallback) {
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("pay_source", source);
						jsonObject.put("pay_unchanged",false);
						mCallback.startPurchasingMemberPopupWindow(jsonObject.toString());
					} catch (JSONException e) {
					}
				}
			}
		});
	}


	/**
	 * 隐藏titlebar
	 *
	 */
	@JavascriptInterface
	public void JSHideTitlebar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The early return keeps hideTitleBar from running when no host is attached.
				if (mCallback == null)
					return;
				mCallback.hideTitleBar();

			}
		});
	}

	@JavascriptInterface
	public void JSStartPurchasingRicesActivity() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (null != mCallback) {
					mCallback.startPurchasingRicesActivity();
				}
			}
		});
	}
	
	/**
	 * 
	 * @param source
	 *            ：标志
	 */
	@JavascriptInterface
	public void JSStartPurchasingRicesActivity(final String source) {
		// The overload with a source string reaches the host's one-argument variant, while the
		// no-argument form above reaches the no-argument one.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (null != mCallback) {
					mCallback.startPurchasingRicesActivity(source);
				}
			}
		});
	}

	@Deprecated
	@JavascriptInterface
	public void JSStartGooglePay(final String json) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}
	
	@JavascriptInterface
	public void JSStartGooglePay(final String source,final String product_id,final String type,final String client_source) {
		// Arguments pass by position, so product_id arrives as the host's mode argument.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (null != mCallback) {
					mCallback.startGooglePay(source,product_id,type,client_source);
				}
			}
		});
	}
	
	@Deprecated
	@JavascriptInterface
	public void JSStartGooglePayForSub(final String json) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}
	
	/**
	 * 使用模板
	 * 
	 * @param type
	 *            ：模板类型
	 * @param category
	 *            ：分类
	 */
	@JavascriptInterface
	public void JSShowTemplate(final String type, final String category) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (null != mCallback) {
					mCallback.showTemplate(type, category);
				}
			}
		});
	}

	/**
	 * 
	 * 打开文档链接
	 * 
	 * @param openMode
	 *            ：打开模式
	 * @param url
	 *            ：需要打开的链接
	 * @param jsonParams
	 *            ：打开文档链接传递的参数
	 */
	@JavascriptInterface
	public void JSJumpURI(final String openMode, final String url, final String jsonParams) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The three strings are passed in the same order to the host's jumpURI.
				if (mCallback == null)
					return;
				mCallback.jumpURI(openMode, url, jsonParams);
			}
		});
	}
	
	/**
	 * 
	 * 复制内容到剪切板
	 * 
	 * @param str
	 *            ：需要复制的内容
	 */
	@JavascriptInterface
	public void JSSetClipboardText(final String str) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The text passes to the host without being checked, so null or empty strings
				// reach setClipboardText as they are.
				if (mCallback == null)
					return;
				mCallback.setClipboardText(str);
			}
		});
	}
	
	/**
	 * 
	 * 显示提示内容
	 * 
	 * @param str
	 *            ：提示内容
	 */
	@JavascriptInterface
	public void JSShowToast(final String str) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mCallback == null)
					return;
				mCallback.showToast(str);
			}
		});
	}

	/**
	 * Session and login requests carry no data; each only triggers the matching host method on the
	 * UI thread.
	 */
	@JavascriptInterface
	public void requestSession() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mCallback == null)
					return;
				mCallback.requestSession();
			}
		});
	}
	@JavascriptInterface
	public void requestSessionUserInfo(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mCallback == null)
					return;
				mCallback.requestSessionUserInfo();
			}
		});
	}
	@JavascriptInterface
	public void goToLogin() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mCallback == null)
					return;
				mCallback.goToLogin();
			}
		});
	}

	@JavascriptInterface
	public void goToLoginAndCallBack() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mCallback == null)
					return;
				mCallback.goToLoginAndCallBack();
			}
		});
	}
	@JavascriptInterface
	public void goToLoginAndCallBackUserInfo(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mCallback == null)
					return;
				mCallback.goToLoginAndCallBackUserInfo();
			}
		});
	}
	
	/**
	 * Returns the host's response synchronously to JavaScript, which means the bridge thread waits
	 * for the request; the result is null without a callback.
	 */
	@JavascriptInterface
	public String httpGet(String url,String params, int retry) {
		if( null != mCallback){
			return mCallback.httpGet(url, params, retry);
		}
		return null;
	}

	@JavascriptInterface
	public String httpPost(String url,String params,String body,int retry) {
		if( null != mCallback){
			return mCallback.httpPost(url,params,body,retry);
		}
		return null;
	}

	/**
	 * The asynchronous variants pass the JavaScript callback name to the host unchanged; this
	 * class never calls that function itself.
	 */
	@JavascriptInterface
	public void asynHttpGet(String url,String params,String callback,int retry) {
		if( null != mCallback){
			mCallback.asynHttpGet(url, params, callback, retry);
		}
	}

	@JavascriptInterface
	public void asynHttpPost(String url,String params,String body,String callback,int retry) {
		if( null != mCallback){
			mCallback.asynHttpPost(url,params,body,callback,retry);
		}
	}

	/**
	 * Defaults to false without a callback, so the page cannot tell "not in history" apart from
	 * "no host".
	 */
	@JavascriptInterface
	public boolean isInReadingHistory(long id) {
		if (null != mCallback) {
			return mCallback.isInReadingHistory(id);
		}
		return false;
	}

	@JavascriptInterface
	public void putReadingToHistory(long id,String name,String path,long time,String extra){
		if(null != mCallback){
			mCallback.putReadingToHistory(id, name, path, time, extra);
		}
	}

	@JavascriptInterface
	public void setRequestedOrientation(int i){
		if(null != mCallback){
			mCallback.setRequestedOrientation(i);
		}
	}

	@JavascriptInterface
	public int getFreePageCount() {
		return 0;
	}
	
	@JavascriptInterface
	public void setLoginNoH5(boolean isNoH5) {
	}

	@JavascriptInterface
	public void startPremiumActivity(String white_list) {
		if (null != mCallback) {
			mCallback.startPremiumActivity(white_list);
		}
	}

	/**
	 * Returns false when no host is attached, the same value as "not installed".
	 */
	@JavascriptInterface
	public boolean isInstalledApp(String packageName) {
		if (null != mCallback) {
			return mCallback.isInstalledApp(packageName);
		}
		return false;
	}

	@JavascriptInterface
	public boolean isPremiumMember(){
		if (null != mCallback){
			return mCallback.isPremiumMember();
		}
		return false;
	}

	@JavascriptInterface
	public boolean checkPDFToolkit(){
		if (null != mCallback){
			return mCallback.checkPDFToolkit();
		}
		return false;
	}

	@JavascriptInterface
	public void setShareParams(String img_url, String web_url, String title, String content){
		if (null != mCallback){
			mCallback.setShareParams(img_url, web_url, title, content);
		}
	}

	@JavascriptInterface
	public void paypalComplete(String status, String token){
		if(null!=mCallback){
			mCallback.paypalComplete(status, token);
		}
	}


	/**
	 * The result string is passed straight to the host, unlike
	 * JSStartPurchasingTemplateCardActivity, which builds its own JSON.
	 */
	@JavascriptInterface
	public void JSStartPurchasingMemberPopupWindow(final String result) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (null != mCallback) {
					mCallback.startPurchasingMemberPopupWindow(result);
				}
			}
		});
	}

	@JavascriptInterface
	public void JSStartPurchasingPDFPopupWindow(final String result) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (null != mCallback) {
					mCallback.startPurchasingPDFPopupWindow(result);
				}
			}
		});
	}

	@JavascriptInterface
	public void JSStartClientPay(final String result) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (null != mCallback) {
					mCallback.startClientPay(result);
				}
			}
		});
	}

	/**
	 * Host exceptions are caught only here inside the null check; other posted methods of this
	 * form have no catch.
	 */
	@JavascriptInterface
	public void JSStartMemberCenterH5Activity(final String url){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (null != mCallback) {
					try {
						mCallback.startMemberCenterH5Activity(url);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}


	@JavascriptInterface
	public void creditsRedeem(final String result){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (null != mCallback) {
					mCallback.creditsRedeem(result);
				}
			}
		});
	}


	@JavascriptInterface
	public void showTemplateDetailDialog(final int coins,final String file_id,final String fromPage,final String extFlag){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if(null != mCallback){
						mCallback.showTemplateDetailDialog(coins,file_id,fromPage,extFlag);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@JavascriptInterface
	public void showDocerForeignTemplate() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (null != mCallback) {
					mCallback.showDocerForeignTemplate();
				}
			}
		});
	}

	@JavascriptInterface
	public void startScannerCamera() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (null != mCallback) {
					mCallback.startScannerCamera();
				}
			}
		});
	}

	/**
	 * Answered synchronously on the bridge thread and false when no host is attached.
	 */
	@JavascriptInterface
	public boolean JSSupportLaunchDeeplink(String url,String packageName){
		if(null!=mCallback){
			return mCallback.isSupportLaunchDeeplink(url,packageName);
		}
		return false;
	}

	// 自动展示广告
	@JavascriptInterface
	public void JSAutoShowNativeAd(final String str) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mCallback == null)
					return;
				mCallback.autoShowNativeAd(str);
			}
		});
	}

	// 获取广告尺寸
	@JavascriptInterface
	public String JSGetNativeAdRect(String str) {
		// Returns an empty string rather than null when no callback is set, so the page always
		// receives a string.
		if (mCallback == null)
			return "";
		return mCallback.getNativeAdRect(str);
	}
	//调用pdf操作  参数是pdftype
	@JavascriptInterface
	public void startOpenPdfToolKitFile(final int pdftype){
		// The pdftype integer is captured and sent to the host later on the UI thread.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(null != mCallback){
					mCallback.startOpenPdfToolKitFile(pdftype);
				}
			}
		});
	}

	/**
	 * Every posted bridge method and callback result goes through this single helper into
	 * KThreadUtil.
	 */
	private void runOnUiThread(Runnable runnable){
		KThreadUtil.runInUiThread(runnable, false);
	}

	/**
	 * Builds the object that the page's callback function receives: errMsg first, then code, then
	 * every key of data. The finished object is passed as the single argument to the function
	 * named by the entity.
	 */
	private void callback(final JsCallbackEntity jsCbObj, final JSONObject data, final int code,
			final String info) {
		final JSONObject res = new JSONObject();
		try {
			// 16712191：错误信息拼接在调用方法名之后
			if (code != 16712191) {
				switch (code) {
				case 16776960:
					res.put("errMsg", jsCbObj.getCallingMethod() + ":" + "ok");
					break;
				case 16776961:
					res.put("errMsg", jsCbObj.getCallingMethod() + ":" + "cancel");
					break;
				default:
					res.put("errMsg", info);
					break;
				}
			} else {
				res.put("errMsg", jsCbObj.getCallingMethod() + ":" + info);
			}
			// Data keys are merged after errMsg and code, so a data key with either name replaces
			// the value set here.
			res.put("code", code);
			if (data != null) {
				Iterator<String> iterator = data.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					res.put(key, data.get(key));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The WebView is driven from the UI thread, so the script is posted there. It evaluates
		// "javascript:<callbackMethod>(<json>)", which places the callback name from JavaScript
		// verbatim in front of the JSON text.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mCallback.getWebview().loadUrl("javascript:" + jsCbObj.getCallbackMethod() + "("
						+ res.toString() + ")");

			}
		});
	}
}
