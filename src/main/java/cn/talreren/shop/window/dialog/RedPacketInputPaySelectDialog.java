/*
 * Bottom dialog that lists payment sources for the password dialog. Once its view exists it
 * fetches the bound cards through its own BankcardViewModel. It then builds a list with a balance
 * entry (id -1000) first, unless the pay type is bankcard-only, followed by one entry per card,
 * and hands it to the adapter. Item taps go to the listener passed to setOnItemClickListener, and
 * the caller dismisses the dialog and reads the chosen BankcardInfo. The cancel icon only
 * dismisses, without notifying anyone.
 */
package cn.talreren.shop.window.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.talreren.shop.R;
import cn.talreren.shop.model.BankcardInfo;
import cn.talreren.shop.model.DataLoadResult;
import cn.talreren.shop.model.DataLoadResultStatus;
import cn.talreren.shop.plugin.redpacket.net.model.UserBankResult;
import cn.talreren.shop.plugin.redpacket.viewmodel.BankcardViewModel;
import cn.talreren.shop.util.ToastUtils;
import cn.talreren.shop.window.adapter.RedPacketSelectPayRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class RedPacketInputPaySelectDialog extends DialogFragment implements View.OnClickListener {
    private ImageView cancelIv;
    private RecyclerView contentRv;
    /**
     * Created together with the fragment, so a listener can be attached through
     * setOnItemClickListener before the dialog is shown.
     */
    private RedPacketSelectPayRecyclerViewAdapter adapter = new RedPacketSelectPayRecyclerViewAdapter();
    private BankcardViewModel bankcardViewModel;
    private String payType;

    public RedPacketInputPaySelectDialog(String payType) {
        this.payType = payType;
    }

    /**
     * Used by the system when it re-creates the shown dialog (rotation, process restore). The pay
     * type and the listener are gone then, so onCreate closes it.
     */
    public RedPacketInputPaySelectDialog() {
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
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = View.inflate(getContext(), R.layout.plugin_dialog_pay_select, null);
        cancelIv = inflate.findViewById(R.id.cancel_iv);
        contentRv = inflate.findViewById(R.id.content_rv);
        contentRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        contentRv.setAdapter(adapter);
        cancelIv.setOnClickListener(this);
        return inflate;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewModel();
    }


    private void initViewModel() {
        bankcardViewModel = ViewModelProviders.of(this).get(BankcardViewModel.class);
        // LOADING is ignored. A failure shows the message as a toast, but the dialog stays open
        // and the list is left as it was.
        bankcardViewModel.getGetBindBankResult().observe(this, new Observer<DataLoadResult<List<UserBankResult>>>() {
            @Override
            public void onChanged(final DataLoadResult<List<UserBankResult>> resource) {
                if (resource.status == DataLoadResultStatus.SUCCESS) {
                    getBindBankResult(resource.data);
                } else if (resource.status != DataLoadResultStatus.LOADING) {
                    ToastUtils.showToastCenter(resource.msg, Toast.LENGTH_SHORT);
                }
            }
        });
        bankcardViewModel.getBindBank();

    }

    private void getBindBankResult(List<UserBankResult> data) {
        List<BankcardInfo> datas = new ArrayList<>();
        // Every type except bankcard-only gets the balance entry at the top, built the same way as
        // in the password dialog's constructor.
        if (!(RedPacketInputPayPasswordDialog.PAY_TYPE_ONLY_BANKCARD.equals(payType))) {
            BankcardInfo bank = new BankcardInfo();
            bank.setId(-1000);
            bank.setName("零钱");
            bank.setDefPortraitResId(R.drawable.rp_ic_rp_qb);
            datas.add(bank);
        }
        // Cards are appended in the order the server returned them. With no cards, the list holds
        // only the balance entry, or nothing for bankcard-only.
        if (data != null && data.size() > 0) {
            for (UserBankResult userBankResult : data) {
                BankcardInfo bank = new BankcardInfo();
                bank.setId(userBankResult.getId());
                bank.setName(userBankResult.getBankName());
                datas.add(bank);
            }
        }
        // Replaces the adapter's contents with the new list and refreshes the view.
        adapter.updateAndNotify(datas);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel_iv) {
            dismiss();
        }

    }

    /**
     * Hands the listener straight to the adapter. It can be called before show because the adapter
     * already exists.
     */
    public void setOnItemClickListener(RedPacketSelectPayRecyclerViewAdapter.OnItemClickListener onItemClickListener) {
        adapter.setOnItemClickListener(onItemClickListener);
    }
}
