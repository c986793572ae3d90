/*
 * Shows a web page inside an activity, with a title bar that has back, close and optional share
 * controls. The static show helpers pass the URL and options as intent extras. onCreate reads
 * them, may take the URL from a JSON push payload, appends the logged-in user's id, and then
 * initWebView loads the page. While pages load, the page title (onReceivedTitle) and the first
 * meta tag's content (the JavaScript bridge) are stored in webTitle and webDesc, which shareWeb
 * sends with the URL to the WX timeline. A type of GAME (1) makes back step through the page
 * history and hides the loading overlay, and picked images return to the page through
 * onActivityResult.
 */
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
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbefen.xiaomi.CoreData;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.dialog.DialogCommon;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.ImageUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WebActivity4Chedui extends ActivityBase   {
	/**
	 * Read from the "canShare" extra, defaulting to false; when true, addWebTitle adds the share
	 * button.
	 */
	private boolean canShare;
	private WebView web_view;
	private TextView web_title;
	private String url;
	private IWXAPI wxapi;
	/**
	 * Set by onReceivedTitle and used as the share title; it stays null until a page reports a
	 * title.
	 */
	private String webTitle;
	/**
	 * Set from JavaScript through webHandler.show after each page finishes, and used as the share
	 * description.
	 */
	private String webDesc;
	/**
	 * When non-empty, page titles from onReceivedTitle do not replace it in the title bar.
	 */
	private String customTitle;
	/**
	 * Holds the URL passed to the last onReceivedError call.
	 */
	private String failedUrl="";
	/**
	 * Value for the "type" extra; the code compares type against the literal 1.
	 */
	public static final int GAME = 1;
	private  int type;


    /**
     * Sets no canShare extra, so sharing is off. It also sets no FLAG_ACTIVITY_NEW_TASK, so the
     * context should be an Activity.
     */
    public static void show(Context context,String url,  String title,String top){
        
        Intent intent = new Intent(context, WebActivity4Chedui.class);
        
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("top",top);
        context.startActivity(intent);
    }

	public static void show(Context context,String url){

        Intent intent = new Intent(context, WebActivity4Chedui.class);

        intent.putExtra("url", url);
        intent.putExtra("canShare", false);
        context.startActivity(intent);
    }
	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this be called with a non-Activity context.
	 */
	public static void show(Context context,String url,boolean canShare){
        
        Intent intent = new Intent(context, WebActivity4Chedui.class);
        
        intent.putExtra("url", url);
        intent.putExtra("canShare", canShare);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Pass GAME as type to get history-aware back navigation and no loading overlay.
     */
    public static void show(Context context,String url,boolean canShare,int type){

        Intent intent = new Intent(context, WebActivity4Chedui.class);

        intent.putExtra("url", url);
        intent.putExtra("canShare", canShare);
        intent.putExtra("type",type);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creates the WX API handle that shareWeb uses to send its request.
        wxapi =  WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");

        ViewGroup v = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_web, null);
        // The inflated layout goes into rootGroup, which the base activity provides.
        rootGroup.addView(v);
        loadingView = findViewById(R.id.fragment_loading);
        web_view = (WebView) findViewById(R.id.web_view);
        web_title = (TextView) findViewById(R.id.web_title);
        url = getIntent().getStringExtra("url");
        canShare = getIntent().getBooleanExtra("canShare", false);
        customTitle = getIntent().getStringExtra("title");
        type =  getIntent().getIntExtra("type",0);

        String top = getIntent().getStringExtra("top");

       // "top" fills the in-layout web_title view, which is separate from the title-bar text that
       // setTitleText changes.
       if(!TextUtils.isEmpty(top) && web_title != null){
           web_title.setText(top);
           web_title.setVisibility(View.VISIBLE);
       }
        
        String content = getIntent().getExtras().getString("extra_extra_custom_content");
        if (!TextUtils.isEmpty(content)) {
			try {
				  JSONObject json = new JSONObject(content);
				  String uuu = json.getString("url");
				  if (!TextUtils.isEmpty(uuu)) {
					  url = uuu;
				  }
			} catch (Exception e) {
			}
        }
        
        // Starts with an empty title, and the share button follows canShare.
        addWebTitle("", canShare);
        if (!TextUtils.isEmpty(customTitle)) {
            setTitleText(customTitle);
        }
        if (!TextUtils.isEmpty(url) && CoreData.sharedInstance().getProfileData() != null) {
        	if (url.indexOf("user_id=") < 0) {
        		if (url.indexOf("?") > 0) {
        			url += "&";
        		} else {
        			url += "?";
        		}
        		url += "user_id=" + CoreData.sharedInstance().getProfileData().getUser_id();
        	}
        }
        
        // Must run after the URL is final, because initWebView loads it right away.
        initWebView();
    }

    
    
    /**
     * The back icon goes through this activity's onBackPressed, so in GAME mode it can step back
     * through the page history. The "关闭" text calls the base onBackPressed directly and leaves the
     * screen whatever the history is.
     */
    public void addWebTitle(String addLeftTitle, boolean addRightTitle) {
        ViewGroup webTitle = (ViewGroup) getLayoutInflater().inflate(R.layout.title_common, null);
        ImageView leftBtn = (ImageView) webTitle.findViewById(R.id.title_left_image);
        TextView leftTitle = (TextView) webTitle.findViewById(R.id.title_left_text);
        TextView titleText = (TextView) webTitle.findViewById(R.id.title_text);
        titleText.setSingleLine();
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setText(addLeftTitle);
        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WebActivity4Chedui.this.onBackPressed();
            }
        });
        if (addRightTitle) {
            TextView rightTitle = (TextView) webTitle.findViewById(R.id.title_right_text);
            rightTitle.setText("分享");
            rightTitle.setVisibility(View.VISIBLE);
            rightTitle.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                	// shareWeb runs only when AppUtil.canShareTip returns true for this activity.
                	if (AppUtil.canShareTip(WebActivity4Chedui.this)) {
                		shareWeb();
                	}
                }
            });
        }
        leftTitle.setText("关闭");
        leftTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				WebActivity4Chedui.super.onBackPressed();
			}
        });
        titleGroup.addView(webTitle, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);        
    }

	@Override
	public void onBackPressed() {

        // Only GAME mode walks back through WebView history, and it leaves the screen once there
        // is nothing to go back to.
        if(1 == type){

            if(web_view.canGoBack()){
                web_view.goBack();
            }else{
                super.onBackPressed();
            }

        }else {
            super.onBackPressed();

        }
	}

	/**
	 * Set in onDestroy; the alert and confirm handlers check it and return false, so the WebView
	 * does its default handling instead of showing a fragment dialog.
	 */
	private boolean activityDestroyed;
	@Override
	protected void onDestroy() {
		activityDestroyed = true;
		super.onDestroy();
	}

	/**
	 * Shares the current url field, which already includes the appended user_id, with webTitle and
	 * webDesc as they are at that moment.
	 */
	private void shareWeb() {
		//初始化一个WXWebpageObject对象
	    WXWebpageObject webpage = new WXWebpageObject();
	    webpage.webpageUrl = url;
	    //用WXWebpageObject对象初始化一个WXMediaMessage对象
	    WXMediaMessage msg = new WXMediaMessage(webpage);
	    msg.title = webTitle;
	    msg.description = webDesc;
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        msg.thumbData = ImageUtil.bmpToByteArray(thumb, true);
	    //构造一个Req
	    SendMessageToWX.Req req = new SendMessageToWX.Req();
	    req.transaction = "webpage";
	    req.message = msg;
	    // Posts to the timeline scene; if sendReq returns false, a toast is shown.
	    req.scene = SendMessageToWX.Req.WXSceneTimeline;
	    
	    //调用api接口发送数据到微信
	    if (!wxapi.sendReq(req)) {
            AppUtil.toast(getApplicationContext(), "分享失败");
        }
	}
	
	/**
	 * The page's pending file callback, kept between openFileChooser and onActivityResult and
	 * cleared once it gets an answer.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private final static int REQUEST_IMAGE = 2;

	/**
	 * Bridge exposed to the page as window.handler; onPageFinished calls show with the first meta
	 * tag's content.
	 */
	private class webHandler{
		// Open to the page's JavaScript (window.handler.show) from API 17 only when so marked.
		@android.webkit.JavascriptInterface
		public void show(String tag){
			webDesc = tag;
		}
	}

	@SuppressLint("JavascriptInterface") @SuppressWarnings("deprecation")
	private void initWebView() {	
		web_view.getSettings().setJavaScriptEnabled(true);
		web_view.getSettings().setAllowFileAccess(true);
		web_view.getSettings().setBuiltInZoomControls(true);
		// Registers the bridge under the name that the injected script in onPageFinished calls.
		web_view.addJavascriptInterface(new webHandler(), "handler");
		try {
			web_view.loadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		WebViewClient webViewClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
			    if(url.equals("http://um0.cn/3UJUsc/") || url.equals("http://www.eclicks.cn/fenglin.html")) {
				return true;			    
			    }
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// GAME pages load without the loading overlay.
				if(1 != type)showLoading();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if(1 != type)hideLoading();
                view.canGoBack();

                // If the page has no meta tag, the script throws in the page, handler.show is not
                // called, and webDesc keeps its earlier value.
                view.loadUrl("javascript:window.handler.show("
                        + "document.getElementsByTagName(\"meta\")[0].content" + ");");

            }
			
			@Override
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		        view.stopLoading();
		        view.clearView();
		        // Stops the load and blanks the view, keeping only the failing URL.
		        failedUrl = failingUrl;
            }



		};
		web_view.setWebViewClient(webViewClient);

		WebChromeClient webClient = new WebChromeClient() {
		    @Override
		    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		    	if (activityDestroyed) return false;
		        DialogCommon dlg = new DialogCommon();
		        dlg.setTitle("提示");
		        dlg.setContent(message);
		        dlg.setHideCancel(true);
		        dlg.setDialogListener(new DialogBase.DialogListener() {					
					@Override
					public void OnDialogFinish(DialogBase dialog, Object data) {
						result.confirm();
					}
				});
		        dlg.show(getSupportFragmentManager(), "");
		        return true;
		    }

		    @Override
		    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		    	if (activityDestroyed) return false;
		        final DialogCommon dlg = new DialogCommon();
		        dlg.setTitle("提示");
		        dlg.setContent(message);
		        dlg.setDialogListener(new DialogBase.DialogListener() {					
					@Override
					public void OnDialogFinish(DialogBase dialog, Object data) {
						if (dlg.isOk()) {
							result.confirm();
						} else {
							result.cancel();
						}
					}
				});
		        dlg.show(getSupportFragmentManager(), "");
		        return true;
		    }
			    
			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
				LayoutInflater factory = LayoutInflater.from(WebActivity4Chedui.this);
				final View dialogView = factory.inflate(R.layout.prom_dialog, null);
				((TextView) dialogView.findViewById(R.id.TextView_PROM)).setText(message);
				((EditText) dialogView.findViewById(R.id.EditText_PROM)).setText(defaultValue);
					
				AlertDialog.Builder builder = new AlertDialog.Builder(WebActivity4Chedui.this);
				builder.setTitle("输入");
				builder.setView(dialogView);
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						
					public void onClick(DialogInterface dialog, int which) {
						String value = ((EditText) dialogView.findViewById(R.id.EditText_PROM)).getText().toString();
						result.confirm(value);
					}
				});
					
				builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				});
					
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				}); 
				builder.show();
				return true;
			}
				
		    // set the progress on the title bar...
		    public void onProgressChanged(WebView view, int progress) {
		        // Sends load progress to the window's progress feature.
		        WebActivity4Chedui.this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, progress);
		        super.onProgressChanged(view, progress);
		    }
		    
		    @Override
		    public void onReceivedTitle(WebView view, String title) {
		        // Always stored for sharing, but shown in the title bar only when no custom title
		        // was given.
		        webTitle = title;
		        if (TextUtils.isEmpty(customTitle)) {
			        setTitleText(title);
		        }
		        super.onReceivedTitle(view, title);

                view.canGoBack();
		    }
		    /**
		     * ------------- 实现html文件选择 ------------------
		     */
		    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		        mUploadMessage = uploadMsg;
		        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		        i.addCategory(Intent.CATEGORY_OPENABLE);
		        i.setType("image/*");
		        WebActivity4Chedui.this.startActivityForResult(Intent.createChooser(i, "完成操作需要使用"), REQUEST_IMAGE);
		    }
		};
		web_view.setWebChromeClient(webClient);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Responds only to the image request when a callback is pending.
        if (requestCode == REQUEST_IMAGE && null != mUploadMessage) {
            Uri result = null;

            if (resultCode == RESULT_OK) {
                result = data.getData();
                mUploadMessage.onReceiveValue(result);

            } else {
                // Passing null tells the page the pick ended with no file, so it does not wait for
                // an answer.
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = null;
        }
	}
}
