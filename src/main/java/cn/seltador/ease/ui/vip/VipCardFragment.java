/*
 * Shows VIP membership cards from a shared VipViewModel, with a payment-method indicator row and a
 * rich-text and tips area describing the selected card. The view model drives the screen through
 * four LiveData streams: detail replaces the card list, card index moves the highlight, card
 * selection fills the text area and jump link, and tab updates the indicator. User input flows
 * back the other way, as card clicks call selectCard and indicator picks call setTab. While
 * resumed, a main-thread handler repeatedly redraws the cards and notifies RestrictManager, and
 * link, help-image and jump clicks open ManualDialog.
 */
package cn.seltador.ease.ui.vip;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.VipDetail;
import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.ui.manual.ManualDialog;
import cn.seltador.ease.widget.HostFixedRichText;

import app.state.RestrictManager;
import app.vip2.VipCardAdapter;
import app.vip2.PayMethodAdapter;
import app.vip2.VipViewModel;
import app.util.AnalyticsHelper;
import app.util.DensityUtils;

import java.util.Optional;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for both adapters, so taps come straight back here and are
 * forwarded to the view model.
 */
public class VipCardFragment extends Fragment implements VipCardAdapter.OnCardClickListener, PayMethodAdapter.OnPayMethodListener {
    public VipViewModel viewModel;
    public VipCardAdapter cardAdapter;
    public PayMethodAdapter indicatorAdapter;

    /**
     * Bound to the main looper so the refresh runnable can touch the adapter and reschedule itself
     * on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    // Refreshes the card list every 5 seconds while the fragment is resumed
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            RecyclerView.Adapter adapter = cardAdapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // Rescheduling itself keeps the loop going with a 5000 ms gap until onPause removes
            // the pending callback.
            handler.postDelayed(refreshRunnable, 5000);
            RestrictManager.getInstance().refreshVipCenterTime();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view model is shared through the application's view model store
        viewModel = new ViewModelProvider((ViewModelStoreOwner) requireActivity().getApplication())
                .get(VipViewModel.class);

        // The same isNewVipCenter flag picks the layout here and, below, the text colours, bottom
        // padding, indicator visibility and whether empty rich text is hidden, so these must stay
        // consistent with the chosen layout.
        View root = inflater.inflate(RestrictManager.getInstance().isNewVipCenter() ? R.layout.fragment_vip_card2 : R.layout.fragment_vip_card, container, false);
        HostFixedRichText mRichText = root.findViewById(R.id.aiRichText);
        TextView tvTips = root.findViewById(R.id.tvTips);
        View tvJump = root.findViewById(R.id.tvJump);

        if(RestrictManager.getInstance().isNewVipCenter()){
            // ARGB values: 0x80 alpha draws body text at about half opacity of the same dark
            // colour that links use at full opacity.
            mRichText.setTextColor(0x80111111);
            mRichText.setLinkTextColor(0xFF111111);
            mRichText.setPadding(0,0,0, DensityUtils.dpToPx(getContext(),20));
        }

        mRichText.setOnURLClickListener(new HostFixedRichText.OnUrlClickListener() {
            @Override
            public boolean onUrlClick(String url) {
                String name = null;
                // Title choice: a URL containing the auto-deduction key gets the fixed title, but
                // a selected card whose ext has isJump set overrides it with jumpText; otherwise
                // name stays null.
                if (url.contains("member_page_how_to_cancel_auto_deduction")){
                    name = "续费管理说明";
                }
                VipDetail.Card card = viewModel.getCardSelection().getValue();
                if (card != null) {
                    VipDetail.Ext ext = card.getExt();
                    if (ext != null && ext.isJump) {
                        name = ext.jumpText;
                    }
                }
                // Returning true tells the rich text view the click was handled.
                ManualDialog.showDialog(getParentFragmentManager(), url, name);
                return true;
            }
        });
        mRichText.setOnImageClickListener(new HostFixedRichText.ImageClickListener() {
            @Override
            public void onImageClick(List<String> imgurls, int position) {
                String iu = imgurls.get(position);
                // Only an image whose URL ends with help.jpg opens the dialog, and only for a
                // selected card with a jump ext; other images are ignored.
                if (iu != null && iu.endsWith("help.jpg")) {
                    VipDetail.Card card = viewModel.getCardSelection().getValue();
                    if (card != null) {
                        VipDetail.Ext ext = card.getExt();
                        if (ext != null && ext.isJump) {
                            String name = ext.jumpText;
                            String url = ext.jumpUrl;
                            // Unlike the link handler, here the fixed title wins over jumpText
                            // when the jump URL contains the auto-deduction key.
                            if (url.contains("member_page_how_to_cancel_auto_deduction")) {
                                name = "续费管理说明";
                            }
                            ManualDialog.showDialog(getParentFragmentManager(), url, name);
                        }
                    }

                }
            }
        });
        tvJump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VipDetail.Card card = viewModel.getCardSelection().getValue();
                if (card != null) {
                    VipDetail.Ext ext = card.getExt();
                    if (ext != null && ext.isJump) {
                        String name = ext.jumpText;
                        String url = ext.jumpUrl;
                        if (url.contains("member_page_how_to_cancel_auto_deduction")) {
                            name = "续费管理说明";
                        }
                        ManualDialog.showDialog(getParentFragmentManager(), url, name);
                    }
                }
            }
        });

        RecyclerView indicator = root.findViewById(R.id.indicator);
        int[] levels = getResources().getIntArray(R.array.vip_levels);
        indicatorAdapter = new PayMethodAdapter(levels, this);
        indicator.setAdapter(indicatorAdapter);
        if(RestrictManager.getInstance().isNewVipCenter()){
            indicator.setVisibility(View.VISIBLE);
        }

        RecyclerView cards = root.findViewById(R.id.cards);
        // Seeds the adapter with any detail already cached in the shared view model, so cards can
        // appear before the observer's first callback; passes null when nothing is loaded yet.
        cardAdapter = new VipCardAdapter(viewModel.getDetail().getValue() != null ? viewModel.getDetail().getValue().cards : null, this);
        cards.setAdapter(cardAdapter);

        viewModel.getDetail().observe(getViewLifecycleOwner(), new Observer<VipDetail>() {
            @Override
            public void onChanged(VipDetail vipDetail) {
                if (vipDetail != null) {
                    cardAdapter.setCards(vipDetail.cards);
                }
            }
        });
        viewModel.getCardIndex().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer index) {
                // A null index falls back to highlighting the first card.
                if (index == null) cardAdapter.setSelectedPosition(0);
                else cardAdapter.setSelectedPosition(index);
            }
        });

        viewModel.getCardSelection().observe(getViewLifecycleOwner(), new Observer<VipDetail.Card>() {
            @Override
            public void onChanged(VipDetail.Card card) {
                if (card != null) {
                    VipDetail.Ext ext = card.getExt();
                    // A card without ext clears both texts and hides the jump link, so text from a
                    // previously selected card is not left on screen.
                    if (ext != null) {
                        mRichText.setRichText(ext.getRichText());
                        tvTips.setText(ext.getTipsText());
                        tvJump.setVisibility(ext.isJump ? View.VISIBLE : View.GONE);
                    }else {
                        mRichText.setText("");
                        tvTips.setText("");
                        tvJump.setVisibility(View.GONE);
                    }
                    if (RestrictManager.getInstance().isNewVipCenter()) {
                        // Visible only when card, ext and rich text are all present and the text
                        // is non-empty; for example an ext whose rich text is "" hides the view.
                        boolean show = Optional.ofNullable(card)
                                .map(VipDetail.Card::getExt)
                                .map(VipDetail.Ext::getRichText)
                                .map(s -> !TextUtils.isEmpty(s))
                                .orElse(false);
                        mRichText.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                }
            }
        });
        // All observers use the view lifecycle owner, so they stop with the view while the
        // application-scoped view model lives on.
        viewModel.getTabLive().observe(getViewLifecycleOwner(), integer -> updateIndicator(integer));

        // Outside VipCenterActivity the checkbox gets a 34 dp top margin; its layout params must
        // be LinearLayout params for this cast to succeed.
        if (!(requireActivity() instanceof VipCenterActivity)) {
            View check = root.findViewById(R.id.checkbox);
            LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) check.getLayoutParams();
            ll.topMargin = DensityUtils.dpToPx(getContext(), 34);
            check.setLayoutParams(ll);
        }

        return root;
    }

    /**
     * Selects the indicator item whose id is the view model's current tab.
     */
    private void updateIndicator(Integer tab) {
        if (indicatorAdapter != null) {
            indicatorAdapter.setSelectedId(viewModel.getTab());
        }
    }

    @Override
    public void onPause() {
        // Pairs with onResume so each resume starts exactly one refresh chain and none runs while
        // paused.
        handler.removeCallbacks(refreshRunnable);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first refresh runs 5000 ms after resume, not immediately.
        handler.postDelayed(refreshRunnable, 5000);
    }

    @Override
    public void onSelected(int tab) {
        viewModel.setTab(tab);
    }

    @Override
    public void onCardClick(int index) {
        // Selection is updated first so the card read back below is the one just clicked.
        viewModel.selectCard(index);
        Map<String, String> extMap = new HashMap<>();
        VipDetail.Card card = viewModel.getCardSelection().getValue();
        if (card != null) {
            // The log and card_id parameter are added only when a selection exists; the analytics
            // event is sent either way, possibly with an empty map.
            extMap.put("card_id", "" + card.id);
            SendLogWorker.sendLog("memberCardClick", "card_id=" + card.id);
        }
        AnalyticsHelper.onEventWithParams(getContext(), "member_card_click", extMap);
    }
}
