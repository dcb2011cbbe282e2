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

import o.p.q_2;
import o.p.z;

import app.base.core.account.GiftSkipController;
import app.base.core.account.UserSession;
import app.base.core.ui.question.ButtonImageRequestListener;
import app.base.core.ui.question.GiftImageRequestListener;
import app.base.core.ui.question.KeyListenerHolder;
import app.base.core.ui.gift.GiftViewModel;
import app.base.core.util.AnalyticsTracker;

/**
 * Dialog form of the gift offer. Back presses and outside touches can't cancel it.
 */
public class GiftDialogFragment extends DialogFragment {

    public static final int DEFAULT_FLAG;

    static {
        DEFAULT_FLAG = 0;
    }

    public GiftViewModel viewModel;
    public View loadingView;
    /**
     * Set on the first claimFreeCard call and never reset. A later call returns at once, even if
     * the first call found no card or no activity and bought nothing.
     */
    public boolean cardRequested = false;
    /**
     * Only set when the claim button is tapped while logged out. The profile observer retries the
     * claim only then.
     */
    public boolean pendingClaim = false;

    @Override
    public View j0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gift_dialog, container, false);
    }

    @Override
    public void f0(Bundle savedInstanceState) {
        super.f0(savedInstanceState);
        b1(0, R.style.AlertDialogTheme_Light_Activity);
    }

    @Override
    public void D0(View view, Bundle savedInstanceState) {

        viewModel = new z(this).a(GiftViewModel.class);
        loadingView = view.findViewById(R.id.loading);
        ImageView image = view.findViewById(R.id.image);
        ImageView buttonSecondImg = view.findViewById(R.id.button_second_img);
        TextView buttonSecond = view.findViewById(R.id.button_second);

        viewModel.activity.e(T(), new q_2() {
            @Override
            public void a(Object result) {
                Activity activityData = (Activity) result;
                if (activityData != null) {
                    d.e.a.c.c(t())
                            .g(GiftDialogFragment.this)
                            .m(activityData.activityImg)
                            .C(new GiftImageRequestListener(this))
                            .I(image);

                    d.e.a.c.c(t())
                            .g(GiftDialogFragment.this)
                            .m(activityData.buttonImg)
                            .C(new ButtonImageRequestListener(this))
                            .I(buttonSecondImg);

                    buttonSecond.setText(activityData.activityButtonTitle);
                }
            }
        });

        // Anything that is not a success is treated as a Result.Error. A ResException shows its
        // string resource, and any other error shows its message.
        viewModel.buyResult.e(T(),
                value -> {
                    Result result = (Result) value;
                    loadingView.setVisibility(View.GONE);
                    Toast messageToast;
                    if (result.isSuccess()) {
                        messageToast = o.t.u.b.k0(t(), R.string.buy_free_card_success, Toast.LENGTH_SHORT);
                    } else {
                        Result.Error error = (Result.Error) result;
                        if (error.getError() instanceof Result.ResException) {
                            messageToast = o.t.u.b.k0(
                                    t(),
                                    ((Result.ResException) error.getError()).getErrStringRes(),
                                    Toast.LENGTH_LONG
                            );
                        } else {
                            messageToast = o.t.u.b.l0(
                                    t(), error.getError().getMessage(), Toast.LENGTH_LONG
                            );
                        }
                    }
                    messageToast.show();
                    Y0(false, false);
                }
        );

        // The claim is retried after login only when the user had asked for it. cardRequested
        // still allows just one attempt.
        UserSession.getInstance().profile.e(T(), (result) -> {
            if (UserSession.getInstance().isLoggedIn() && pendingClaim) {
                KLog.debug("get card again");
                claimFreeCard();
            }
        });

        // When logged out, the claim is remembered and login opens. The claim then runs from the
        // profile observer.
        buttonSecondImg.setOnClickListener(view1 -> {
            AnalyticsTracker.track(t(), "gift_receive");
            if (!UserSession.getInstance().isLoggedIn()) {
                pendingClaim = true;
                LoginActivity.start(t(), null);
                return;
            }
            claimFreeCard();
        });

        view.findViewById(R.id.quit).setOnClickListener(v -> {
            AnalyticsTracker.track(t(), "gift_skip");
            KLog.d("give up in dialog");
            // The click only sets the flag. The giveUp observer below does the reacting, so any
            // true value it receives has the same effect.
            GiftSkipController.getInstance().setGiveUp(true);
        });
        GiftSkipController.getInstance().giveUp.e(T(), value -> {
            Boolean giveUp = (Boolean) value;
            // A null or false value is ignored.
            if (giveUp != null && giveUp) {
                Y0(false, false);
            }
        });

    }

    @Override
    public Dialog Z0(Bundle savedInstanceState) {
        // With cancelling and outside touches disabled, the dialog stays until code in this class
        // ends it.
        Dialog dialog = new Dialog(L0(), k0);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(KeyListenerHolder.INSTANCE);
        return dialog;
    }

    public void claimFreeCard() {
        if (cardRequested) {
            return;
        }
        cardRequested = true;
        // A purchase needs both a loaded activity and a free card. If either is missing, nothing
        // is bought and loading stays hidden, yet cardRequested stays true.
        boolean hasActivity = viewModel.activity.d() != null;
        VipDetail vipDetail = viewModel.vipDetail.d();
        if (vipDetail != null) {
            VipDetail.Card card = vipDetail.getFreeCard();
            if (card != null) {
                KLog.debug("buy card freeCard: " + card.id + " hasActivity: " + hasActivity);
                if (hasActivity) {
                    loadingView.setVisibility(View.VISIBLE);
                    viewModel.buyFreeCard(card);
                }
            }
        }
    }
}
