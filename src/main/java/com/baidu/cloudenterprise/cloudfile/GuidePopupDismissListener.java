/*
 * Click listener that TextImageGuide sets on the guide popup's content view, so a tap anywhere on
 * the guide closes its PopupWindow.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.view.View;
import android.widget.PopupWindow;

class GuidePopupDismissListener implements View.OnClickListener {
    final TextImageGuide guide;
    final PopupWindow window;
    
    GuidePopupDismissListener(final TextImageGuide guide, final PopupWindow window) {
        this.guide = guide;
        this.window = window;
    }
    
    @Override
    public void onClick(View v) {
        window.dismiss();
        
    }
}
