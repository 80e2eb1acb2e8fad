/*
 * Provides a single-line EditText that blocks emoji arriving in multi-character insertions by
 * restoring the text it held just before the change. beforeTextChanged takes a snapshot of the
 * text, and onTextChanged checks only the inserted span. The resetText flag stops the restoring
 * setText from overwriting that snapshot or being checked again, and the flag is cleared during
 * that same change. When built from XML, the custom type attribute sets the maximum length, input
 * type and hint. disPlayOrHide switches a password field between masked and plain.
 */
package com.bradavan.shengmasi.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.Toast;

import com.bradavan.shengmasi.R;

public class LimitInputEditText extends EditText {

    /**
     * True only from the restoring setText call until its own onTextChanged, so that one change
     * skips both the snapshot and the emoji check.
     */
    private boolean resetText;
    private Context mContext;
    private int cursorPos;
    /**
     * Text as it was before the latest user change, used as the restore target.
     */
    private String inputBeforeText;

    /**
     * 判断文本中是否包含表情符号
     */
    private static boolean containsEmoji(String source) {
        // Returns true at the first char outside the allowed set, false for an empty string.
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isNotEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }
        return false;
    }

    private static boolean isNotEmojiCharacter(char codePoint) {
        // A char is at most 0xFFFF, so the last range never matches. Any character beyond the
        // Basic Multilingual Plane arrives as two surrogate chars in 0xD800 to 0xDFFF, which fall
        // in no range, so every such character, including most emoji, counts as emoji here.
        // Control chars other than tab, LF and CR also count.
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) ||
                (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000)
                && (codePoint <= 0x10FFFF));
    }

    /**
     * Unlike the XML constructors, this one skips init, so no length filter, input type or hint is
     * applied.
     */
    public LimitInputEditText(Context context) {
        super(context);
        mContext = context;
        initEditText();
    }

    public LimitInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initEditText();
        // init runs after initEditText so the type-specific input type is set after setSingleLine.
        init(context, attrs);
    }

    public LimitInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initEditText();
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LimitInputEditText);
        // A missing attribute gives 0, which falls to the default branch and a limit of 40.
        int type = ta.getInteger(R.styleable.LimitInputEditText_type, 0);
        ta.recycle();
        setHintTextColor(context.getResources().getColor(R.color.hintColor));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        int length;
        switch (type) {
            case 1: //手机号码
                length = 11;
                setInputType(InputType.TYPE_CLASS_PHONE);
                setHint("请输入手机号码");
                break;
            case 2: //验证码
                length = 6;
                setInputType(InputType.TYPE_CLASS_PHONE);
                setHint("请输入验证码");
                break;
            case 3: //密码
                length = 18;
                setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
                setHint("请输入密码");
                break;
            // Only sets a length of 12 and keeps whatever input type and hint the view already
            // has.
            case 4:
                length = 12;
                break;
            case 5: //WiFi密码
                length = 18;
                setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
                setHint("请输入WiFi密码");
                break;
            case 6:
                length = 8;
                setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_NORMAL);
                setHint("请输入昵称（2-16字符以内）");
                break;
            case 7://原密码
                length = 18;
                setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
                setHint("请输入原密码");
                break;
            case 8://新密码
                length = 18;
                setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
                setHint("请输入新密码");
                break;
            case 9://再次输入新密码
                length = 18;
                setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
                setHint("再次输入新密码");
                break;
            default:
                length = 40;
                break;
        }
        //限制输入长度
        InputFilter[] inputFilter = {new InputFilter.LengthFilter(length)};
        // Replaces all filters already on the view, including any maxLength from XML; the limit
        // counts chars, so an emoji takes two.
        setFilters(inputFilter);
    }

    /**
     * 显示/隐藏 密码
     */
    public void disPlayOrHide() {
        // Read once, so the second test below sees the original method and one call toggles only
        // once; a field with neither method is left as it is.
        TransformationMethod transformationMethod = this.getTransformationMethod();
        if (transformationMethod instanceof HideReturnsTransformationMethod) {
            setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        if (transformationMethod instanceof PasswordTransformationMethod) {
            setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        // Resetting the transformation moves the cursor, so it is put back at the end of the text.
        setSelection(getText().length());
    }

    private void initEditText() {
        //设置禁止换行
        setSingleLine();

        // 设置EditText文字输入框的监听
        addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (!resetText) {
                    // Typing one ordinary char gives 1 and is skipped; a single emoji (a surrogate
                    // pair) gives 2, and pasting "ab" plus an emoji gives 4, so both are checked.
                    if (count - before >= 2) { //粘贴时只处理粘贴的文本
                        //截取新输入的内容
                        CharSequence newInput = s.subSequence(start, start + count);
                        if (containsEmoji(newInput.toString())) {
                            // Set before setText because setText fires this watcher synchronously;
                            // without the flag, the restore would replace the snapshot and be
                            // checked again.
                            resetText = true;
                            //是表情符号就将文本还原为输入表情符号之前的内容
                            Toast.makeText(mContext, "请勿输入表情符号", Toast.LENGTH_SHORT).show();
                            setText(inputBeforeText);
                            CharSequence text = getText();
                            // setText leaves the cursor at the start, so it is moved to the end of
                            // the restored text.
                            if (text instanceof Spannable) {
                                Spannable spanText = (Spannable) text;
                                Selection.setSelection(spanText, text.length());
                            }
                        }
                    }
                }else {
                    // Clears the flag during the restore's own change, so the next user edit is
                    // checked again.
                    resetText = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
                // Skipped during the restore so the snapshot keeps the pre-emoji text.
                if (!resetText) {
                    cursorPos = getSelectionEnd();
                    // 这里用s.toString()而不直接用s是因为如果用s，
                    // 那么，inputBeforeText和s在内存中指向的是同一个地址，s改变了，
                    // inputBeforeText也就改变了，那么表情符号就不会得到过滤
                    inputBeforeText = s.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

}
