/*
 * Shows a top-anchored dialog with the same VIP card pager, purchase observers and logging as the
 * bottom sheet, and adds two ways to close it. A VoicePlayViewModel, shared through the activity,
 * carries a pay status; when its flag turns true the dialog closes unless VipViewModel reports a
 * purchase in progress. A static buyInProgress flag, read through isBuyInProgress, records a buy
 * click and is reset by every view creation and destruction. The buy, pay and pre-pay results
 * still pass through the application-scoped VipViewModel, and onDismiss clears App's
 * ViewModelStore after a buy click.
 */
package cn.seltador.ease.ui.vip;

import android.util.Pair;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import cn.seltador.ease.BaseTopDialogFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.app.App;
import cn.seltador.ease.domain.model.VipDetail;
import cn.seltador.ease.domain.repository.Result;
import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.ui.login.LoginActivity;
import cn.seltador.ease.ui.pay.AliPayActivity;
import cn.seltador.ease.ui.pay.WxPayActivity;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import app.state.RestrictManager;
import app.state.UserSession;
import app.share2.VoicePlayViewModel;
import app.vip2.VipViewModel;
import app.util.ViewStyles;
import app.util.AnalyticsHelper;
import app.util.DeviceInfo;
import app.util.DateUtils;
import app.recycler.StackPageTransformer;
import app.recycler.ToastUtils;

import java.util.Optional;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Two pages, the standard card at position 0 and the family card at position 1, changed only by
 * tabs and selectPage because swiping is off.
 */
public class VipTopFragment extends BaseTopDialogFragment {
    public VipViewModel viewModel;
    public TopPagerAdapter pagerAdapter;
    public ViewPager2 viewPager;
    /**
     * Set once selectPage has chosen the first page, so later detail updates never move the pager.
     */
    public boolean pageSelected = false;
    public TabLayout tabLayout;
    /**
     * Paid-VIP state captured in onCreateView; it chooses the pay-success toast and is set true
     * after a successful payment.
     */
    public boolean isVip;
    /**
     * Set only when onClickBuy reaches the buy branch; onDismiss reads it.
     */
    public boolean buyClicked;
    public String actionName;
    public String fromSource;

    /**
     * Supplies the pay status pair whose second element drives onLoadingChanged.
     */
    public VoicePlayViewModel sharedViewModel;
    /**
     * Static, so one value is shared by every instance and outlives each dialog. It turns true on
     * any buy click and false whenever a view is created or onDestroyView runs.
     */
    public static boolean buyInProgress = false;
    /**
     * Static, so callers can read the flag without holding a dialog instance.
     */
    public static boolean isBuyInProgress() {
        return buyInProgress;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Ease_Dialog_Popup);
        actionName = getArguments() != null ? getArguments().getString("action") : null;
        // Without arguments actionName is null and fromSource is ""; a bundle lacking "from"
        // leaves fromSource null in the log maps.
        fromSource = getArguments() != null ? getArguments().getString("from") : "";
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        isVip = UserSession.getInstance().isPayVip();
        // Held by the application, so the loaded detail and results outlive this dialog.
        viewModel = new ViewModelProvider((ViewModelStoreOwner) getActivity().getApplication()).get(VipViewModel.class);
        // Keyed to getActivity() itself rather than its application, so it is shared only with callers that
        // use the same owner.
        sharedViewModel = new ViewModelProvider(getActivity()).get(VoicePlayViewModel.class);
        // Passes actionName to the session's recover action, whose LiveData is observed further
        // down.
        UserSession.getInstance().getVipRecoverAction().pushAction(actionName);
        View view = getLayoutInflater().inflate(R.layout.fragment_vip_top, null);
        View closeButton = view.findViewById(R.id.vip_close_dialog_bt);
        View loadingView = view.findViewById(R.id.progress_wrapper);
        closeButton.setOnClickListener(v -> VipTopFragment.this.dismissAllowingStateLoss());
        viewPager = view.findViewById(R.id.vp_fg_vip_sheet);
        // The adapter uses the view lifecycle, which exists once onCreateView is running.
        pagerAdapter = new TopPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setUserInputEnabled(false);
        viewPager.setPageTransformer(new StackPageTransformer());
        tabLayout = view.findViewById(R.id.tab_layout);
        // Titles are read by page position, so the array needs at least two entries.
        String[] tabTitles = getResources().getStringArray(R.array.vip_type_titles);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Each page change, including the one from selectPage, tells the view model which
                // card group is showing.
                viewModel.setTabIndex(position);
                // Position 0 gets the normal indicator and any other position the family one; the
                // ADD tint mode is then set on the current indicator if there is one.
                tabLayout.setSelectedTabIndicator(
                        position == 0 ? R.drawable.vip_tab_indicator_normal : R.drawable.vip_tab_indicator_family);
                Optional.ofNullable(tabLayout.getTabSelectedIndicator())
                        .ifPresent(drawable ->
                                DrawableCompat.setTintMode(drawable, PorterDuff.Mode.ADD));
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ViewStyles.setTabTextBold(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ViewStyles.setTabTextBold(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Builds one tab per adapter item and keeps tab and page selection in step.
        new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> tab.setText(tabTitles[position]))
                .attach();
        // Free-card claim result: the loading view is hidden, success toasts and closes, and the
        // result is always logged.
        viewModel.getCardBuyResult().observe(getViewLifecycleOwner(), result -> {
            loadingView.setVisibility(View.GONE);
            if (result.isSuccess()) {
                ToastUtils.makeToast(getContext(), R.string.free_card_claimed, Toast.LENGTH_SHORT).show();
                // dismiss current dialog
                dismissAllowingStateLoss();
            } else {
                // A result that is not a success is cast to Result.Error; a ResException supplies
                // a string resource, any other error shows its message.
                if (((Result.Error) result).getError() instanceof Result.ResException) {
                    ToastUtils.makeToast(getContext(), ((Result.ResException) ((Result.Error) result).getError()).getErrStringRes(), Toast.LENGTH_LONG).show();
                } else {
                    ToastUtils.makeToastWithText(getContext(), ((Result.Error) result).getError().getMessage(), Toast.LENGTH_LONG).show();
                }
            }
            logBuyResult(result);
        });
        viewModel.getPrePayInfo().observe(getViewLifecycleOwner(), info -> {
            if (info != null) {
                // channelId 1 opens AliPayActivity and 0 opens WxPayActivity; other ids or null
                // info do nothing.
                if (info.channelId == 1) {
                    Intent intent = new Intent(getActivity(), AliPayActivity.class);
                    startActivity(intent);
                } else if (info.channelId == 0) {
                    Intent intent = new Intent(getActivity(), WxPayActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Example: an existing VIP buying a family card with ext familyNum 3 sees the formatted
        // message with 3; an existing VIP renewing a continue-year card sees pay_renewed; anyone
        // else sees pay_succeeded.
        viewModel.getPayResult().observe(getViewLifecycleOwner(), result -> {
            loadingView.setVisibility(View.GONE);
            if (result.isSuccess()) {
                VipDetail.Card card = viewModel.getSelectedCard();
                if (isVip && card != null && card.isFamilyCard() && card.getExt() != null) {
                    String message = String.format("够买成功，已升级至%d人家庭会员", card.getExt().familyNum);
                    ToastUtils.makeToastWithText(getContext(), message, Toast.LENGTH_LONG).show();
                } else if (isVip && card != null && card.isContinueYearCard()) {
                    ToastUtils.makeToast(getContext(), R.string.pay_renewed, Toast.LENGTH_LONG).show();
                } else {
                    ToastUtils.makeToast(getActivity(), R.string.pay_succeeded, Toast.LENGTH_LONG).show();
                }
                // The user counts as VIP from here on for any further result in this view.
                isVip = true;
                VipTopFragment.this.dismissAllowingStateLoss();
            } else {
                if (((Result.Error) result).getError() instanceof Result.ResException) {
                    ToastUtils.makeToast(getActivity(), ((Result.ResException) ((Result.Error) result).getError()).getErrStringRes(), Toast.LENGTH_LONG).show();
                } else {
                    ToastUtils.makeToastWithText(getActivity(), ((Result.Error) result).getError().getMessage(), Toast.LENGTH_LONG).show();
                }
            }
            logBuyResult(result);
        });
        viewModel.getPendingCard().observe(getViewLifecycleOwner(), card -> {
            if (card != null) {
                // Shown in the parent fragment manager, not this dialog's child manager.
                PayDialogFragment.show(getParentFragmentManager(), card);
            }
        });

        viewModel.getLoading().observe(getViewLifecycleOwner(), b -> {
            // A null or false value hides the loading view.
            if (b != null && b) {
                loadingView.setVisibility(View.VISIBLE);
            } else {
                loadingView.setVisibility(View.GONE);
            }
        });

        // Loads only when no detail is held yet; a reopened dialog reuses the detail unless
        // onDismiss cleared the store.
        if (viewModel.getDetail().getValue() == null) {
            com.socks.library.KLog.debug("null, fresh vip detail");
            viewModel.refreshData();
        }
        // LiveData replays its current value once the view starts, so an already loaded detail
        // still reaches selectPage.
        viewModel.getDetail().observe(getViewLifecycleOwner(), this::selectPage);
        UserSession.getInstance().getVipRecoverAction().getRecoverAction().observe(getViewLifecycleOwner(), action -> {
            // Both "download" and "play" close the dialog; other actions are ignored.
            if ("download".equals(action)) {
                dismissAllowingStateLoss();
            } else if ("play".equals(action)){
                dismissAllowingStateLoss();
            }
        });
        // reset the shared pay flag, then close the dialog once it turns true
        sharedViewModel.getPayStatus().setValue(Pair.create(null, Boolean.FALSE));
        // Observing after the reset means the first value delivered is the FALSE one, so a TRUE
        // left by an earlier dialog does not close this one at once; a null status is passed on as
        // null.
        sharedViewModel.getPayStatus().observe(getViewLifecycleOwner(), status -> onLoadingChanged(status == null ? null : status.second));
        return view;
    }

    /**
     * Example: the first non-null detail with isShowNormal true stays on page 0 without animation;
     * a null detail leaves pageSelected false so a later value can still choose.
     */
    private void selectPage(VipDetail vipDetail) {
        // pick the initial page once, from the detail's isShowNormal flag
        if (!pageSelected && vipDetail != null && pagerAdapter.getItemCount() >= 1) {
            pageSelected = true;
            viewPager.setCurrentItem(vipDetail.isShowNormal ? 0 : 1, false);
        }
    }

    /**
     * Example: a TRUE that arrives while isPurchasing is true is dropped, and LiveData does not
     * resend it, so the dialog closes only on a later TRUE that arrives while no purchase is
     * running; FALSE or null never closes it.
     */
    private void onLoadingChanged(Boolean loading) {
        // keep the dialog open while a purchase is running
        if(VipViewModel.isPurchasing()){
            return;
        }
        if(loading != null && loading) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear the buy flag when the fragment goes away
        buyInProgress = false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Logs the restriction state and the entry event each time the view is created.
        RestrictManager.getInstance().logRestrictStatus();
        logEnter();
        // Together with onDestroyView, this limits a true buyInProgress to the span between a buy
        // click and the next view creation or destruction.
        buyInProgress = false;
    }

    public void onClickBuy(View view) {
        // Set before the login check, so the flag is true even when the user is sent to
        // LoginActivity instead of buying.
        buyInProgress = true;
        UserSession userSession = UserSession.getInstance();
        // Login is required when there is no profile and either the current card is not free or
        // the user is new to onboarding; a profile-less user with a free card who is not new buys
        // directly.
        if (!userSession.hasProfile() && (!viewModel.isCurrentCardFree() || RestrictManager.getInstance().isNewOnboard())) {
            LoginActivity.startWithAction(getContext(), "buy");
        } else {
            buyClicked = true;
            AnalyticsHelper.onEvent(getContext(), "buy_click");
            viewModel.buyCurrentCard();
        }
    }
    /**
     * The map is serialized before "detail" is added, so the JSON does not contain itself. If
     * serialization fails, no worker log is sent, but the analytics event still fires without
     * detail.
     */
    public void logEnter() {
        Map<String, String> paramMap = buildLogParams();
        try {
            String detail = new ObjectMapper().writeValueAsString(paramMap);
            SendLogWorker.sendLog("vipSheetIn", detail);
            paramMap.put("detail", detail);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        AnalyticsHelper.onEventWithParams(getContext(), "vip_sheet_in", paramMap);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        if (buyClicked) {
            com.socks.library.KLog.i("app clear view store");
            App.getInstance().getViewModelStore().clear();
        }
        super.onDismiss(dialog);
    }

    /**
     * Fixed two-item adapter; any position other than 0 gives the family head.
     */
    public static class TopPagerAdapter extends FragmentStateAdapter {

        public TopPagerAdapter(Fragment fragment) {
            super(fragment.getChildFragmentManager(), fragment.getViewLifecycleOwner().getLifecycle());
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            if (position == 0) {
                return VipNormalHeadFragment.newInstance();
            } else {
                return FamilyHeadFragment.newInstance();
            }
        }

        @Override
        public int getItemCount() {
            return 2;
        }
    }

    /**
     * Fields shared by both log events; the uid is turned into a string by concatenation, so a
     * null reference becomes "null".
     */
    public final Map<String, String> buildLogParams() {
        Map<String, String> params = new HashMap<>();
        params.put("from", fromSource);
        params.put("time", DateUtils.nowString());
        params.put("member_id", UserSession.getInstance().getUid() + "");
        params.put("device_id", DeviceInfo.getAndroidId(getContext()));
        params.put("app_channel", "vivo");
        params.put("env", "normal");
        return params;
    }

    /**
     * card_id and buy_result are added only when present. The JSON is taken before "detail" is put
     * into the map, and the analytics map carries detail only when serialization succeeded.
     */
    public void logBuyResult(Result<Integer> buyResult) {
        Map<String, String> paramMap = buildLogParams();
        VipDetail.Card card = viewModel.getSelectedCard();
        if (card != null) {
            paramMap.put("card_id", card.id + "");
        }
        if (buyResult != null) {
            paramMap.put("buy_result", buyResult.toUmsResultString(getContext()));
        }
        try {
            String detail = new ObjectMapper().writeValueAsString(paramMap);
            paramMap.put("detail", detail);
            SendLogWorker.sendLog("vipSheetBuyResult", detail);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        AnalyticsHelper.onEventWithParams(getContext(), "vip_sheet_buy_result", paramMap);
    }
}
