/*
 * Shows a bottom sheet of share channels for one award. A channel tap logs the choice and asks
 * ShareViewModel for share data by award id and channel. The share-data observer wraps that data
 * with the award and starts the channel's share call. The WeChat, QQ, Qzone and copy results then
 * hand off to the platform SDKs or the clipboard and close the sheet. In free-card mode, WeChat
 * and copy results call MedalViewModel.shareMedal instead, and that result's observer closes the
 * sheet. showWithFreeCard sets the "share" and "free_card" arguments that onCreate reads.
 */
package cn.seltador.ease.ui.award;

import com.tencent.tauth.Tencent;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.BaseBottomSheetDialogFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.app.App;
import cn.seltador.ease.domain.model.Award;
import cn.seltador.ease.domain.model.Share;
import cn.seltador.ease.domain.repository.Result;
import cn.seltador.ease.http.worker.SendLogWorker;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.state.RestrictManager;
import app.state.UserSession;
import app.share.ShareWrapper;
import app.ui.award.MedalViewModel;
import app.share2.ShareMenuAdapter;
import app.share2.ShareViewModel;
import app.recycler.ToastUtils;

import java.util.Optional;

import com.luck.picture.lib.tools.ScreenUtils;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;

/**
 * Bottom sheet of share channels for one award. In free-card mode a successful share also requests
 * the medal share instead of calling dismiss() at once.
 */
public class ShareLinkSheetFragment extends BaseBottomSheetDialogFragment implements ShareMenuAdapter.OnShareClickListener {

    /**
     * Created and registered on the first successful WeChat result, then reused for the life of
     * this fragment.
     */
    public IWXAPI wxApi;
    /**
     * Created on the first successful QQ or Qzone result and shared by both paths.
     */
    public Tencent tencentShare;
    /**
     * From the "free_card" argument. When true, WeChat and copy success call shareMedal instead of
     * closing; QQ and Qzone always close.
     */
    public boolean freeCard;
    /**
     * From the "share" argument. onShareClick reads award.id directly, so it must be set before
     * any channel is tapped.
     */
    public Award award;
    public ShareViewModel shareViewModel;
    /**
     * Obtained from the activity, so it is shared with other fragments of that activity. Its share
     * result LiveData replays its latest value to each new sheet's observer.
     */
    public MedalViewModel userViewModel;
    public ShareMenuAdapter shareAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            award = (Award) getArguments().getSerializable("share");
            freeCard = getArguments().getBoolean("free_card");
        }
        // Style 0 is DialogFragment.STYLE_NORMAL; only the bottom sheet theme is changed.
        setStyle(0, R.style.ClStandardBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        View view = getLayoutInflater().inflate(R.layout.cl_fragment_share_menu, null);
        shareViewModel = new ViewModelProvider(this).get(ShareViewModel.class);
        // userViewModel is obtained through getActivity(), while shareViewModel is obtained through this
        // fragment.
        userViewModel = new ViewModelProvider(getActivity()).get(MedalViewModel.class);
        RecyclerView recyclerView = view.findViewById(R.id.cl_recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));

        // Share channel ids come from a typed array resource
        TypedArray typedArray = getResources().obtainTypedArray(ShareViewModel.getShareLayout());
        // Copies each entry's resource id into items; an entry without a resource id becomes 0.
        // For example, a five-entry array gives five channel ids.
        int length = typedArray.length();
        int[] items = new int[length];
        for (int i = 0; i < length; i++) {
            int resource_id = typedArray.getResourceId(i, 0);
            items[i] = resource_id;
        }
        // The TypedArray must be recycled once read; it is not touched after this.
        typedArray.recycle();

        recyclerView.setAdapter(shareAdapter = new ShareMenuAdapter(items, this));
        // Three columns with 8 dp spacing converted to pixels, matching the three-column layout
        // manager above.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, ScreenUtils.dip2px(getContext(), 8f), false));
        shareViewModel.getShareDataResult().observe(getViewLifecycleOwner(), new Observer<Result<Pair<Integer, Share>>>() {
            @Override
            public void onChanged(Result<Pair<Integer, Share>> result) {
                if (result == null) {
                    return;
                }
                if (result.isSuccess()) {
                    // first holds the channel id the user tapped, and second holds the Share data
                    // fetched for it.
                    int channel = result.getData().first;
                    ShareWrapper shareWrapper = ShareWrapper.wrap(award, result.getData().second);
                    switch (channel) {
                        case R.id.share_link:
                            // The link channel opens the system share flow when RestrictManager
                            // allows more sharing; otherwise it copies the URL, whose result
                            // arrives in onSaveResult.
                            if (RestrictManager.getInstance().isMoreShare()) {
                                shareViewModel.shareBySystem(getContext(), shareWrapper);
                            } else {
                                shareViewModel.copyToClipboard(getContext(), shareWrapper.getShareUrl());
                            }
                            break;
                        case R.id.share_qq:
                            shareViewModel.shareToQq(getContext(), shareWrapper, false);
                            break;
                        case R.id.share_wx:
                            // share_wx and share_friends both call shareToWechat, differing only
                            // in the boolean passed.
                            shareViewModel.shareToWechat(getContext(), shareWrapper, true);
                            break;
                        case R.id.share_qzone:
                            shareViewModel.shareToQzone(getContext(), shareWrapper, true);
                            break;
                        case R.id.share_friends:
                            shareViewModel.shareToWechat(getContext(), shareWrapper, false);
                            break;
                        default:
                            break;
                    }
                } else {
                    // A failure is treated as Result.Error. A ResException shows its string
                    // resource, and any other error shows its message.
                    Result.Error error = (Result.Error) result;
                    if (error.getError() instanceof Result.ResException) {
                        ToastUtils.makeToast(getContext(), ((Result.ResException) error.getError()).getErrStringRes(), 1)
                                .show();
                    } else {
                        ToastUtils.makeToastWithText(getContext(), error.getError().getMessage(), 1)
                                .show();
                    }
                }
            }
        });

        shareViewModel.getWechatResult().observe(getViewLifecycleOwner(), new Observer<Result<SendMessageToWX.Req>>() {
            @Override
            public void onChanged(Result<SendMessageToWX.Req> result) {
                if (result == null) {
                    return;
                }
                if (result.isSuccess()) {
                    // The API object is built and registered only once; later results reuse it.
                    if (wxApi == null) {
                        wxApi = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");
                        wxApi.registerApp("YOUR_WECHAT_APP_ID");
                    }
                    wxApi.sendReq(result.getData());
                    // In free-card mode the sheet stays open until the medal share result arrives.
                    // Otherwise dismiss() is called right after sending.
                    if (freeCard) {
                        userViewModel.shareMedal(true);
                    } else {
                        dismiss();
                    }
                } else {
                    ToastUtils.makeToast(getContext(), R.string.cl_share_wechat_fails_tips, 1)
                            .show();
                }
            }
        });

        // QQ, Qzone and copy results are handled by the private methods below.
        shareViewModel.getQqResult().observe(getViewLifecycleOwner(), this::onQqShareResult);
        shareViewModel.getQzoneResult().observe(getViewLifecycleOwner(), this::onQzoneShareResult);
        shareViewModel.getCopyResult().observe(getViewLifecycleOwner(), this::onSaveResult);
        userViewModel.getShareResult().observe(getViewLifecycleOwner(), new Observer<Result<Boolean>>() {
            @Override
            public void onChanged(Result<Boolean> result) {
                if (result.isSuccess()) {
                    ToastUtils.makeToast(getContext(), R.string.cl_free_vip_card_success, 0)
                            .show();
                    // After a successful medal share this calls dismissAllowingStateLoss(), not the dismiss() used by the
                    // plain share paths.
                    dismissAllowingStateLoss();
                } else {
                    result.showErrorToast(getContext());
                }
            }
        });
        // Logged each time the sheet's view is created.
        SendLogWorker.sendLog("shareStatus", "action=display, content=award");
        return view;
    }

    /**
     * A null result is ignored. On success, the QQ instance is created once with the package name
     * plus ".storeFileProvider" as its file provider authority, then the bundle is shared and the
     * sheet closes whatever freeCard is. On failure a toast is shown and the sheet stays open.
     */
    private void onQqShareResult(Result<Bundle> result) {
        if (result == null) {
            return;
        }
        if (result.isSuccess()) {
            if (tencentShare == null) {
                tencentShare = Tencent.createInstance("YOUR_QQ_APP_ID", App.getInstance(), getContext().getPackageName() + ".storeFileProvider");
            }
            tencentShare.shareToQQ(getActivity(), result.getData(), null);
            dismiss();
        } else {
            ToastUtils.makeToast(getContext(), R.string.cl_share_qq_fails_tips, 1)
                    .show();
        }
    }

    /**
     * Same flow as onQqShareResult, but calls shareToQzone; a failure shows the same QQ failure
     * string.
     */
    private void onQzoneShareResult(Result<Bundle> result) {
        if (result == null) {
            return;
        }
        if (result.isSuccess()) {
            if (tencentShare == null) {
                tencentShare = Tencent.createInstance("YOUR_QQ_APP_ID", App.getInstance(), getContext().getPackageName() + ".storeFileProvider");
            }
            tencentShare.shareToQzone(getActivity(), result.getData(), null);
            dismiss();
        } else {
            ToastUtils.makeToast(getContext(), R.string.cl_share_qq_fails_tips, 1)
                    .show();
        }
    }

    /**
     * A failed copy is ignored without a toast. On success, free-card mode requests the medal
     * share and keeps the sheet open; otherwise a hint toast shows and the sheet closes.
     */
    private void onSaveResult(Result<Integer> result) {
        if (result == null) {
            return;
        }
        if (result.isSuccess()) {
            if (freeCard) {
                userViewModel.shareMedal(false);
            } else {
                ToastUtils.makeToast(getContext(), R.string.cl_share_link_tips, 0)
                        .show();
                dismiss();
            }
        }
    }

    @Override
    public void onShareClick(int id_res) {
        // mediaId falls back to 0 when award is null, so an award with id 42 logs "mediaId=42".
        // The fetch on the next line still dereferences award.id.
        SendLogWorker.sendLog("shareStatus", "action=" + ShareViewModel.getShareChannelName(id_res) + ", content=award"
                + ", isPayVip=" + UserSession.getInstance().isPayVip()
                + ", isVip=" + UserSession.getInstance().isVip()
                + ", mediaId=" + Optional.ofNullable(award).map(item -> item.id).orElse(0L)
                + ", memberId=" + UserSession.getInstance().getUid());
        shareViewModel.fetchShareById(award.id, id_res);
    }

    /**
     * Opens the sheet in plain mode, so each successful share closes it directly.
     */
    public static void show(FragmentManager fm, Award award) {
        showWithFreeCard(fm, award, false);
    }

    /**
     * Each call builds a new sheet and shows it under the tag "link_share_dialog".
     */
    public static void showWithFreeCard(FragmentManager fm, Award award, boolean free_card) {
        ShareLinkSheetFragment sheet = new ShareLinkSheetFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("share", award);
        bundle.putBoolean("free_card", free_card);
        sheet.setArguments(bundle);
        sheet.show(fm, "link_share_dialog");
    }

}
