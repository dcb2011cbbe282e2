/*
 * Shows the VIP purchase screen: a header with the user's VIP and family state, a two-page pager
 * of normal and family cards, and a bottom price bar with a buy button. onCreate does the wiring:
 * it reads the launch extras, takes VipViewModel from the application-level store and
 * GiftCodeViewModel from SessionStoreOwner, then observes LiveData from UserSession and those view
 * models to redraw the header, show loading and error states, open payment screens and report buy
 * results. Each buy or entry event goes to both SendLogWorker and AnalyticsHelper through the same
 * parameter map. finish() clears App's ViewModelStore after a buy click or an onboarding visit.
 */
package cn.seltador.ease.ui.vip;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import cn.seltador.ease.BaseActivity;
import cn.seltador.ease.app.App;
import cn.seltador.ease.bean.DeviceVipInfo;
import cn.seltador.ease.bean.PrePayBean;
import cn.seltador.ease.bean.UserProfile;
import cn.seltador.ease.domain.model.Activation;
import cn.seltador.ease.domain.model.VipDetail;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.domain.repository.Result;
import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.ui.login.LoginActivity;
import cn.seltador.ease.ui.pay.AliPayActivity;
import cn.seltador.ease.ui.pay.WxPayActivity;
import cn.seltador.ease.ui.question.NewQuestionActivity;
import cn.seltador.ease.ui.redemption.GiftCodeActivity;
import cn.seltador.ease.ui.redemption.RedemptionActivity;
import cn.seltador.ease.ui.trial.TrialActivity;
import cn.seltador.ease.widget.MyLoadingLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import cn.seltador.ease.R;

import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.state.UserSession;
import app.state.RestrictManager;
import app.state.SessionStoreOwner;
import app.state.VoiceContentManager;
import app.gift.GiftCodeViewModel;
import app.gift.RedemptionViewModel;
import app.vip2.VipCardAdapter;
import app.vip2.VipViewModel;
import app.util.AnalyticsHelper;
import app.util.DateUtils;
import app.util.DeviceInfo;
import app.util.MusicServiceUtils2;
import app.util.ValueUtils;
import app.util.ViewStyles;
import app.recycler.StackPageTransformer;
import app.recycler.ToastUtils;

import java.util.Optional;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VipCenterActivity extends BaseActivity {
    /**
     * Read once, when the instance is built: transparent (0) for the new layout, otherwise
     * 0x80000000, which as an ARGB color is black at about half opacity (0x80 of 0xFF). It is
     * applied to the header only after detail data or a successful refresh arrives.
     */
    public int backgroundColor = RestrictManager.getInstance().isNewVipCenter()
            ? 0 : 0x80000000;
    public VipViewModel vipViewModel;
    public GiftCodeViewModel familyViewModel;
    /**
     * The empty default is replaced in onCreate by getStringExtra("from"), which gives null when
     * the extra is missing, as with start(). Code that reads it uses "onboard".equals(...), which
     * handles null; the analytics map can receive a null "from".
     */
    public String fromSource = "";
    public boolean bottomIn;
    public boolean trialMode;
    public TabLayout tabLayout;
    public TextView priceText, discountText, buyButton;
    /**
     * Keeps the detail observer from choosing the opening page more than once, so later detail
     * updates do not move the pager.
     */
    public boolean pageInitialized;
    public VipPagerAdapter pagerAdapter;
    public View progressView;
    /**
     * Taken in onCreate right after refreshVip(), and set to true after a successful payment. A
     * second purchase in the same visit therefore shows the upgrade or renewal toast.
     */
    public boolean wasVip;
    /**
     * Set only by onClickBuy; finish() reads it to decide whether to clear App's view model store.
     */
    public boolean buyClicked;
    public RedemptionViewModel activationViewModel;
    public ViewPager2 viewPager;

    /**
     * Puts no "from" or "trial" extra, so fromSource ends up null and trialMode false.
     */
    public static void start(Context context, boolean bottomIn) {
        final Intent intent = new Intent(context, VipCenterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("bottomIn", bottomIn);
        context.startActivity(intent);
    }

    /**
     * The numeric id is turned into text and passed as the "from" source, so 42 becomes "42" in
     * the analytics "from" field.
     */
    public static void startWithId(Context context, boolean bottomIn, long buyId) {
        startFrom(context, bottomIn, buyId + "");
    }

    public static void startWithIdAndTrial(Context context, boolean bottomIn,
                                           long buyId, boolean trial) {
        startWithParams(context, bottomIn, buyId + "", trial);
    }

    public static void startFrom(Context context, boolean bottomIn, String from) {
        startWithParams(context, bottomIn, from, false);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a Context that is not an
     * Activity. Every starter except start() goes through here.
     */
    public static void startWithParams(Context context, boolean bottomIn,
                                       String from, boolean trial) {
        final Intent intent = new Intent(context, VipCenterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("bottomIn", bottomIn);
        intent.putExtra("from", from);
        intent.putExtra("trial", trial);
        context.startActivity(intent);
    }

    /**
     * Both layouts must provide the ids used in onCreate. updatePriceDisplay is the only place
     * that checks its views for null first.
     */
    @Override
    public int getLayoutId() {
        return RestrictManager.getInstance().isNewVipCenter()
                ? R.layout.activity_vip_center_new
                : R.layout.activity_vip_center_normal;
    }

    /**
     * Called only from updatePriceDisplay, for cards whose actualPrice is 0, to replace the
     * default pay label with the card's own text.
     */
    private void setBuyButtonText(VipDetail.Ext ext) {
        buyButton.setText(ext.buyButtonText);
    }

    @Override
    public void onCreate(Bundle state) {
        // The order matters. VIP state is refreshed and wasVip is taken before any observer runs,
        // the extras are read before logVipCenterIn builds its map, and the view models exist
        // before the pager and observers use them.
        super.onCreate(state);

        RestrictManager.getInstance().refreshVipCenterTime();
        UserSession.getInstance().refreshVip();
        wasVip = UserSession.getInstance().isPayVip();

        final Intent intent = getIntent();
        // Extras are read only when an intent is present; otherwise the field defaults stay.
        if (null != intent) {
            bottomIn = intent.getBooleanExtra("bottomIn", false);
            fromSource = intent.getStringExtra("from");
            trialMode = intent.getBooleanExtra("trial", false);
        }
        RestrictManager.getInstance().logRestrictStatus();
        // Records whether each payment app is installed, so a failed payment can be matched to the
        // channels that were available.
        SendLogWorker.sendLog("payChannels", "ali_pay="
                + AliPayActivity.isAlipayInstalled(this) + ", wx_pay="
                + WxPayActivity.isWxInstalled(this));

        logVipCenterIn();

        // The slide-up entry animation goes with a close icon, and title color 0 makes the toolbar
        // title transparent. finish() plays the matching exit animation.
        if (bottomIn) {
            overridePendingTransition(R.anim.activity_bottom_fade_in, R.anim.activity_bottom_silence);
            toolbar.setNavigationIcon(R.mipmap.ic_close);
            toolbar.setTitleTextColor(0);
        }

        // The store comes from the Application, so the view model and its cached detail outlive
        // this activity. This is why the code below refreshes only when getDetail() has no value
        // yet.
        vipViewModel = new ViewModelProvider((ViewModelStoreOwner) getApplication())
                .get(VipViewModel.class);

        // Only onboarding visits set the hide-free flag; the argument is always true here.
        if (isOnboardFlow()) {
            vipViewModel.setHideFree(isOnboardFlow());
        }

        familyViewModel = new ViewModelProvider(
                SessionStoreOwner.getInstance()).get(GiftCodeViewModel.class);

        final TextView titleView = findViewById(R.id.title);
        final TextView statusText = findViewById(R.id.status_text);
        final ImageView avatarImage = findViewById(R.id.avatar_image);
        final ImageView exchangeImage = findViewById(R.id.exchange_image);
        final ImageView familyTagImage = findViewById(R.id.family_tag_image);
        final View familyMemberGroup = findViewById(R.id.family_member_group);
        final ImageView vipImage = findViewById(R.id.vip_image);
        final View content = findViewById(R.id.content);
        final View header = findViewById(R.id.header);
        final MyLoadingLayout loadingLayout = findViewById(R.id.loading_layout);
        AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        View topShadow = findViewById(R.id.top_shadow);

        priceText = findViewById(R.id.price_text);
        discountText = findViewById(R.id.discount_text);
        buyButton = findViewById(R.id.buy_button);

        viewPager = findViewById(R.id.view_pager);
        pagerAdapter = new VipPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // Swiping is turned off, so pages change only through tab taps (through the
        // TabLayoutMediator below) or setCurrentItem.
        viewPager.setUserInputEnabled(false);
        viewPager.setPageTransformer(new StackPageTransformer());

        tabLayout = findViewById(R.id.tab_layout);

        // Each page change tells the view model the new tab index first, so the price shown next
        // is based on that index. The old layout swaps the indicator drawable; the new layout
        // redraws the price bar.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                vipViewModel.setTabIndex(position);

                if (!RestrictManager.getInstance().isNewVipCenter()) {
                    tabLayout.setSelectedTabIndicator(position == 0
                            ? R.drawable.vip_tab_indicator_normal
                            : R.drawable.vip_tab_indicator_family);
                } else {
                    updatePriceDisplay();
                }

                // The tint mode is applied again after each selection because the indicator
                // drawable may just have been replaced. The Optional skips the call when there is
                // no indicator.
                Optional.ofNullable(tabLayout.getTabSelectedIndicator())
                        .ifPresent(drawable -> androidx.core.graphics.drawable.DrawableCompat.setTintMode(drawable, PorterDuff.Mode.ADD));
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

        String[] titles = getResources().getStringArray(R.array.vip_type_titles);
        // titles must have at least as many entries as VipPagerAdapter.getItemCount() (2), or
        // titles[position] throws.
        new com.google.android.material.tabs.TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> tab.setText(titles[position])).attach();

        // The top shadow fades in as the app bar collapses. For example, a range of 300 and an
        // offset of -150 give alpha 0.5. A range of 0 is skipped to avoid dividing by zero, and
        // the new layout ignores the listener.
        appBarLayout.addOnOffsetChangedListener((appBarLayout1, verticalOffset) -> {
            float appBarTotalRange = appBarLayout1.getTotalScrollRange();

            com.socks.library.KLog.d("addOnOffsetChangedListener: " + verticalOffset
                    + "range: " + appBarTotalRange);
            if (appBarTotalRange > 0 && !RestrictManager.getInstance().isNewVipCenter()) {
                final float alpha = ValueUtils.clampFloat(
                        Math.abs(verticalOffset / appBarTotalRange));
                topShadow.setAlpha(alpha);
            }
        });

        // The reload button asks the view model to load again; the detail and refresh-result
        // observers then hide or show the loading state.
        loadingLayout.setOnReloadListener(new MyLoadingLayout.ReloadListener() {
            @Override
            public void onReload(View view) {
                vipViewModel.loadVip(true);
            }
        });
        progressView = findViewById(R.id.progress);

        // Rebuilds the header from current UserSession on every gifts, profile and device vip
        // update. It reads state directly instead of taking an argument, so every caller gets the
        // same result.
        Runnable refreshTitleTask = new Runnable() {
            @Override
            public void run() {
                final boolean isVip = UserSession.getInstance().isVip();
                final boolean isPayVip = UserSession.getInstance().isPayVip();
                final boolean hasProfile = UserSession.getInstance().hasProfile();

                // INVISIBLE rather than GONE keeps the badge's space, so the header does not shift
                // when VIP state changes.
                vipImage.setVisibility(isVip && hasProfile
                        ? View.VISIBLE
                        : View.INVISIBLE);
                // A missing profile falls back to the plain symbol. NONE also gives the plain
                // symbol, and any other family type gives the master or member variant.
                int vipTypeImage = Optional.ofNullable(UserSession.getInstance()
                        .getProfile().getValue())
                        .map(userProfile -> userProfile.familyType)
                        .map(familyType -> {
                            if (familyType == UserProfile.FamilyType.NONE) {
                                return R.mipmap.ic_vip_symbol;
                            }

                            return familyType.isMaster()
                                    ? R.mipmap.ic_vip_symbol_master
                                    : R.mipmap.ic_vip_symbol_member;
                        })
                        .orElse(R.mipmap.ic_vip_symbol);
                vipImage.setImageResource(vipTypeImage);

                // update member status image
                int memberStatusImage = Optional.ofNullable(UserSession.getInstance()
                        .getProfile().getValue())
                        .map(userProfile -> userProfile.familyType)
                        .map(familyType -> {
                            if (familyType == UserProfile.FamilyType.NONE) {
                                return R.mipmap.ic_vip_status;
                            }

                            return familyType.isMaster()
                                    ? R.mipmap.ic_vip_status_master
                                    : R.mipmap.ic_vip_status_member;
                        })
                        .orElse(R.mipmap.ic_vip_status);
                // Caching is off and there is no transition, so the status image swaps at once and
                // always comes from the current resource.
                com.bumptech.glide.Glide.with(VipCenterActivity.this)
                        .load(isVip && hasProfile ? memberStatusImage
                                : R.mipmap.ic_vip_status_none)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                        .transition(com.bumptech.glide.GenericTransitionOptions.withNoTransition()).into(avatarImage);

                // -1 marks a family member who is not the master; for that case the code below
                // hides the whole family member group instead of setting an image.
                int tagImage = Optional.ofNullable(UserSession.getInstance()
                        .getProfile().getValue())
                        .map(userProfile -> userProfile.familyType)
                        .map(familyType -> {
                            if (familyType == UserProfile.FamilyType.NONE) {
                                return R.mipmap.ic_family_tag_none;
                            }

                            return familyType.isMaster()
                                    ? R.mipmap.ic_family_tag_master
                                    : -1;
                        })
                        .orElse(R.mipmap.ic_family_tag_none);
                // Hiding the group here overrides the gifts observer, which may have just made it
                // visible.
                if (tagImage > 0) {
                    familyTagImage.setImageResource(tagImage);
                } else {
                    familyMemberGroup.setVisibility(View.GONE);
                }

                // The avatar and the family group take turns: exactly one is visible, so the
                // group's state decides the avatar.
                avatarImage.setVisibility(familyMemberGroup.getVisibility() == View.VISIBLE
                        ? View.INVISIBLE : View.VISIBLE);

                // Only the non-VIP texts are set here. For VIPs, the profile and device observers
                // write the end date right after calling this task.
                if (!isVip) {
                    statusText.setText(hasProfile
                            ? R.string.vip_status_member_not_vip : R.string.vip_status_guest);
                }

                // When grayscale is disabled, the exchange button is hidden for paying VIPs and
                // shown for everyone else.
                if (RestrictManager.getInstance().isGrayscaleDisabled()) {
                    exchangeImage.setVisibility(isPayVip ? View.GONE : View.VISIBLE);
                }
            }
        };

        // A null or empty gift list hides the family group, and any gift shows it; the header is
        // then rebuilt, which can hide the group again for a plain member.
        familyViewModel.getGifts().observe(this, gifts -> {
            familyMemberGroup.setVisibility((Boolean) Optional.ofNullable(gifts)
                    .map(List::isEmpty)
                    .orElse(true)
                    ? View.GONE : View.VISIBLE);
            refreshTitleTask.run();
        });

        View.OnClickListener openFamilyMemberListener = this::openFamilyMembers;
        avatarImage.setOnClickListener(openFamilyMemberListener);
        familyTagImage.setOnClickListener(openFamilyMemberListener);

        LiveData<UserProfile> profileLive = UserSession.getInstance().getProfile();
        // The title is reset to "not logged in" first, so a null profile (logout) never leaves an
        // old name. The end-date line is skipped for users who are VIP without paying while any
        // limit is active.
        profileLive.observe(this, new Observer<UserProfile>() {
            @Override
            public void onChanged(UserProfile profile) {
                refreshTitleTask.run();
                titleView.setText(R.string.not_logged_in);
                if (null != profile) {
                    titleView.setText(profile.name);
                    if (null != profile.getVipEndDate()
                            && !(UserSession.getInstance().isVipNotPay()
                            && RestrictManager.getInstance().isLimitedAny())) {
                        statusText.setText("会员有效期至 " + profile.getVipEndDate());
                    }
                }
            }
        });

        // Device VIP info only feeds the header for guests. When a profile exists, the profile
        // observer owns the header and this returns early.
        UserSession.getInstance().getDeviceVip()
                .observe(this, new Observer<DeviceVipInfo>() {
                    @Override
                    public void onChanged(DeviceVipInfo deviceVipInfo) {
                        if (UserSession.getInstance().hasProfile()) {
                            return;
                        }

                        refreshTitleTask.run();
                        if (null != deviceVipInfo
                                && null != deviceVipInfo.getVipEndDate()
                                && !(UserSession.getInstance().isVipNotPay()
                                && RestrictManager.getInstance().isLimitedAny())) {
                            statusText.setText("试用到期至" + deviceVipInfo.getVipEndDate());
                        }
                    }
                });

        // Durations 0 and 1 are the short and long toast lengths. Any non-success result is cast
        // to Result.Error; a ResException shows its string resource, and any other error shows its
        // message.
        vipViewModel.getCardBuyResult().observe(this, new Observer<Result<Integer>>() {
            @Override
            public void onChanged(Result<Integer> result) {
                progressView.setVisibility(View.GONE);
                if (result.isSuccess()) {
                    ToastUtils.makeToast(VipCenterActivity.this, R.string.free_card_claimed, 0).show();
                } else {
                    Result.Error error = (Result.Error) result;
                    if (error.getError() instanceof Result.ResException) {
                        ToastUtils.makeToast(VipCenterActivity.this,
                                ((Result.ResException)error.getError()).getErrStringRes(),
                                1).show();
                    } else {
                        ToastUtils.makeToastWithText(VipCenterActivity.this,
                                error.getError().getMessage(), 1).show();
                    }
                }

                logBuyResult(result);
            }
        });

        // listen for pre pay create successfully, start Ali/Wx pay activity
        vipViewModel.getPrePayInfo().observe(this, new Observer<PrePayBean>() {
            @Override
            public void onChanged(PrePayBean prePayBean) {
                if (null == prePayBean) {
                    return;
                }
                // channelId 1 opens AliPayActivity and 0 opens WxPayActivity; any other value
                // opens nothing.
                switch (prePayBean.channelId) {
                    case 1:
                        Intent goodsIntent = new Intent(VipCenterActivity.this,
                                AliPayActivity.class);
                        startActivity(goodsIntent);
                        break;
                    case 0:
                        Intent wxIntent = new Intent(VipCenterActivity.this,
                                WxPayActivity.class);
                        startActivity(wxIntent);
                        break;
                }
            }
        });

        // On success the toast depends on wasVip and the selected card. A returning VIP who buys a
        // family card with ext data sees the upgrade text with familyNum filled in; one who buys a
        // continue-year card sees the renewed text; everyone else sees the plain success text.
        vipViewModel.getPayResult().observe(this, new Observer<Result<Integer>>() {
            @Override
            public void onChanged(Result<Integer> result) {
                progressView.setVisibility(View.GONE);
                if (result.isSuccess()) {
                    VipDetail.Card card = vipViewModel.getSelectedCard();
                    if (wasVip && null != card && card.isFamilyCard() && null != card.getExt()) {
                        ToastUtils.makeToastWithText(VipCenterActivity.this,
                                String.format("够买成功，已升级至%d人家庭会员",
                                        card.getExt().familyNum),
                                Toast.LENGTH_LONG).show();
                    } else {
                        if (wasVip && null != card && card.isContinueYearCard()) {
                            ToastUtils.makeToast(VipCenterActivity.this,
                                    R.string.pay_renewed,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            ToastUtils.makeToast(VipCenterActivity.this,
                                    R.string.pay_succeeded,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    // Later purchases in the same visit are treated as coming from a VIP.
                    wasVip = true;
                } else {
                    Result.Error error = (Result.Error) result;
                    if (error.getError() instanceof Result.ResException) {
                        ToastUtils.makeToast(VipCenterActivity.this,
                                ((Result.ResException)error.getError()).getErrStringRes(),
                                1).show();
                    } else {
                        ToastUtils.makeToastWithText(VipCenterActivity.this,
                                error.getError().getMessage(), 1).show();
                    }
                }

                logBuyResult(result);
            }
        });

        // A non-null pending card opens the payment sheet for that card; null is ignored.
        vipViewModel.getPendingCard().observe(this, new Observer<VipDetail.Card>() {
            @Override
            public void onChanged(VipDetail.Card card) {
                if (null != card) {
                    PaySheetFragment.show(getSupportFragmentManager(), card);
                }
            }
        });

        vipViewModel.getLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                // Null counts as not loading, so the spinner is hidden when the value is unset.
                if (null != loading && loading) {
                    progressView.setVisibility(View.VISIBLE);
                } else {
                    progressView.setVisibility(View.GONE);
                }
            }
        });

        // Data is fetched only when the shared view model has no cached detail. A returning visit
        // shows cached data at once.
        if (null == vipViewModel.getDetail().getValue()) {
            // fresh vip data
            com.socks.library.KLog.debug("null, fresh vip detail");
            vipViewModel.refreshData();
        }
        vipViewModel.getDetail().observe(this, vipDetail -> {
            loadingLayout.setLoading(false);
            header.setBackgroundColor(backgroundColor);
            content.setVisibility(View.VISIBLE);

            // The first page is chosen only once: 0 when isShowNormal, otherwise 1. Later detail
            // updates do not move the user. getItemCount() is fixed at 2, so the count check always passes.
            if (!pageInitialized && null != vipDetail
                    && pagerAdapter.getItemCount() >= 1) {
                pageInitialized = true;
                final int currentItem = vipDetail.isShowNormal ? 0 : 1;
                viewPager.setCurrentItem(currentItem, false);
            }
        });

        // An error replaces the content only while no detail is cached; if stale detail exists,
        // the failure is ignored and the content stays visible. Success reveals the content the
        // same way the detail observer does.
        vipViewModel.getRefreshResult().observe(this, new Observer<Result<Integer>>() {
            @Override
            public void onChanged(Result<Integer> result) {
                if (!result.isSuccess() && null == vipViewModel.getDetail().getValue()) {
                    Result.Error error = (Result.Error) result;
                    if (error.getError() instanceof Result.ResException) {
                        loadingLayout.showMessageResource(result.getErrResString());
                    } else {
                        loadingLayout.showMessage(error.getError().getMessage());
                    }
                } else {
                    loadingLayout.setLoading(false);
                    header.setBackgroundColor(backgroundColor);
                    content.setVisibility(View.VISIBLE);
                }
            }
        });

        // A second detail observer is added only when both discount flags are on.
        // showDiscountDialog makes sure the dialog appears at most once.
        if (RestrictManager.getInstance().hasDiscount()
                && RestrictManager.getInstance().hasDiscountDialog()) {
            vipViewModel.getDetail().observe(this, vipDetail -> showDiscountDialog(vipDetail));
        }

        // Only the new layout has the price bar that these card-selection observers redraw.
        if (RestrictManager.getInstance().isNewVipCenter()) {
            vipViewModel.getFamilyCardSelection()
                    .observe(this, card -> refreshOnCard(card));
            vipViewModel.getCardSelection()
                    .observe(this, card -> refreshOnFamilyCard(card));
        }

        vipViewModel.loadTodayCount();

        // Guests have no profile to carry VIP data, so their device-level VIP state is fetched
        // instead.
        if (!UserSession.getInstance().hasProfile()) {
            UserSession.getInstance().fetchDeviceVip();
        }

        if (RestrictManager.getInstance().isGrayscaleDisabled()) {
            exchangeImage.setOnClickListener(this::onExchangeClick);

            activationViewModel = new ViewModelProvider((ViewModelStoreOwner) getApplication())
                    .get(RedemptionViewModel.class);

            // The result LiveData lives in an application-scoped view model. Clearing it before
            // observing stops an old result from showing a second dialog; the null check below
            // ignores the cleared value.
            activationViewModel.getResult().setValue(null);
            activationViewModel.getResult().observe(this, new Observer<Result<Activation>>() {
                @Override
                public void onChanged(Result<Activation> result) {
                    if (null == result) {
                        return;
                    }

                    // After the first success sets busy, every later result is skipped; nothing in
                    // this class sets it back to false.
                    if (activationViewModel.isBusy()) {
                        return;
                    }

                    if (result.isSuccess()) {
                        activationViewModel.setBusy(true);
                        Activation activation = result.getData();
                        String activationName = Optional.ofNullable(activation)
                                .map(a -> a.name).orElse(null);
                        String vipEndDate = Optional.ofNullable(activation)
                                .map(a -> a.getVipEndDate()).orElse(null);

                        com.google.android.material.dialog.MaterialAlertDialogBuilder builder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(
                                VipCenterActivity.this, R.style.ThemeOverlay_Ease_MaterialDialog);
                        builder.setTitle(R.string.title_vip);

                        // The title always begins with the success prefix and ends with the member
                        // suffix. A non-empty activation name is inserted between them with the
                        // brand tag, so name "X" gives prefix + "XEase专属" + suffix.
                        StringBuilder title = new StringBuilder();
                        title.append("成功兑换");

                        if (!TextUtils.isEmpty(activationName)) {
                            title.append(activationName);
                            title.append("Ease专属");
                        }
                        title.append("会员");

                        View view = getLayoutInflater().inflate(R.layout.view_alert_dialog, null);
                        TextView titleText = view.findViewById(android.R.id.text1);
                        TextView subTitleText = view.findViewById(android.R.id.text2);
                        TextView confirmButton = view.findViewById(android.R.id.button1);

                        titleText.setText(title.toString());
                        if (!TextUtils.isEmpty(vipEndDate)) {
                            subTitleText.setText("会员有效期至 " + vipEndDate);
                        }

                        builder.setView(view);
                        // show() returns the dialog so the custom confirm button can dismiss it;
                        // the inflated layout has no built-in dialog buttons.
                        final AlertDialog dialog = builder.show();

                        confirmButton.setOnClickListener(v -> dialog.dismiss());
                    }
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the menu visible; its only handled item opens
        // VipCenterOtherActivity.
        super.onCreateOptionsMenu(menu);

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_vip_center, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_vip_other) {
            BaseActivity.launchNewTask(this, VipCenterOtherActivity.class);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // Clearing App's ViewModelStore discards the view models kept there, so the next visit
        // builds new ones instead of reusing this visit's selection and results.
        if (buyClicked || isOnboardFlow()) {
            com.socks.library.KLog.i("app clear view store");
            App.getInstance().getViewModelStore().clear();
        }

        super.finish();
        // The exit animation must be set after super.finish() to replace the default transition
        // for the slide-up entry.
        if (bottomIn) {
            overridePendingTransition(R.anim.activity_bottom_silence, R.anim.activity_bottom_fade_out);
        }
    }

    @Override
    public void onBackPressed() {
        // After the normal back handling, a trial-mode visit with nothing playing and a negative
        // progress restarts the trial screen for the current voice content, if there is any.
        super.onBackPressed();

        if (trialMode && MusicServiceUtils2.getProgress() < 0
                && !MusicServiceUtils2.isPlaying()) {
            VoiceContent content = VoiceContentManager
                    .getInstance().getContentLive().getValue();
            if (null != content) {
                TrialActivity.startTrial(VipCenterActivity.this, content);
            }
        }
    }

    public void onClickBuy(View view) {
        // Guests are sent to login unless the current card is free and the new-onboard flag is
        // off. For example, a guest with a free card and new onboard on still has to log in.
        if (!UserSession.getInstance().hasProfile()) {
            if (!(vipViewModel.isCurrentCardFree()
                    && !RestrictManager.getInstance().isNewOnboard())) {
                LoginActivity.startLogin(this, null, "buy");
                return;
            }
        }

        // The click is recorded before buying so finish() clears the shared store even if the
        // purchase fails.
        buyClicked = true;
        AnalyticsHelper.onEvent(this, "buy_click");
        vipViewModel.buyCurrentCard();
    }

    public void onClickGiftCode(View view) {
        BaseActivity.launchNewTask(this, GiftCodeActivity.class);
    }

    public boolean isOnboardFlow() {
        return "onboard".equals(fromSource);
    }

    /**
     * The price views are looked up in onCreate but may be missing from the layout; without them
     * nothing is drawn.
     */
    public void updatePriceDisplay() {
        if (null == priceText || null == discountText) {
            return;
        }

        VipDetail.Card card = vipViewModel.getCurrentCard();
        if (null != card) {
            // Example: original 30 and actual 18 give price "18" and discount "已优惠 ¥12" (formatted
            // by VipCardAdapter.formatPrice). The discount is visible only when actual is below
            // original; INVISIBLE keeps its space.
            priceText.setText(String.format("%s",
                    VipCardAdapter.formatPrice(card.getActualPriceY())));

            discountText.setText(String.format(
                    "已优惠 ¥%s",
                    VipCardAdapter.formatPrice(card.getOriginalPriceY()
                            - card.getActualPriceY())));
            discountText.setVisibility(card.getActualPriceY() < card.getOriginalPriceY()
                    ? View.VISIBLE : View.INVISIBLE);

            // The label is reset on every call, so a free card's custom text does not stay after
            // switching to a paid card.
            buyButton.setText("确认支付");

            if (card.actualPrice == 0) {
                Optional.ofNullable(card.getExt()).ifPresent(ext -> setBuyButtonText(ext));
            }
        }
    }

    /**
     * Only a family master who is currently VIP can open the member list; for anyone else the tap
     * does nothing.
     */
    private void openFamilyMembers(View view) {
        final boolean isMaster = Optional.ofNullable(UserSession.getInstance()
                .getProfile().getValue())
                .map(UserProfile::isMaster)
                .orElse(false);
        if (isMaster && UserSession.getInstance().isVip()) {
            BaseActivity.launchNewTask(this, FamilyMemberActivity.class);
        }
    }

    /**
     * Each call returns a new map, so callers can add keys without affecting other events.
     */
    public final Map<String, String> buildAnalyticsParams() {
        Map<String, String> map = new HashMap<>();
        map.put("from", fromSource);
        map.put("time", DateUtils.nowString());
        map.put("member_id", UserSession.getInstance().getUid() + "");
        map.put("device_id", DeviceInfo.getAndroidId(this));
        map.put("app_channel", "vivo");
        map.put("env", "normal");

        return map;
    }

    /**
     * card_id and buy_result are added only when they exist. A successful onboarding purchase then
     * moves on to the onboarding finish screen.
     */
    public void logBuyResult(@Nullable Result<Integer> result) {
        final Map<String,String> map = buildAnalyticsParams();

        VipDetail.Card card = vipViewModel.getSelectedCard();
        if (null != card) {
            map.put("card_id", "" + card.id);
        }

        if (null != result) {
            map.put("buy_result", result.toUmsResultString(VipCenterActivity.this));
        }

        try {
            ObjectMapper mapper = new ObjectMapper();
            final String json = mapper.writeValueAsString(map);
            SendLogWorker.sendLog("vipCenterBuyResult", json);
            // The json is built before "detail" is added, so the logged payload does not contain
            // itself. If JsonProcessingException is thrown, the event still goes out without detail.
            map.put("detail", json);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        AnalyticsHelper.onEventWithParams(this,
                "vip_center_buy_result", map);

        if (null != result
                && result.isSuccess()
                && "onboard".equals(fromSource)) {
            openOnboardFinish();
        }
    }

    /**
     * Sends the entry event with the same base parameters as the buy result, minus card and
     * result.
     */
    public void logVipCenterIn() {
        final Map<String,String> map = buildAnalyticsParams();
        try {
            ObjectMapper mapper = new ObjectMapper();
            final String json = mapper.writeValueAsString(map);
            SendLogWorker.sendLog("vipCenterIn", json);
            map.put("detail", json);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        AnalyticsHelper.onEventWithParams(this, "vip_center_in", map);
    }

    /**
     * The action string tells NewQuestionActivity that onboarding is done. finish() then clears
     * the shared store, because fromSource is "onboard" on this path.
     */
    public final void openOnboardFinish() {
        final Intent onboardIn = new Intent(this, NewQuestionActivity.class);
        onboardIn.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        onboardIn.setAction("action.ease.onboard.finish");
        startActivity(onboardIn);

        finish();
    }

    /**
     * The checks stop early in order: there must be a discount card, the dialog must not have been
     * shown, and the user must not be a paying VIP. It is marked as shown before display, so the
     * next detail update cannot open it again.
     */
    private void showDiscountDialog(VipDetail detail) {
        VipDetail.Card discountCard = Optional.ofNullable(detail)
                .map(VipDetail::getDiscountCard).orElse(null);
        if (null == discountCard || !discountCard.isDiscount()) {
            return;
        }

        if (RestrictManager.getInstance().isDiscountDialogShowed()) {
            return;
        }

        if (UserSession.getInstance().isPayVip()) {
            return;
        }

        RestrictManager.getInstance().markDiscountDialogShowed();
        DiscountDialogFragment.show(getSupportFragmentManager());
    }

    private void refreshOnCard(VipDetail.Card card) {
        // 刷新底部文字
        updatePriceDisplay();
    }

    private void refreshOnFamilyCard(VipDetail.Card card) {
        // 刷新底部文字
        updatePriceDisplay();
    }

    /**
     * The click is logged before opening the redemption screen; the result dialog comes back
     * through activationViewModel.
     */
    private void onExchangeClick(View view) {
        SendLogWorker.sendLog("exchangeVipStatus", "action=click");

        BaseActivity.launchNewTask(this, RedemptionActivity.class);
    }

    /**
     * Position 0 holds the normal card page and every other position the family page. The fixed
     * count of 2 must match vip_type_titles and the 0/1 choice in the detail observer.
     */
    public static class VipPagerAdapter extends FragmentStateAdapter {
        public VipPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return position == 0
                    ? VipNormalFragment.newInstance(true)
                    : FamilyFragment.newInstance(true);
        }

        @Override
        public int getItemCount() {
            return 2;
        }
    }
}
