/*
 * Submits the feedback typed into FeedbackInputActivity by reading and writing that activity's
 * fields in place. It loads the contact into a.av and encodes the images held in a.X as a JSON
 * array of Base64 strings. It passes the text, contact and images to a.a. On success it posts
 * message 1 with the text, one message 3 per image and, when conditions allow, message 8 to the
 * handler a.aj.
 */
package com.baidu.ufosdk.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.baidu.ufosdk.a_2;
import com.baidu.ufosdk.b_2;

import org.json.JSONArray;

final class y implements Runnable {
	final FeedbackInputActivity a;
	
	y(FeedbackInputActivity activity) {
		this.a = activity;
	}
	
	@Override
	public final void run() {
		// When a_2.g is not set, the contact is cleared rather than kept from an earlier run.
		if (a_2.g) {
			SharedPreferences sp = a.getSharedPreferences("UfoSharePreference", Context.MODE_PRIVATE);
			a.av = sp.getString("contact", "");
		} else {
			a.av = "";
		}
		
		// The last entry of a.X is never uploaded, so a size of at least 2 means at least one
		// image; with size 3, entries 0 and 1 are encoded.
		if (a.X.size() >= 2) {
			JSONArray array = new JSONArray();
			for (int i = 0; i < a.X.size() - 1; ++i) {
				byte[] data = (byte[]) a.X.get(i);
				String jpegFile = Base64.encodeToString(data, Base64.DEFAULT);
				array.put(jpegFile);
			}
			String jpegContent = array.toString();
			
			// the encoded attachments must stay below 2 MB
			if (jpegContent.length() >= 2 * 1024 * 1024) {
				Toast.makeText(
						a, 
						(CharSequence) b_2.af.get("21"),
						Toast.LENGTH_LONG
					).show();
				return;
			}
			
			if (a.a(
					a.getApplicationContext(),
					a_2.a, 
					a.K, 
					b_2.j + a.ao.getText().toString() + b_2.k, 
					a.av, 
					array.toString(),
					a.aj
				)) {
				a.aj.obtainMessage(1, a.ao.getText().toString())
					.sendToTarget();
				
				// every attachment except the last entry
				for (int i = 0; i < a.X.size() - 1; ++i) {
					a.aj.obtainMessage(3, a.X.get(i))
						.sendToTarget();
				}
				
				// Message 8 is skipped when both a_2.f and a.ae hold, when a.K contains
				// newMessage, or when a.d_3 is set.
				if (!(a_2.f && a.ae) && 
					!a.K.contains("newMessage") && 
					!a.d_3) {
					a.aj.obtainMessage(8)
						.sendToTarget();
				}
			} else {
				com.baidu.ufosdk.f.c.b("");
			}
		} else {
			if (a.a(
					a.getApplicationContext(), 
					a_2.a, 
					a.K, 
					b_2.j + a.ao.getText().toString() + b_2.k, 
					a.av, 
					null,
					a.aj)
				) {
				Log.e("SendFeedback", "反馈发送成功！");
				
				a.aj.obtainMessage(1, a.ao.getText().toString())
					.sendToTarget();
				
				if (!(a_2.f && a.ae) && 
					!a.K.contains("newMessage") && 
					!a.d_3) {
					a.aj.obtainMessage(8)
						.sendToTarget();
				}
			} else {
				Log.e("SendFeedback", "反馈发送失败！");
			}
		}
	}
}
