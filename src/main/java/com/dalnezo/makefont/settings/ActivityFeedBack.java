/*
 * A feedback screen with a custom title bar, a text box capped at 500 characters with a live
 * counter, and links to a chat group and a mail address. Submitting checks the network and that
 * the input isn't blank, then shows a loading dialog and sends the trimmed text with the user id
 * through SettingsLogic. The callback hides the dialog on the UI thread and closes the screen only
 * on a successful response. The activity is registered in ActivityStack while it is alive, and the
 * callback uses this to drop results that arrive after the screen has gone.
 */
package com.dalnezo.makefont.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commbean.CommRequestResponse;
import com.dalnezo.makefont.commutil.ActivityStack;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commview.ProgressDialog2;
import com.dalnezo.makefont.commview.ToastUtil;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("NewApi")
public class ActivityFeedBack extends Activity implements View.OnClickListener {

	private EditText feedbackEdit;
	private TextView countText, submitText;
	private ProgressDialog2 loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView; the manifest gives this screen
		// a theme that allows a custom title.
		// setFeatureInt is applied after the content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_feed_back);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.layout_title_comm);
		ActivityStack.pushActivity(this);
		initViews();

		findViewById(R.id.text_feedback_qq).setOnClickListener(this);
		findViewById(R.id.text_feedback_email).setOnClickListener(this);
		((TextView) findViewById(R.id.text_feedback_qq)).setText(Html.fromHtml("QQ群: <u color=#FFFF00FF>123456789</u>"));
		((TextView) findViewById(R.id.text_feedback_email)).setText(Html.fromHtml("邮箱: <u>service@mail.example</u>"));

	}

	private void initViews() {
		findViewById(R.id.head_back_img).setOnClickListener(this);
		((TextView) findViewById(R.id.head_name_text)).setText("反馈");
		countText = (TextView) findViewById(R.id.text_feedback_countleft);
		countText.setText("0/500");
		findViewById(R.id.head_right_editinfo).setVisibility(View.VISIBLE);
		submitText = (TextView) findViewById(R.id.text_editinfo_save);
		submitText.setText("提交");
		submitText.setTextSize(16);
		submitText.setTextColor(getResources().getColor(R.color.comm_red));
		submitText.setOnClickListener(this);

		feedbackEdit = (EditText) findViewById(R.id.edit_feedback);
		feedbackEdit.addTextChangedListener(new TextWatcher() {
			// Holds the text from before the current change, cut to its first 500 chars, so that
			// an over-long edit can be rolled back.
			String previousText = "";

			@Override
			public void beforeTextChanged(CharSequence src, int i1, int i2, int i3) {
				previousText = src.toString();
				if (src.toString().length() > 500) {
					previousText = src.toString().substring(0, 500);
				}
			}

			@Override
			public void onTextChanged(CharSequence src, int st, int before, int count) {
				int length = feedbackEdit.getText().toString().length();
				// Example: with 498 chars, pasting 5 at position 10 gives 503. The 498-char text
				// is restored and the caret goes back to 10, the start of the rejected change,
				// which lies inside the restored text.
				if (length > 500) {
					// setText fires this watcher again, and the nested pass sees the restored
					// length and only refreshes the counter.
					feedbackEdit.setText(previousText);
					feedbackEdit.setSelection(st);
					length = feedbackEdit.getText().toString().length();
					countText.setText(length + "/500");
					ToastUtil.showIn(ActivityFeedBack.this, "反馈不能超过500个字", 1);
				} else {
					countText.setText(length + "/500");
				}
			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtil.setMeizuStatusBarDark(this);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before super.onDestroy so that it doesn't outlive the window it
		// is attached to, for example when the screen closes mid-submit.
		hideLoading();
		super.onDestroy();
		ActivityStack.finishActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.head_back_img:
				finish();
				break;
			case R.id.text_feedback_qq:
				AppUtil.openQqChat(this, "3iOlskLZTRTHxUUqHk9xPvLsePN8jo6K");
				break;
			case R.id.text_feedback_email:
				sendFeedbackEmail(this, "feedback@mail.example", "用户反馈", "");
				break;
			case R.id.text_editinfo_save:
				if (!NetworkUtil.isNetworkConnected(MainApplication.getInstance())) {
					ToastUtil.showResIn(this, R.string.network_bad, ToastUtil.defaultDuration);
					return;
				}
				// Whitespace-only input counts as empty, which matches the trimmed text that gets
				// sent.
				if (TextUtils.isEmpty(feedbackEdit.getText()) || feedbackEdit.getText().toString().trim().equals("")) {
					ToastUtil.showIn(this, "请输入反馈内容", ToastUtil.defaultDuration);
				} else {
					showLoading(this, "", false, false);
					SettingsLogic.getInstance().sendFeedback(UserInfo.getInstance().getUserId(), feedbackEdit.getText().toString().trim(), new SettingsCallback() {
						@Override
						public void onFeedbackResult(final boolean success, final CommRequestResponse response) {
							super.onFeedbackResult(success, response);
                            // The callback may arrive after the user has left. ActivityStack
                            // membership is checked so that no toast or finish is issued for a
                            // screen that is already gone.
                            if(!ActivityStack.containsSameActivity(ActivityFeedBack.this)){
                            	return;
                            }
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									hideLoading();
									// Success needs the callback flag, a non-null response and
									// that response's own success flag. Anything else shows the
									// failure toast and keeps the typed text on screen.
									if (success && response != null && response.isSuccess()) {
										ToastUtil.showIn(ActivityFeedBack.this, "感谢您的反馈", ToastUtil.defaultDuration);
										finish();
									} else {
										ToastUtil.showIn(ActivityFeedBack.this, "提交失败", ToastUtil.defaultDuration);
									}
								}
							});
						}
					});
				}
				break;
		}
	}

	public void sendFeedbackEmail(Activity activity, String address, String subject, String text) {
		try {
			Intent email = new Intent(Intent.ACTION_SENDTO);
			email.setData(Uri.parse("mailto:" + address));
			email.putExtra(Intent.EXTRA_SUBJECT, subject);
			email.putExtra(Intent.EXTRA_TEXT, text);
			activity.startActivity(email);
		} catch (Exception e) {
			// Reached when starting the mail intent throws, for example when no app handles
			// mailto. The address is then copied to the clipboard instead, and this fallback has
			// its own catch.
			e.printStackTrace();

			try {
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText("feedback@mail.example");
				ToastUtil.showIn(activity, "邮箱地址已复制", ToastUtil.defaultDuration);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

	}

	private void showLoading(Context context, String strMsg, boolean indeterminate, boolean cancelable) {
		try {
			// showLoading and hideLoading lock the same interned string literal, so their
			// check-then-create/show and dismiss/clear steps don't interleave with each other.
			synchronized ("synchronized") {
				// The dialog is built once and reused while it exists. hideLoading sets it to
				// null, so the next call builds a fresh one with the given context.
				if (loadingDialog == null) {
					loadingDialog = new ProgressDialog2(context, strMsg, indeterminate, cancelable, null, null);
					loadingDialog.setCancelable(true);
					loadingDialog.show();
				} else if (!loadingDialog.isShowing()) {
					loadingDialog.show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    private void hideLoading() {
        try {
            synchronized ("synchronized") {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
