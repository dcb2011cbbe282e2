/*
 * Shows the selected family card's price, rich text, tips, member count and description, with a
 * pay-method list and step buttons that move the selection to the next or previous card. All state
 * lives in a VipViewModel shared through the Application: the step buttons and onCardClick call
 * selectFamilyCard, and observers of getFamilyIndex and getFamilyCardSelection redraw the view
 * from the result. Links, the help image and the jump row each open ManualDialog, taking the URL
 * and button label from the selected card's ext when it asks to jump. The pay-method highlight
 * follows the view model's tab: onSelected writes it with setTab, and the tab observer pushes
 * getTab back into the adapter.
 */
package cn.seltador.ease.ui.vip;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.VipDetail;
import cn.seltador.ease.ui.manual.ManualDialog;
import cn.seltador.ease.widget.HostFixedRichText;

import app.state.RestrictManager;
import app.util.AnalyticsHelper;
import app.util.DensityUtils;
import app.vip2.PayMethodAdapter;
import app.vip2.VipCardAdapter;
import app.vip2.VipViewModel;

import java.util.Optional;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FamilyCardFragment extends Fragment implements VipCardAdapter.OnCardClickListener, PayMethodAdapter.OnPayMethodListener {

    /**
     * Shared view model, set in onCreateView; the listeners and callbacks below read it, so they
     * assume the view has been created.
     */
    public VipViewModel viewModel;
    /**
     * Pay-method adapter; kept as a field so onSelectionChanged can update its highlighted id.
     */
    public PayMethodAdapter adapter;

    public FamilyCardFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // The provider is keyed on the Application cast to ViewModelStoreOwner, so other fragments
        // built the same way get this same VipViewModel and see the same card selection.
        viewModel = new ViewModelProvider((ViewModelStoreOwner) getActivity().getApplication()).get(VipViewModel.class);

        // Both layouts must define every id looked up below, or the later view calls fail on null.
        int layout = RestrictManager.getInstance().isNewVipCenter() ? R.layout.detail_card : R.layout.fragment_top_card;
        View view = inflater.inflate(layout, container, false);

        HostFixedRichText richText = view.findViewById(R.id.rich_text);
        TextView tipsText = view.findViewById(R.id.tips_text);
        View jumpLayout = view.findViewById(R.id.jump_layout);
        TextView familyNumText = view.findViewById(R.id.family_num_text);
        TextView familyContentText = view.findViewById(R.id.family_content_text);

        View viewHead = view.findViewById(R.id.line_head);
        TextView priceText = view.findViewById(R.id.price_text);
        ImageView increaseImg = view.findViewById(R.id.img_increase);
        ImageView decreaseImg = view.findViewById(R.id.img_decrease);

        // New vip center styling: half-transparent body text, opaque links and 20dp of bottom
        // padding.
        if (RestrictManager.getInstance().isNewVipCenter()) {
            richText.setTextColor(0x80111111);
            richText.setLinkTextColor(0xFF111111);
            int paddingBottom = DensityUtils.dpToPx(getContext(), 20f);
            richText.setPadding(0,0,0, paddingBottom);
        }

        richText.setOnURLClickListener(new HostFixedRichText.OnUrlClickListener() {
            @Override
            public boolean onUrlClick(String url) {
                // The label starts as null, takes the fixed cancel-renewal label for matching
                // URLs, and is then replaced by ext.jumpText when the selected card jumps, so
                // jumpText wins here.
                String buttonText = null;
                if (url.contains("member_page_how_to_cancel_auto_deduction")) {
                    buttonText = "续费管理说明";
                }
                VipDetail.Card item = viewModel.getFamilyCardSelection().getValue();
                if (item != null) {
                    VipDetail.Ext ext = item.getExt();
                    if (ext.isJump) {
                        buttonText = ext.jumpText;
                    }
                }
                // Returning true marks the link as handled by this dialog.
                ManualDialog.showDialog(getParentFragmentManager(), url, buttonText);
                return true;
            }
        });
        richText.setOnImageClickListener(new HostFixedRichText.ImageClickListener() {
            @Override
            public void onImageClick(List<String> urlList, int position) {
                String url = urlList.get(position);
                // Only an image whose URL ends in help.jpg reacts, and it opens the card's jumpUrl
                // rather than the image URL.
                if (url != null && (url.endsWith("help.jpg"))) {
                    VipDetail.Card item = viewModel.getFamilyCardSelection().getValue();
                    if (item != null) {
                        VipDetail.Ext ext = item.getExt();
                        if (ext != null && ext.isJump) {
                            String buttonText = ext.jumpText;
                            String uri = ext.jumpUrl;
                            // Unlike the link handler, here the fixed label replaces jumpText when
                            // jumpUrl matches.
                            if (uri.contains("member_page_how_to_cancel_auto_deduction")) {
                                buttonText = "续费管理说明";
                            }
                            ManualDialog.showDialog(getParentFragmentManager(), uri, buttonText);
                        }
                    }
                }
            }
        });

        // The jump row follows the same rules as the help image: nothing happens unless the
        // selected card's ext has isJump set.
        jumpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VipDetail.Card item = viewModel.getFamilyCardSelection().getValue();
                if (item != null) {
                    VipDetail.Ext ext = item.getExt();
                    if (ext != null && ext.isJump) {
                        String buttonText = ext.jumpText;
                        String uri = ext.jumpUrl;
                        if (uri.contains("member_page_how_to_cancel_auto_deduction")) {
                            buttonText = "续费管理说明";
                        }
                        ManualDialog.showDialog(getParentFragmentManager(), uri, buttonText);
                    }
                }
            }
        });



        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        Resources res = getResources();
        // Pay-method ids come from the family_pay_methods integer array; taps come back through
        // onSelected.
        int[] payMethods = res.getIntArray(R.array.family_pay_methods);
        adapter = new PayMethodAdapter(payMethods, this);
        recyclerView.setAdapter(adapter);

        // Outside the new vip center the list keeps whatever visibility the layout gives it.
        if (RestrictManager.getInstance().isNewVipCenter()) {
            recyclerView.setVisibility(View.VISIBLE);
        }

        increaseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                increaseCount(v);
            }
        });
        decreaseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decreaseCount(v);
            }
        });
        viewModel.getFamilyIndex().observe(getViewLifecycleOwner(), new Observer<Integer> () {

            @Override
            public void onChanged(@Nullable Integer family) {
                if (family == null) {
                    return;
                }
                VipDetail detail = viewModel.getDetail().getValue();

                // Steps stay within the card list: with 3 cards, index 2 disables increase (2 < 2
                // is false) and index 0 disables decrease; with no detail loaded both are
                // disabled.
                increaseImg.setEnabled(detail != null && family < detail.getFamilyCardCount() - 1);
                decreaseImg.setEnabled(detail != null && family > 0);
            }
        });

        viewModel.getFamilyCardSelection().observe(getViewLifecycleOwner(), new Observer<VipDetail.Card> () {
            @Override
            public void onChanged(VipDetail.Card item) {
                if (item == null) {
                    return;
                }
                // The "%s" format only passes the formatted actual price through as text.
                priceText.setText(String.format("%s", VipCardAdapter.formatPrice(item.getActualPriceY())));

                VipDetail.Ext ext = item.getExt();
                if (ext != null) {
                    richText.setRichText(ext.getRichText());
                    tipsText.setText(ext.getTipsText());
                    jumpLayout.setVisibility(ext.isJump ? View.VISIBLE : View.GONE);

                    // Appending "" turns familyNum into a String before it is set.
                    familyNumText.setText( ext.familyNum + "");
                    familyContentText.setText( ext.familyContent);
                } else {
                    // With no ext every field is cleared and the jump row hidden, so the previous
                    // card's text does not remain on screen.
                    richText.setText("");
                    tipsText.setText("");
                    jumpLayout.setVisibility(View.GONE);

                    familyNumText.setText("");
                    familyContentText.setText("");
                }

                if (RestrictManager.getInstance().isNewVipCenter()) {
                    // Rich text is shown only when ext exists and its rich text is non-empty; any
                    // null along the chain yields false.
                    boolean hasRichText = Optional.ofNullable(item).map(VipDetail.Card::getExt).map(VipDetail.Ext::getRichText).map(it -> !TextUtils.isEmpty(it)).orElse(false);
                    richText.setVisibility(hasRichText ? View.VISIBLE : View.GONE);
                }
            }
        });
        // The emitted id is passed on, but onSelectionChanged reads the tab from the view model.
        viewModel.getTabLive().observe(getViewLifecycleOwner(), selectedId -> {
            onSelectionChanged(selectedId);
        });

        // Outside VipCenterActivity the card gets the sheet background and the buy button is
        // pulled up 9dp by a negative top margin; this cast needs the button's parent to be a
        // LinearLayout.
        boolean hasParent = getActivity() instanceof VipCenterActivity;
        if (!hasParent) {
            view.findViewById(R.id.recycler).setBackgroundResource(R.drawable.sheet_top_card_bg);
            View lineBuy = view.findViewById(R.id.buy_button);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lineBuy.getLayoutParams();
            lp.topMargin = DensityUtils.dpToPx(getContext(), -9f);
            lineBuy.setLayoutParams(lp);
        }

        // INVISIBLE hides the head line but keeps its space in the layout.
        viewHead.setVisibility(RestrictManager.getInstance().isHideSymbol() ? View.INVISIBLE : View.VISIBLE);

        return view;
    }

    @Override
    public void onSelected(int position) {
        viewModel.setTab(position);
    }

    private void onSelectionChanged(Integer selectedId) {
        if (adapter != null) {
            // Uses the view model's current tab, not the selectedId argument.
            adapter.setSelectedId(viewModel.getTab());
        }
    }

    @Override
    public void onCardClick(int position) {
        // The selection is made first so the analytics event below reads the card just chosen.
        viewModel.selectFamilyCard(position);

        Map<String, String> map = new HashMap<>();
        VipDetail.Card card = viewModel.getFamilyCardSelection().getValue();
        if (card != null) {
            // If nothing is selected, the event is still sent, just without card_id.
            map.put("card_id", card.id + "");
        }
        AnalyticsHelper.onEventWithParams(getContext(), "member_card_click", map);
    }

    private void increaseCount(View view) {
        // A missing index counts as 0, so the first increase selects index 1; no bounds are
        // checked here, and limits come only from the enabled state the index observer sets.
        int index = Optional.ofNullable(viewModel.getFamilyIndex().getValue()).orElse(0);
        viewModel.selectFamilyCard(index + 1);
    }

    private void decreaseCount(View view) {
        // Same as increaseCount but one step back; from index 0 this would ask for -1, which the
        // disabled decrease button prevents.
        int index = Optional.ofNullable(viewModel.getFamilyIndex().getValue()).orElse(0);
        viewModel.selectFamilyCard(index - 1);
    }
}
