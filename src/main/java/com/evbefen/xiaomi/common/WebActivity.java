package com.evbefen.xiaomi.common;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evbefen.xiaomi.CoreData;
import com.evbefen.xiaomi.HomeActivity;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.ImageUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WebActivity extends ActivityBase {
	/**
	 * Request code that links the image chooser started in openFileChooser to its result in
	 * onActivityResult.
	 */
	private static final int REQUEST_IMAGE  = 2;

	/**
	 * Opens the page with the title-bar share button hidden.
	 */
	public static void show(Context ctx, String url) {
		Intent it = new Intent(ctx, WebActivity.class);
		it.putExtra("url", url);
		it.putExtra("canShare", false);
		ctx.startActivity(it);
	}

	public static void show(Context ctx, String url,HomeActivity.WebViewShareData shareData) {
		Intent it = new Intent(ctx, WebActivity.class);
		String shareDataStr = JSON.toJSONString(shareData);
		it.putExtra("url", url);
		it.putExtra("shareDataStr", shareDataStr);
		it.putExtra("canShare", false);
		ctx.startActivity(it);
	}
	/**
	 * The NEW_TASK flag lets this start from a context that is not an activity.
	 */
	public static void show(Context ctx, String url, boolean canShare) {
		Intent it = new Intent(ctx, WebActivity.class);
		it.putExtra("url", url);
		it.putExtra("canShare", canShare);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(it);
	}

	private String url;
	private String webTitle;
	private String webDesc;
	private boolean canShare;
	private WebView web_view;
	private String failedUrl = "";
	private IWXAPI wxapi;
	/**
	 * Rebuilt from the shareDataStr extra. When it is null, the share_wx command returns without
	 * sharing.
	 */
	HomeActivity.WebViewShareData shareData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String shareDataStr = getIntent().getStringExtra("shareDataStr");
		shareData = JSON.parseObject(shareDataStr, HomeActivity.WebViewShareData.class);
		wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		ViewGroup web = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_web, null);
		// The layout goes into the base activity's rootGroup, and loadingView is taken from this
		// layout for the showLoading and hideLoading calls in the page callbacks.
		rootGroup.addView(web);
		loadingView = findViewById(R.id.fragment_loading);
		web_view = (WebView) findViewById(R.id.web_view);

		this.url = getIntent().getStringExtra("url");
		this.canShare = getIntent().getBooleanExtra("canShare", false);
		// 获取消息的额外字段值
		Intent myit = getIntent();

		// A url inside the JSON custom-content extra replaces the url extra. A parse failure or a
		// missing url key is swallowed and leaves the url unchanged.
		Bundle extrasBundle = myit.getExtras();
		String content = extrasBundle.getString("extra_extra_custom_content");
		if (!TextUtils.isEmpty(content)) {
			try {
				JSONObject json = new JSONObject(content);
				String uuu = json.getString("url");
				if (!TextUtils.isEmpty(uuu)) {
					url = uuu;
				}
			} catch (Exception exp) {

			}
		}

		// The title starts empty and is filled in later by onReceivedTitle.
		addWebTitle("", canShare);

		if (!TextUtils.isEmpty(url) && CoreData.sharedInstance().getProfileData() != null
				&& url.indexOf("user_id=") < 0) {
			if (url.indexOf("?") > 0)
				url += "&";
			else
				url += "?";
			url += "user_id=" + CoreData.sharedInstance().getProfileData().getUser_id();
		}

		// Must come after url is final, because initWebView loads the url at once.
		initWebView();
	}


	/**
	 * Builds the title bar. The 50dp side padding, single line and end ellipsis leave room for the
	 * back and share controls on both sides. The share text is shown and wired only when share is
	 * true.
	 */
	public void addWebTitle(String title, boolean share) {
		// 先添加标题
		ViewGroup titleView = (ViewGroup) getLayoutInflater().inflate(R.layout.title_common, null);

		ImageView backView = (ImageView) titleView.findViewById(R.id.title_left_image);
		TextView textView = (TextView) titleView.findViewById(R.id.title_text);
		textView.setPadding(AppUtil.dp2px(this, 50), 0, AppUtil.dp2px(this, 50), 0);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setSingleLine();
		textView.setText(title);

		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		if (share) {
			TextView rightText = (TextView) titleView.findViewById(R.id.title_right_text);
			rightText.setText("分享");
			rightText.setVisibility(View.VISIBLE);
			rightText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shareWeb();
				}
			});
		}

		titleGroup.addView(titleView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	/**
	 * Shares the current page to the WeChat timeline using url, webTitle from onReceivedTitle and
	 * webDesc from the JavaScript bridge, with whatever the page last supplied. A toast reports
	 * failure when sendReq returns false.
	 */
	private void shareWeb() {
		if (!AppUtil.canShareTip(this))
			return;
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = webTitle;
		msg.description = webDesc;

		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
		msg.thumbData = ImageUtil.bmpToByteArray(thumb, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage";
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		if (!wxapi.sendReq(req)) {
			AppUtil.toast(getApplicationContext(), "分享失败");
		}
	}

	/**
	 * Works like shareWeb but takes the URL, title, description and thumbnail from shareData. A
	 * non-empty sharePic is decoded from Base64 into the thumbnail bytes; otherwise the app logo
	 * is used.
	 */
	private void shareWebData() {
		if (!AppUtil.canShareTip(this))
			return;
		if (shareData == null) {
			return;
		}

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareData.getShareUrl();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = shareData.getShareTitle();
		msg.description = shareData.getShareDesc();

		if (TextUtils.isEmpty(shareData.getSharePic())) {
			Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
			msg.thumbData = ImageUtil.bmpToByteArray(thumb, true);
		} else {
			msg.thumbData = AppUtil.decodeBASE64(shareData.getSharePic());
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage";
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		if (!wxapi.sendReq(req)) {
			AppUtil.toast(getApplicationContext(), "分享失败");
		}
	}

	@SuppressLint("JavascriptInterface")
	private void initWebView() {
		// Page JavaScript must be on for the handler bridge and for the meta-tag call in
		// onPageFinished.
		web_view.getSettings().setJavaScriptEnabled(true);
		web_view.getSettings().setAllowFileAccess(true);
		web_view.getSettings().setBuiltInZoomControls(true);

		// Exposes webHandler to page scripts as window.handler.
		web_view.addJavascriptInterface(new webHandler(), "handler");
		try {// 可能出现地址错误
			web_view.loadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}

		web_view.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				if (url.startsWith("xmapp://")) {
					String urlStr = url.substring("xmapp://".length());

					if (urlStr.equals("share_wx")) {
						shareWebData();
					}
				} else {
					view.loadUrl(url);
				}

				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showLoading();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				hideLoading();
				if (view.canGoBack()) {

				}

				// Runs after each page load and sends the content of the page's first meta tag to
				// webHandler.show, which stores it as the share description.
				view.loadUrl("javascript:window.handler.show(document.getElementsByTagName(\"meta\")[0].content);");

			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Stops and blanks the view so a failed page is not left on screen, and records
				// the failing URL.
				view.stopLoading();
				view.clearView();
				WebActivity.this.failedUrl = failingUrl;
			}

		});
		web_view.setWebChromeClient(new WebChromeClient() {

			// Replaces the default JavaScript prompt with a dialog pre-filled with defaultValue.
			// OK confirms the edited text, while Cancel or dismissing the dialog cancels, so the
			// page's prompt() always gets an answer. Returning true tells the WebView the prompt
			// is handled here.
			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
									  final JsPromptResult result) {

				LayoutInflater factory = LayoutInflater.from(WebActivity.this);
				final View dialogView = factory.inflate(R.layout.prom_dialog, null);
				TextView message_text = (TextView) dialogView.findViewById(R.id.TextView_PROM);
				message_text.setText(message);
				EditText editText = (EditText) dialogView.findViewById(R.id.EditText_PROM);
				editText.setText(defaultValue);
				final AlertDialog.Builder dialog = new AlertDialog.Builder(WebActivity.this);
				dialog.setTitle("输入");
				dialog.setView(dialogView);
				dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						EditText editText = (EditText) dialogView.findViewById(R.id.EditText_PROM);
						String value = editText.getText().toString();
						result.confirm(value);
					}
				});
				dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				});
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				});
				dialog.show();
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				// Pushes the load progress, from 0 to 100, to the window's progress feature.
				WebActivity.this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress);
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// Kept for shareWeb as well as shown in the title bar.
				WebActivity.this.webTitle = title;
				setTitleText(title);
				super.onReceivedTitle(view, title);
				if (view.canGoBack()) {

				}
			}

			// Keeps the WebView's file callback and opens a chooser limited to images. The
			// callback is answered later in onActivityResult.
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent, "完成操作需要使用"), REQUEST_IMAGE);
			}
		});

	}

	private ValueCallback<Uri> mUploadMessage;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Answers the stored file callback once, with the picked URI or with null when the chooser
		// did not return OK. It then clears the callback so a later result cannot reuse it.
		switch (requestCode) {
			case REQUEST_IMAGE:
				if (null == mUploadMessage)
					return;
				if (resultCode == RESULT_OK) {
					Uri result = data.getData();
					mUploadMessage.onReceiveValue(result);
				} else {
					mUploadMessage.onReceiveValue(null);
				}
				mUploadMessage = null;
				break;
		}
	}

	private class webHandler {
		// The page calls this as window.handler.show(...) from onPageFinished: from API 17 only
		// methods so marked are open to JavaScript.
		@android.webkit.JavascriptInterface
		public void show(String data) {
			webDesc = data;
		}
	}

}
