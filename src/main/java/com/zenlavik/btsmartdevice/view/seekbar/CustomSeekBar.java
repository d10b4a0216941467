/*
 * A SeekBar with only the attribute-set constructor, so it is made by layout inflation and not
 * from a context alone.
 */
package com.zenlavik.btsmartdevice.view.seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/** The push screen's progress bar, 0 to 100. */
public class CustomSeekBar extends SeekBar {
    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
