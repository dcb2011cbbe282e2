/*
 * Shows a bottom sheet with a three-column grid of share channels and routes each tap through
 * ShareViewModel to a system, clipboard, WeChat, QQ or Qzone share. A tap reaches onShareClick,
 * which logs the channel and asks the view model for share data. The shareDataResult observer
 * builds a ShareInfo from the optional title and description arguments and dispatches on the
 * channel id. The view model then posts to per-channel LiveData, whose observers send the request
 * through lazily created SDK clients and dismiss the sheet on success. All observers are bound to
 * the view lifecycle, so results are delivered only while the sheet's view exists.
 */
package cn.seltador.ease.ui.me;

import com.tencent.tauth.Tencent;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.R;
import cn.seltador.ease.BaseBottomSheetDialogFragment;
import cn.seltador.ease.app.App;
import cn.seltador.ease.domain.repository.Result;
import cn.seltador.ease.http.worker.SendLogWorker;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import app.share.ShareInfo;
import app.share.ShareWrapper;
import app.share2.ShareMenuAdapter;
import app.share2.ShareViewModel;
import app.recycler.ToastUtils;
import app.state.RestrictManager;
import app.state.UserSession;

import com.luck.picture.lib.tools.ScreenUtils;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;

public class ShareLinkSheetFragment extends BaseBottomSheetDialogFragment
        implements ShareMenuAdapter.OnShareClickListener {

    /**
     * Scoped to this fragment through ViewModelProvider(this), so it lives as long as the fragment
     * and not the host activity.
     */
    public ShareViewModel viewModel;
    public ShareMenuAdapter adapter;

    /**
     * Created on the first successful WeChat result and reused for later sends from the same
     * sheet.
     */
    public IWXAPI wxApi;
    /**
     * Shared by the QQ and Qzone handlers; whichever runs first creates it and the other reuses
     * it.
     */
    public Tencent tencent;

    /**
     * Filled from the arguments in onCreate; when null or empty, the ShareInfo below falls back to
     * fixed text.
     */
    public String shareTitle;
    public String shareDesc;

    /**
     * Passes an empty bundle, so shareTitle and shareDesc stay null and the default texts are
     * used.
     */
    public static void show(FragmentManager fragmentManager) {
        ShareLinkSheetFragment shareLinkSheetFragment = new ShareLinkSheetFragment();
        Bundle bundle = new Bundle();
        shareLinkSheetFragment.setArguments(bundle);

        shareLinkSheetFragment.show(fragmentManager, "link_share_dialog");
    }

    /**
     * Both keys must match the ones read back in onCreate, or the custom texts are lost.
     */
    public static void showWithContent(FragmentManager fragmentManager, String shareTitle, String shareDesc) {
        ShareLinkSheetFragment shareLinkSheetFragment = new ShareLinkSheetFragment();
        Bundle bundle = new Bundle();
        bundle.putString("shareTitle", shareTitle);
        bundle.putString("shareDesc", shareDesc);
        shareLinkSheetFragment.setArguments(bundle);

        shareLinkSheetFragment.show(fragmentManager, "link_share_dialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments can be null if the fragment was created without one of the show methods; both
        // fields then stay null.
        Bundle args = getArguments();
        if (args != null) {
            shareTitle = args.getString("shareTitle");
            shareDesc = args.getString("shareDesc");
        }
        setStyle(0, R.style.BottomSheetDialogThemeShare);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                   ViewGroup container,
                   Bundle savedInstanceState) {
        // Inflating with a null parent means layout_* attributes on the layout's root are not
        // applied from a container.
        View root = getLayoutInflater().inflate(R.layout.share_app_sheet, null);
        viewModel = new ViewModelProvider(this).get(ShareViewModel.class);

        RecyclerView rv = root.findViewById(R.id.list);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        rv.setLayoutManager(layoutManager);
        // The channel icons come from a typed-array resource; each entry's resource id is copied
        // out, with 0 for an entry that is not a resource.
        TypedArray a = getResources().obtainTypedArray(ShareViewModel.getShareLayout());

        int[] resIds = new int[a.length()];
        for (int i = 0; i < resIds.length; ++i) {
            resIds[i] = a.getResourceId(i, 0);
        }
        // The TypedArray must be recycled only after every id has been read, because it cannot be
        // used afterwards.
        a.recycle();

        adapter = new ShareMenuAdapter(resIds, this);
        rv.setAdapter(adapter);
        // The span count of 3 matches the GridLayoutManager above; the spacing is 8 dp converted
        // to pixels for this screen.
        rv.addItemDecoration(new GridSpacingItemDecoration(3, ScreenUtils.dip2px(getContext(), 8.0F), false));

        // The result's data is a pair: first is the tapped channel's view id, second goes to
        // ShareWrapper.wrap together with the ShareInfo.
        viewModel.getShareDataResult().observe(getViewLifecycleOwner(), result -> {
            if (result == null) {
                return;
            }
            if (result.isSuccess()) {
                int id = result.getData().first;
                // URL and cover are null here; only the title and description vary, with the same
                // text returned for isCircle true or false.
                ShareInfo shareInfo = new ShareInfo() {
                    @Override
                    public String getShareUrl() {
                        return null;
                    }

                    @Override
                    public String getShareTitle(boolean isCircle) {
                        if (!TextUtils.isEmpty(shareTitle)) {
                            return shareTitle;
                        }
                        return "和我一起听助眠减压APP吧";
                    }

                    @Override
                    public String getShareDescription(boolean isCircle) {
                        if (!TextUtils.isEmpty(shareDesc)) {
                            return shareDesc;
                        }
                        return "专业减压助眠音频，觅得内心安宁";
                    }

                    @Override
                    public String getShareCoverUrl() {
                        return null;
                    }
                };
                ShareWrapper shareWrapper = ShareWrapper.wrap(shareInfo, result.getData().second);
                // An id that matches no case does nothing, and the sheet stays open.
                switch (id) {
                    case R.id.share_link: {
                        // With isMoreShare the system share sheet is used. Otherwise only the link
                        // is copied, and handleSaveResult toasts and reaches dismiss() on success.
                        if(RestrictManager.getInstance().isMoreShare()) {
                            viewModel.shareBySystem(getContext(), shareWrapper);
                        } else {
                            viewModel.copyToClipboard(getContext(), shareWrapper.getShareUrl());

                        }
                        break;
                    }
                    case R.id.share_qq:
                        // The boolean argument differs per channel: false for QQ, true for Qzone,
                        // and for WeChat true on share_friends and false on share_wx.
                        viewModel.shareToQq(getContext(), shareWrapper, false);
                        break;
                    case R.id.share_friends:
                        viewModel.shareToWechat(getContext(), shareWrapper, true);
                        break;
                    case R.id.share_qzone:
                        viewModel.shareToQzone(getContext(), shareWrapper, true);
                        break;
                    case R.id.share_wx:
                        viewModel.shareToWechat(getContext(), shareWrapper, false);
                        break;
                    default:
                        break;
                }
            } else {
                // Relies on every failed result being a Result.Error.
                Result.Error error = (Result.Error) result;
                // A ResException carries a string resource id to show; any other error shows its
                // message text.
                if (error.getError() instanceof Result.ResException) {
                    int resId = ((Result.ResException) error.getError()).getErrStringRes();
                    ToastUtils.makeToast(getContext(), resId, Toast.LENGTH_LONG).show();
                } else {
                    ToastUtils.makeToastWithText(getContext(), error.getError().getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        viewModel.getWechatResult().observe(getViewLifecycleOwner(), result -> {
            if (result == null) {
                return;
            }
            if (result.isSuccess()) {
                if (wxApi == null) {
                    // Created and registered with the app id only once; later results reuse the
                    // same client.
                    wxApi = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");
                    wxApi.registerApp("YOUR_WECHAT_APP_ID");
                }
                wxApi.sendReq(result.getData());
                // The sheet closes only after the request is handed to WeChat; any failure instead
                // shows the not-installed toast and keeps it open.
                dismiss();
            } else {
                ToastUtils.makeToast(getContext(), R.string.wechat_not_installed, Toast.LENGTH_LONG).show();
            }
        });
        viewModel.getQqResult().observe(getViewLifecycleOwner(), this::handleQqShareResult);
        viewModel.getQzoneResult().observe(getViewLifecycleOwner(), this::handleQzoneShareResult);
        viewModel.getCopyResult().observe(getViewLifecycleOwner(), this::handleSaveResult);

        // Logged on each view creation, so recreating the view logs the display again.
        SendLogWorker.sendLog("shareStatus", "action=display, content=app");
        return root;
    }

    @Override
    public void onShareClick(int shareChannelId) {
        String name = ShareViewModel.getShareChannelName(shareChannelId);
        SendLogWorker.sendLog("shareStatus", "action=" + name + ", content=app"
                + ", isPayVip=" + UserSession.getInstance().isPayVip()
                + ", isVip=" + UserSession.getInstance().isVip()
                + ", memberId=" + UserSession.getInstance().getUid());
        // The chosen action runs later, when the view model posts to getShareDataResult and the
        // observer in onCreateView handles it.
        viewModel.postDefaultShare(shareChannelId);
    }


    /**
     * Only a successful copy toasts and dismisses; a failed copy leaves the sheet open with no
     * message.
     */
    private void handleSaveResult(Result result) {
        if (result == null) {
            return;
        }
        if (result.isSuccess()) {
            ToastUtils.makeToast(getContext(), R.string.copy_link_success, Toast.LENGTH_SHORT).show();
            dismiss();
        }
    }

    private void handleQqShareResult(Result result) {
        if (result == null) {
            return;
        }
        if (result.isSuccess()) {
            if (tencent == null) {
                // Built with the application instance and a file provider authority of the package
                // name plus ".storeFileProvider".
                tencent = Tencent.createInstance("YOUR_QQ_APP_ID",
                        App.getInstance(),
                        getContext().getPackageName() + ".storeFileProvider");
            }
            // The result data must be a Bundle; passing null as the listener means no callback
            // reports the share outcome.
            tencent.shareToQQ(getActivity(), (Bundle) result.getData(), null);
            dismiss();
        } else {
            ToastUtils.makeToast(getContext(), R.string.qq_not_installed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Mirrors handleQqShareResult but calls shareToQzone, and a failure also shows the QQ
     * not-installed toast.
     */
    private void handleQzoneShareResult(Result result) {
        if (result == null) {
            return;
        }
        if (result.isSuccess()) {
            if (tencent == null) {
                tencent = Tencent.createInstance("YOUR_QQ_APP_ID",
                        App.getInstance(),
                        getContext().getPackageName() + ".storeFileProvider");
            }
            tencent.shareToQzone(getActivity(), (Bundle) result.getData(), null);
            dismiss();
        } else {
            ToastUtils.makeToast(getContext(), R.string.qq_not_installed, Toast.LENGTH_LONG).show();
        }
    }
}
