/*
 * Shows the "mine" side panel: a dimmed left area and a right panel that slide in together, a user
 * header and a settings list. onCreate builds the list from stored switch values and may insert a
 * theater entry at index 6. It routes item clicks by comparing each row's text with string
 * resources, except the theater row, which is matched by position. updateUserInfo fills the header
 * on creation and again whenever a LoginRefreshEvent arrives, so the EventBus register in onCreate
 * must stay paired with the unregister in onDestroy. Both the back key and a tap on the dim area
 * close the panel through finishWithAnimation.
 */
package com.example.lingo.mine;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.Voice;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.lingo.BaseActivity;
import com.example.lingo.PlotwithWebViewActivity;
import com.example.lingo.R;
import com.example.lingo.adpop.AdSdk;
import com.example.lingo.user.LoginRefreshEvent;
import com.example.lingo.user.User;
import com.example.lingo.utils.AppNewVersion;
import com.example.lingo.utils.CloudBaseClient;
import com.example.lingo.utils.CloudBaseObject;
import com.example.lingo.utils.DisplayUtils;
import com.example.lingo.utils.StorageHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.gotev.speech.Speech;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineActivity extends BaseActivity {

    /**
     * Tapping this area closes the panel; its background colour is animated between transparent
     * and translucent black on entry and exit.
     */
    private View backgroundDim;   // 左侧透明区域
    /**
     * Moved horizontally through translationX by both the entrance and the exit animation.
     */
    private View rightPanel;     // 右侧面板

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mine);

        // 初始化视图
        backgroundDim = findViewById(R.id.left_transparent_area);
        rightPanel = findViewById(R.id.right_panel);

        // 启动进入动画
        startEntranceAnimation();

        // 处理背景点击事件
        backgroundDim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnimation();
            }
        });

        // 添加 EventBus 注册
        EventBus.getDefault().register(this);
        setupToolbarBackButton();

        // 更新用户信息
        updateUserInfo();
        // updateUserInfo later relabels this same view as login/register, switch user or log in;
        // in every state a tap opens the login fragment.
        TextView loginBtn = findViewById(R.id.mine_usr_login);
        loginBtn.setOnClickListener(v -> {
            // 创建并显示登录页面
            LoginFragment.show(getSupportFragmentManager());
        });

        Button chargeBtn = findViewById(R.id.mine_usr_charge);
        // Anonymous users get a dialog offering login or charging anyway. Non-anonymous users who
        // are not logged in go straight to login. Only logged-in users reach Charge directly.
        chargeBtn.setOnClickListener(v -> {
            // 先检查是否是匿名用户
            if(User.getInstance().isAnonymous()){
                new AlertDialog.Builder(MineActivity.this)
                        .setTitle(R.string.tips)
                        .setMessage(R.string.login_to_save_charge_record)
                        .setPositiveButton(R.string.login_or_register, (dialog, which) -> {
                            // 创建并显示登录页面
                            LoginFragment.show(getSupportFragmentManager());
                        })
                        .setNegativeButton(R.string.continue_charge, (dialog, which) -> {
                            Charge.showCharge(MineActivity.this);
                        })
                        .setNeutralButton(R.string.cancel, null)
                        .show();
            }
            // 检查用户登录状态
            else if (!User.getInstance().getLogin()) {
                // 创建并显示登录页面
                LoginFragment.show(getSupportFragmentManager());
            } else {
                // 用户已登录，显示充值页面
                Charge.showCharge(this);
            }
        });

        // 从标准存储中取出翻译设置
        Boolean isConversationMode = StorageHelper.getStorageTrendsTypeBool(MineListItem.CONVERSATION_MODE_KEY, true);
        // The floating switch shows as on only when the stored flag is true and overlay permission
        // is currently granted, so a permission revoked in system settings displays as off even
        // though the stored flag stays true.
        Boolean isFloatingEnabled = StorageHelper.getStorageTrendsTypeBool(MineListItem.FLOATING_ENABLED_KEY, false) && Settings.canDrawOverlays(this);
        Boolean isTextTranslateEnabled = StorageHelper.getStorageTrendsTypeBool(MineListItem.TEXT_TRANSLATE_KEY, true);
        Boolean isPhotoTranslateEnabled = StorageHelper.getStorageTrendsTypeBool(MineListItem.PHOTO_TRANSLATE_KEY, true);

        // Order matters: indexes 0 and 5 are headers, so the "other" group starts at index 6, and
        // both the theater insertion and the position check in the click listener depend on that.
        // Switch rows take the stored values; header and text rows use the two-argument
        // constructor.
        List<MineListItem> items = new ArrayList<>(Arrays.asList(
                new MineListItem(MineListItem.TYPE_BLANK, getString(R.string.setting_title)),
                new MineListItem(MineListItem.TYPE_SWITCH, getString(R.string.text_translate), isTextTranslateEnabled),
                new MineListItem(MineListItem.TYPE_SWITCH, getString(R.string.photo_translate), isPhotoTranslateEnabled),
                new MineListItem(MineListItem.TYPE_SWITCH, getString(R.string.conversation_mode), isConversationMode),
                new MineListItem(MineListItem.TYPE_SWITCH, getString(R.string.floating_screen_translation), isFloatingEnabled),
                new MineListItem(MineListItem.TYPE_BLANK, getString(R.string.other)),
                new MineListItem(MineListItem.TYPE_TEXT, getString(R.string.share_app)),
                new MineListItem(MineListItem.TYPE_TEXT, getString(R.string.contact_us_title)),
                new MineListItem(MineListItem.TYPE_TEXT, getString(R.string.about_us_title)),
                new MineListItem(MineListItem.TYPE_TEXT, getString(R.string.check_update)),
                new MineListItem(MineListItem.TYPE_TEXT, getString(R.string.report))
        ));

        // 动态添加剧场入口（仅当用户已互动且有配置时）
        boolean userEngaged = AdSdk.hasUserEngaged(this);
        String theaterEntryLabel = AdSdk.get().getEntryLabel();
        String theaterEntryBadge = AdSdk.get().getEntryBadge();
        // The entry needs both user engagement and a non-empty label; the badge may be null or
        // empty, and in that case the adapter hides it.
        boolean showTheaterEntry = userEngaged && theaterEntryLabel != null && !theaterEntryLabel.isEmpty();

        if (showTheaterEntry) {
            // 作为“其他”分组的第一项插入剧场入口
            int insertIndex = 6;
            items.add(insertIndex, new MineListItem(
                MineListItem.TYPE_TEXT,
                theaterEntryLabel,
                theaterEntryBadge
            ));
        }

        // The adapter and the click listener share this array, so a row's index here is its list
        // position.
        MineListItem[] data = items.toArray(new MineListItem[0]);

        // 实例化适配器
        MineListAdapter adapter = new MineListAdapter(MineActivity.this, data);

        // 获取 ListView 并设置适配器
        ListView listView = findViewById(R.id.mine_listView);
        listView.setAdapter(adapter);

        // 设置列表项点击监听器
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Rows are identified by their text, so changing a string resource changes both
                // the label and which branch handles the click.
                String text = data[position].text;
                // This check comes first because the theater label is server-provided text that
                // matches no string resource; the position test only holds while showTheaterEntry
                // is true, since otherwise index 6 is share_app.
                if (showTheaterEntry && position == 6) {
                    // 点击剧场入口，启动 PlotwithWebViewActivity
                    startActivity(new Intent(MineActivity.this, PlotwithWebViewActivity.class));
                } else if(getString(R.string.share_app).equals(text)){
                    shareClick(text);
                } else if(getString(R.string.contact_us_title).equals(text)){
                    // 使用CloudBaseClient获取对象列表
                    checkFeedbackHistoryAndNavigate();
                } else if(getString(R.string.about_us_title).equals(text)){
                    Intent intent = new Intent(MineActivity.this, AboutUsActivity.class);
                    startActivity(intent);
                } else if(getString(R.string.check_update).equals(text)){
                    AppNewVersion.checkNewVersionWithToast(true, MineActivity.this);
                } else if(getString(R.string.list_of_speakers).equals(text)){
                    onSetTextToSpeechVoice();
                } else if(getString(R.string.report).equals(text)){
                    // Report uses the same flow as contact us, so both rows lead to either
                    // feedback history or the contact page.
                    checkFeedbackHistoryAndNavigate();
                }
            }
        });


    }

    /**
     * 启动进入动画
     */
    private void startEntranceAnimation() {
        // 背景淡入动画
        ObjectAnimator bgAnimator = ObjectAnimator.ofInt(backgroundDim, "backgroundColor", 0, Color.parseColor("#66000000"));
        // Animates backgroundColor from 0 (fully transparent) to translucent black. The
        // ArgbEvaluator set next interpolates each colour channel separately; plain int
        // interpolation between two packed colours would pass through unrelated colours midway.
        bgAnimator.setDuration(200);
        bgAnimator.setEvaluator(new ArgbEvaluator());

        // 右侧面板滑入动画
        ObjectAnimator transAnimator = ObjectAnimator.ofFloat(rightPanel, "translationX",
                DisplayUtils.dpToPx(this, 300), 0);
        // The panel starts 300 dp to the right of its laid-out position and slides to 0 over 200
        // ms, starting 20 ms after the fade.
        transAnimator.setDuration(200);
        transAnimator.setStartDelay(20); // 延迟启动面板动画

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(bgAnimator, transAnimator);
        animatorSet.start();
    }

    /**
     * Reverses the entrance: slides the panel back 300 dp to the right and fades the dim area to
     * transparent, with both animators running together.
     */
    private void finishWithAnimation() {
        // 滑出动画
        ObjectAnimator slideOut = ObjectAnimator.ofFloat(rightPanel, "translationX",
                0, DisplayUtils.dpToPx(this, 300));
        slideOut.setDuration(200);

        // 背景淡出动画
        ObjectAnimator fadeOut = ObjectAnimator.ofInt(backgroundDim, "backgroundColor",
                Color.parseColor("#66000000"), Color.TRANSPARENT);
        fadeOut.setDuration(200);
        fadeOut.setEvaluator(new ArgbEvaluator());

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(slideOut, fadeOut);

        // 动画结束后真正关闭Activity
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Finishing only after both animators end keeps the activity on screen for the
                // full 200 ms slide-out.
                finish();
                overridePendingTransition(0, 0); // 禁用默认转场动画
            }
        });
        animatorSet.start();
    }

    // 返回键也触发动画关闭
    @Override
    public void onBackPressed() {
        // super is not called, so the default immediate finish never runs and back always closes
        // through the animation.
        finishWithAnimation();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate; without it EventBus would keep a reference to the
        // destroyed activity and keep delivering events to it.
        EventBus.getDefault().unregister(this);
    }

    // 处理登录事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginRefreshEvent event) {
        // Delivered on the main thread because updateUserInfo touches views; after a login change
        // the header is rebuilt for the new user.
        updateUserInfo();
    }

    // 更新页面用户信息
    private void updateUserInfo(){
        //1. 用户头像
        ImageView userLogo = findViewById(R.id.mine_usr_logo);
        // A null or empty URL falls back to the bundled default logo instead of giving Glide an
        // empty Uri.
        String logoUrl = User.getInstance().logoUrl;
        if (logoUrl != null && !logoUrl.isEmpty()) {
            // 加载网络图片
            Glide.with(this).load(Uri.parse(logoUrl)).into(userLogo);
        } else {
            // 设置默认图片
            userLogo.setImageResource(R.mipmap.default_logo);
        }
        // 2. 用户昵称或身份
        TextView userName = findViewById(R.id.mine_usr_name);
        boolean isAnonymousUser = User.getInstance().isAnonymous();
        String displayText;
        // Label precedence is anonymous_user for anonymous users; otherwise member_user if VIP,
        // else non_member_user if logged in, else not_login.
        int displayTextResId = isAnonymousUser ? R.string.anonymous_user : R.string.not_login;

        if (!isAnonymousUser && User.getInstance().getVip()) {
            displayTextResId = R.string.member_user;
        } else if (!isAnonymousUser && User.getInstance().getLogin()) {
            displayTextResId = R.string.non_member_user;
        }
        displayText = getString(displayTextResId);
        // For non-anonymous users a name replaces the status label. The name is the nickname, then
        // the username if the nickname is null or empty, then the userId if the username is empty;
        // if all of them are empty, the status label stays.
        if (!isAnonymousUser){
            String userNickname = User.getInstance().nickname;
            if (userNickname == null || userNickname.isEmpty()){
                userNickname = User.getInstance().username;
                if (userNickname.isEmpty()){
                    userNickname = User.getInstance().userId;
                }
            }
            if(!userNickname.isEmpty()){
                displayText = userNickname;
            }
        }
        userName.setText(displayText);
        // 3. 会员图标与标识色
        ImageView vipIcon = findViewById(R.id.mine_usr_vip_image);
        TextView vipLabel = findViewById(R.id.mine_usr_subTitle);
        // Trial time is shown in seconds below 60 and in minutes with one decimal from 60 up. For
        // example, 45 gives " 45 " followed by seconds_trial_time, and 90 gives "1.5" followed by
        // minute_trial_time.
        String balanceDescription = getString(R.string.surplus) + String.format(" %d ", User.getInstance().freeTime) + getString(R.string.seconds_trial_time);
        if(User.getInstance().freeTime >= 60){
            balanceDescription = getString(R.string.surplus) + String.format("%.1f", (double)User.getInstance().freeTime/60) + getString(R.string.minute_trial_time);
        }
        // VIP status replaces the trial text with the end date formatted as yyyy-MM-dd, colours
        // the name gold and shows the VIP icon. The else branch resets the colour and hides the
        // icon, because this method runs again on every login event.
        if(User.getInstance().getVip()){
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String formattedEndDate = formatter.format(User.getInstance().vipEndDate);
            balanceDescription = getString(R.string.will_be) + formattedEndDate + getString(R.string.expire);
            userName.setTextColor(getResources().getColor(R.color.textGold));
            vipIcon.setVisibility(View.VISIBLE);
        }else{
            userName.setTextColor(getResources().getColor(R.color.textBlack));
            vipIcon.setVisibility(View.GONE);
        }
        vipLabel.setText(balanceDescription);

        // 4. 登录状态文本
        TextView loginStatus = findViewById(R.id.mine_usr_login);
        // The login button follows the same three states as the name label: anonymous, logged in,
        // or neither.
        if (isAnonymousUser){
            loginStatus.setText(getString(R.string.login_or_register));
        }else if(User.getInstance().getLogin()){
            loginStatus.setText(getString(R.string.usr_switch));
        }else{
            loginStatus.setText(getString(R.string.usr_login));
        }
    }

    /**
     * 显示可用的文本转语音声音列表及当前使用的声音
     */
    private void onSetTextToSpeechVoice() {
        List<Voice> supportedVoices = Speech.getInstance().getSupportedTextToSpeechVoices();

        // Sorts by language code only; Collections.sort is stable, so voices with the same
        // language keep their returned order.
        Collections.sort(supportedVoices, (v1, v2) -> v1.getLocale().getLanguage().compareTo(v2.getLocale().getLanguage()));

        // Each entry is formatted as language:country, for example en:US; the dialog gets no item
        // click handler, so the list is display-only.
        CharSequence[] items = new CharSequence[supportedVoices.size()];
        int index = 0;
        for (Voice voice : supportedVoices) {
            items[index++] = voice.getLocale().getLanguage() + ":" + voice.getLocale().getCountry();
        }

        // The title shows the current voice as language:country and falls back to the device
        // default locale when no voice is set.
        String defaultTts = Locale.getDefault().getLanguage() + ":" + Locale.getDefault().getCountry();
        Voice currentVoice = Speech.getInstance().getTextToSpeechVoice();
        if (currentVoice != null) {
            defaultTts = currentVoice.getLocale().getLanguage() + ":" + currentVoice.getLocale().getCountry();
        }

        //build the dialog
        AlertDialog ttsListDialog = new AlertDialog.Builder(this)
                .setTitle("Current: " + defaultTts)
                .setItems(items, null)
                .setPositiveButton("Cancel", null)
                .create();

        //display the dialog
        ttsListDialog.show();
    }

    /**
     * 检查用户是否有反馈历史记录，并导航到适当的页面
     * 如果有记录则跳转到FeedbackHistoryActivity，否则跳转到ContactUsActivity
     */
    private void checkFeedbackHistoryAndNavigate() {
        // 构建查询条件
        Map<String, Object> whereCondition = CloudBaseClient.buildFilter(new HashMap<>());

        // 获取反馈记录列表
        CloudBaseClient.getInstance().getObjectList("ContactUs", whereCondition, new CloudBaseClient.CloudBaseObjectListCallback() {
            @Override
            public void onSuccess(List<CloudBaseObject> objects) {
                // Navigation is posted to the UI thread because startActivity is called from the
                // callback; a null or empty result counts as no history.
                runOnUiThread(() -> {
                    // 如果有反馈记录，跳转到历史记录页面
                    if (objects != null && !objects.isEmpty()) {
                        startActivity(new Intent(MineActivity.this, FeedbackHistoryActivity.class));
                    } else {
                        // 如果没有反馈记录，跳转到反馈页面
                        startActivity(new Intent(MineActivity.this, ContactUsActivity.class));
                    }
                });
            }

            // Any failure opens the contact page, so the user can still send feedback.
            @Override
            public void onFailure(Exception e) {
                // 出错时默认跳转到反馈页面
                runOnUiThread(() -> startActivity(new Intent(MineActivity.this, ContactUsActivity.class)));
            }
        });
    }


    // 分享点击事件
    private void shareClick(String title){
        // Reads the ShareUrl collection with an empty filter and shares the url field of the first
        // object through a chooser titled with the row text. An empty result or a failure shares
        // nothing.
        CloudBaseClient.getInstance().getObjectList("ShareUrl", new HashMap<>(), new CloudBaseClient.CloudBaseObjectListCallback() {
            @Override
            public void onSuccess(List<CloudBaseObject> objects) {
                if (objects.size() > 0) {
                    // 获取分享链接
                    String shareUrl = objects.get(0).getString("url");

                    // 创建分享Intent
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // Plain-text ACTION_SEND lets the chooser offer any app that accepts shared
                    // text.
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                    startActivity(Intent.createChooser(shareIntent, title));
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }
}
