/*
 * Shows a bottom sheet grid of share channels for one voice item and carries a tap through to the
 * matching share handoff. A tap logs analytics and asks ShareViewModel for share detail; the reply
 * comes back on getShareDataResult, where the channel id picks system share, clipboard copy,
 * WeChat, QQ or Qzone. Each channel's own result observer hands the payload to its SDK client,
 * claims a reward, and then either starts an unlock or dismisses. In unlock mode, the unlock
 * result observer ends the flow. voiceContent, unlockMedia and the lazily built SDK clients are
 * shared by all these callbacks.
 */
package cn.seltador.ease.ui.player;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.BaseBottomSheetDialogFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.app.App;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.domain.repository.Result;
import cn.seltador.ease.http.worker.SendLogWorker;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import app.state.RestrictManager;
import app.state.UserSession;
import app.share2.ShareMenuAdapter;
import app.share2.ShareViewModel;
import app.share2.VoiceUnlockViewModel;
import app.util.AnalyticsHelper;
import app.recycler.ToastUtils;
import app.share.ShareWrapper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.luck.picture.lib.tools.ScreenUtils;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.tencent.tauth.Tencent;

import java.util.HashMap;
import java.util.Map;

public class ShareLinkSheetFragment extends BaseBottomSheetDialogFragment implements ShareMenuAdapter.OnShareClickListener {

    public ShareViewModel shareViewModel;
    /**
     * Created on the first successful WeChat result and reused for later sends while this sheet
     * lives.
     */
    public IWXAPI wxApi;
    public VoiceContent voiceContent;
    public ShareMenuAdapter shareAdapter;

    public Tencent tencentApi;
    public VoiceUnlockViewModel unlockViewModel;
    /**
     * When true, successful WeChat, QQ and Qzone shares call unlockVoice instead of dismiss(); the
     * clipboard path ignores it.
     */
    public boolean unlockMedia;

    /**
     * Plain share mode, with unlockMedia false.
     */
    public static void show(FragmentManager fragmentManager, VoiceContent voiceContent) {
        showWithUnlock(fragmentManager, voiceContent, false);
    }

    /**
     * The keys "share" and "unlock_medial" must match the keys read back in onCreate exactly, or the
     * sheet gets a null item and a false flag.
     */
    public static void showWithUnlock(FragmentManager fragmentManager, VoiceContent voiceContent, boolean unlockMedia) {
        ShareLinkSheetFragment fragment = new ShareLinkSheetFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("share", voiceContent);
        bundle.putBoolean("unlock_medial", unlockMedia);
        fragment.setArguments(bundle);
        fragment.show(fragmentManager, "link_share_dialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, voiceContent stays null and unlockMedia stays false.
            voiceContent = (VoiceContent) getArguments().getSerializable("share");
            unlockMedia = getArguments().getBoolean("unlock_medial");
        }
        setStyle(STYLE_NORMAL, R.style.ShareBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = getLayoutInflater().inflate(R.layout.fragment_link_share, null);
        // Both view models are scoped to this fragment, so their state is dropped together with
        // the sheet.
        shareViewModel = new ViewModelProvider(this).get(ShareViewModel.class);
        unlockViewModel = new ViewModelProvider(this).get(VoiceUnlockViewModel.class);
        RecyclerView rv = root.findViewById(R.id.rv);
        // Three columns; the spacing decoration below must use the same span count of 3.
        rv.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // The array resource lists the channel view ids in display order; an entry with no
        // resource id becomes 0. The TypedArray is recycled once all ids are copied into the plain
        // int array.
        TypedArray resIds = getResources().obtainTypedArray(ShareViewModel.getShareLayout());
        int length = resIds.length();
        int[] resources = new int[length];
        for (int i = 0; i < length; i++) {
            resources[i] = resIds.getResourceId(i, 0);
        }
        resIds.recycle();
        shareAdapter = new ShareMenuAdapter(resources, this);
        rv.setAdapter(shareAdapter);
        rv.addItemDecoration(new GridSpacingItemDecoration(3, ScreenUtils.dip2px(getContext(), 8.0F), false));

        // The pair holds the channel id passed to fetchShareDetail and the share payload, which is
        // wrapped together with the current item.
        shareViewModel.getShareDataResult().observe(getViewLifecycleOwner(), pairResult -> {
            if (pairResult == null) {
                return;
            }
            if (pairResult.isSuccess()) {
                int channel = pairResult.getData().first;
                ShareWrapper shareWrapper = ShareWrapper.wrap(voiceContent, pairResult.getData().second);
                switch (channel) {
                    case R.id.share_link:
                        // When RestrictManager allows it, the link goes through the system share
                        // sheet; otherwise only the URL is copied, and that result reaches
                        // handleLinkCopied.
                        if (RestrictManager.getInstance().isMoreShare()) {
                            shareViewModel.shareBySystem(getContext(), shareWrapper);
                        } else {
                            shareViewModel.copyToClipboard(getContext(), shareWrapper.getShareUrl());
                        }
                        break;
                    case R.id.share_wx:
                        shareViewModel.shareToWechat(getContext(), shareWrapper, false);
                        break;
                    case R.id.share_friends:
                        shareViewModel.shareToWechat(getContext(), shareWrapper, true);
                        break;
                    case R.id.share_qq:
                        shareViewModel.shareToQq(getContext(), shareWrapper, false);
                        break;
                    case R.id.share_qzone:
                        shareViewModel.shareToQzone(getContext(), shareWrapper, true);
                        // A channel id not listed here takes no action.
                        break;
                }
            } else {
                // Any non-success result is treated as Result.Error: a ResException supplies a
                // string resource, and any other error shows its message text.
                Result.Error error = (Result.Error) pairResult;
                if (error.getError() instanceof Result.ResException) {
                    ToastUtils.makeToast(getContext(), ((Result.ResException) error.getError()).getErrStringRes(), Toast.LENGTH_LONG).show();
                } else {
                    ToastUtils.makeToastWithText(getContext(), error.getError().getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        shareViewModel.getWechatResult().observe(getViewLifecycleOwner(), requestResult -> {
            if (requestResult == null) {
                return;
            }
            if (requestResult.isSuccess()) {
                if (wxApi == null) {
                    // The client is registered with the same app id before its first sendReq.
                    wxApi = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");
                    wxApi.registerApp("YOUR_WECHAT_APP_ID");
                }
                wxApi.sendReq(requestResult.getData());
                // The reward is claimed as soon as sendReq returns, without waiting for any WeChat
                // callback.
                shareViewModel.claimReward(voiceContent.id);
                // In unlock mode, dismiss() is not called here; handleUnlockResult finishes the flow
                // instead.
                if (unlockMedia) {
                    unlockViewModel.unlockVoice(voiceContent.id);
                } else {
                    dismiss();
                }
            } else {
                // A failed WeChat request only shows a toast and leaves the sheet open.
                ToastUtils.makeToast(getContext(), R.string.share_weixin_failure, Toast.LENGTH_LONG).show();
            }
        });
        shareViewModel.getQqResult().observe(getViewLifecycleOwner(), this::shareToQq);
        shareViewModel.getQzoneResult().observe(getViewLifecycleOwner(), this::shareToQzone);
        shareViewModel.getCopyResult().observe(getViewLifecycleOwner(), this::handleLinkCopied);

        // Observed only to finish unlock mode; plain shares never call unlockVoice.
        unlockViewModel.getUnlockResult().observe(getViewLifecycleOwner(), this::handleUnlockResult);

        // Sent once each time the sheet's view is created.
        SendLogWorker.sendLog("shareStatus", "action=display, content=voice");
        return root;
    }

    /**
     * On success, the unlock date is re-checked for the same item before dismiss(). On failure, only an
     * error toast is shown.
     */
    private void handleUnlockResult(Result result) {
        if (result.isSuccess()) {
            // The date check is only requested here; its result is not observed by this sheet.
            unlockViewModel.checkUnlockDate(voiceContent.id);
            dismiss();
            return;
        }
        result.showErrorToast(getContext());
    }

    /**
     * Follows the same order as the WeChat path: create the client if needed, hand off, claim the
     * reward, then unlock or dismiss(). The client is shared with shareToQzone, so whichever runs first
     * creates it.
     */
    private void shareToQq(Result result) {
        if (result == null) {
            return;
        }
        if (result.isSuccess()) {
            if (tencentApi == null) {
                // The file provider authority is the package name with ".storeFileProvider"
                // appended, e.g. package a.b gives a.b.storeFileProvider.
                tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", App.getInstance(), getContext().getPackageName() + ".storeFileProvider");
            }
            // A null listener means no SDK callback reaches this sheet.
            tencentApi.shareToQQ(getActivity(), (Bundle) result.getData(),null);
            shareViewModel.claimReward(voiceContent.id);
            if (unlockMedia) {
                unlockViewModel.unlockVoice(voiceContent.id);
            } else {
                dismiss();
            }
        } else {
            ToastUtils.makeToast(getContext(), R.string.share_qq_failure, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same flow as shareToQq, with only the SDK call differing; it reuses whichever Tencent client
     * already exists.
     */
    private void shareToQzone(Result result) {
        if (result == null) {
            return;
        }
        if (result.isSuccess()) {
            if (tencentApi == null) {
                tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", App.getInstance(), getContext().getPackageName() + ".storeFileProvider");
            }
            tencentApi.shareToQzone(getActivity(), (Bundle) result.getData(),null);
            shareViewModel.claimReward(voiceContent.id);
            if (unlockMedia) {
                unlockViewModel.unlockVoice(voiceContent.id);
            } else {
                dismiss();
            }
        } else {
            ToastUtils.makeToast(getContext(), R.string.share_qq_failure, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * On success the sheet is dismissed even in unlock mode, and no unlock is started; a failed
     * copy is ignored silently.
     */
    private void handleLinkCopied(Result result) {
        if (result == null) {
            return;
        }
        if (result.isSuccess()) {
            ToastUtils.makeToast(getContext(), R.string.share_success, Toast.LENGTH_SHORT).show();
            shareViewModel.claimReward(voiceContent.id);
            dismiss();
        }
    }

    @Override
    public void onShareClick(int resource) {
        Map<String, String> params = new HashMap<>();
        params.put("media_id", "" + voiceContent.id);
        params.put("member_id", "" + UserSession.getInstance().getUid());
        params.put("is_vip", UserSession.getInstance().isVip() + "");
        params.put("is_pay_vip", UserSession.getInstance().isPayVip() + "");
        try {
            // The JSON is built from the four keys before "detail" is added, so it never contains
            // itself. For media 12 and uid 34 the values are "12", "34" and two "true"/"false"
            // strings.
            String json = new ObjectMapper().writeValueAsString(params);
            SendLogWorker.sendLog("shareStatus",
                    "action=" + ShareViewModel.getShareChannelName(resource)
                            + ", content=voice"
                            + ", isPayVip=" + UserSession.getInstance().isPayVip()
                            + ", isVip=" + UserSession.getInstance().isVip()
                            + ", mediaId=" + voiceContent.id
                            + ", memberId=" + UserSession.getInstance().getUid()
            );
            params.put("detail", json);
        } catch (JsonProcessingException e) {
            // If serialization fails, the log line is skipped and "detail" is absent, but the
            // analytics event and the fetch still run.
            e.printStackTrace();
        }
        // Only link, WeChat and friends send an analytics event; the other channels go straight to
        // the fetch.
        switch (resource) {
            case R.id.share_link:
                AnalyticsHelper.onEventWithParams(getContext(), "share_link", params);
                break;
            case R.id.share_wx:
                AnalyticsHelper.onEventWithParams(getContext(), "share_weixin", params);
                break;
            case R.id.share_friends:
                AnalyticsHelper.onEventWithParams(getContext(), "share_friends", params);
                break;
        }
        shareViewModel.fetchShareDetail(voiceContent.id, resource);
    }
}
