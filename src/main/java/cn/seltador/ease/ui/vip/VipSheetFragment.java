/*
 * Shows a bottom-sheet dialog where the user picks a standard or family VIP card and buys it.
 * onCreateView wires a view model held by the application to the pager and tabs, then observes its
 * LiveData: buy and pay results show toasts, log the result and may close the sheet, pre-pay info
 * opens a payment activity, and a pending card opens PayDialogFragment. onClickBuy reads
 * viewModel, so it needs onCreateView to have run. When a buy was clicked, onDismiss clears App's
 * ViewModelStore so a later sheet starts from fresh view-model state.
 */
package cn.seltador.ease.ui.vip;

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

import cn.seltador.ease.BaseBottomSheetDialogFragment;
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
 * Two pages, the standard card at position 0 and the family card at position 1, with swiping
 * turned off so only the tabs and selectPage change the page.
 */
@Deprecated
public class VipSheetFragment extends BaseBottomSheetDialogFragment {
    public VipViewModel viewModel;
    public ViewPager2 viewPager;
    public SheetPagerAdapter pagerAdapter;
    /**
     * Set once selectPage has chosen the first page, so later detail updates never move the pager
     * again.
     */
    public boolean pageSelected = false;
    public TabLayout tabLayout;
    public String actionName;
    public String fromSource;
    /**
     * Paid-VIP state captured in onCreateView; the pay-result observer uses it to choose the toast
     * and sets it true after a successful payment.
     */
    public boolean isVip;
    /**
     * Set only when onClickBuy reaches the buy branch; onDismiss reads it.
     */
    public boolean buyClicked;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogTheme);
        // With no arguments actionName is null and fromSource is "", but a bundle without "from"
        // also leaves fromSource null, which then goes into every log map.
        actionName = getArguments() != null ? getArguments().getString("action") : null;
        fromSource = getArguments() != null ? getArguments().getString("from") : "";
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        isVip = UserSession.getInstance().isPayVip();
        // The application is the store owner, so this view model outlives the dialog, and a
        // reopened sheet sees whatever detail it already loaded.
        viewModel = new ViewModelProvider((ViewModelStoreOwner) getActivity().getApplication()).get(VipViewModel.class);
        // Passes actionName to the session's recover action; the same object's recover-action
        // LiveData is observed near the end of this method.
        UserSession.getInstance().getVipRecoverAction().pushAction(actionName);
        View view = getLayoutInflater().inflate(R.layout.dialog_vip_sheet, null);
        View closeButton = view.findViewById(R.id.vip_sheet_close_view);
        View loadingView = view.findViewById(R.id.progress_wrapper);
        // dismissAllowingStateLoss lets closing work even after the host has saved its state.
        closeButton.setOnClickListener(v -> VipSheetFragment.this.dismissAllowingStateLoss());
        viewPager = view.findViewById(R.id.vp_fg_vip_sheet);
        // The adapter needs this fragment's view lifecycle, which exists once onCreateView is
        // running, so it cannot be built earlier in onCreate.
        pagerAdapter = new SheetPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setUserInputEnabled(false);
        viewPager.setPageTransformer(new StackPageTransformer());
        tabLayout = view.findViewById(R.id.tab_layout);
        // Titles are indexed by page position in the mediator below, so the array needs at least
        // two entries.
        String[] tabTitles = getResources().getStringArray(R.array.vip_type_titles);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Every page change, including the one made by selectPage, tells the view model
                // which card group is showing.
                viewModel.setTabIndex(position);
                // Position 0 gets the normal indicator and any other position the family one; the
                // ADD tint mode is then set on whichever indicator is now in use, if one exists.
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
        // Builds one tab per adapter item and keeps the selected tab and the pager page in step.
        new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> tab.setText(tabTitles[position]))
                .attach();
        // Free-card claim result: the loading view is hidden first, and success shows a toast and
        // closes the sheet.
        viewModel.getCardBuyResult().observe(getViewLifecycleOwner(), result -> {
            loadingView.setVisibility(View.GONE);
            if (result.isSuccess()) {
                ToastUtils.makeToast(getContext(), R.string.free_card_claimed, Toast.LENGTH_SHORT).show();
                // dismiss current dialog
                dismissAllowingStateLoss();
            } else {
                // Any result that is not a success is cast to Result.Error; a ResException
                // supplies a string resource, any other error shows its own message.
                if (((Result.Error) result).getError() instanceof Result.ResException) {
                    ToastUtils.makeToast(getContext(), ((Result.ResException) ((Result.Error) result).getError()).getErrStringRes(), Toast.LENGTH_LONG).show();
                } else {
                    ToastUtils.makeToastWithText(getContext(), ((Result.Error) result).getError().getMessage(), Toast.LENGTH_LONG).show();
                }
            }
            logBuyResult(result);
        });
        // channelId 1 opens AliPayActivity and 0 opens WxPayActivity; any other id, or null info,
        // does nothing.
        viewModel.getPrePayInfo().observe(getViewLifecycleOwner(), info -> {
            if (info != null) {
                if (info.channelId == 1) {
                    Intent intent = new Intent(getActivity(), AliPayActivity.class);
                    startActivity(intent);
                } else if (info.channelId == 0) {
                    Intent intent = new Intent(getActivity(), WxPayActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Example: an existing VIP who buys a family card whose ext has familyNum 3 gets the
        // formatted message with 3; an existing VIP renewing a continue-year card gets
        // pay_renewed; everyone else, including first-time buyers, gets pay_succeeded.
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
                // Marks the user as VIP before closing, so a repeated success in this view sees
                // the new state.
                isVip = true;
                VipSheetFragment.this.dismissAllowingStateLoss();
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
                // Shown in the parent fragment manager rather than this sheet's child manager.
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

        // Refreshes only when no detail is loaded yet; because the view model is app-scoped, a
        // reopened sheet reuses the loaded detail unless onDismiss cleared the store.
        if (viewModel.getDetail().getValue() == null) {
            com.socks.library.KLog.debug("null, fresh vip detail");
            viewModel.refreshData();
        }
        // LiveData delivers its current value once the view starts, so an already loaded detail
        // still reaches selectPage.
        viewModel.getDetail().observe(getViewLifecycleOwner(), this::selectPage);
        UserSession.getInstance().getVipRecoverAction().getRecoverAction().observe(getViewLifecycleOwner(), action -> {
            // Both "download" and "play" close the sheet; any other action is ignored.
            if ("download".equals(action)) {
                dismissAllowingStateLoss();
            } else if ("play".equals(action)){
                dismissAllowingStateLoss();
            }
        });
        return view;
    }

    /**
     * Example: the first non-null detail with isShowNormal false moves to page 1, the family page,
     * without animation; a null detail leaves pageSelected false, so a later value can still
     * choose.
     */
    private void selectPage(VipDetail vipDetail) {
        // pick the initial page once, from the detail's isShowNormal flag
        if (!pageSelected && vipDetail != null && pagerAdapter.getItemCount() >= 1) {
            pageSelected = true;
            viewPager.setCurrentItem(vipDetail.isShowNormal ? 0 : 1, false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Logs the restriction state, then the entry event, each time the view is created.
        RestrictManager.getInstance().logRestrictStatus();
        logEnter();
    }

    /**
     * Login is required when there is no profile and either the current card is not free or the
     * user is new to onboarding. Example: no profile, a free card and not new to onboarding goes
     * straight to buyCurrentCard.
     */
    public void onClickBuy(View view) {
        UserSession userSession = UserSession.getInstance();
        if (!userSession.hasProfile() && (!viewModel.isCurrentCardFree() || RestrictManager.getInstance().isNewOnboard())) {
            LoginActivity.startWithAction(getContext(), "buy");
        } else {
            buyClicked = true;
            AnalyticsHelper.onEvent(getContext(), "buy_click");
            viewModel.buyCurrentCard();
        }
    }

    /**
     * After a buy click, clears App's ViewModelStore before the normal dismiss; a VipViewModel
     * obtained again from that store starts with no detail, so the refresh in onCreateView runs.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        if (buyClicked) {
            com.socks.library.KLog.i("app clear view store");
            App.getInstance().getViewModelStore().clear();
        }
        super.onDismiss(dialog);
    }

    /**
     * Fixed two-item adapter; position 0 is the standard head and any other position the family
     * head.
     */
    public static class SheetPagerAdapter extends FragmentStateAdapter {

        public SheetPagerAdapter(Fragment fragment) {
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
     * Builds the fields shared by both log events; "+ \"\"" turns the uid into a string, and a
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
     * card_id and buy_result are added only when present. The map is serialized before "detail" is
     * put, so the JSON does not contain itself. If serialization fails, no worker log is sent, but
     * the analytics event still fires without detail.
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

    /**
     * Sends the same fields as the entry event, both through SendLogWorker as JSON and to
     * analytics, where the JSON is added as "detail" when serialization succeeds.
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
}
