/*
 * Hosts a full-screen web page inside a dialog. It keeps one WebView per browser window in
 * webViewList, whose last entry is currentWebView. createView has the subclass build the layout,
 * configures the first WebView and loads the page from webInfo. Popups opened by the page are
 * pushed as new WebViews by the chrome client, and back or window.close pops them again.
 * File-chooser and gallery picks return through a callback registered by request code (1 or
 * 10002), and a gallery image is handed back to the page as script.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.log.ToyLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.android.util.NXFileUtil;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;
import kr.co.callalin.mdev.android.web.NXWebChromeClient;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.android.ui.util.NXPUIBackupUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NPWebDialogBase extends NPDialogBase {

	protected static final String TAG = "NPWebDialogBase";

	protected static final String KEY_TITLE = "title";
	protected static final String KEY_URL = "url";
	protected static final String KEY_WEB_INFO = "web_info";

	protected View closeButton;
	protected View backButton;
	protected ProgressBar progressBar;
	protected FrameLayout webViewContainer;

	/**
	 * The WebView shown and acted on; initWebView and closeWindow keep it equal to the last entry
	 * of webViewList, and closeWindow pops that last entry assuming it is this view.
	 */
	protected WebView currentWebView;
	protected NPCloseListener closeListener;
	protected NXPWebInfo webInfo;
	protected List<NXPWebInfo.NXPSchemeAction> schemeActions;
	/**
	 * Window stack, oldest first: index 0 is the dialog's own WebView and each popup from
	 * onCreateWindow is appended.
	 */
	protected ArrayList<WebView> webViewList;
	/**
	 * Set by onReceivedError; while true, onPageFinished leaves the WebView's visibility
	 * untouched.
	 */
	private boolean webViewErrorFlag;

	private WebViewClient webViewClient;
	/**
	 * initWebView overwrites this with a new client for every WebView, so it tracks the newest
	 * window; the chooser methods reset it to the client that asked, because the activity result
	 * callback reads the pending upload callbacks from this field.
	 */
	private NXWebChromeClient webChromeClient;

	/**
	 * Element id passed by the page's open call; the script built in uploadImage writes the hidden
	 * image inputs into this element.
	 */
	protected String tagId;
	/**
	 * Checked before any chooser or gallery opens; when false a toast is shown instead.
	 */
	protected boolean hasFilePermission = true;
	protected NXToyLocaleManager localeManager;

	@Override
	public View createView() {
		Dialog dialog = getDialog();

		// Created before initWebView, which appends to it.
		webViewList = new ArrayList<WebView>();
		localeManager = NXToyLocaleManager.getInstance();

		// initContent must bind the layout's views, including currentWebView, because the next
		// line configures that WebView.
		initContent(dialog);

		initWebView(currentWebView);

		loadURL(getURL());

		Window window = dialog.getWindow();

		if (window != null) {
			window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}

		// Listeners are attached after initContent so they reach the views it just bound.
		setHeaderButtonClickListener();

		return getView();
	}

	/**
	 * Set back, close Click Listener
	 */
	protected void setHeaderButtonClickListener() {

		// The back button follows the same three-step path as the hardware back key.
		if (backButton != null) {

			backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					onBackPressed();
				}
			});
		}

		if (closeButton != null) {

			closeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Dismissing here still runs onDismiss, so the close listener is told.
					dismiss();
				}
			});
		}
	}

	protected String getPageServerUrl() {

		return NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Page).getUrl();
	}

	/**
	 * Call when back key pressed
	 */
	@Override
	public void onBackPressed() {

		// Order: history in the current window first, then pop a popup window, then dismiss.
		// Example: with two windows and no history in the popup, the popup closes; with one window
		// and no history the list is cleared and the dialog goes.
		hideProgressbar();

		if (currentWebView.canGoBack() == true) {

			currentWebView.goBack();

		} else if (webViewList.size() > 1) {

			closeWindow();

		} else {

			webViewList.clear();

			dismiss();
		}
	}

	/**
	 * Called after the dialog is dismissed
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {

		super.onDismiss(dialog);

		if (closeListener != null) {

			// The result carries the subclass's screen name and request tag.
			NXToyCloseResult result = new NXToyCloseResult();
			result.screenName = getDialogName();
			result.requestTag = getRequestTag().getValue();

			closeListener.onClose(result);
		}
	}

	/**
	 * Destroy WebView
	 */
	@Override
	public void onDestroy() {

		if (webViewList == null) {

			super.onDestroy();

		} else {

			for (int i = 0; i < webViewList.size(); i++) {

				// The container is emptied before the WebViews are destroyed so no destroyed view
				// stays attached; later iterations repeat this harmlessly.
				if (webViewContainer != null) {

					webViewContainer.removeAllViews();
				}

				WebView webview = webViewList.get(i);
				webview.stopLoading();
				// Replaces the page with a blank one before the cache is cleared and the view
				// destroyed.
				webview.loadUrl("about:blank");
				webview.clearCache(true);
				webview.destroyDrawingCache();
				webview.removeAllViews();
				webview.destroy();
			}

			webViewList.clear();

			super.onDestroy();
		}
	}

	protected void hideProgressbar() {

		if (progressBar != null) {

			progressBar.setVisibility(View.GONE);
		}
	}

	protected void showProgressbar() {

		if (progressBar != null) {

			progressBar.setVisibility(View.VISIBLE);
		}
	}

	public void setCloseListener(NPCloseListener closeListener) {
		this.closeListener = closeListener;
	}

	protected void loadURL(String url) {

		// Order matters: an event page always loads with getHeaders, which adds session headers,
		// even when post data exists; otherwise non-empty post data goes as a UTF-8 POST body,
		// then webInfo's own non-empty headers, then a plain GET. webInfo must be set before this
		// runs.
		if (webInfo.isEventWeb()) {

			currentWebView.loadUrl(url, getHeaders());

		} else if (NXStringUtil.isNotNull(getPostData())) {

			currentWebView.postUrl(url, getPostData().getBytes(Charset.forName("UTF-8")));

		} else if (webInfo.getHeaders() != null && !webInfo.getHeaders().isEmpty()) {

			currentWebView.loadUrl(url, webInfo.getHeaders());

		} else {

			currentWebView.loadUrl(url);
		}
	}

	protected String getURL() {

		return webInfo == null ? null : webInfo.getUrl();
	}

	protected String getPostData() {

		return webInfo == null ? null : webInfo.getPostData();
	}

	protected Map<String, String> getHeaders() {

		Map<String, String> headers = null;

		if (webInfo != null) {

			headers = webInfo.getHeaders();

			// For event pages the session headers are added to webInfo's headers (a new map if
			// there were none), replacing any entry with the same key.
			if (webInfo.isEventWeb()) {

				if (headers == null) {

					headers = new HashMap<>();
				}

				for (Map.Entry<String, String> entry : getEventToyHeader().entrySet()) {

					headers.put(entry.getKey(), entry.getValue());
				}
			}
		}

		return headers;
	}

	public void setSchemeActions(List<NXPWebInfo.NXPSchemeAction> schemeActions) {

		this.schemeActions = schemeActions;
	}

	/**
	 * Creates the WebViewClient set on every WebView of this dialog.
	 *
	 * @return WebViewClient
	 */
	protected WebViewClient getWebViewClient() {

		return new NPWebViewClient();
	}

	protected Map<String, String> getToyHeader() {

		Map<String, String> toyHeader = new HashMap<String, String>();

		// Underscores in the locale code become hyphens, for example ko_KR is sent as ko-KR.
		toyHeader.put("x-toy-locale", NXToyLocaleManager.getInstance().getLocale().getLocaleCode().replace("_", "-"));
		toyHeader.put("x-toy-client-id", NXToyCommonPreferenceController.getInstance().getServiceClientId());

		return toyHeader;

	}

	private Map<String, String> getEventToyHeader() {

		Map<String, String> toyHeader = new HashMap<>();

		NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(getActivity());
		NXToySession session = NXToySessionManager.getInstance().getSession();

		// The session number is sent as a decimal string; language keeps the raw locale code,
		// unlike getToyHeader, and the OS is "Android_" followed by the release string.
		toyHeader.put("x-toy-npsn", String.valueOf(session.getNpsn()));
		toyHeader.put("x-toy-nptoken", session.getNptoken());
		toyHeader.put("x-toy-npacode", session.getNpaCode());
		toyHeader.put("x-toy-country", localeManager.getCountry().getCountryCode());
		toyHeader.put("x-toy-language", localeManager.getLocale().getLocaleCode());
		toyHeader.put("x-toy-os", "Android_" + Build.VERSION.RELEASE);

		return toyHeader;
	}

	private void initWebView(WebView webView) {

		// Each WebView gets its own chrome client, and the field now points at the newest one.
		webChromeClient = new NPChromeClient(getActivity());

		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// With multiple windows on, window.open from the page reaches onCreateWindow instead of
		// loading in place.
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}

		// Called for every WebView; closeWindow casts the stored client to NPWebViewClient, so an
		// override should return that type.
		webViewClient = getWebViewClient();
		webView.setWebViewClient(webViewClient);
		// Exposes NPWebViewJavaScriptInterface to page script as the global Android object.
		webView.addJavascriptInterface(new NPWebViewJavaScriptInterface(), "Android");
		webView.setWebChromeClient(webChromeClient);

		WebSettings ws = webView.getSettings();
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);

		// Pushing here and setting currentWebView keeps the stack top and the current view the
		// same.
		webViewList.add(webView);

		currentWebView = webView;
	}

	protected void closeWindow() {

		try {

			// Pops the top entry, which is currentWebView, before tearing that view down and
			// detaching it.
			webViewList.remove(webViewList.size() - 1);

			currentWebView.stopLoading();
			currentWebView.loadUrl("about:blank");
			currentWebView.clearCache(true);
			currentWebView.destroyDrawingCache();
			currentWebView.removeAllViews();

			webViewContainer.removeView(currentWebView);
			currentWebView.destroy();

			// Closing the only window closes the dialog, as back does there.
			if (webViewList.isEmpty()) {

				dismiss();
				return;
			}

			// The previous window becomes current and is reattached, since onCreateWindow removed
			// it from the container when the popup opened.
			currentWebView = webViewList.get(webViewList.size() - 1);
			webViewContainer.addView(currentWebView);

			((NPWebViewClient)webViewClient).checkCanGoBack(currentWebView, "");

			hideProgressbar();

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Handle orientation manually
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		Dialog dialog = getDialog();

		if (dialog != null) {

			List<Integer> managedViewIdList = getManagedViewIdList();

			// Only subclasses that list managed view ids rebuild the layout: WebViews are
			// detached, the listed views' data is backed up, initContent runs again and the data
			// is restored.
			if (managedViewIdList != null && managedViewIdList.size() != 0) {

				if (webViewContainer != null) {

					webViewContainer.removeAllViews();
				}

				List<NXPUIBackupUtil.ViewData> uiData = NXPUIBackupUtil.backupViewDataFromDialog(dialog, managedViewIdList);

				initContent(dialog);

				NXPUIBackupUtil.restoreViewDataToDialog(dialog, uiData);

				// The header views are new after initContent, so their listeners are set again.
				setHeaderButtonClickListener();
			}
		}
	}

	private void callGallery(String popupId) {

		if (hasFilePermission) {

			// Stored before the gallery opens so the upload script later targets this element.
			tagId = popupId;

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_PICK);
			intent.setType("image/*");

			// The registered request code must match the one passed to startActivityForResult
			// below.
			registerFilInputResult(10002);

			getActivity().startActivityForResult(Intent.createChooser(intent, "Select Image"), 10002);

		} else {

			showPermissionDenyMsgToast();
		}
	}

	private void showPermissionDenyMsgToast() {

		String msg = String.format("[%s] %s", localeManager.getString(R.string.npres_runtime_permission_group_storage), localeManager.getString(R.string.npres_runtime_permission_message_after));

		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Methods marked JavascriptInterface are called by page script on a WebView background thread,
	 * not the main thread.
	 */
	protected class NPWebViewJavaScriptInterface {

		public NPWebViewJavaScriptInterface() {

		}

		@JavascriptInterface
		public void open(String popupId) {

			callGallery(popupId);
		}
	}

	protected void uploadImage(Uri uri) {

		// The file is resolved on the calling thread; the encoding and script building run in
		// doInBackground.
		File file = NXFileUtil.uriToFile(getActivity(), uri);

		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {

				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {

				final String encodedString = NXFileUtil.fileToString(file);

				// Two hidden inputs hold the base64 text and the file name, each HTML-escaped so a
				// quote in the value cannot close the value attribute.
				String html = "<input id='image' name='image_base64' type='text' style='display:none !important;' value='"
						+ TextUtils.htmlEncode(String.valueOf(encodedString)) + "' /> "
						+ "<input id='image-name' name='image_name' type='text' style='display:none !important;' value='"
						+ TextUtils.htmlEncode(file.getName()) + "' />";

				// JSONObject.quote turns each part into a JavaScript string literal; for tagId
				// popup1 the script runs $("#popup1").html(...) and then the page's addImage with
				// the name input.
				String script = "javascript:" + "$(" + JSONObject.quote("#" + tagId) + ").html("
						+ JSONObject.quote(html) + ");" + "addImage($('#image-name'));";

				return script;
			}

			@Override
			protected void onPostExecute(String script) {

				super.onPostExecute(script);

				// Runs on the main thread, as WebView calls must.
				currentWebView.loadUrl(script);
			}
		}.execute();
	}

	public class NPWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			// Hidden while a page loads; checkCanGoBack shows it again when the page finishes.
			if (backButton != null) {

				backButton.setVisibility(View.INVISIBLE);
			}

			// The progress bar is shown only while the activity is alive and not finishing.
			if (NPWebDialogBase.this.getActivity()!=null && !NPWebDialogBase.this.getActivity().isFinishing()) {

				showProgressbar();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			// After every page load this defines a global npaInfo whose getInfoData returns the
			// device JSON built by getMetaInfo.
			view.loadUrl("javascript:npaInfo = { getInfoData: function() { return " + getMetaInfo() + "; } }");

			checkCanGoBack(view, url);

			hideProgressbar();

			if (!webViewErrorFlag) {

				view.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returning false lets the WebView load http and https links itself; any other scheme
			// returns true, so the WebView never loads it.
			boolean result = true;

			if (url.startsWith("http") == true) {

				result = false;

			} else if (handleURLScheme(url) == false) {

				try {

					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);

				} catch (Exception e) {

					ToyLog.d("" + e.getMessage());
				}
			}

			return result;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			super.onReceivedError(view, errorCode, description, failingUrl);

			Log.e("WebViewERROR", "errorCode " + errorCode + " description " + description + " url " + failingUrl);

			webViewErrorFlag = true;

			String message = getWebViewClientErrorText(errorCode);

			// Host lookup, connect and unknown errors give a network toast; other codes show the
			// WebView's description in an alert whose confirm button dismisses the dialog.
			if (NXStringUtil.isNotNull(message)) {

				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

			} else {

				new NXPAlertDialog.Builder(getActivity()).setMessage(description)
						.setPositiveButton(localeManager.getString(R.string.confirm), new NXClickListener() {
							@Override
							protected void onSwallowClick(View view) {
								dismiss();
							}
						}).create().show();
			}
		}

		private boolean handleURLScheme(String url) {

			boolean result = false;

			if (schemeActions != null && !schemeActions.isEmpty() && !NXStringUtil.isNull(url)) {

				for (NXPWebInfo.NXPSchemeAction schemeAction : schemeActions) {

					String scheme = schemeAction.getScheme();
					NXPWebSchemeActionListener schemeActionListener = schemeAction.getSchemeActionListener();

					// Prefix match ignoring case; the first matching action wins and the loop
					// stops.
					if (!NXStringUtil.isNull(scheme) && url.toLowerCase().startsWith(scheme.toLowerCase()) && schemeActionListener != null) {

						// Data is the text between the first and second "?"; for a?b?c the split
						// gives a, b and c, so data is b, and with no "?" it stays empty.
						String[] split = url.split("\\?");
						String data = "";

						if (split.length >= 2) {

							data = split[1];
						}

						ToyLog.d("Call scheme : " + scheme + " / data : " + data + " / action : " + schemeActionListener);

						schemeActionListener.actionPerformed(scheme, data);

						result = true;
						break;
					}
				}
			}

			return result;
		}

		public void checkCanGoBack(WebView webView, String url) {

			if (backButton != null) {

				// Shown whenever a popup is open even without history, because back then closes
				// the popup.
				if (webViewList.size() > 1) {

					backButton.setVisibility(View.VISIBLE);

				} else if (webView.canGoBack()) {

					backButton.setVisibility(View.VISIBLE);

				} else {

					backButton.setVisibility(View.INVISIBLE);
				}
			}
		}

		private String getMetaInfo() {

			JSONObject jsonObject = new JSONObject();

			try {

				jsonObject.put("os", "Android " + Build.VERSION.RELEASE);
				jsonObject.put("device", Build.MODEL);
				jsonObject.put("sdk", "1.5.8");
			}

			catch (JSONException e) {

				e.printStackTrace();
			}

			// The JSON text is spliced into the npaInfo script as an object literal.
			return jsonObject.toString();
		}
	}

	private String getWebViewClientErrorText(int errorCode) {

		String errorText = "";

		// Other error codes return empty text, which sends onReceivedError to the description
		// alert.
		switch (errorCode) {

		case WebViewClient.ERROR_HOST_LOOKUP:
		case WebViewClient.ERROR_CONNECT:
		case WebViewClient.ERROR_UNKNOWN:
			errorText = localeManager.getString(R.string.npres_check_network);
			break;
		default:
			break;
		}

		return errorText;
	}

	protected class NPChromeClient extends NXWebChromeClient {

		public NPChromeClient(Activity activity) {
			super(activity);
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {

			boolean result = false;

			try {

				// The opener is taken out of the container but stays in webViewList, so only the
				// popup is visible until closeWindow reattaches the opener.
				webViewContainer.removeAllViews();

				webViewContainer.setVisibility(View.VISIBLE);

				WebView newWebView = new WebView(getActivity());

				// initWebView pushes the popup onto the stack and makes it current.
				initWebView(newWebView);

				newWebView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

				webViewContainer.addView(newWebView);

				// Passing the new WebView through the transport and sending the message lets
				// WebView load the popup's page into it; true reports a window was made, while any
				// exception leaves false.
				WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;

				transport.setWebView(newWebView);

				resultMsg.sendToTarget();

				result = true;

			} catch (Exception e) {

				e.printStackTrace();
			}

			return result;
		}

		@Override
		public void onCloseWindow(WebView window) {

			ToyLog.d("============onCloseWindow================");

			// A page's window.close pops the top window, or dismisses the dialog when it was the
			// last one.
			closeWindow();
		}

		@Override
		protected void showFileSelector() {

			if (hasFilePermission) {

				// The result goes to the chooser of the page that asked, popup or not.
				webChromeClient = this;

				// Request code 1 is the one the callback treats as a file-chooser answer.
				registerFilInputResult(1);

				super.showFileSelector();

			} else {

				showPermissionDenyMsgToast();
			}
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

			if (hasFilePermission) {

				webChromeClient = this;

				// Registered before the chooser opens so its result has a callback waiting.
				registerFilInputResult(1);

				return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);

			} else {

				showPermissionDenyMsgToast();

				return false;
			}
		}

		// Shows JS alerts in an NXPAlertDialog on Android 4.x
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

			// Both the button and a cancel confirm the JsResult, so the page's alert call always
			// returns.
			boolean res = false;

			if (Build.VERSION.RELEASE.startsWith("4.")) {

				new NXPAlertDialog.Builder(getActivity()).setMessage(message)
						.setPositiveButton(localeManager.getString(R.string.yes), new NXClickListener() {
							@Override
							protected void onSwallowClick(View view) {
								result.confirm();
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								result.confirm();
							}
						}).create().show();

				res = true;

			} else {

				res = super.onJsAlert(view, url, message, result);
			}

			return res;
		}

		// Shows JS confirms in an NXPAlertDialog on Android 4.x
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

			// Yes confirms; No or cancelling the dialog cancels, so the page's confirm returns
			// false.
			boolean res = false;

			if (Build.VERSION.RELEASE.startsWith("4.")) {

				new NXPAlertDialog.Builder(getActivity()).setMessage(message)
						.setPositiveButton(localeManager.getString(R.string.yes), new NXClickListener() {
							@Override
							protected void onSwallowClick(View view) {
								result.confirm();
							}
						}).setNegativeButton(localeManager.getString(R.string.no), new NXClickListener() {
							@Override
							protected void onSwallowClick(View view) {
								result.cancel();
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								result.cancel();
							}
						}).create().show();

				res = true;

			} else {

				res = super.onJsConfirm(view, url, message, result);
			}

			return res;
		}
	}

	/**
	 * Registers one callback per request code: 1 answers the page's file input through
	 * webChromeClient, 10002 passes a gallery pick to uploadImage.
	 */
	private void registerFilInputResult(int reqCode) {

		NPActivityResultManager.getInstance().registerActivityResultCallback(reqCode, new NPActivityResultManager.ActivityResultCallback() {

			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {

				// Before Lollipop the chooser answers a single Uri through getUploadMessage; from
				// Lollipop on it answers an array through getFilePathCallback.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

					if (resultCode == Activity.RESULT_OK) {

						if (requestCode == 1) {

							if (webChromeClient.getUploadMessage() == null) {

								return;
							}

							Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();

							webChromeClient.getUploadMessage().onReceiveValue(result);

							webChromeClient.setUploadMessage(null);

						} else if (requestCode == 10002) {

							Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();

							if (result != null) {

								uploadImage(result);
							}

						} else {

							if (webChromeClient.getUploadMessage() != null) {

								webChromeClient.getUploadMessage().onReceiveValue(null);
								webChromeClient.setUploadMessage(null);
							}
						}

					} else if (webChromeClient.getUploadMessage() != null) {

						// A cancelled chooser still answers the page, so its file input is freed.
						webChromeClient.getUploadMessage().onReceiveValue(null);
						webChromeClient.setUploadMessage(null);
					}

				} else {

					// A gallery image picked for the page's script is uploaded, as before Lollipop.
					if (requestCode == 10002) {

						if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {

							uploadImage(data.getData());
						}

						return;
					}

					// Other codes, or no chooser waiting, are ignored.
					if (requestCode != 1 || webChromeClient.getFilePathCallback() == null) {

						return;
					}

					// Stays null on cancel or when no data string comes back, which tells the page
					// no file was chosen.
					Uri[] results = null;

					if (resultCode == Activity.RESULT_OK) {

						String dataString = data.getDataString();

						if (dataString != null) {

							results = new Uri[]{Uri.parse(dataString)};
						}
					}

					if (webChromeClient.getFilePathCallback() != null) {

						webChromeClient.getFilePathCallback().onReceiveValue(results);

						// Cleared after answering so each callback is answered once.
						webChromeClient.setFilePathCallback(null);
					}
				}
			}
		});
	}

	/**
	 * Reported as requestTag in the close result.
	 */
	public abstract NXToyRequestTag getRequestTag();

	public abstract String getDialogName();

	/**
	 * Must bind the dialog's views and currentWebView; it is called again on configuration change.
	 */
	abstract void initContent(Dialog dialog);

	/**
	 * Ids of views whose data survives a configuration change; null or empty turns off the
	 * rebuild.
	 */
	abstract List<Integer> getManagedViewIdList();
}
