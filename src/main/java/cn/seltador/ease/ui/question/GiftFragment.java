package cn.seltador.ease.ui.question;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.Activity;
import cn.seltador.ease.domain.model.VipDetail;
import cn.seltador.ease.domain.repository.Result;
import cn.seltador.ease.ui.login.LoginActivity;

import com.socks.library.KLog;

import o.p.q_2;
import o.p.z;

import app.base.core.account.UserSession;
import app.base.core.ui.question.ActivityImageListener;
import app.base.core.ui.gift.GiftViewModel;
import app.base.core.util.AnalyticsTracker;

/**
 * Full-screen gift offer. The casts assume the host is QuestionActivity.
 */
public class GiftFragment extends BaseFragment {

    public GiftViewModel viewModel;
    public View loadingView;
    /**
     * Set on the first claim attempt and never reset, so at most one purchase is tried per
     * instance.
     */
    public boolean cardRequested = false;

    @Override
    public View j0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gift, container, false);
    }

    @Override
    public void D0(View view, Bundle savedInstanceState) {

        // Keyed on m(), the same owner QuestionFragment uses for GiftViewModel.
        viewModel = new z(m()).a(GiftViewModel.class);
        loadingView = view.findViewById(R.id.loading);
        ImageView image = view.findViewById(R.id.image);
        TextView buttonSecond = view.findViewById(R.id.button_second);

        viewModel.activity.e(T(), new q_2() {
            @Override
            public void a(Object result) {
                Activity activityData = (Activity) result;
                if (activityData != null) {
                    d.e.a.c.e(t())
                            .m(activityData.activityImg)
                            .C(new ActivityImageListener(this))
                            .I(image);
                    buttonSecond.setText(activityData.activityButtonTitle);
                }
            }
        });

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
                    // Success and failure both lead to the main screen after the toast.
                    messageToast.show();
                    ((QuestionActivity) m()).navigateToMain();
                }
        );

        // There is no pending flag here. Any profile update seen while logged in starts a claim,
        // whether or not the user tapped, and cardRequested limits it to one.
        UserSession.getInstance().profile.e(T(), (result) -> {
            if (UserSession.getInstance().isLoggedIn()) {
                KLog.debug("get card again");
                claimFreeCard();
            }
        });

        // The gift image itself is the claim target.
        view.findViewById(R.id.image).setOnClickListener(v -> {
            AnalyticsTracker.track(t(), "gift_receive");
            if (!UserSession.getInstance().isLoggedIn()) {
                LoginActivity.start(t(), null);
                return;
            }
            claimFreeCard();
        });
        view.findViewById(R.id.button_give_up).setOnClickListener(v -> {
            AnalyticsTracker.track(t(), "gift_skip");
            ((QuestionActivity) m()).navigateToMain();
        });
    }

    public void claimFreeCard() {
        if (cardRequested) {
            return;
        }
        cardRequested = true;
        // A purchase needs both a loaded activity and a free card. Otherwise nothing happens and
        // loading stays hidden.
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
