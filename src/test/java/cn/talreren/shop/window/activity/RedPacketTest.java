/*
 * Drives red packets end to end across several signed-in users. Each test sends through the chat's
 * plus board and the pay keypad, switches accounts with signIn, and checks the receiver's view,
 * balances and the IM server's stored messages. The backend store is touched directly to set pay
 * passwords, advance the wallet clock for expiry, and read SMS codes. The call helper acts as a
 * concurrent second device, to take the last share of a group packet and to seed history.
 */
package cn.talreren.shop.window.activity;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.List;

import cn.talreren.shop.R;
import cn.talreren.shop.plugin.redpacket.FriendRedPacketMessage;
import cn.talreren.shop.plugin.redpacket.RedPacketStatus;
import cn.talreren.shop.plugin.redpacket.activities.FriendRedPacketDetailActivity;
import cn.talreren.shop.plugin.redpacket.activities.PayPasswordChangeActivity;
import cn.talreren.shop.plugin.redpacket.activities.PayPasswordSetActivity;
import cn.talreren.shop.plugin.redpacket.activities.RedPacketDetailActivity;
import cn.talreren.shop.plugin.redpacket.activities.RedPacketReceivedDetailActivity;
import cn.talreren.shop.plugin.redpacket.activities.WalletActivity;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import standin.backend.WalletData;
import standin.im.ImServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Red packets: pay password, friend and group packets, details, history, refunds (J9-J14, J26). */
public class RedPacketTest extends MoneyTestCase {

    @Test
    public void theFirstSendSetsThePayPasswordThenPaysTheAmountInFen() {
        signIn(PHONE_1);
        openChat("20002");
        app.tap("+");
        app.tap("红包");
        // Without a stored pay password, the first red packet tap opens password setup instead of
        // the send form.
        app.top(PayPasswordSetActivity.class);
        // Entered twice, as the password and then its confirmation, before the backend holds it.
        grid(PAY);
        grid(PAY);
        assertEquals(PAY, backend().getStore().userById("20001").payPassword);
        sendFriendPacket("0.29");
        FriendRedPacketMessage sent = (FriendRedPacketMessage) ImServer.getInstance()
                .getHistory("20002", ConversationType.PRIVATE, "20001", 0, 1).get(0).getContent();
        // The message carries fen: 0.29 yuan becomes 29.
        assertEquals(29, sent.getAmount().intValue());
        // 1000.00 - 0.29 = 999.71, so the sender starts at 1000.00 and is charged at send time.
        assertEquals("999.71", balance());
    }

    @Test
    public void theReceiverOpensAFriendPacketAndTheSenderSeesItsDetail() {
        payPasswords();
        signIn(PHONE_1);
        openChat("20002");
        sendFriendPacket("1.13");
        signIn(PHONE_2);
        openChat("20001");
        // The bubble is found by its amount text, which opens the open dialog.
        app.tap("¥1.13");
        app.tap("open_iv");
        app.top(FriendRedPacketDetailActivity.class);
        assertEquals("1.13", text("money_tv"));
        app.back();
        // Back in the chat, the bubble's status line has switched to the received message.
        assertEquals(app.screen(), RedPacketStatus.FRIEND_RED_PACKET_RECEIVED.getMsg(), text("msg_tv"));
        // The receiver's balance goes from 500.00 to 501.13 as soon as the packet is opened.
        assertEquals("501.13", balance());

        signIn(PHONE_1);
        openChat("20002");
        app.tap("¥1.13");
        app.top(FriendRedPacketDetailActivity.class);
        assertTrue(app.screen(), app.shows("李四"));
    }

    @Test
    public void aGroupPacketIsSplitOverItsSharesAndTheLastComerFindsItAllTaken() throws Exception {
        payPasswords();
        // A group with the sender and both other accounts, so there are two possible receivers for
        // the two shares.
        group("20002", "20003");
        signIn(PHONE_1);
        openGroupChat();
        app.tap("+");
        app.tap("红包");
        // Two shares totalling 0.10 yuan.
        app.type("num_et", "2");
        app.type("money_et", "0.10");
        app.tap("send_btn");
        keypad(PAY);
        signIn(PHONE_2);
        openGroupChat();
        app.tap("rp_ll");
        app.tap("open_iv");
        app.top(RedPacketReceivedDetailActivity.class);
        app.back();
        signIn(PHONE_3);
        openGroupChat();
        app.tap("rp_ll");
        // The last share goes to the sender's other device while the dialog is open.
        call(session(PHONE_1), "redpacket/receive", "{\"redpacketId\":1}");
        app.tap("open_iv");
        // The dialog was opened before the share ran out, so the all-taken text appears only when
        // open_iv is pressed.
        assertEquals("手慢了，红包派完了", text("msg_tv"));
        app.tap("more_tv");
        app.top(RedPacketReceivedDetailActivity.class);
        RecyclerView list = (RecyclerView) app.find("detail_rv");
        assertEquals(app.screen(), 2, list.getAdapter().getItemCount());
        // Each share is at least 0.01. Summing in whole fen with Math.round avoids floating-point
        // drift (0.07 * 100 is 7.000000000000001), and the two shares must add up to exactly 10
        // fen.
        int sum = 0;
        for (int i = 0; i < 2; i++) {
            String money = ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.user_money_tv)).getText().toString();
            assertTrue(money, Double.parseDouble(money) >= 0.01);
            sum += Math.round(Double.parseDouble(money) * 100);
        }
        assertEquals(10, sum);
        // The best-share marker is shown on the detail list.
        assertTrue(app.screen(), app.shows("mvp_tv"));
    }

    @Test
    public void aPacketOpenedAfterADayIsExpiredAndItsAmountComesBack() {
        payPasswords();
        signIn(PHONE_1);
        openChat("20002");
        sendFriendPacket("0.50");
        signIn(PHONE_2);
        openChat("20001");
        app.tap("¥0.50");
        // 24 * 3600 * 1000 + 1 = 86,400,001 ms: one millisecond past a day, while the open dialog
        // is still showing.
        backend().getStore().data(WalletData.class).advanceClock(24 * 3600 * 1000L + 1);
        app.tap("open_iv");
        assertTrue(app.screen(), text("msg_tv").startsWith("该红包已过期"));
        app.tap("close_iv");
        assertEquals(RedPacketStatus.FRIEND_RED_PACKET_EXPIRED.getMsg(), text("msg_tv"));
        List<Message> history = ImServer.getInstance().getHistory("20002", ConversationType.PRIVATE, "20001", 0, 9);
        // The last stored message in the receiver's history is tagged with the expired status
        // name.
        assertEquals(RedPacketStatus.FRIEND_RED_PACKET_EXPIRED.getName(), history.get(history.size() - 1).getExtra());

        signIn(PHONE_1);
        openChat("20002");
        // The sender's chat shows a refund bubble with the returned amount, and the balance below
        // is back to its 1000.00 start.
        assertEquals("0.50", text("back_money_tv"));
        app.tap("红包退回");
        app.top(FriendRedPacketDetailActivity.class);
        app.back();
        assertEquals("1000.00", balance());
    }

    @Test
    public void turningTheScreenWhileAPacketIsOpenClosesItsDialogAndTheChatStays() {
        payPasswords();
        signIn(PHONE_1);
        openChat("20002");
        sendFriendPacket("0.20");
        signIn(PHONE_2);
        openChat("20001");
        app.tap("¥0.20");
        // Recreating the activity, as a rotation would, must dismiss the open dialog and leave the
        // chat on top; the packet can still be opened afterwards.
        app.top().recreate();
        app.settle();
        app.top(MyChatActivity.class);
        assertFalse(app.screen(), app.shows("open_iv"));
        app.tap("¥0.20");
        app.tap("open_iv");
        app.top(FriendRedPacketDetailActivity.class);
        assertEquals("0.20", text("money_tv"));
    }

    @Test
    public void anEmptyAmountAnAmountAboveTheBalanceAndAWrongPasswordAreRefused() {
        payPasswords();
        // The third account pays 1 yuan and gets "insufficient balance", so its balance is below
        // 1.
        signIn(PHONE_3);
        openChat("20001");
        app.tap("+");
        app.tap("红包");
        app.takeToasts();
        app.tap("send_btn");
        assertToast(string(R.string.rp_input_money));
        app.type("money_et", "1");
        app.tap("send_btn");
        keypad(PAY);
        assertToast("余额不足");
        // After a refusal the send form is still open, so send can be tapped again, this time with
        // a wrong password.
        app.tap("send_btn");
        keypad("246810");
        assertToast("支付密码错误");
    }

    @Test
    public void thePayPasswordIsChangedWithAnSmsCode() {
        payPasswords();
        signIn(PHONE_1);
        app.start(new Intent(app.top(), WalletActivity.class));
        app.tap("set_pay_password_ll");
        app.tap("modify_pay_password_rl");
        app.top(PayPasswordChangeActivity.class);
        app.type("phone_et", PHONE_1);
        app.tap("send_verify_code_tv");
        // The SMS code is read from the backend store after the send button asked for it.
        app.type("code_cet", backend().getStore().smsCode(PHONE_1));
        app.type("pwd1_et", "864200");
        app.type("pwd2_et", "864200");
        app.takeToasts();
        app.tap("submit_btn");
        assertToast("修改成功");
        assertEquals("864200", backend().getStore().userById("20001").payPassword);
    }

    @Test
    public void theReceivedHistoryPagesOnceAndReloadsOnPullDown() throws Exception {
        payPasswords();
        String sender = session(PHONE_1);
        String receiver = session(PHONE_2);
        // Sixteen one-share packets are sent, each for id fen, and each is taken by the receiver.
        // The receive call uses the loop counter as the packet id, which relies on the backend
        // numbering this test's packets from 1.
        for (int id = 1; id <= 16; id++) {
            call(sender, "redpacket/send", "{\"conversationType\":\"PRIVATE\",\"targetId\":\"20002\",\"amount\":" + id
                    + ",\"count\":1,\"password\":\"" + PAY + "\",\"title\":\"x\"}");
            call(receiver, "redpacket/receive", "{\"redpacketId\":" + id + "}");
        }
        signIn(PHONE_2);
        app.start(new Intent(app.top(), RedPacketDetailActivity.class));
        assertPagesOnce();
    }

    /**
     * Expects an open chat and a stored pay password. It sends from the plus board and checks that
     * the chat is back on top.
     */
    void sendFriendPacket(String yuan) {
        app.tap("+");
        app.tap("红包");
        app.type("money_et", yuan);
        app.tap("send_btn");
        keypad(PAY);
        app.top(MyChatActivity.class);
    }
}
