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

import j.k.a.a.f1.k_2;
import j.k.a.a.s0.a;

/**
 * Bottom sheet of share channels for one award. In free-card mode a successful share also requests
 * the medal share instead of calling Y2() at once.
 */
public class ShareLinkSheetFragment extends BaseBottomSheetDialogFragment implements ShareMenuAdapter.OnShareClickListener {

    public IWXAPI wxApi;
    public Tencent tencentShare;
    public boolean freeCard;
    public Award award;
    public ShareViewModel shareViewModel;
    public MedalViewModel userViewModel;
    public ShareMenuAdapter shareAdapter;

    @Override
    public void D1(Bundle savedInstanceState) {
        super.D1(savedInstanceState);
        if (x0() != null) {
            // These keys must match the ones written in showWithFreeCard.
            award = (Award) x0().getSerializable("share");
            freeCard = x0().getBoolean("free_card");
        }
        f3(0, R.style.ClStandardBottomSheetDialogTheme);
    }

    @Override
    public View H1(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        View view = O0().inflate(R.layout.cl_fragment_share_menu, null);
        shareViewModel = new ViewModelProvider(this).a(ShareViewModel.class);
        // userViewModel is obtained through n0(), while shareViewModel is obtained through this
        // fragment.
        userViewModel = new ViewModelProvider(n0()).a(MedalViewModel.class);
        RecyclerView recyclerView = view.findViewById(R.id.cl_recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(E0(), 3));

        // Share channel ids come from a typed array resource
        TypedArray typedArray = V0().obtainTypedArray(ShareViewModel.getShareLayout());
        int length = typedArray.length();
        int[] items = new int[length];
        for (int i = 0; i < length; i++) {
            // An entry that is not a resource yields 0. No case in the switch below matches 0, so
            // clicking it does nothing.
            int resource_id = typedArray.getResourceId(i, 0);
            items[i] = resource_id;
        }
        // The typed array must not be read after recycle, which is why the ids are copied out
        // first.
        typedArray.recycle();

        recyclerView.setAdapter(shareAdapter = new ShareMenuAdapter(items, this));
        // The 3 here matches the grid's span count of 3.
        recyclerView.h(new a(3, k_2.a(E0(), 8f), false));
        shareViewModel.getShareDataResult().f(h1(), new Observer<Result<Pair<Integer, Share>>>() {
            @Override
            public void a(Result<Pair<Integer, Share>> result) {
                if (result == null) {
                    return;
                }
                if (result.isSuccess()) {
                    // first is the item id passed to fetchShareById, so it is compared against the
                    // same ids as the menu entries.
                    int channel = result.getData().first;
                    ShareWrapper shareWrapper = ShareWrapper.wrap(award, result.getData().second);
                    switch (channel) {
                        // With isMoreShare the system share sheet is used; otherwise only the
                        // share URL is copied.
                        case R.id.calm_copy:
                            if (RestrictManager.getInstance().isMoreShare()) {
                                shareViewModel.shareBySystem(E0(), shareWrapper);
                            } else {
                                shareViewModel.copyToClipboard(E0(), shareWrapper.getShareUrl());
                            }
                            break;
                        case R.id.calm_qq:
                            shareViewModel.shareToQq(E0(), shareWrapper, false);
                            break;
                        case R.id.calm_wechat_private:
                            shareViewModel.shareToWechat(E0(), shareWrapper, true);
                            break;
                        case R.id.calm_qzone:
                            shareViewModel.shareToQzone(E0(), shareWrapper, true);
                            break;
                        case R.id.calm_wechat_moments:
                            shareViewModel.shareToWechat(E0(), shareWrapper, false);
                            break;
                        default:
                            break;
                    }
                } else {
                    // Any result that is not a success is cast to Result.Error. A ResException
                    // gives a string resource; any other error shows its message text.
                    Result.Error error = (Result.Error) result;
                    if (error.getError() instanceof Result.ResException) {
                        ToastUtils.makeToast(E0(), ((Result.ResException) error.getError()).getErrStringRes(), 1)
                                .show();
                    } else {
                        ToastUtils.makeToastWithText(E0(), error.getError().getMessage(), 1)
                                .show();
                    }
                }
            }
        });

        shareViewModel.getWechatResult().f(h1(), new Observer<Result<SendMessageToWX.Req>>() {
            @Override
            public void a(Result<SendMessageToWX.Req> result) {
                if (result == null) {
                    return;
                }
                if (result.isSuccess()) {
                    // The WeChat API object is created and registered only once, then reused for
                    // later shares from this sheet.
                    if (wxApi == null) {
                        wxApi = WXAPIFactory.createWXAPI(E0(), "YOUR_WECHAT_APP_ID");
                        wxApi.registerApp("YOUR_WECHAT_APP_ID");
                    }
                    wxApi.sendReq(result.getData());
                    // In free-card mode the sheet stays open until the medal share result arrives.
                    // Otherwise Y2() is called right after sending.
                    if (freeCard) {
                        userViewModel.shareMedal(true);
                    } else {
                        Y2();
                    }
                } else {
                    ToastUtils.makeToast(E0(), R.string.cl_share_wechat_fails_tips, 1)
                            .show();
                }
            }
        });

        shareViewModel.getQqResult().f(h1(), this::onQqShareResult);
        shareViewModel.getQzoneResult().f(h1(), this::onQzoneShareResult);
        shareViewModel.getCopyResult().f(h1(), this::onSaveResult);
        userViewModel.getShareResult().f(h1(), new Observer<Result<Boolean>>() {
            @Override
            public void a(Result<Boolean> result) {
                if (result.isSuccess()) {
                    ToastUtils.makeToast(E0(), R.string.cl_free_vip_card_success, 0)
                            .show();
                    // After a successful medal share this calls Z2(), not the Y2() used by the
                    // plain share paths.
                    Z2();
                } else {
                    result.showErrorToast(E0());
                }
            }
        });
        SendLogWorker.sendLog("shareStatus", "action=display, content=award");
        return view;
    }

    private void onQqShareResult(Result<Bundle> result) {
        if (result == null) {
            return;
        }
        if (result.isSuccess()) {
            if (tencentShare == null) {
                // QQ and Qzone share one tencentShare, created on whichever result arrives first.
                tencentShare = Tencent.createInstance("YOUR_QQ_APP_ID", App.getInstance(), E0().getPackageName() + ".storeFileProvider");
            }
            tencentShare.shareToQQ(n0(), result.getData(), null);
            Y2();
        } else {
            ToastUtils.makeToast(E0(), R.string.cl_share_qq_fails_tips, 1)
                    .show();
        }
    }

    private void onQzoneShareResult(Result<Bundle> result) {
        if (result == null) {
            return;
        }
        if (result.isSuccess()) {
            if (tencentShare == null) {
                tencentShare = Tencent.createInstance("YOUR_QQ_APP_ID", App.getInstance(), E0().getPackageName() + ".storeFileProvider");
            }
            tencentShare.shareToQzone(n0(), result.getData(), null);
            Y2();
        } else {
            ToastUtils.makeToast(E0(), R.string.cl_share_qq_fails_tips, 1)
                    .show();
        }
    }

    /**
     * A failed copy shows no toast. In free-card mode shareMedal gets false here, while the WeChat
     * path passes true.
     */
    private void onSaveResult(Result<Boolean> result) {
        if (result == null) {
            return;
        }
        if (result.isSuccess()) {
            if (freeCard) {
                userViewModel.shareMedal(false);
            } else {
                ToastUtils.makeToast(E0(), R.string.cl_share_link_tips, 0)
                        .show();
                Y2();
            }
        }
    }

    @Override
    public void onShareClick(int id_res) {
        SendLogWorker.sendLog("shareStatus", "action=" + ShareViewModel.getShareChannelName(id_res) + ", content=award"
                + ", isPayVip=" + UserSession.getInstance().isPayVip()
                + ", isVip=" + UserSession.getInstance().isVip()
                + ", mediaId=" + Optional.ofNullable(award).map(item -> item.id).orElse(0L)
                + ", memberId=" + UserSession.getInstance().getUid());
        shareViewModel.fetchShareById(award.id, id_res);
    }

    public static void show(FragmentManager fm, Award award) {
        // A plain share has free-card mode switched off.
        showWithFreeCard(fm, award, false);
    }

    public static void showWithFreeCard(FragmentManager fm, Award award, boolean free_card) {
        ShareLinkSheetFragment sheet = new ShareLinkSheetFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("share", award);
        bundle.putBoolean("free_card", free_card);
        sheet.J2(bundle);
        sheet.h3(fm, "link_share_dialog");
    }

}
