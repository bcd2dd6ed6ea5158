/*
 * A text field meant to be one section of a larger text, which reports every change through
 * OnSwitchListener. A typed newline is not kept: the text after it is cut off and handed to
 * onNewLine. A backspace with the caret at position 0 is reported through onBackSpaceAtStart,
 * which works by routing the keyboard's connection through an InterceptingInputConnection. A
 * second watcher rejects insertions that hold characters outside the allowed ranges and restores
 * the prior text. A count listener gets the full length after each change, and back-key presses
 * are reported at most once per 500 ms.
 */
package com.dalnezo.makefont.product.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commview.ToastUtil;

public class SectionEditText extends AppCompatEditText {

    private Context context;
    private long lastBackTime;
    private OnTextCountListener textCountListener;
    private OnSwitchListener switchListener;

    public interface OnSwitchListener{
        void onNewLine(EditText editText, String leftStr);
        void onBackSpaceAtStart(EditText editText, String text);
        void onTextChanged(EditText editText, String leftStr);
        void onBackKey(EditText editText);
        void onFocusChanged(EditText editText, boolean hasFocus);
    }

    public interface OnTextCountListener{
        void onTextCountChanged(int count);
    }

    public void setOnSwitchListener(OnSwitchListener listener){
        switchListener = listener;
    }
    public void setOnTextNumberChangeListener(OnTextCountListener listener) {
        textCountListener = listener;
    }

    public SectionEditText(Context context) {
        this(context, null);
    }

    public SectionEditText(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.editTextStyle);
    }

    public SectionEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    /**
     * Field initializers run after super(...) returns and before this body, so backSpaceListener
     * and both watchers are already set here. The wrapper starts with no target, and
     * onCreateInputConnection supplies one.
     */
    private void initView(){
        inputWrapper = new InterceptingInputConnection(null, true);
        setBackSpaceListener(backSpaceListener);
        addTextChangedListener(lineBreakWatcher);
        addTextChangedListener(emojiWatcher);

        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(switchListener!=null){
                    switchListener.onFocusChanged(SectionEditText.this, hasFocus);
                }
            }
        });
    }

    private InterceptingInputConnection inputWrapper;

    /**
     * This always returns false, so the backspace still reaches the real connection and the
     * listener is only notified. It is notified only when the caret is at position 0, where this
     * field has nothing before the caret to delete.
     */
    private InterceptingInputConnection.BackSpaceListener backSpaceListener = new InterceptingInputConnection.BackSpaceListener() {
        @Override
        public boolean onBackSpace() {
            int start = getSelectionStart();
            if(switchListener !=null && start == 0){
                String text = getText().toString();
                if(TextUtils.isEmpty(text)){
                    text = "";
                }
                if(switchListener !=null){
                    switchListener.onTextChanged(SectionEditText.this, text);
                    switchListener.onBackSpaceAtStart(SectionEditText.this, text);
                }
            }

            return false;
        }
    };

    private void setBackSpaceListener(InterceptingInputConnection.BackSpaceListener listener) {
        inputWrapper.setBackSpaceListener(listener);
    }

    /**
     * The single wrapper is re-pointed at each new connection that super creates, so the backspace
     * hook stays in place. The plain connection is returned only while inputWrapper is still null,
     * that is, before initView has run.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        if (inputWrapper != null) {
            inputWrapper.setTarget(super.onCreateInputConnection(outAttrs));
            return inputWrapper;
        }

        return super.onCreateInputConnection(outAttrs);
    }

    /**
     * {@inheritDoc}
     * <p>
     * Intercept key to notify parent but also propagate to super class
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if(switchListener!=null){
                // A back press within 500 ms of the last reported one is passed on without
                // notifying. For example, presses at 0 ms and 300 ms are reported once, and a
                // third press at 600 ms is reported again because lastBackTime stayed at 0 ms.
                long time =System.currentTimeMillis()-lastBackTime;
                if(time<500){
                    return super.onKeyPreIme(keyCode, event);
                }
                switchListener.onBackKey(this);
                lastBackTime =System.currentTimeMillis();
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Reports the full length after every change, including changes made by setText inside the
        // watchers below.
        if(textCountListener!=null){
            int textLength = text.length();
            Log.e("cyl", "onTextChanged length:"+textLength);
            textCountListener.onTextCountChanged(textLength);
        }
    }

    private TextWatcher lineBreakWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            String text = s.toString();
            // Only a single inserted newline splits the field. For "abcdef" with a newline typed
            // at 3, s is "abc\ndef", so the field becomes "abc" with the caret at the end,
            // onTextChanged gets "abc" and onNewLine gets "def".
            if (count == 1 && text.substring(start, start + count).equals("\n")) {
                String leftStr = text.substring(0, start);
                String rightStr = text.substring(start+1, text.length());
                // setText re-enters both watchers, so onTextChanged is also delivered for the
                // shortened text before the two calls below.
                setText(leftStr);
                CharSequence charSequence = getText();
                if (charSequence != null) {
                    Spannable spanText = (Spannable)charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
                if (switchListener != null) {
                    switchListener.onTextChanged(SectionEditText.this, leftStr);
                    switchListener.onNewLine(SectionEditText.this, rightStr);
                }
            } else {
                if (switchListener != null) {
                    switchListener.onTextChanged(SectionEditText.this, text);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Set while emojiWatcher's own setText runs. The nested beforeTextChanged then leaves lastText
     * alone, and the nested onTextChanged takes the else branch, which clears the flag again.
     */
    private boolean suppressEmojiCheck;
    private String lastText;
    private TextWatcher emojiWatcher = new TextWatcher(){
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if(!suppressEmojiCheck){
                lastText = s.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only growth of two or more chars is checked, which covers one character stored as a
            // surrogate pair. The inspected slice is the part of the replacement beyond the
            // replaced length. Any other edit clears the flag instead.
            if(!suppressEmojiCheck && count-before>=2){
                String str = s.subSequence(start+before,start+count).toString();
                if(containsEmoji(str)){
                    suppressEmojiCheck = true;
                    ToastUtil.show("不支持输入Emoji表情符号");
                    // Restores the text captured before this change, which drops the whole
                    // insertion, and puts the caret at the end.
                    setText(lastText);
                    CharSequence charSequence = getText();
                    if (charSequence != null) {
                        Spannable spanText = (Spannable)charSequence;
                        Selection.setSelection(spanText, charSequence.length());
                    }
                }
            }else{
                suppressEmojiCheck = false;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * 检测是否有emoji表情
     */
    public static boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isAllowedChar(codePoint)) { //如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否为合法字符
     *
     * @return 如果不需要过滤, 则返回true
     */
    private static boolean isAllowedChar(char codePoint) {
        // Surrogate chars 0xD800–0xDFFF fall in none of these ranges, so any character encoded as
        // a surrogate pair makes containsEmoji return true. The same holds for 0xFFFE, 0xFFFF and
        // controls below 0x20 other than 0x0, tab, line feed and carriage return.
        return (codePoint == 0x0)
                || (codePoint == 0x9)
                || (codePoint == 0xA)
                || (codePoint == 0xD)
                || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
                || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
                || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }

}
