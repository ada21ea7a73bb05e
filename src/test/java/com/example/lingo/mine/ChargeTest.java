/*
 * Drives the charge screen end to end: an anonymous user reaches it from the account panel by
 * going past a sign-in warning, picks a product from the list and pays. PayTask.answerPaid
 * switches the pay SDK between answering unpaid and paid, so one run covers a failed payment, a
 * WeChat order that is only created, and a paid yearly order. Each pay tap that gets past
 * validation adds one server order, so orders 0, 1 and 2 belong to those three taps in that order.
 * The closing answerPaid(false) leaves PayTask answering unpaid, the state the first tap here
 * relied on.
 */
package com.example.lingo.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.example.lingo.R;
import com.example.lingo.ServerTest;
import com.example.lingo.user.User;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChargeTest extends ServerTest {
    /**
     * The adapter is filled asynchronously, so it is awaited; requestLayout plus layOut are needed
     * because findViewHolderForAdapterPosition returns null for rows that have not been laid out
     * yet.
     */
    private static void choose(ChargeActivity charge, int position) {
        RecyclerView list = charge.findViewById(R.id.charge_product_list);
        await("products", () -> list.getAdapter() != null);
        list.requestLayout();
        layOut(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void buyingVipGoesThroughThePayFunctionAndEndsPaidOnlyWhenPaid() {
        User user = User.getInstance();
        await("sign-in", () -> user.userExtraInfo != null);

        // an anonymous user is warned first, and may go on
        MineActivity panel = MinePanelTest.open();
        panel.findViewById(R.id.mine_usr_charge).performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登录后购买可保存购买记录，是否先登录？", shadowOf(warning).getMessage().toString());
        // The negative button goes on to the charge screen without signing in; Robolectric does
        // not launch started activities, so the intent is taken from the panel's shadow and built
        // by hand.
        warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Intent next = shadowOf(panel).getNextStartedActivity();
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class, next).setup().get();
        assertEquals(8, ((LinearLayout) charge.findViewById(R.id.charge_comment_list)).getChildCount());

        Button pay = charge.findViewById(R.id.charge_btn);
        pay.performClick();
        // With no product chosen, the tap only toasts and creates no order, as orders().size() is
        // still 1 after the next real pay tap.
        assertEquals("请选择套餐", ShadowToast.getTextOfLatestToast());

        // the pay stand-in answers unpaid
        choose(charge, 0);
        assertEquals("确认支付 30 元", pay.getText().toString());
        pay.performClick();
        // getLatestAlertDialog keeps returning the warning until another dialog is shown, so
        // comparing against it detects the pay result dialog.
        await("pay result", () -> ShadowAlertDialog.getLatestAlertDialog() != warning);
        assertEquals("支付失败:用户中途取消", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, server.orders().size());
        assertEquals(false, server.orders().get(0).get("payStatus"));

        // WeChat pay makes its order too, but WeChat is not installed to pay it
        charge.findViewById(R.id.charge_wxpay).performClick();
        pay.performClick();
        // Only the order count is checked here; no pay result is asserted for this path.
        await("wxpay order", () -> server.orders().size() == 2);

        // paid: the order is checked until the server has it paid, then the VIP shows
        PayTask.answerPaid(true);
        charge.findViewById(R.id.charge_alipay).performClick();
        // Position 1 is the product whose order carries productId "year", as asserted below;
        // position 0 was the 30 yuan one.
        choose(charge, 1);
        pay.performClick();
        // The "querying" toast shows the app is polling the order while the server still has it
        // unpaid; markPaid then lets the poll see it paid.
        await("paying", () -> "正在查询，请稍候".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> order = server.orders().get(2);
        assertEquals("year", order.get("productId"));
        server.markPaid((String) order.get("orderId"));
        await("paid", () -> "支付成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(charge.isFinishing());
        await("VIP", () -> user.getVip());
        String end = new SimpleDateFormat("yyyy-MM-dd").format(user.vipEndDate);
        // 364L keeps the product in long arithmetic: 364 × 86,400,000 = 31,449,600,000 ms, which
        // would overflow an int; a day of slack below a full year avoids failing on rounding of
        // the end date.
        assertTrue(user.vipEndDate.after(new Date(System.currentTimeMillis() + 364L * 86_400_000)));
        // The panel subtitle is compared with the end date formatted the same way, yyyy-MM-dd.
        assertEquals("将于" + end + "到期", MinePanelTest.text(MinePanelTest.open(), R.id.mine_usr_subTitle));
        PayTask.answerPaid(false);
    }
}
