package com.lorririx.newsvideo.widgets;

import android.content.Context;

import com.scwang.smartrefresh.layout.footer.ClassicsFooter;

/**
 * The footer of the record lists: ClassicsFooter's texts, which the lists set from their strings.
 */
public class RecordFooter extends ClassicsFooter {

    /**
     * There is only the Context constructor, so this footer is made in code.
     */
    public RecordFooter(Context context) {
        super(context);
    }
}
