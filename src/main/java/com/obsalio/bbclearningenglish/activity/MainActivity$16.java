package com.obsalio.bbclearningenglish.activity;

import android.content.DialogInterface;

public final class MainActivity$16 implements DialogInterface.OnClickListener {
    final MainActivity this$0;

    public MainActivity$16(MainActivity mainActivity) {
        this.this$0 = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity.access$1700(this.this$0, "remove_ads");
    }
}
