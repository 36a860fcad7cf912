/*
 * A dialog that cannot be cancelled and offers two buttons. One opens the hotspot tethering
 * settings screen, or the general settings screen if that fails. The other starts an email with a
 * fixed subject and device details in the body. Either click starts its activity and then closes
 * the dialog.
 */
package com.sytedor.widcst.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytedor.widcst.R;

public class FeedbackDialogFragment extends DialogFragment
                                            implements 
                                            View.OnClickListener {
    public FeedbackDialogFragment() {
    }

    /**
     * Only this constructor sets mContext; the feedback button reads its strings from the
     * fragment, so a dialog the system rebuilt with the no-argument constructor works too.
     */
    public FeedbackDialogFragment(Context context) {
        mContext = context;
    }

    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back key and taps outside cannot close the dialog, so the dismiss() in onClick is
        // the only way out.
        setCancelable(false);
        setStyle(STYLE_NORMAL, R.style.SimpleNoTitleDialog);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating without a parent drops the root layout parameters of dialog_feedback. The
        // dialog window decides the size.
        View rootView = inflater.inflate(R.layout.dialog_feedback, null);

        if (rootView != null){
            rootView.findViewById(R.id.btnSettings).setOnClickListener(this);
            rootView.findViewById(R.id.btnFeedback).setOnClickListener(this);
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSettings:
                try {
                    Intent intent = new Intent();
                    // This explicit component names the tethering screen of the settings app. If
                    // it is absent, startActivity throws and the catch opens the general settings
                    // screen instead.
                    intent.setClassName("com.android.settings", "com.android.settings.TetherSettings");
                    startActivity(intent);
                } catch (Exception e) {
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                }
                break;
            case R.id.btnFeedback:
                // The mailto URI is built from the address resource, so only email apps match
                // ACTION_SENDTO. The chooser makes the user pick one each time.
                Intent intent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", getString(R.string.feedback_email), null));

                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject));

                intent.putExtra(Intent.EXTRA_TEXT, getDeviceInfo());

                startActivity(Intent.createChooser(intent, "Send email..."));
                break;
        }
        // This runs after either case. A click whose id matches neither case still closes the
        // dialog.
        dismiss();
    }

    private String getDeviceInfo() {
        StringBuilder builder = new StringBuilder();
        // Builds four labelled lines, for example "SDK: ..." then "Model: ...", with no trailing
        // newline.
        builder.append("SDK: ").append(android.os.Build.VERSION.SDK);
        builder.append("\n");
        builder.append("Model: ").append(android.os.Build.MODEL);
        builder.append("\n");
        builder.append("Device: ").append(android.os.Build.DEVICE);
        builder.append("\n");
        builder.append("Product: ").append(android.os.Build.PRODUCT);

        return builder.toString();
    }
}
