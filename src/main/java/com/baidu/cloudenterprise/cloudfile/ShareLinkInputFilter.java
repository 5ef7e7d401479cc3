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
        // Returning an empty string drops the insertion. The replaced range and the size of the
        // inserted text are both counted, and the insertion is cut to fit.
        int keep = 6 - (dest.length() - (dend - dstart));
        if (keep <= 0) {
            return "";
        }
        return keep >= end - start ? null : source.subSequence(start, start + keep);
    }
}
