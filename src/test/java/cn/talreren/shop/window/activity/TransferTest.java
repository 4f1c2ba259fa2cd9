/*
 * Covers transfers between the first two accounts, which are made friends before each test. Every
 * test starts in the sender's chat with a stored pay password, opens the transfer form from the
 * plus board, confirms with the keypad, then switches accounts to check statuses and balances.
 * Expiry is forced by advancing the backend wallet clock, and the history test seeds sixteen
 * transfers through the call helper.
 */
package cn.talreren.shop.window.activity;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;

import cn.talreren.shop.R;
import cn.talreren.shop.plugin.redpacket.activities.TransferDetailActivity;
import cn.talreren.shop.plugin.redpacket.activities.TransferPaySuccessActivity;
import standin.backend.WalletData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Transfers: send, receive, return, refund on expiry, history (J14-J17). */
public class TransferTest extends MoneyTestCase {

    @Before
    public void senderInChat() throws Exception {
        payPasswords();
        friends("20002");
        signIn(PHONE_1);
        openChat("20002");
    }

    @Test
    public void aTransferWithARemarkIsReceivedAndBothBalancesMove() {
        transfer("12.34");
        // The remark replaces the bubble's status line, as the assertion after paying shows.
        app.tap("remark_tv");
        app.type("remark_et", "房租");
        app.tap("yes_btn");
        app.tap("confirm_btn");
        keypad(PAY);
        assertEquals("房租", text("status_tv"));
        signIn(PHONE_2);
        openChat("20001");
        app.tap("¥12.34");
        app.tap("receive_btn");
        app.top(MyChatActivity.class);
        assertEquals("已领取", text("status_tv"));
        // 500.00 + 12.34 = 512.34 for the receiver, and 1000.00 - 12.34 = 987.66 for the sender
        // below.
        assertEquals("512.34", balance());
        signIn(PHONE_1);
        openChat("20002");
        assertEquals("已被领取", text("status_tv"));
        assertEquals("987.66", balance());
    }

    @Test
    public void aReturnedTransferComesBackWithItsNoticeAndSaysReturned() {
        transfer("8.00");
        app.tap("confirm_btn");
        keypad(PAY);
        signIn(PHONE_2);
        openChat("20001");
        app.tap("¥8.00");
        app.tap("return_tv");
        // Confirms the return dialog; afterwards, tapping the bubble only gives the
        // already-returned toast.
        app.tap("确定");
        assertEquals("已退还", text("status_tv"));
        app.back();
        openChat("20001");
        app.takeToasts();
        app.tap("¥8.00");
        assertToast("转账已退还");
        signIn(PHONE_1);
        openChat("20002");
        assertTrue(app.screen(), app.shows("转账被退回"));
        assertEquals("1000.00", balance());
    }

    @Test
    public void theSenderSeesItsTransferWaitingAndAfterADayItComesBack() {
        transfer("3.00");
        app.tap("confirm_btn");
        keypad(PAY);
        app.tap("¥3.00");
        app.top(TransferPaySuccessActivity.class);
        // While nobody has taken it, the sender's detail screen shows the to-be-confirmed text
        // with the receiver's name.
        assertEquals(app.top().getString(R.string.plugin_rp_tran_to_be_confirmed, "李四"), text("status_tv"));
        app.back();
        // One millisecond past a day. After settling, the sender's chat shows a refund bubble with
        // 3.00, and the balance is back to 1000.00.
        backend().getStore().data(WalletData.class).advanceClock(24 * 3600 * 1000L + 1);
        app.settle();
        assertEquals(app.screen(), "3.00", text("back_money_tv"));
        app.tap("转账退回");
        assertEquals("已过期", text("status_tv"));
        app.back();
        assertEquals("1000.00", balance());
    }

    @Test
    public void anEmptyAmountAndAWrongPayPasswordAreRefused() {
        // Opens the form with no amount, so the first confirm is refused with the enter-amount
        // toast.
        transfer("");
        app.takeToasts();
        app.tap("confirm_btn");
        assertToast(string(R.string.rp_input_money));
        app.type("money_et", "1");
        app.tap("confirm_btn");
        keypad("246810");
        assertToast("支付密码错误");
    }

    @Test
    public void theOutgoingHistoryPagesOnceAndReloadsOnPullDown() throws Exception {
        String sender = session(PHONE_1);
        for (int i = 1; i <= 16; i++) {
            // Amounts of 1 to 16 give sixteen outgoing rows, enough that the list has a further
            // page to load.
            call(sender, "transfer/send", "{\"targetId\":\"20002\",\"amount\":" + i + ",\"password\":\"" + PAY + "\"}");
        }
        app.start(new Intent(app.top(), TransferDetailActivity.class));
        // Switches the detail screen to the outgoing list before checking how it pages.
        app.tap("send_tv");
        assertPagesOnce();
    }

    /** Opens the transfer screen from the chat's board and types the amount. */
    void transfer(String yuan) {
        app.tap("+");
        app.tap("转账");
        app.type("money_et", yuan);
    }
}
