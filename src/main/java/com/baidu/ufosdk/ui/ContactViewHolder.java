package com.baidu.ufosdk.ui;

import android.widget.TextView;

/**
 * Holds one TextView for a contact row, together with the FeedbackHost it was created for.
 */
public final class ContactViewHolder {
	
    public TextView textView;
    
    final FeedbackHost owner;
    public ContactViewHolder(FeedbackHost owner) {
        this.owner = owner;
    }

}
