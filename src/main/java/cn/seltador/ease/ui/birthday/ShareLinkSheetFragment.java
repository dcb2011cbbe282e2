/*
 * Bottom sheet that offers a three-column grid of share channels for a birthday gift link. A grid
 * click logs the action and asks ShareViewModel to fetch share data for that channel. The
 * share-data observer wraps the result with a fixed title and description, then routes it by the
 * clicked item id to WeChat, QQ, Qzone, the system share sheet or the clipboard. Each route
 * reports back through its own LiveData, whose observer calls the matching SDK, creating the SDK
 * clients lazily, and dismisses the sheet on success. All observers are bound to the view
 * lifecycle.
 */
package cn.seltador.ease.ui.birthday;

import com.tencent.tauth.Tencent;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.BaseBottomSheetDialogFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.app.App;
import cn.seltador.ease.domain.model.Share;
import cn.seltador.ease.domain.repository.Result;
import cn.seltador.ease.http.worker.SendLogWorker;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.share.ShareInfo;
import app.share.ShareWrapper;
import app.share2.ShareMenuAdapter;
import app.share2.ShareViewModel;
import app.recycler.ToastUtils;
import app.state.RestrictManager;
import app.state.UserSession;

import com.luck.picture.lib.tools.ScreenUtils;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;

// 分享链接底部弹窗
public class ShareLinkSheetFragment extends BaseBottomSheetDialogFragment
        implements ShareMenuAdapter.OnShareClickListener {

    public ShareViewModel viewModel;
    public ShareMenuAdapter adapter;
    /**
     * qqApi and wxApi are created on the first successful share of their kind and reused while
     * this fragment lives.
     */
    public Tencent qqApi;
    public IWXAPI wxApi;

    public static void showShareSheet(FragmentManager fm) {
        ShareLinkSheetFragment fragment = new ShareLinkSheetFragment();
        fragment.setArguments(new Bundle());
        // The tag identifies this dialog in the fragment manager.
        fragment.show(fm, "link_share_dialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run in onCreate, before the dialog is built, for the bottom sheet theme to
        // apply.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without a parent because the dialog supplies its own container.
        View view = getLayoutInflater().inflate(R.layout.dialog_share_sheet, null);
        viewModel = new ViewModelProvider(this).get(ShareViewModel.class);
        RecyclerView recyclerView = view.findViewById(R.id.content_container);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));

        // ShareViewModel names an array resource listing the grid entries. Each entry is read as a
        // resource id, falling back to 0 when an entry holds no resource. The TypedArray is
        // recycled only after every id has been copied out.
        TypedArray typedArray = getResources().obtainTypedArray(
                ShareViewModel.getShareLayout()
        );

        int[] layoutIds = new int[typedArray.length()];
        for (int i = 0; i < layoutIds.length; i++) {
            layoutIds[i] = typedArray.getResourceId(i, 0);
        }
        typedArray.recycle();

        // This fragment is passed as the click listener, so grid taps arrive at onShareClick.
        adapter = new ShareMenuAdapter(layoutIds, this);
        recyclerView.setAdapter(adapter);
        // The span count 3 matches the GridLayoutManager's three columns, with 8 dp spacing
        // converted to pixels.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, ScreenUtils.dip2px(getContext(), 8.0F), false));

        viewModel.getShareDataResult().observe(getViewLifecycleOwner(), new Observer<Result<Pair<Integer, Share>>>() {
            @Override
            public void onChanged(Result<Pair<Integer, Share>> result) {
                if (result == null) return;
                if (result.isSuccess()) {
                    // The pair's first value is the clicked item id, used for routing below; the
                    // second is the Share data that gets wrapped.
                    int itemId = result.getData().first;
                    // The title and description ignore the timeline flag, so the same text goes to
                    // feeds and to chats.
                    ShareWrapper wrap = ShareWrapper.wrap(new ShareInfo() {
                        @Override
                        public String getShareUrl() {
                            return null;
                        }

                        @Override
                        public String getShareDescription(boolean timeline) {
                            return "专业减压助眠音频，觅得内心安宁";
                        }

                        @Override
                        public String getShareCoverUrl() {
                            return null;
                        }

                        @Override
                        public String getShareTitle(boolean timeline) {
                            return "接收好友送你的7天会员礼物";
                        }
                    }, result.getData().second);
                    // share_friends sends to WeChat with true and share_wx with false; share_qzone
                    // goes to Qzone with true and share_qq to QQ with false. An id matching none
                    // of these cases is ignored.
                    switch (itemId) {
                        case R.id.share_friends: {
                            viewModel.shareToWechat(getContext(), wrap, true);
                            break;
                        }
                        case R.id.share_wx: {
                            viewModel.shareToWechat(getContext(), wrap, false);
                            break;
                        }
                        case R.id.share_qzone: {
                            viewModel.shareToQzone(getContext(), wrap, true);
                            break;
                        }
                        case R.id.share_qq: {
                            viewModel.shareToQq(getContext(), wrap, false);
                            break;
                        }
                        case R.id.share_link: {
                            // RestrictManager decides whether the link goes through the system
                            // chooser or is only copied to the clipboard.
                            if (RestrictManager.getInstance().isMoreShare()) {
                                viewModel.shareBySystem(getContext(), wrap);
                            } else {
                                viewModel.copyToClipboard(getContext(), wrap.getShareUrl());
                            }
                            break;
                        }
                    }
                } else {
                    // Any unsuccessful result is treated as a Result.Error. A ResException
                    // supplies a string resource; any other error shows its message.
                    Result.Error error = (Result.Error) result;
                    if (error.getError() instanceof Result.ResException) {
                        ToastUtils.makeToast(getContext(), ((Result.ResException) (error.getError())).getErrStringRes(), Toast.LENGTH_LONG).show();
                    } else {
                        ToastUtils.makeToastWithText(getContext(), error.getError().getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        viewModel.getWechatResult().observe(getViewLifecycleOwner(), new Observer<Result<SendMessageToWX.Req>>() {
            @Override
            public void onChanged(Result<SendMessageToWX.Req> reqResult) {
                if (reqResult == null) return;
                if (reqResult.isSuccess()) {
                    // The WeChat API is created and registered once, then reused. After the
                    // request is handed to WeChat the sheet closes; on failure it stays open and
                    // shows a toast.
                    if (wxApi == null) {
                        wxApi = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");
                        wxApi.registerApp("YOUR_WECHAT_APP_ID");
                    }
                    wxApi.sendReq(reqResult.getData());
                    dismiss();
                } else {
                    ToastUtils.makeToast(getContext(), R.string.share_wechat_error, Toast.LENGTH_LONG).show();
                }
            }
        });

        // The QQ, Qzone and copy observers delegate to the handlers below.
        viewModel.getQqResult().observe(getViewLifecycleOwner(), result -> handleQqShareResult(result));

        viewModel.getQzoneResult().observe(getViewLifecycleOwner(), result -> handleQzoneShareResult(result));

        viewModel.getCopyResult().observe(getViewLifecycleOwner(), result -> handleCopyResult(result));
        // A display event is logged each time the sheet's view is created.
        SendLogWorker.sendLog("shareStatus", "action=display, content=birthday");
        return view;
    }

    /**
     * The success data is cast to a Bundle of QQ share parameters. The Tencent client is built
     * once, from the application instance and a file-provider authority derived from the package
     * name. The listener is null, so no share callback comes back here.
     */
    private void handleQqShareResult(Result result) {
        if (result == null) return;
        if (result.isSuccess()) {
            if (qqApi == null) {
                qqApi = Tencent.createInstance("YOUR_QQ_APP_ID", App.getInstance(), getContext().getPackageName() + ".storeFileProvider");
            }
            qqApi.shareToQQ(getActivity(), (Bundle) result.getData(), null);
            dismiss();
        } else {
            ToastUtils.makeToast(getContext(), R.string.share_qq_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Mirrors handleQqShareResult, but calls shareToQzone; both share one Tencent client and the
     * same error text.
     */
    private void handleQzoneShareResult(Result result) {
        if (result == null) return;
        if (result.isSuccess()) {
            if (qqApi == null) {
                qqApi = Tencent.createInstance("YOUR_QQ_APP_ID", App.getInstance(), getContext().getPackageName() + ".storeFileProvider");
            }
            qqApi.shareToQzone(getActivity(), (Bundle) result.getData(), null);
            dismiss();
        } else {
            ToastUtils.makeToast(getContext(), R.string.share_qq_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only success is handled: it shows a "copied" toast and closes the sheet. A failure leaves
     * the sheet open with no message.
     */
    private void handleCopyResult(Result result) {
        if (result == null) return;
        if (result.isSuccess()) {
            ToastUtils.makeToast(getContext(), R.string.copied_clipboard, Toast.LENGTH_SHORT).show();
            dismiss();
        }
    }

    // 分享回调
    @Override
    public void onShareClick(int channel) {
        // Each tap is logged with the channel name and the user's VIP flags and id before the
        // fetch. The fetched data comes back through the getShareDataResult observer set up in
        // onCreateView.
        SendLogWorker.sendLog("shareStatus", "action=" + ShareViewModel.getShareChannelName(channel) +
                ", content=birthday, isPayVip=" + UserSession.getInstance().isPayVip() +
                ", isVip=" + UserSession.getInstance().isVip() +
                ", memberId=" + UserSession.getInstance().getUid());
        viewModel.fetchBirthdayShare(channel);
    }
}
