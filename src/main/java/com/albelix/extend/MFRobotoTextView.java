package com.albelix.extend;

import android.content.Context;
import android.util.AttributeSet;

import com.devspark.robototextview.widget.RobotoTextView;

/**
 * The app's text view in a Roboto typeface (the library's, from its font assets).
 */
public class MFRobotoTextView extends RobotoTextView {

    public MFRobotoTextView(Context context) {
        super(context);
    }

    public MFRobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
