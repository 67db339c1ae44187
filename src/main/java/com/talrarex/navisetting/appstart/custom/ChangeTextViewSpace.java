/*
 * TextView that widens character spacing by putting a no-break space between characters and
 * scaling each such space with ScaleXSpan. setText only records the raw text and rebuilds the
 * displayed spans, and setSpacing rebuilds with the new width. getText returns the raw text, so
 * callers never see the inserted spaces and can pass it back to setText without the spaces
 * doubling.
 */
package com.talrarex.navisetting.appstart.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class ChangeTextViewSpace extends AppCompatTextView {

    private float spacing = 0f;
    // No initializer: it would run after the super constructor's setText and drop that text.
    private CharSequence originalText;

    public ChangeTextViewSpace(Context context) {
        super(context);
    }

    public ChangeTextViewSpace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChangeTextViewSpace(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public float getSpacing() {
        return this.spacing;
    }

    /**
     * Example: spacing 9 makes each inserted space full width, since (9 + 1) / 10 = 1.0.
     */
    public void setSpacing(float spacing) {
        this.spacing = spacing;
        applySpacing();
    }

    @Override
    public void setText(CharSequence text, BufferType bufferType) {
        this.originalText = text;
        applySpacing();
    }

    @Override
    public CharSequence getText() {
        return this.originalText;
    }

    private void applySpacing() {
        // Nothing to rebuild while no text has been recorded.
        if (this.originalText == null) return;

        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < this.originalText.length(); i++) {
            builder.append(this.originalText.charAt(i));
            // A space follows each character except the last, but not between two ASCII letters,
            // so English words keep their letters together: "ab中" becomes "ab", a space, then "中".
            if (i + 1 < this.originalText.length() && !(isEnglish(String.valueOf(this.originalText.charAt(i))) && isEnglish(String.valueOf(this.originalText.charAt(i + 1))))) {
                builder.append("\u00A0");//space
            }
        }
        SpannableString spannableString = new SpannableString(builder.toString());
        if (builder.length() > 1) {
            // Scales every inserted space by (spacing + 1) / 10; spacing 0 gives 0.1 of normal width.
            for (int j = 1; j < builder.length(); j = j + 1) {
                if (builder.charAt(j) == '\u00A0') spannableString.setSpan(new ScaleXSpan((spacing + 1) / 10), j, j + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Calls super directly, because this.setText would route back into the override, overwrite
        // originalText with the spaced string and recurse.
        super.setText(spannableString, BufferType.SPANNABLE);
    }

    public class Spacing {
        public static final float NORMAL = 0f;

    }

    /**
     * 判断字符串是否是全是英文
     */
    public static boolean isEnglish(String charaString) {
        // matches() needs the whole string to be ASCII letters, so digits, punctuation and other
        // scripts return false.
        return charaString.matches("^[a-zA-Z]*");
    }
}
