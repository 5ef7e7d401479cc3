package com.baidu.cloudenterprise.cloudfile;

import android.text.InputFilter;
import android.text.Spanned;

class ShareLinkInputFilter implements InputFilter {
    final ShareLinkActivity activity;
    
    ShareLinkInputFilter(final ShareLinkActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Returning an empty string drops the insertion. Only the current length is checked, and
        // the size of the inserted text is not.
        return dest.length() >= 6 ? "" : source;
    }
}
