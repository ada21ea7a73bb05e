package com.example.lingo.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.example.lingo.BaseActivity;
import com.example.lingo.R;
import com.example.lingo.databinding.ActivityAboutUsBinding;
import com.example.lingo.utils.DeviceUtil;

import java.util.Calendar;

/** The app's logo, version and copyright, and the agreement and privacy links. */
public class AboutUsActivity extends BaseActivity {
    static final String PRIVACY_URL = "https://www.docs-host.example/lingo/index_private.html";
    static final String AGREEMENT_URL = "https://www.docs-host.example/lingo/index_agreement.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityAboutUsBinding binding = ActivityAboutUsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.settingAboutUsLogo.setImageResource(R.mipmap.ic_launcher);
        String version;
        try {
            version = DeviceUtil.getVersionName(this);
        } catch (Exception e) {
            // If the version can't be read, the line shows only the app name.
            version = "";
        }
        binding.settingAboutUsVersion.setText(getString(R.string.app_name) + " " + version);
        // The year comes from the device clock each time the screen is created.
        binding.settingAboutUsCopyright.setText("© " + Calendar.getInstance().get(Calendar.YEAR) + " Lingo");
        binding.settingAboutUsAgreement.setText(R.string.user_agreement);
        binding.settingAboutUsPrivate.setText(R.string.privacy_policy);
        binding.settingAboutUsAgreement.setOnClickListener(v -> open(AGREEMENT_URL));
        binding.settingAboutUsPrivate.setOnClickListener(v -> open(PRIVACY_URL));
    }

    private void open(String url) {
        // ACTION_VIEW with a web Uri lets the system choose the app that shows the page.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
