/*
 * Bottom-sheet dialog that collects a six-digit payment password on an on-screen keyboard and
 * reports it along with the id of the chosen payment source. The caller builds it with an amount,
 * a message and a pay type, calls showCashLayout before the view is created if it wants the fee
 * rows, and registers the finish and cancel listeners. For the bankcard-only type it fetches the
 * bound cards, opens card binding when none exist, and refetches once after binding returns. It
 * also loads user info so the balance entry can show the balance. Each digit fills the next of six
 * slots tracked by nextSetIndex; the sixth digit fires OnInputPwdFinish and closes the dialog.
 * Tapping the source row opens RedPacketInputPaySelectDialog, and the item picked there replaces
 * bank.
 */
package cn.talreren.shop.window.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import cn.talreren.shop.R;
import cn.talreren.shop.model.BankcardInfo;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.plugin.redpacket.activities.BindBankcardByHnapayActivity;
import cn.talreren.shop.plugin.redpacket.net.model.UserBankResult;
import cn.talreren.shop.plugin.redpacket.viewmodel.BankcardViewModel;
import cn.talreren.shop.plugin.utils.RedPacketUtil;
import cn.talreren.shop.util.ImageLoaderUtils;
import cn.talreren.shop.util.MyUtils;
import cn.talreren.shop.util.ToastUtils;
import cn.talreren.shop.window.adapter.PasswordKeyboardAdapter;
import cn.talreren.shop.window.adapter.RedPacketSelectPayRecyclerViewAdapter;
import cn.talreren.shop.window.model.PasswordKeyboardModel;
import cn.talreren.shop.window.model.UserInfoDto;
import cn.talreren.shop.window.vm.UserInfoViewModel;
import cn.talreren.shop.window.widget.PasswordKeyboardView;

import java.util.ArrayList;
import java.util.List;

public class RedPacketInputPayPasswordDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Pay type values. ONLY_BANKCARD triggers a card fetch here and leaves the balance entry out
     * of the selector. ONLY_SMALL_CHANGE locks the source row. Any other value, such as ALL, lets
     * the user pick between the balance and cards.
     */
    public static final String PAY_TYPE_ONLY_BANKCARD = "onlyBankcard";
    public static final String PAY_TYPE_ONLY_SMALL_CHANGE = "onlySmallChange";
    public static final String PAY_TYPE_ALL = "all";
    private OnInputPwdFinish onInputPwdFinish;
    private RelativeLayout passRl;
    private ImageView cancelIv;
    private TextView msgTv;
    private TextView amountTv;
    private LinearLayout cashLl;
    private TextView serviceMoneyTv;
    private TextView rateTv;
    private LinearLayout selectLl;
    private TextView payMethodTv;
    private ImageView arrowIv;
    private TextView pass1Tv;
    private TextView pass2Tv;
    private TextView pass3Tv;
    private TextView pass4Tv;
    private TextView pass5Tv;
    private TextView pass6Tv;
    private ImageView payIv;
    private TextView payTv;
    private String moneyS;
    private String msg;
    private String rateTips;
    private String serviceMoney;
    private LinearLayout loadingLl;
    private String payType;
    private PasswordKeyboardView virtualKeyboardView;
    /**
     * Parallel six-entry lists for the digit slots. For slot i, the TextView holds the typed digit
     * that getPwd reads, and the ImageView is the mask dot shown while the slot is filled.
     */
    private List<TextView> passList = new ArrayList<>();
    private List<ImageView> passIvList = new ArrayList<>();
    /**
     * Count of digits entered so far, which is also the index of the next slot to fill. It stays
     * within 0..6.
     */
    private int nextSetIndex = 0;
    private ImageView pass1Iv;
    private ImageView pass2Iv;
    private ImageView pass3Iv;
    private ImageView pass4Iv;
    private ImageView pass5Iv;
    private ImageView pass6Iv;
    /**
     * Request code that onActivityResult uses to recognise the return from the bind-card activity.
     */
    private static int REQUEST_BIND_BANKCARD = 0xb9;
    /**
     * Currently selected payment source. Id -1000 is the balance entry. A null id means no card
     * has been fetched yet, and inputPwd ignores keys while the id is null.
     */
    private BankcardInfo bank;
    /**
     * Number of times the bind-card activity has already returned. The first return triggers a
     * refetch; a later one closes the payment.
     */
    private int bindNum = 0;
    private BankcardViewModel bankcardViewModel;
    private UserInfoViewModel userInfoViewModel;
    /**
     * User balance from user info, passed through RedPacketUtil.fenToYuan for display. It stays
     * null until that request succeeds.
     */
    private Integer balance;
    private long dialogCreateTime;
    private Handler handler = new Handler();

    public RedPacketInputPayPasswordDialog(String moneyS, String msg, String payType) {
        this.moneyS = moneyS;
        this.msg = msg;
        this.payType = payType;
        // The bankcard-only source starts with no id, so keys are ignored until getBindBankResult
        // fills in the first bound card. The other types start on the balance entry.
        if (PAY_TYPE_ONLY_BANKCARD.equals(payType)) {
            this.bank = new BankcardInfo();
        } else {
            this.bank = new BankcardInfo();
            this.bank.setId(-1000);
            this.bank.setName("零钱");
            this.bank.setDefPortraitResId(R.drawable.rp_ic_rp_qb);
        }
    }

    /**
     * Used by the system when it re-creates the shown dialog (rotation, process restore). The
     * amount and the listeners are gone then, so onCreate closes it.
     */
    public RedPacketInputPayPasswordDialog() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (payType == null) {
            dismiss();
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        Window dialogWindow = getDialog().getWindow();

        //背景色
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //dialog宽
        DisplayMetrics outMetrics = new DisplayMetrics();

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Bottom gravity with full width and wrapped height anchors the dialog as a sheet along
        // the screen's bottom edge.
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = View.inflate(getContext(), R.layout.plugin_dialog_pay_redpicket_pass, null);
        passRl = inflate.findViewById(R.id.pass_rl);
        loadingLl = inflate.findViewById(R.id.loading_ll);
        cancelIv = inflate.findViewById(R.id.cancel_iv);
        msgTv = inflate.findViewById(R.id.msg_tv);
        amountTv = inflate.findViewById(R.id.amount_tv);
        cashLl = inflate.findViewById(R.id.cash_ll);
        serviceMoneyTv = inflate.findViewById(R.id.service_money_tv);
        rateTv = inflate.findViewById(R.id.rate_tv);
        selectLl = inflate.findViewById(R.id.select_ll);
        payMethodTv = inflate.findViewById(R.id.pay_method_tv);
        arrowIv = inflate.findViewById(R.id.arrow_iv);
        payIv = inflate.findViewById(R.id.pay_iv);
        payTv = inflate.findViewById(R.id.pay_tv);
        pass1Tv = inflate.findViewById(R.id.pass1_tv);
        pass2Tv = inflate.findViewById(R.id.pass2_tv);
        pass3Tv = inflate.findViewById(R.id.pass3_tv);
        pass4Tv = inflate.findViewById(R.id.pass4_tv);
        pass5Tv = inflate.findViewById(R.id.pass5_tv);
        pass6Tv = inflate.findViewById(R.id.pass6_tv);
        pass1Iv = inflate.findViewById(R.id.pass1_iv);
        pass2Iv = inflate.findViewById(R.id.pass2_iv);
        pass3Iv = inflate.findViewById(R.id.pass3_iv);
        pass4Iv = inflate.findViewById(R.id.pass4_iv);
        pass5Iv = inflate.findViewById(R.id.pass5_iv);
        pass6Iv = inflate.findViewById(R.id.pass6_iv);


        // The order of these adds fixes the slot order, and getPwd concatenates the digits in this
        // order.
        passList.add(pass1Tv);
        passList.add(pass2Tv);
        passList.add(pass3Tv);
        passList.add(pass4Tv);
        passList.add(pass5Tv);
        passList.add(pass6Tv);

        passIvList.add(pass1Iv);
        passIvList.add(pass2Iv);
        passIvList.add(pass3Iv);
        passIvList.add(pass4Iv);
        passIvList.add(pass5Iv);
        passIvList.add(pass6Iv);

        virtualKeyboardView = inflate.findViewById(R.id.virtualKeyboardView);

        amountTv.setText(moneyS);
        msgTv.setText(msg);
        // Shows the initial source. For bankcard-only the name is still empty until the card fetch
        // completes.
        updateSelectBankView();

        virtualKeyboardView.setOnItemClickListener(new PasswordKeyboardAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, int position, PasswordKeyboardModel item) {
                inputPwd(item);
            }
        });
        virtualKeyboardView.setKeyboardBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAndDismiss();
            }
        });
        cancelIv.setOnClickListener(this);
        // With only the balance allowed there is nothing to choose, so the row gets no listener
        // and its arrow is hidden.
        if (!PAY_TYPE_ONLY_SMALL_CHANGE.equals(payType)) {
            selectLl.setOnClickListener(this);
        } else {
            selectLl.setClickable(false);
            arrowIv.setVisibility(View.GONE);
        }
        // The fee rows appear only if showCashLayout supplied non-empty tips before this view was
        // created. Calling it later has no visible effect.
        if (MyUtils.isNotEmpty(rateTips)) {
            cashLl.setVisibility(View.VISIBLE);
            serviceMoneyTv.setText(serviceMoney);
            rateTv.setText(rateTips);
            payMethodTv.setText("到账银行");
        }
        // Back press and outside taps no longer close the dialog. The user can leave only through
        // the cancel icon, the keyboard back key or a completed password, and each of these
        // reports to a listener.
        setCancelable(false);
        return inflate;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewModel();
        // Only bankcard-only needs the card list here; the other types already start on the
        // balance entry.
        if (PAY_TYPE_ONLY_BANKCARD.equals(payType)) {
            showLoadingDialog("");
            bankcardViewModel.getBindBank();
        }
    }

    public void showCashLayout(String rateTips, String serviceMoney) {
        this.rateTips = rateTips;
        this.serviceMoney = serviceMoney;
    }

    private void initViewModel() {
        bankcardViewModel = ViewModelProviders.of(this).get(BankcardViewModel.class);
        // LOADING is ignored. SUCCESS hides the overlay and applies the list. Any other status
        // hides the overlay, toasts the message and cancels the whole payment.
        bankcardViewModel.getGetBindBankResult().observe(this, new Observer<DataLoadResult<List<UserBankResult>>>() {
            @Override
            public void onChanged(final DataLoadResult<List<UserBankResult>> resource) {
                if (resource.status == DataLoadResultStatus.SUCCESS) {
                    dismissLoadingDialog();
                    getBindBankResult(resource.data);
                } else if (resource.status != DataLoadResultStatus.LOADING) {
                    dismissLoadingDialog(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToastCenter(resource.msg, Toast.LENGTH_SHORT);
                            cancelAndDismiss();
                        }
                    });
                }
            }
        });
        // Runs for every pay type. A failed user-info request is ignored, so the balance label
        // simply stays without an amount.
        userInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel.class);
        userInfoViewModel.getCurrentUserInfoResult().observe(this, new Observer<DataLoadResult<UserInfoDto>>() {
            @Override
            public void onChanged(DataLoadResult<UserInfoDto> result) {
                if (result.status == DataLoadResultStatus.SUCCESS) {
                    UserInfoDto userInfoDto = result.data;

                    balance = userInfoDto.getBalance();
                    updateSelectBankView();
                } else if (result.status != DataLoadResultStatus.LOADING) {

                }
            }
        });
        userInfoViewModel.requestCurrentUserInfo();

    }

    /**
     * An empty or null list sends the user to bind a card. Otherwise the first returned card
     * becomes the default source with a fresh BankcardInfo, and the other cards are reachable
     * through the selector.
     */
    private void getBindBankResult(List<UserBankResult> data) {
        if (data == null || data.size() == 0) {
            startActivityForResult(new Intent(getContext(), BindBankcardByHnapayActivity.class), REQUEST_BIND_BANKCARD);
            ToastUtils.showToastCenter("请先绑定银行卡", Toast.LENGTH_SHORT);
        } else {
            UserBankResult userBankResult = data.get(0);
            bank = new BankcardInfo();
            bank.setId(userBankResult.getId());
            bank.setName(userBankResult.getBankName());
            updateSelectBankView();
        }
    }

    /**
     * Keyboard handler. A delete clears the last filled slot and steps back. A digit from 0 to 9
     * fills the next slot and steps forward. The sixth digit hands the password to the listener
     * and dismisses the dialog.
     */
    private void inputPwd(PasswordKeyboardModel item) {
        // 银行卡列表未返回前不接受输入，否则会提交空的 bankId
        if (bank.getId() == null) {
            return;
        }
        // Clamps the index into 0..6 so the list accesses below stay in range.
        if (this.nextSetIndex < 0) {
            this.nextSetIndex = 0;
        } else if (this.nextSetIndex > 5) {
            this.nextSetIndex = 6;
        }
        if (item.isDel()) {
            // With no digits entered, a delete does nothing.
            if (this.nextSetIndex > 0) {
                passList.get(this.nextSetIndex - 1).setText("");
                passIvList.get(this.nextSetIndex - 1).setVisibility(View.INVISIBLE);
                this.nextSetIndex--;
            }
        } else {
            if (item.getNum() >= 0 && item.getNum() <= 9) {
                if (this.nextSetIndex >= 0 && this.nextSetIndex <= 5) {
                    passList.get(this.nextSetIndex).setText(item.getNum() + "");
                    passIvList.get(this.nextSetIndex).setVisibility(View.VISIBLE);
                    this.nextSetIndex++;
                }
                // Example: after five digits nextSetIndex is 5. The sixth digit goes into slot 5,
                // the index becomes 6, and the listener receives the six-character string with
                // bank.getId(), which is -1000 for the balance entry.
                if (this.nextSetIndex == 6) {
                    if (this.onInputPwdFinish != null) {
                        this.onInputPwdFinish.onInputPwdFinish(getPwd(), bank.getId());
                    }
                    dismiss();
                }

            }
        }
    }

    /**
     * Concatenates slot texts in order. Empty slots add nothing, so the result has six characters
     * only once all slots are filled, which is the only point where it is called.
     */
    private String getPwd() {
        String s = "";
        for (TextView passTv : passList) {
            s += passTv.getText().toString();
        }
        return s;
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.cancel_iv) {
            cancelAndDismiss();
        } else if (vId == R.id.select_ll) {
            toSelect();
        }
    }

    /**
     * Opens the selector with the same pay type. The picked BankcardInfo replaces bank as a whole,
     * and the label is refreshed so a picked balance entry gets the balance appended.
     */
    private void toSelect() {
        final RedPacketInputPaySelectDialog dialog = new RedPacketInputPaySelectDialog(payType);
        dialog.setOnItemClickListener(new RedPacketSelectPayRecyclerViewAdapter.OnItemClickListener() {

            @Override
            public void onClick(View v, int position, BankcardInfo bankcardInfo) {
                dialog.dismiss();
                bank = bankcardInfo;
                updateSelectBankView();
            }
        });
        dialog.show(getActivity().getSupportFragmentManager(), null);
    }

    private void updateSelectBankView() {
        // The balance label is rebuilt from the balance on every call rather than appended to the
        // current name, so repeated refreshes do not stack amounts.
        if (bank != null && bank.getId() != null && -1000 == bank.getId().intValue() && balance != null) {
            bank.setName("零钱(" + RedPacketUtil.fenToYuan(balance) + ")");
        }
        payTv.setText(bank.getName());
        String portraitUri = bank.getPortraitUri();
        // Icon choice: a portrait URI is loaded if present. Otherwise a positive default resource
        // id is used, or else the generic card image.
        if (MyUtils.isEmpty(portraitUri)) {
            int defPortraitResId = bank.getDefPortraitResId();
            if (defPortraitResId > 0) {
                payIv.setImageResource(defPortraitResId);
            } else {
                payIv.setImageResource(R.drawable.rp_bankcard_img);
            }
        } else {
            ImageLoaderUtils.displayUserPortraitImage(portraitUri, payIv);
        }
    }

    /**
     * The result code is not checked, so any return from binding counts. First return: bindNum
     * goes 0→1 and the cards are fetched again, which may open binding again if the list is still
     * empty. Second return: the dialog toasts and cancels.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BIND_BANKCARD) {
            if (this.bindNum >= 1) {
                ToastUtils.showToastCenter("绑卡失败，关闭本次操作", Toast.LENGTH_LONG);
                cancelAndDismiss();
            } else {
                this.bindNum++;
                showLoadingDialog("");
                bankcardViewModel.getBindBank();
            }
        }
    }


    /**
     * Notifies the cancel listener, if any, before dismissing, so the caller can tell a
     * cancellation apart from a completed password.
     */
    public void cancelAndDismiss() {
        if (onPayCancel != null) {
            onPayCancel.onPayCancel();
        }
        dismiss();
    }

    /**
     * Receives the six-digit password and the id of the selected source; -1000 means the balance
     * entry.
     */
    public interface OnInputPwdFinish {
        void onInputPwdFinish(String pwd, Integer bankcardId);
    }

    public interface OnPayCancel {
        void onPayCancel();
    }

    private OnPayCancel onPayCancel;

    public void setOnInputPwdFinish(OnInputPwdFinish onInputPwdFinish) {
        this.onInputPwdFinish = onInputPwdFinish;
    }

    public void setOnPayCancel(OnPayCancel onPayCancel) {
        this.onPayCancel = onPayCancel;
    }


    public void showLoadingDialog(String msg) {
        loadingLl.setVisibility(View.VISIBLE);
    }

    public void showLoadingDialog(int msg) {
        showLoadingDialog(getString(msg));
    }

    public void dismissLoadingDialog() {
        dismissLoadingDialog(null);
    }

    /**
     * Hides the loading overlay first, then runs the optional action synchronously on the calling
     * thread.
     */
    public void dismissLoadingDialog(Runnable runnable) {
        loadingLl.setVisibility(View.GONE);
        if (runnable != null) {
            runnable.run();
        }
    }
}
