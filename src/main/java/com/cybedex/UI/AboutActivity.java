/*
 * Shows the about screen: the stored user email, a fixed version label, and three text links. The
 * links open the terms page, open the privacy page, or start an email chooser. Taps on the version
 * label count toward turning on hidden features through LocalStorage. While those features are
 * off, the counter is reset each time the screen opens. View fields are filled by
 * ButterKnife.inject, so they are only usable after setContentView in onCreate.
 */
package com.cybedex.UI;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.cybedex.R;
import com.cybedex.storage.LocalStorage;
import com.cybedex.utils.UiUtils;

public class AboutActivity extends BaseActivity {

    @InjectView(R.id.tv_username)
    protected TextView tvUsername;

    @InjectView(R.id.tv_version_app)
    protected TextView tvVersionApp;

    @InjectView(R.id.tv_terms_service)
    protected TextView tvTermsService;

    @InjectView(R.id.tv_privacy_policy)
    protected TextView tvPrivacyPolicy;

    @InjectView(R.id.tv_contact_us)
    protected TextView tvContactUs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ButterKnife.inject(this);

        tvUsername.setText(LocalStorage.getUserEmail());
        tvVersionApp.setText(String.format("Version %s", "1.7.1"));

        // While hasSecretFeatures is false, a tap count from an earlier visit does not carry over
        // into this one. Once it is true, the count is left alone.
        if (!LocalStorage.hasSecretFeatures()) {
            LocalStorage.resetNumberSecretTaps();
        }

        // Both policy links show the same label text; only their click actions differ.
        String haveLook = getString(R.string.view);

        createLink(tvTermsService, haveLook, new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://cloud.vendor.example/account/terms-of-service")));
            }
        });

        createLink(tvPrivacyPolicy, haveLook, new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://cloud.vendor.example/account/privacy-policy")));
            }
        });

        String email = "info@vendor.example";
        createLink(tvContactUs, email, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@vendor.example"});
                // startActivity throws ActivityNotFoundException when no app can take the intent.
                // It is caught so the user sees a message instead of a crash.
                try {
                    startActivity(Intent.createChooser(intent, "Send email"));
                } catch (ActivityNotFoundException e) {
                    UiUtils.showMessage(AboutActivity.this, "There are no email clients installed.");
                }
            }
        });
    }

    @OnClick(R.id.iv_back)
    protected void back() {
        finish();
    }

    /**
     * The alert shows only on the tap that turns hasSecretFeatures from false to true. Taps after
     * that do nothing.
     */
    @OnClick(R.id.tv_version_app)
    protected void clickOnVersionApp() {
        if (!LocalStorage.hasSecretFeatures()) {
            LocalStorage.incrementNumberSecretTaps();
            if (LocalStorage.hasSecretFeatures()) {
                UiUtils.showMessage(this, getString(R.string.alert_secret_features));
            }
        }
    }

    /**
     * Turns the whole text into one clickable span that runs callback and draws no underline.
     * LinkMovementMethod is what lets the span receive taps, and the transparent highlight hides
     * the press color. A null callback gives a link that does nothing.
     */
    private void createLink(TextView textView, String text, final Runnable callback) {
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (callback != null) {
                    callback.run();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Hide underline
                ds.setUnderlineText(false);
            }
        };

        SpannableString spannableString = new SpannableString(text);
        // The span covers 0 to text.length(), so an empty text gets a span over nothing, which
        // cannot be tapped.
        spannableString.setSpan(clickableSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }

}
