/*
 * Stand-in for the commonlibs update dialog (not served by any registry): a dialog with the given
 * layout that shows a version's text in android:id/message; android:id/button1 opens its download
 * address, android:id/button2 cancels the dialog.
 */
package com.anzewei.commonlibs.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import cn.ralravan.manager.net.model.Version;

public class UpdaterUI extends Dialog {

    public UpdaterUI(Context context, int layout) {
        super(context);
        setContentView(layout);
    }

    public void show(final Version version) {
        ((TextView) findViewById(android.R.id.message)).setText(version.getDescription());
        findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.getUrl())));
            }
        });
        findViewById(android.R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        show();
    }
}
