/*
 * Shows a dialog listing payment channels for one card. A tapped channel starts the purchase, then
 * the dialog closes. show puts the card and its continuity flag into the arguments; onCreate reads
 * them back, and a non-null card supplies both the continuity and month-card flags. onCreateView
 * picks the channel array from those flags plus RestrictManager's WeChat-user and channel checks.
 * onSelected buys that card with the chosen method through the shared VipViewModel, or falls back
 * to buyCurrentCard when no card came through.
 */
package cn.seltador.ease.ui.vip;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.VipDetail;

import androidx.fragment.app.FragmentManager;

import app.state.RestrictManager;
import app.vip2.PayChannelAdapter;
import app.vip2.VipViewModel;

public class PayDialogFragment extends DialogFragment implements PayChannelAdapter.OnChannelListener {

    public VipViewModel viewModel;
    public PayChannelAdapter adapter;

    /**
     * Card restored from arguments; null sends purchases to buyCurrentCard.
     */
    public VipDetail.Card card;
    /**
     * True when the card renews continuously; selects the continuity channel arrays.
     */
    public boolean isContinue;
    public boolean isContinueMonthCard;

    public PayDialogFragment() {
    }

    public static void show(FragmentManager fragmentManager, VipDetail.Card card) {
        PayDialogFragment fragment = new PayDialogFragment();
        Bundle bundle = new Bundle();
        // card must be non-null here, since isContinuity is called on it, and it travels in the
        // bundle as a Serializable.
        bundle.putBoolean("is_continue", card.isContinuity());
        bundle.putSerializable("card", card);
        fragment.setArguments(bundle);
        fragment.show(fragmentManager,"vip_pay_dialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are dereferenced directly, so the fragment must be created through show; the
        // flag is then overwritten whenever the card is present.
        isContinue = getArguments().getBoolean("is_continue");

        VipDetail.Card item = (VipDetail.Card) getArguments().getSerializable("card");
        card = item;
        if (card != null) {
            isContinue = card.isContinuity();
            isContinueMonthCard = card.isContinueMonthCard();
        }

        // Applies the TransparentDialog style before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TransparentDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        viewModel = new ViewModelProvider((ViewModelStoreOwner) getActivity().getApplication()).get(VipViewModel.class);

        View root = getLayoutInflater().inflate(R.layout.dialog_pay_center, null);

        RecyclerView recyclerView = root.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        Resources res = getResources();
        int res_id = R.array.pay_methods;
        // Since && binds tighter than ||, the check is (month card and not a WeChat user) or no
        // available channel: a month card for a WeChat user with a channel available gets
        // continue_pay_methods, while any renewing card with no available channel gets
        // continue_month_pay_methods_ma.
        if (isContinue) {
            if (isContinueMonthCard && !RestrictManager.getInstance().isWxUser() || !RestrictManager.getInstance().canPayWithAvailableChannel()) {
                res_id = R.array.continue_month_pay_methods_ma;
            } else {
                res_id = R.array.continue_pay_methods;
            }
        }
        int[] payMethods = res.getIntArray(res_id);
        adapter = new PayChannelAdapter(payMethods, this);
        recyclerView.setAdapter(adapter);

        TextView confirmButton = root.findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(it -> {
            onConfirmClick(it);
        });

        return root;
    }

    @Override
    public void onSelected(int method) {
        if (card != null) {
            viewModel.buyWithPayType(card, method);
        } else {
            viewModel.buyCurrentCard(method);
        }

        dismiss();
    }

    private void onConfirmClick(View view) {
        // Confirm only closes the dialog; it starts no purchase.
        dismiss();
    }

}
