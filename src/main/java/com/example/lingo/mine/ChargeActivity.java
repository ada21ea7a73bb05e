/*
 * Runs a purchase screen that loads the products of a cloud class into a list, shows a fixed set
 * of user reviews, and charges the chosen product through Alipay or WeChat Pay. The charge button
 * checks that a product is picked and that the user is logged in, then branches on
 * selectedPayIndex. Each payment path asks a cloud function for signed order data and hands it to
 * that platform's SDK. The Alipay result comes back through mHandler and the WeChat result through
 * an EventBus event; both then pass an order id to checkPayStatus. checkPayStatus polls the
 * OrderList class until the order reads as paid or its retries run out.
 */
package com.example.lingo.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.example.lingo.BaseActivity;
import com.example.lingo.R;
import com.example.lingo.user.User;
import com.example.lingo.utils.APP_KEY;
import com.example.lingo.utils.CloudBaseClient;
import com.example.lingo.utils.CloudBaseObject;
import com.example.lingo.utils.LGEvent;
import com.example.lingo.utils.ProgressDialogUtils;
import com.example.lingo.utils.ThreadManager;
import com.example.lingo.wxapi.WXPayResponseEvent;
import com.example.lingo.wxapi.WechatUtil;
import com.google.gson.reflect.TypeToken;
import com.qq.gdt.action.GDTAction;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ChargeActivity extends BaseActivity {
    /**
     * Counts the re-queries made by checkPayStatus. It is never reset, so the retry budget is
     * shared by every order placed from one instance of this screen.
     */
    private int checkPayStatusCount = 0;
    Button chargeBtn;
    private LinearLayout commentContainer;
    /**
     * Holds the fixed reviews built in loadComments, one view per entry in commentContainer.
     */
    private List<ChargeComment> commentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);

        // Must come before any payment starts so that WXPayResponseEvent reaches onMessageEvent;
        // onDestroy undoes it.
        EventBus.getDefault().register(this);


        setupToolbarBackButton();

        ImageView alipaySelect = findViewById(R.id.charge_alipay_select);
        ImageView wxpaySelect = findViewById(R.id.charge_wxpay_select);

        ImageButton alipayBtn = findViewById(R.id.charge_alipay);
        // The two payment buttons act as a radio pair. Each shows its own check mark, hides the
        // other one, and sets selectedPayIndex, which the charge button reads.
        alipayBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                alipaySelect.setVisibility(View.VISIBLE);
                wxpaySelect.setVisibility(View.INVISIBLE);
                selectedPayIndex = 0;
            }
        });

        ImageButton wxpayBtn = findViewById(R.id.charge_wxpay);
        wxpayBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                alipaySelect.setVisibility(View.INVISIBLE);
                wxpaySelect.setVisibility(View.VISIBLE);
                selectedPayIndex = 1;
            }
        });

        RecyclerView recList = findViewById(R.id.charge_product_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(layoutManager);

        // 初始化貼文容器
        commentContainer = findViewById(R.id.charge_comment_list);

        // Starts the product request. The list fills in later from the callback, which may also
        // set selectedProduct and the button text.
        httpRequestList();

        // 加載貼文內容
        loadComments();

        chargeBtn = findViewById(R.id.charge_btn);
        // The checks run in this order: a product must be chosen, then the user must be logged in.
        // Only after both pass is the payment method picked, with index 0 meaning Alipay and any
        // other value meaning WeChat Pay.
        chargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedProduct == null) {
                    Toast.makeText(ChargeActivity.this, getString(R.string.choose_a_package), Toast.LENGTH_SHORT).show();
                    return;
                }

                // When checkAndLogin returns false the tap is simply dropped, so the user has to
                // press the button again after logging in.
                if (!User.checkAndLogin(ChargeActivity.this)) {
                    return;
                }

                if (selectedPayIndex == 0) {
                    alipay();
                } else {
                    wxpay();
                }
            }
        });
    }

    /**
     * Builds eight hard-coded reviews and inflates one row per review into commentContainer, in
     * list order.
     */
    private void loadComments() {
        // 固定的评论内容
        commentList = new ArrayList<>();
        commentList.add(new ChargeComment("帅气的哥", "https://randomuser.me/api/portraits/men/1.jpg", "从接触翻译，朋友推荐的这款软件，说让我在市面上大大小小数十款软件，体验非常棒，价格也合理，值得推荐"));
        commentList.add(new ChargeComment("疯了个爽", "https://randomuser.me/api/portraits/men/2.jpg", "这款应用的翻译功能非常强大，翻译结果准确无误，界面简洁明了，使用起来非常方便，但是免费使用的时间有点短，希望能延长一些"));
        commentList.add(new ChargeComment("翼宁", "https://randomuser.me/api/portraits/women/1.jpg", "使用后，效果很好，以后出国旅行和工作中可以自由沟通了，整体体验非常流畅，界面美观，操作简单，强烈推荐给大家，真的超级好用！"));
        commentList.add(new ChargeComment("cloud", "https://randomuser.me/api/portraits/men/3.jpg", "作为一名学生，真的很感谢有这样的软件，平时学习的时候可以查单词和句子，非常方便"));
        commentList.add(new ChargeComment("潇潇", "https://randomuser.me/api/portraits/women/2.jpg", "专业的翻译软件应该就是这样的，这款app我用了，确实很厉害，翻译准确快速"));
        commentList.add(new ChargeComment("bogz", "https://randomuser.me/api/portraits/men/4.jpg", "超推荐的，页面简洁，功能强大，记单词、剪视频、跨语言对话都很方便，它虽然是学习辅助工具，但是可以日常使用的翻译工具，真的超级棒！"));
        commentList.add(new ChargeComment("小苹果", "https://randomuser.me/api/portraits/women/3.jpg", "翻译十分准确，而且它的界面设计超级漂亮，功能也很强大，使用方便，翻译速度快，我是大学生，翻译英文文献的时候，需要20个，超级实用，功能也很重要，真的是学习的好帮手"));
        commentList.add(new ChargeComment("会飞的猪", "https://randomuser.me/api/portraits/men/5.jpg", "强大的翻译功能和语音识别功能让我在学习和工作中更加高效，特别是在处理英文文档时，节省了我大量的时间，值得拥有！"));

        // 更新容器内容
        commentContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (ChargeComment comment : commentList) {
            // The row is inflated with attachToRoot false so the parent's layout params apply, and
            // it is then added explicitly by the addView call at the end of the loop.
            View commentView = inflater.inflate(R.layout.charge_list_comment, commentContainer, false);

            // 更新评论信息
            ImageView avatar = commentView.findViewById(R.id.comment_avatar);
            TextView userName = commentView.findViewById(R.id.comment_user_name);
            TextView content = commentView.findViewById(R.id.comment_content);

            userName.setText(comment.getUserName());
            content.setText(comment.getContent());

            // Glide loads each avatar off the main thread, shows the launcher icon until the image
            // arrives, and crops it to a circle.
            Glide.with(this)
                    .load(comment.getAvatar())
                    .placeholder(R.mipmap.ic_launcher)
                    .circleCrop()
                    .into(avatar);

            // 加到動態區域
            commentContainer.addView(commentView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate. Without it, EventBus would keep a reference to
        // the destroyed activity and keep delivering payment events to it.
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN mode delivers the event on the UI thread, so the dialog and the polling start can be
     * called directly. On success the event's orderId goes into the same polling path the Alipay
     * result uses.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WXPayResponseEvent event) {
        if (event.result) {
            checkPayStatus(event.orderId);
        } else {
            showAlert(this, getString(R.string.payment_failed) + ":" + event.reason);
            LGEvent.addAction("wx result fail", event.reason);
        }
    }

    /**
     * 0 selects Alipay and 1 selects WeChat Pay. It defaults to 0, which matches the Alipay check
     * mark being the initial choice only if the layout shows it that way.
     */
    private int selectedPayIndex = 0;
    /**
     * Public so that code outside this class can change it; the product-list callback also presets
     * it from the item flagged selected.
     */
    public ChargeProduct selectedProduct;
    private void alipay() {
        // Records an analytics action before the order request so that a tap is counted even if
        // the request fails.
        LGEvent.addAction("charge_alipay_pay", null);
        httpRequestPay();
    }

    /**
     * Picks the product class from the user's extra info under "chargeClassName" and falls back to
     * "ChargeProducts" when there is no extra info or no such key. It then fetches that class with
     * no conditions.
     */
    private void httpRequestList() {
        String className;
        if (User.getInstance().userExtraInfo != null) {
            className = User.getInstance().userExtraInfo.getString("chargeClassName");
            if (className == null) {
                className = "ChargeProducts";
            }
        } else {
            className = "ChargeProducts";
        }

        CloudBaseClient.CloudBaseObjectListCallback callback = new CloudBaseClient.CloudBaseObjectListCallback() {
            @Override
            public void onSuccess(List<CloudBaseObject> list) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty result leaves the list without an adapter, keeps
                        // selectedProduct unchanged and leaves the button text as it was.
                        if (!list.isEmpty()) {
                            ArrayList<ChargeProduct> listData = new ArrayList<>();
                            int scrollTo = 0;
                            for (CloudBaseObject item : list) {
                                String productPrice = item.getString("productPrice");
                                String productName =  item.getString("productName");
                                String productId =  item.getString("productId");
                                String dayPrice =  item.getString("dayPrice");
                                Boolean selected =  item.getBoolean("selected");
                                String origin =  item.getString("origin");
                                // Products flagged onlyOnce are dropped for any user whose
                                // vipEndDate is set. For example, items [A onlyOnce, B selected]
                                // for such a user give listData [B], so scrollTo is 0 rather than
                                // 1.
                                if (item.getBoolean("onlyOnce") && User.getInstance().vipEndDate != null) {
                                    continue;
                                }
                                ChargeProduct product = new ChargeProduct(productName, productId, productPrice, dayPrice, origin);
                                product.selected = selected;
                                listData.add(product);
                                // If several items are flagged selected, each one overwrites the
                                // last, so the final flagged item wins both the selection and the
                                // scroll target.
                                if (selected) {
                                    // position in the adapter, which skips filtered products
                                    scrollTo = listData.size() - 1;
                                    selectedProduct = product;
                                    String payStr = getString(R.string.pay) + " " + selectedProduct.productPrice + " "+ getString(R.string.yuan);
                                    chargeBtn.setText(payStr);
                                    // callOnClick runs the charge button's listener just as a tap
                                    // would. The product check, the login check and the payment
                                    // for the preset product therefore run as soon as the list
                                    // loads.
                                    chargeBtn.callOnClick();
                                }
                            }

                            RecyclerView recList = findViewById(R.id.charge_product_list);
                            ChargeProductListAdapter adapter = new ChargeProductListAdapter(listData, ChargeActivity.this);
                            recList.setAdapter(adapter);

                            int finalScrollTo = scrollTo;
                            // The scroll is posted so it runs after the RecyclerView has laid out
                            // the new adapter; scrolling before that layout pass may have no rows
                            // to move to.
                            recList.post(new Runnable() {
                                @Override
                                public void run() {
                                    recList.scrollToPosition(finalScrollTo);
                                }
                            });
                        }
                    }
                });
            }
            @Override
            public void onFailure(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ChargeActivity.this, "请重启app或切换网络重试：" + e.toString(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };

        Map<String, Object> whereCond = new HashMap<>();
        CloudBaseClient.getInstance().getObjectList(className, whereCond, callback);
    }

    /**
     * Sends price, product name, product id and user id to the "alipay" cloud function, whose
     * response string is passed unchanged to the Alipay SDK as the order info.
     */
    private void httpRequestPay() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("total_amount", selectedProduct.productPrice);
        map.put("subject", selectedProduct.productName);
        map.put("productId", selectedProduct.productId);
        map.put("userId", User.getInstance().userId);
        ProgressDialogUtils.showProgressDialog(ChargeActivity.this, "");

        CloudBaseClient.getInstance().callFunction("alipay", map, new CloudBaseClient.CloudBaseCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d("ChargeActivity", "Alipay response: " + response);

                // payV2 blocks until the Alipay flow ends, so it runs on a worker thread. Its
                // result map travels to the UI thread through mHandler under SDK_PAY_FLAG.
                Runnable paySdkRunnable = () -> {
                    PayTask alipay = new PayTask(ChargeActivity.this);
                    Map<String, String> result = alipay.payV2(response, true);

                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                };
                ThreadManager.getInstance().execute(paySdkRunnable);

                // The progress dialog closes as soon as the SDK task is queued, without waiting
                // for the payment outcome.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogUtils.hideProgressDialog();
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ChargeActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                        ProgressDialogUtils.hideProgressDialog();
                    }
                });
            }
        });

    }

    private void wxpay() {
        LGEvent.addAction("charge_wxpay_pay", null);
        httpRequestWXPay();
    }

    /**
     * Works like the Alipay request but uses the "wxpay" cloud function, which expects a
     * "description" key in place of "subject".
     */
    private void httpRequestWXPay() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("total_amount", selectedProduct.productPrice);
        map.put("description", selectedProduct.productName);
        map.put("productId", selectedProduct.productId);
        map.put("userId", User.getInstance().userId);
        ProgressDialogUtils.showProgressDialog(ChargeActivity.this, "");

        CloudBaseClient.getInstance().callFunction("wxpay", map, new CloudBaseClient.CloudBaseCallback() {
            @Override
            public void onSuccess(String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.d("ChargeActivity", "Wxpay response: " + response);

                            Map<String, Object> jsonObject = APP_KEY.getGson().fromJson(response, Map.class);
                            Map<String, Object> obj;
                            // The signing fields may sit either under a "data" wrapper or at the
                            // top level, so both shapes are accepted. The order number, however,
                            // is always read from the top level.
                            if (jsonObject.containsKey("data")) {
                                obj = (Map)jsonObject.get("data");
                            } else {
                                obj = jsonObject;
                            }
                            Log.d("ChargeActivity", "Parsed object: " + obj);
                            PayReq req = new PayReq();
                            req.appId = "YOUR_WECHAT_APP_ID";
                            // String.valueOf turns a missing key into the text "null" rather than
                            // throwing, so a partial response still reaches sendReq.
                            req.partnerId = String.valueOf(obj.get("partnerid"));
                            req.prepayId = String.valueOf(obj.get("prepayid"));
                            req.packageValue = String.valueOf(obj.get("package"));
                            req.nonceStr = String.valueOf(obj.get("noncestr"));
                            req.timeStamp = String.valueOf(obj.get("timestamp"));
                            req.sign = String.valueOf(obj.get("sign"));
                            // extData carries the server's order number inside the WeChat request.
                            req.extData = String.valueOf(jsonObject.get("out_order_no"));
                            Log.d("ChargeActivity", "PayReq: appId=" + req.appId + ", partnerId=" + req.partnerId + ", prepayId=" + req.prepayId);

                            boolean result = WechatUtil.iwxapi.sendReq(req);
                            Log.d("ChargeActivity", "WechatUtil.iwxapi.sendReq result: " + result);
                        } catch (Exception e) {
                            Log.e("ChargeActivity", "Failed to parse wxpay response", e);
                            Toast.makeText(ChargeActivity.this, "解析支付数据失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        // Placed after the try/catch so that the progress dialog closes both when
                        // the request is sent and when parsing fails.
                        ProgressDialogUtils.hideProgressDialog();
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ChargeActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                        ProgressDialogUtils.hideProgressDialog();
                    }
                });
            }
        });
    }


    private static final int SDK_PAY_FLAG = 1;
    /**
     * A Handler created with no looper binds to the thread that builds this activity, which is the
     * main thread, so handleMessage can touch the UI.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    LGEvent.addAction("ali payResult:" + payResult.getMemo(), null);

                    // Only the status string "9000" is treated as success; every other status
                    // shows the SDK memo in a failure dialog.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // The success payload is JSON whose "alipay_trade_app_pay_response" object
                        // holds out_trade_no, the order id that checkPayStatus looks up.
                        Map<String, Object> jsonObject = APP_KEY.getGson().fromJson(resultInfo, new TypeToken<Map<String, Object>>() {}.getType());
                        Map<String, Object> obj = (Map)jsonObject.get("alipay_trade_app_pay_response");
                        String order_id = (String)obj.get("out_trade_no");
                        checkPayStatus(order_id);
                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        showAlert(ChargeActivity.this, getString(R.string.payment_failed) + ":" + payResult.getMemo());
                    }
                    break;
                default:
                    break;
            }
        };
    };


    private static void showAlert(Context ctx, String info) {
        showAlert(ctx, info, null);
    }

    /**
     * Skips the dialog when the activity is finishing or destroyed, because showing a window for a
     * dead activity throws. The try/catch absorbs any other failure from show().
     */
    private static void showAlert(Context ctx, String info, DialogInterface.OnDismissListener onDismiss) {
        // 检查 Context 是否是 AppCompatActivity 并且验证其生命周期状态
        if (ctx instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) ctx;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return; // 如果Activity正在销毁或已销毁，则不再显示对话框
            }
        }

        try {
            new AlertDialog.Builder(ctx)
                    .setMessage(info)
                    .setPositiveButton(ctx.getString(R.string.ok), null)
                    .setOnDismissListener(onDismiss)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the order by orderId in OrderList and acts on its payStatus. A null id or a missing
     * record ends the check with no message to the user.
     */
    private void checkPayStatus(String out_trade_no) {
        if (out_trade_no == null) {
            return;
        }
        Map<String, Object> whereCond = new HashMap<>();
        whereCond.put("orderId", out_trade_no);
        Map<String, Object> filter = CloudBaseClient.buildFilter(whereCond);
        CloudBaseClient.getInstance().getObjectOne("OrderList", filter, new CloudBaseClient.CloudBaseObjectCallback() {
            @Override
            public void onSuccess(CloudBaseObject lcObject) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (lcObject != null) {
                            boolean payStatus = lcObject.getBoolean("payStatus");
                            // On success the screen closes, the user info is refreshed so the new
                            // membership can be read, and a PURCHASE action is logged with the
                            // price in CNY.
                            if (payStatus) {
                                ChargeActivity.this.finish();
                                User.getInstance().fetchUserInfo();
                                Toast.makeText(ChargeActivity.this, getString(R.string.payment_successful) + "！", Toast.LENGTH_SHORT).show();
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    // If the price does not parse as a float, the catch below
                                    // still logs PURCHASE, only without the value and currency.
                                    jsonObject.put("value", Float.parseFloat(selectedProduct.productPrice));
                                    jsonObject.put("currency", "CNY");
                                    GDTAction.logAction("PURCHASE", jsonObject);
                                } catch (Exception e) {
                                    GDTAction.logAction("PURCHASE");
                                }
                            } else if (checkPayStatusCount < 4) {
                                Toast.makeText(ChargeActivity.this, getString(R.string.querying_please_wait), Toast.LENGTH_SHORT).show();

                                checkPayStatusCount++;
                                // The retry re-enters checkPayStatus with the same order id, and
                                // its callback returns to the UI thread through runOnUiThread as
                                // before.
                                ThreadManager.getInstance().schedule(() -> checkPayStatus(out_trade_no),2, TimeUnit.SECONDS);
                            } else {
                                Toast.makeText(ChargeActivity.this, getString(R.string.manually_refresh_later), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
            @Override
            public void onFailure(Exception e) {
            }
        });
    }
}
