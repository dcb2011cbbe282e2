/*
 * A full-screen version of the free-card offer shown inside NewQuestionActivity. It reads a
 * VipViewModel shared with the activity and shows the activity image and button title. Tapping the
 * image claims the free card once, and a logged-out tap first routes through LoginActivity. Every
 * purchase result ends with a toast and goToMain, and giving up also goes straight to goToMain.
 */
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

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.state.UserSession;
import app.vip2.VipViewModel;
import app.recycler.ToastUtils;
import app.util.AnalyticsHelper;

/**
 * Full-screen gift offer. The casts assume the host is NewQuestionActivity.
 */
public class GiftFragment extends BaseFragment {

    public VipViewModel viewModel;
    public View loadingView;
    /**
     * Set by the first claimFreeCard call and never cleared, so at most one purchase is sent per
     * fragment instance.
     */
    public boolean cardRequested = false;
    /**
     * Marks a tap made while logged out. It is cleared the first time a logged-in profile update
     * consumes it.
     */
    private boolean claimPending = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gift, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Keyed on the activity, the same owner QuestionFragment uses for this view model.
        viewModel = new ViewModelProvider(getActivity()).get(VipViewModel.class);
        loadingView = view.findViewById(R.id.loading);
        ImageView image = view.findViewById(R.id.image);
        TextView buttonSecond = view.findViewById(R.id.button_second);

        // A null activity leaves the image and title as laid out. Glide is bound to the context
        // here rather than to the fragment.
        viewModel.activity.observe(getViewLifecycleOwner(), new Observer<Activity>() {
            @Override
            public void onChanged(Activity result) {
                Activity activityData = (Activity) result;
                if (activityData != null) {
                    com.bumptech.glide.Glide.with(getContext())
                            .load(activityData.activityImg)
                            .into(image);
                    buttonSecond.setText(activityData.activityButtonTitle);
                }
            }
        });

        viewModel.giftBuyResult.observe(getViewLifecycleOwner(),
                result -> {
                    // buyCardOrGift clears the result before each claim
                    if (result == null) {
                        return;
                    }
                    // Success and failure both lead to the main screen after their toast. A
                    // ResException contributes its string resource, other errors contribute their
                    // message text, and failures use the long duration.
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
                    ((NewQuestionActivity) getActivity()).goToMain();
                }
        );

        // A profile update seen while logged in starts a claim only after the user tapped while
        // logged out, and cardRequested limits it to one.
        UserSession.getInstance().profile.observe(getViewLifecycleOwner(), (result) -> {
            // Clearing the flag before claiming means a second logged-in update does not call
            // claimFreeCard again.
            if (claimPending && UserSession.getInstance().isLoggedIn()) {
                claimPending = false;
                KLog.debug("get card again");
                claimFreeCard();
            }
        });

        // The tap target is the offer image itself. The analytics event fires before the login
        // check, so logged-out taps are counted as well.
        view.findViewById(R.id.image).setOnClickListener(v -> {
            AnalyticsHelper.onEvent(getContext(), "gift_receive");
            if (!UserSession.getInstance().isLoggedIn()) {
                claimPending = true;
                LoginActivity.start(getContext());
                return;
            }
            claimFreeCard();
        });
        // Giving up leaves cardRequested and claimPending untouched and only records the event
        // before leaving.
        view.findViewById(R.id.button_give_up).setOnClickListener(v -> {
            AnalyticsHelper.onEvent(getContext(), "gift_skip");
            ((NewQuestionActivity) getActivity()).goToMain();
        });
    }

    /**
     * The guard flag is set before the detail, card and activity checks. A call made before those
     * values load therefore uses up the one attempt without sending a purchase or showing the
     * loading view.
     */
    public void claimFreeCard() {
        if (cardRequested) {
            return;
        }
        cardRequested = true;
        boolean hasActivity = viewModel.activity.getValue() != null;
        VipDetail vipDetail = viewModel.detail.getValue();
        if (vipDetail != null) {
            VipDetail.Card card = vipDetail.getFreeCard();
            if (card != null) {
                KLog.debug("buy card freeCard: " + card.id + " hasActivity: " + hasActivity);
                if (hasActivity) {
                    // The loading view shown here is hidden again by the giftBuyResult observer
                    // when a result arrives.
                    loadingView.setVisibility(View.VISIBLE);
                    viewModel.buyCardOrGift(card, true);
                }
            }
        }
    }
}
