/*
 * A dialog that offers a free card from the current activity and cannot be cancelled by back or an
 * outside touch. The image and button come from VipViewModel.activity. Tapping the button claims
 * the card through buyCardOrGift, shows a toast with the outcome and then dismisses. A logged-out
 * user is sent to LoginActivity, and the claim resumes when a profile update arrives while logged
 * in. The quit button only sets GiftSkipController's give-up flag, and the dialog dismisses once
 * that flag is observed as true.
 */
package cn.seltador.ease.ui.question;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.Activity;
import cn.seltador.ease.domain.model.VipDetail;
import cn.seltador.ease.domain.repository.Result;
import cn.seltador.ease.ui.login.LoginActivity;

import com.socks.library.KLog;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.base.core.account.GiftSkipController;
import app.state.UserSession;
import app.vip2.VipViewModel;
import app.recycler.ToastUtils;
import app.util.AnalyticsHelper;

public class GiftDialogFragment extends DialogFragment {

    public static final int DEFAULT_FLAG;

    static {
        DEFAULT_FLAG = 0;
    }

    public VipViewModel viewModel;
    public View loadingView;
    /**
     * Set by the first claimFreeCard call and never reset in this class, so each dialog instance
     * sends at most one purchase.
     */
    public boolean cardRequested = false;
    /**
     * Set when the button is tapped while logged out, and it stays true afterwards. Repeated
     * profile updates are held to one purchase only by the cardRequested guard.
     */
    public boolean pendingClaim = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gift_dialog, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the style is set here, getTheme() in onCreateDialog returns this theme when the
        // Dialog is built.
        setStyle(STYLE_NORMAL, R.style.AlertDialogTheme_Light_Activity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view model is keyed on this dialog, so its activity and detail values belong to this
        // instance alone.
        viewModel = new ViewModelProvider(this).get(VipViewModel.class);
        loadingView = view.findViewById(R.id.loading);
        ImageView image = view.findViewById(R.id.image);
        ImageView buttonSecondImg = view.findViewById(R.id.button_second_img);
        TextView buttonSecond = view.findViewById(R.id.button_second);

        // A null activity leaves the image, button image and title as the layout defines them.
        viewModel.activity.observe(getViewLifecycleOwner(), new Observer<Activity>() {
            @Override
            public void onChanged(Activity result) {
                Activity activityData = (Activity) result;
                if (activityData != null) {
                    com.bumptech.glide.Glide.with(GiftDialogFragment.this)
                            .load(activityData.activityImg)
                            .into(image);

                    com.bumptech.glide.Glide.with(GiftDialogFragment.this)
                            .load(activityData.buttonImg)
                            .into(buttonSecondImg);

                    buttonSecond.setText(activityData.activityButtonTitle);
                }
            }
        });

        // Every non-null result ends by dismissing, whether success or failure. A ResException
        // error shows its string resource and any other error shows its message text, both as long
        // toasts. Success shows a short toast. Any non-success result is cast to Result.Error.
        viewModel.giftBuyResult.observe(getViewLifecycleOwner(),
                result -> {
                    if (result == null) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    Toast messageToast;
                    if (result.isSuccess()) {
                        messageToast = ToastUtils.makeToast(getContext(), R.string.buy_free_card_success, Toast.LENGTH_SHORT);
                    } else {
                        Result.Error error = (Result.Error) result;
                        if (error.getError() instanceof Result.ResException) {
                            messageToast = ToastUtils.makeToast(
                                    getContext(),
                                    ((Result.ResException) error.getError()).getErrStringRes(),
                                    Toast.LENGTH_LONG
                            );
                        } else {
                            messageToast = ToastUtils.makeToastWithText(
                                    getContext(), error.getError().getMessage(), Toast.LENGTH_LONG
                            );
                        }
                    }
                    messageToast.show();
                    dismiss();
                }
        );

        // Each profile emission rechecks both conditions. Because pendingClaim stays true, each
        // later update while logged in calls claimFreeCard again, which then returns early.
        UserSession.getInstance().profile.observe(getViewLifecycleOwner(), (result) -> {
            if (UserSession.getInstance().isLoggedIn() && pendingClaim) {
                KLog.debug("get card again");
                claimFreeCard();
            }
        });

        // The analytics event is recorded before the login check, so taps made while logged out
        // are counted too.
        buttonSecondImg.setOnClickListener(view1 -> {
            AnalyticsHelper.onEvent(getContext(), "gift_receive");
            if (!UserSession.getInstance().isLoggedIn()) {
                pendingClaim = true;
                LoginActivity.start(getContext());
                return;
            }
            claimFreeCard();
        });

        // The quit button does not dismiss directly. Dismissal happens in the giveUp observer
        // below once the controller reports true.
        view.findViewById(R.id.quit).setOnClickListener(v -> {
            AnalyticsHelper.onEvent(getContext(), "gift_skip");
            KLog.d("give up in dialog");
            GiftSkipController.getInstance().setGiveUp(true);
        });
        GiftSkipController.getInstance().giveUp.observe(getViewLifecycleOwner(), giveUp -> {
            // Null and false are both ignored, so only an explicit true closes the dialog.
            if (giveUp != null && giveUp) {
                dismiss();
            }
        });

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With cancelling disabled, the dialog closes only through a purchase result or the
        // give-up flag.
        Dialog dialog = new Dialog(requireContext(), getTheme());
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * cardRequested is set before any check. A call that finds no detail, no free card or no
     * activity still uses up the single attempt, sends nothing and leaves the loading view hidden.
     */
    public void claimFreeCard() {
        if (cardRequested) {
            return;
        }
        cardRequested = true;
        // hasActivity is used only for the log line and to gate the purchase. The card itself
        // comes from detail.
        boolean hasActivity = viewModel.activity.getValue() != null;
        VipDetail vipDetail = viewModel.detail.getValue();
        if (vipDetail != null) {
            VipDetail.Card card = vipDetail.getFreeCard();
            if (card != null) {
                KLog.debug("buy card freeCard: " + card.id + " hasActivity: " + hasActivity);
                if (hasActivity) {
                    loadingView.setVisibility(View.VISIBLE);
                    viewModel.buyCardOrGift(card, true);
                }
            }
        }
    }
}
