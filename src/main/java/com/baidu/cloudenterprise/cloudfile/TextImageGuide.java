/*
 * Shows a one-time guide popup below an anchor and offers text helpers for search results. The
 * guide flag starts from the stored show_text_search_image_guide value. extractHighlights collects
 * text between em tags and falls back to the keyword given to setKeyword. trimAroundMatch shortens
 * text longer than 20 characters so a match ends within the first 20.
 */
package com.baidu.cloudenterprise.cloudfile;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;

import java.util.ArrayList;
import java.util.List;

public class TextImageGuide {
    protected String keyword;
    protected boolean guideEnabled = true;
    protected Context context;

    public TextImageGuide(Context context) {
        this.context = context;
        guideEnabled = ConfigStore2.getInstance().getBoolean("show_text_search_image_guide", true);
    }

    public void showGuide(View anchorView) {
        if (guideEnabled) {
            // The flag is cleared in memory and in storage before the popup is built. Later calls
            // on this instance, and instances that read the stored value, therefore skip the
            // guide.
            guideEnabled = false;
            ConfigStore2.getInstance().putBoolean("show_text_search_image_guide", false);
            ConfigStore2.getInstance().apply();

            View guideLayout = LayoutInflater.from(context).inflate(R.layout.text_image_guide_layout, null);
            final PopupWindow popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.text_image_guide_bg));
            popupWindow.setContentView(guideLayout);

            // The negative offset moves the popup left of the anchor by the dimension's pixel
            // size.
            int offsetX = -context.getResources().getDimensionPixelSize(R.dimen.text_search_image_guide_offset);
            int offsetY = 0;

            popupWindow.showAsDropDown(anchorView, offsetX, offsetY);
            // With a background drawable set, outside touches close the popup; a tap on the guide
            // closes it through GuidePopupDismissListener.
            popupWindow.setOutsideTouchable(true);

            guideLayout.setOnClickListener(new GuidePopupDismissListener(this, popupWindow));
        }
    }

    public boolean isGuideEnabled() {
        return guideEnabled;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Returns the texts enclosed in &lt;em&gt; tags, or the keyword if there are none.
     */
    public String[] extractHighlights(String text) {
        List<String> keywords = new ArrayList<String>();
        
        if (!TextUtils.isEmpty(text))  {
            int start = 0;
            int end = 0;
            
            while (true) {
                start = text.indexOf("<em>", end);
                end = text.indexOf("</em>", start);
                
                // For example, a<em>x</em>b<em>y</em> yields x and y. A missing closing tag makes
                // end -1 and stops the loop.
                if (start >= 0 && end > 0) {
                    keywords.add(text.substring(start + 4, end)); 
                } else {
                    break;
                }
            }
            
            if (keywords.isEmpty()) {
                // If setKeyword was never called, this fallback element is null.
                keywords.add(keyword);
            }

            return keywords.toArray(new String[keywords.size()]);
        } else {
            return new String[] {
                keyword
            };
        }
    }
    
    /**
     * Cuts the start of a text longer than 20 chars so that the match stays visible.
     */
    public String trimAroundMatch(String content, String match) {
        int matchIndex = content.indexOf(match);
        
        if (matchIndex >= 0) {
            int matchEnd = matchIndex + match.length();
            
            if (content.length() > 20) {
                if (match.length() > 20) {
                    content = content.substring(matchIndex, content.length());
                } else if (matchEnd > 20) {
                    content = content.substring(matchEnd - 20, content.length());
                }
            }
        }
        
        return content;
    }
}
