package com.example.lingo.mine;

import android.app.Activity;
import android.content.Intent;

/** The way into the VIP purchase. */
public class Charge {
    public static void showCharge(Activity activity) {
        activity.startActivity(new Intent(activity, ChargeActivity.class));
    }
}
