/*
 * Login selection panel that shows one button per available login type and, in TPA mode, an
 * ID/password form as well. The host calls setMembershipList or setTPAMembershipList, which build
 * buttons through createLoginButton from NPLoginUIUtil drawables and captions. initTPAView must
 * run before the form setters and getters; until then their view fields are null and those methods
 * do nothing or return defaults. Every click goes through onSwallowClickListener, which dispatches
 * on view id to the NXPLoginButtonClickListener or to the listeners stored by the form setters.
 */
package kr.co.callalin.toy.android.ui.auth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.core.log.ToyLog;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.NXPRelativeLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;
import kr.co.callalin.toy.android.ui.common.NPScrollView;

public class NXPLoginSelectView extends NXPRelativeLayout {

	/**
	 * Host callback: onLogin receives the tapped button's int tag as a decimal string, and onClose
	 * is fired by the close button.
	 */
	public interface NXPLoginButtonClickListener{
		public void onLogin(String pstrLoginType);
		public void onClose();
	}
	
	private TextView loginTitleTextView;
	private TextView loginDescriptionTextView;
	private ImageButton closeButton;
	private NXPLoginButtonClickListener loginButtonClickListener;
	
	// TPA Mode
	private boolean isTPAMode = false;
	
	// Nexon Id Login
	private NXInputEditView idInputView;
	private NXInputEditView passwordInputView;
	private Button nexonLoginButton;
	private TextView signUpButtonTextView;
	private TextView searchIdButtonTextView;
	private TextView searchPwButtonTextView;
	
	/**
	 * These listeners are stored by the form setters and called from onSwallowClickListener rather
	 * than attached to the views, so every tap passes through the shared dispatcher first.
	 */
	private NXClickListener nexonLoginButtonClickListener;
	private View.OnClickListener signUpButtonClickListener;
	private View.OnClickListener searchIdButtonClickListener;
	private View.OnClickListener searchPwButtonClickListener;
	
	/**
	 * One handler is attached to every clickable view here. While no NXPLoginButtonClickListener
	 * is set, each click is only logged, including taps on form buttons whose own listeners are
	 * set.
	 */
	private NXClickListener onSwallowClickListener = new NXClickListener(){

		@Override
		protected void onSwallowClick(View v) {
			if(loginButtonClickListener == null){
				ToyLog.d("NXPLoginViewStateChnageListener is null");
			}else{
				// A view with id R.id.login_button reports its tag, which createLoginButton sets
				// to the login-type int.
				int bottomButtonId = v.getId();
				if(bottomButtonId == R.id.login_button){
					// 계정 버튼
					loginButtonClickListener.onLogin(String.valueOf(v.getTag()));
				}else if(bottomButtonId == R.id.nplogin_login_btn){
					// nexon id login
					if(nexonLoginButtonClickListener != null){
						// Each form button forwards its view to its stored listener only when one
						// is set; otherwise the tap does nothing.
						nexonLoginButtonClickListener.onClick(v);
					}
				}else if(bottomButtonId == R.id.closeBtn){
					// 로그인 뷰 닫기
					loginButtonClickListener.onClose();
				}else if(bottomButtonId == R.id.nplogin_join_btn){
					// 회원가입 
					if(signUpButtonClickListener != null){
						signUpButtonClickListener.onClick(v);
					}
				}else if(bottomButtonId == R.id.nplogin_searchid_btn){
					// Id 찾기 
					if(searchIdButtonClickListener != null){
						searchIdButtonClickListener.onClick(v);
					}
				}else if(bottomButtonId == R.id.nplogin_searchpw_btn){
					// password 찾기 
					if(searchPwButtonClickListener != null){
						searchPwButtonClickListener.onClick(v);
					}
				}
			}
		}
		
	};
	
	public NXPLoginSelectView(Context context) {
		super(context);
	}
	
	public NXPLoginSelectView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public NXPLoginSelectView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	/**
	 * Overrides the NXPRelativeLayout hook to bind the title, description and close views;
	 * closeButton is not null-checked, so the layout must contain closeBtn.
	 */
	@Override
	protected void initView() {
		loginTitleTextView = (TextView) findViewById(R.id.tvLoginTitleArea);
		loginDescriptionTextView = (TextView) findViewById(R.id.tvMessageArea);
		closeButton = (ImageButton) findViewById(R.id.closeBtn);
		closeButton.setOnClickListener(onSwallowClickListener);
	}
	
	/**
	 * Binds the ID/password form and routes its buttons through the shared handler. The buttons
	 * are null-checked, but the two input views are not, so the layout must contain etIdInput and
	 * etPasswordInput.
	 */
	public void initTPAView(){
		// Nexon Account Login들
		nexonLoginButton = (Button) findViewById(R.id.nplogin_login_btn);
		if(nexonLoginButton != null){
			nexonLoginButton.setOnClickListener(onSwallowClickListener);
		}
		
		idInputView = (NXInputEditView) findViewById(R.id.etIdInput);
		// IME_ACTION_DONE shows a done key, IME_FLAG_NO_EXTRACT_UI stops the full-screen editor,
		// and IME_FLAG_FORCE_ASCII asks for an ASCII keyboard; the password field uses the same
		// flags.
		idInputView.setImeOption(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_FORCE_ASCII);
		idInputView.setInputType(EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		idInputView.setFocus();
		
		passwordInputView = (NXInputEditView) findViewById(R.id.etPasswordInput);
		passwordInputView.setImeOption(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_FORCE_ASCII);
		passwordInputView.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
		passwordInputView.setTransformationMethod();
		
		signUpButtonTextView = (TextView) findViewById(R.id.nplogin_join_btn);
		if(signUpButtonTextView != null){
			signUpButtonTextView.setOnClickListener(onSwallowClickListener);
		}
		
		searchIdButtonTextView = (TextView) findViewById(R.id.nplogin_searchid_btn);
		if(searchIdButtonTextView != null){
			searchIdButtonTextView.setOnClickListener(onSwallowClickListener);
		}
		
		searchPwButtonTextView = (TextView) findViewById(R.id.nplogin_searchpw_btn);
		if(searchPwButtonTextView != null){
			searchPwButtonTextView.setOnClickListener(onSwallowClickListener);
		}
	}
	
	/**
	 * Returns a new button, or null when NPLoginUIUtil has no selector drawable (-1) for the type.
	 * TPA mode uses the TPA selector and the wide or narrow TPA layout, while normal mode ignores
	 * isWide. The button is inflated without a parent, so the container it is added to supplies
	 * its layout params.
	 */
	private Button createLoginButton(int loginType, boolean isTPAMode, boolean isWide){
		int resourceId = -1;
		Button currentButton = null;
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		if(isTPAMode){
			resourceId = NPLoginUIUtil.getTPALoginSelectorResourceId(loginType);
			if(isWide){
				currentButton = (Button) layoutInflater.inflate(R.layout.nxp_tpa_login_select_button_wide, null);
			}else{
				currentButton = (Button) layoutInflater.inflate(R.layout.nxp_tpa_login_select_button, null);
			}
		}else{
			resourceId = NPLoginUIUtil.getLoginSelectorResourceId(loginType);
			currentButton = (Button) layoutInflater.inflate(R.layout.nxp_login_select_view_button, null);
		}
		
		// With no drawable the inflated view is dropped; setMembershipList skips the resulting
		// null.
		if(resourceId == -1){
			currentButton = null;
		}else{
			currentButton.setBackgroundResource(resourceId);
			// Padding is cleared after the background is set, because setBackgroundResource can
			// apply the drawable's own padding.
			currentButton.setPadding(0, 0, 0, 0);
			currentButton.setText(NPLoginUIUtil.getLoginButtonDisplayText(loginType));
			currentButton.setTag(loginType);
			currentButton.setOnClickListener(onSwallowClickListener);
		}

		return currentButton;
	}
	
	/**
	 * Appends the buttons to midContainer in list order. With five or more, the NPScrollView is
	 * switched to scrolling; with four or fewer, it is left as the layout set it.
	 */
	private void drawLinear(List<Button> loginButtonList) {
		if(loginButtonList.size() >= 5)
		{ //5개 이상인 경우 스크롤을 활성화한다.
			NPScrollView sc = (NPScrollView)findViewById(R.id.login_select_scrollview);
			sc.setScrollEnabled(true);
		}

		LinearLayout wrapDrawerLayout = (LinearLayout) findViewById(R.id.midContainer);
		for (int i = 0; i < loginButtonList.size(); i++) {
			Button button = loginButtonList.get(i);
			wrapDrawerLayout.addView(button);
		}
	}

	public void setLoginViewStateChangeListener(NXPLoginButtonClickListener nxpLoginButtonClickListener){
		this.loginButtonClickListener = nxpLoginButtonClickListener;
	}
	
	public void setTitleText(String title){
		if(loginTitleTextView != null){
			loginTitleTextView.setText(title);
		}
	}
	
	public void setDescriptionText(String description){
		if(loginDescriptionTextView != null){
			loginDescriptionTextView.setText(description);
		}
	}
	
	/**
	 * Keeps only LoginTypeNaver, LoginTypeFaceBook and LoginTypeGoogle, in input order. For
	 * example, [LoginTypeEmail, LoginTypeGoogle, LoginTypeNaver, LoginTypeFaceBook] becomes
	 * [LoginTypeGoogle, LoginTypeNaver, LoginTypeFaceBook]. Google then goes wide in slot0 and the
	 * other two go narrow in slot1 and slot2. Null, empty or fully filtered input hides
	 * midContainer.
	 */
	public void setTPAMembershipList(List<Integer> membershipList){
		if(membershipList == null || membershipList.size() == 0){
			findViewById(R.id.midContainer).setVisibility(GONE);
		}else{
			// TPA Mode 지원하는 계정 중 Naver, Facebook, Google만 추출 한다.
			List<Integer> tpaMembershipList = new ArrayList<Integer>();
			for (int loginType : membershipList) {
				NXToyLoginType nxToyLoginType = NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType);
				switch(nxToyLoginType){
				case LoginTypeNaver:
				case LoginTypeFaceBook:
				case LoginTypeGoogle:
					tpaMembershipList.add(loginType);
					break;
				}
			}
			
			LinearLayout midContainer = (LinearLayout)findViewById(R.id.midContainer);
			
			if(tpaMembershipList.size() == 0){	
				midContainer.setVisibility(GONE);
			}else{
				if(tpaMembershipList.size() >= 3){
					// Login 선택지가 세개인 경우
					LinearLayout slotLayout1 = (LinearLayout)midContainer.findViewById(R.id.slot0);
					slotLayout1.addView(createLoginButton(tpaMembershipList.get(0), true, true));
					LinearLayout slotLayout2 = (LinearLayout)midContainer.findViewById(R.id.slot1);
					slotLayout2.addView(createLoginButton(tpaMembershipList.get(1), true, false));
					LinearLayout slotLayout3 = (LinearLayout)midContainer.findViewById(R.id.slot2);
					slotLayout3.addView(createLoginButton(tpaMembershipList.get(2), true, false));
				}else if(tpaMembershipList.size() == 2){
					LinearLayout slotLayout1 = (LinearLayout)midContainer.findViewById(R.id.slot0);
					slotLayout1.setVisibility(GONE);
					
					LinearLayout slotLayout2 = (LinearLayout)midContainer.findViewById(R.id.slot1);
					slotLayout2.addView(createLoginButton(tpaMembershipList.get(0), true, false));
					LinearLayout slotLayout3 = (LinearLayout)midContainer.findViewById(R.id.slot2);
					slotLayout3.addView(createLoginButton(tpaMembershipList.get(1), true, false));
				}else if(tpaMembershipList.size() == 1){
					LinearLayout slotLayout1 = (LinearLayout)midContainer.findViewById(R.id.slot0);
					slotLayout1.addView(createLoginButton(tpaMembershipList.get(0), true, true));
				}
			}
		}
	}
	
	/**
	 * Builds normal-mode buttons in list order, drops the nulls createLoginButton returns, and
	 * hands the rest to drawLinear. Null input is only logged, and buttons are appended, so each
	 * call adds a further set.
	 */
	public void setMembershipList(List<Integer> membershipList){
		ToyLog.d("setMembershipList :" + membershipList);

		if(membershipList == null){
			ToyLog.d("membershipList is null");
		}else{
			List<Button> buttonList = new ArrayList<Button>();
			for (int i = 0; i < membershipList.size(); i++) {
				Button tmpButton = createLoginButton(membershipList.get(i), false, false);
				if(tmpButton != null){
					buttonList.add(tmpButton);
				}
			}
			drawLinear(buttonList);
		}
	}
	
	public void setIsTPAMode(boolean isTpaMode){
		this.isTPAMode = isTpaMode;
	}
	
	// 계정 입력 View
	public void setIdText(String text){
		if(idInputView != null){
			idInputView.setText(text);
		}
	}
	
	/**
	 * Returns an empty string while the ID view is unbound.
	 */
	public String getIdText(){
		String idText = "";
		if(idInputView != null){
			idText = idInputView.getText();
		}
		
		return idText;
	}
	
	public void setIdErrorMessage(String idErrorMessage){
		if(idInputView != null){
			idInputView.setErrorMessage(idErrorMessage);
		}
	}
	
	public void setIdEditHint(String hintMessage){
		if(idInputView != null){
			idInputView.setHint(hintMessage);
		}
	}
	
	public void setIdEditorActionListener(TextView.OnEditorActionListener editorActionListener){
		if(idInputView != null){
			idInputView.setEditorActionListener(editorActionListener);
		}
	}
	
	// 패스워드 입력 View
	public void setPasswordEditorActionListener(TextView.OnEditorActionListener editorActionListener){
		if(passwordInputView != null){
			passwordInputView.setEditorActionListener(editorActionListener);
		}
	}
	
	public String getPasswordText(){
		String passwordText = "";
		if(passwordInputView != null){
			passwordText = passwordInputView.getText();
		}
		
		return passwordText;
	}
	
	/**
	 * Returns null, not an empty array, while the password view is unbound, unlike
	 * getPasswordText, which returns an empty string.
	 */
	public byte[] getPasswordTextToBytes(){
		byte[] passwordBytes = null;
		if(passwordInputView != null){
			passwordBytes = passwordInputView.getTextToBytes();
		}
		
		return passwordBytes;
	}
	
	public void clearPasswordText(){
		if(passwordInputView != null){
			passwordInputView.clearText();
		}
	}
	
	/**
	 * Sets the message on the password input only; setIdErrorMessage handles the ID input.
	 */
	public void setErrorMessage(String passwordErrorMessage){
		if(passwordInputView != null){
			passwordInputView.setErrorMessage(passwordErrorMessage);
		}
	}
	
	public void setPasswordEditHint(String hintMessage){
		if(passwordInputView != null){
			passwordInputView.setHint(hintMessage);
		}
	}
	
	// Id Edit TextChangeListener
	public void setIdTextChangeListener(NXInputEditView.NPTextChangedListener textChangedListener){
		if(idInputView != null){
			idInputView.setListener(textChangedListener);
		}
	}
	
	// Password Edit TextChangeListener
	public void setPasswordTextChangeListener(NXInputEditView.NPTextChangedListener textChangedListener){
		if(passwordInputView != null){
			passwordInputView.setListener(textChangedListener);
		}
	}
	
	// nexon Login Button
	public void setNexonLoginButton(String title, NXClickListener clearClickListener){
		// Title and listener are both dropped if initTPAView has not yet bound the button.
		if(nexonLoginButton != null){
			nexonLoginButton.setText(title);
			nexonLoginButtonClickListener = clearClickListener;
		}
	}
	
	// Nexon LoginButton Enable/Disable
	public void setNexonLoginButtonEnabled(boolean enable){
		if(nexonLoginButton != null){
			nexonLoginButton.setEnabled(enable);
		}
	}
	
	// Nexon SignUp Button 
	public void setSignUpButton(String title, View.OnClickListener clickListener){
		if(signUpButtonTextView != null){
			signUpButtonTextView.setText(title);
			signUpButtonClickListener = clickListener;
		}
	}
	
	// Nexon Search Id Button
	public void setSearchIdButton(String title, View.OnClickListener clickListener){
		if(searchIdButtonTextView != null){
			searchIdButtonTextView.setText(title);
			searchIdButtonClickListener = clickListener;
		}
	}
	
	// Nexon Search Password Button
	public void setSearchPwButton(String title, View.OnClickListener clickListener){
		if(searchPwButtonTextView != null){
			searchPwButtonTextView.setText(title);
			searchPwButtonClickListener = clickListener;
		}
	}
}
