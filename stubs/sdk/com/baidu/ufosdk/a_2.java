package com.baidu.ufosdk;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the outside feedback SDK's entry point (the app calls it under this short name):
 * {@link #a(String)} hands over the signed-in user's token, {@link #b(Context)} gives the Intent of
 * the feedback screen ({@link FeedbackScreen}, a plain form that sends nothing).
 */
public class a_2 {

    private static String token;

    /** Keeps the user's token for the feedback screen. */
    public static void a(String userToken) {
        token = userToken;
    }

    /** The Intent that opens the feedback screen. */
    public static Intent b(Context context) {
        return new Intent(context, FeedbackScreen.class).putExtra(FeedbackScreen.EXTRA_TOKEN, token);
    }
}
