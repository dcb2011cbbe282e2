/*
 * Binds VIP purchase cards into a RecyclerView: name, current and original price, free or paid
 * badge, promotion image, discount tag and remaining-time text, with the selected position
 * highlighted and clicks forwarded to OnCardClickListener. Many layout and text choices come from
 * RestrictManager flags read on each bind. For a discount card, the first bind with animations
 * enabled starts a price animation counting from the original price down to the actual one;
 * priceAnimState, animatingPriceView and animatingCard track it so later binds leave the animating
 * text alone and a recycled view now showing another card ends it.
 */
package app.vip2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.state.RestrictManager;
import app.util.DensityUtils;

import cn.seltador.ease.domain.model.VipDetail;

import cn.seltador.ease.R;

import java.util.Optional;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

public class VipCardAdapter extends RecyclerView.Adapter<VipCardAdapter.CardViewHolder> {

    /**
     * setCards swaps this reference and refreshes every row.
     */
    public List<VipDetail.Card> cards;
    public OnCardClickListener listener;

    /**
     * Row drawn as selected; setSelectedPosition refreshes all rows so the old selection is
     * redrawn too.
     */
    public int selectedPosition;
    /**
     * 0 before any price animation, 1 while one runs, 2 once it has ended or been cancelled;
     * onBindViewHolder starts one only in state 0 and this class never sets 0 again, so binding
     * starts it at most once per adapter.
     */
    public int priceAnimState = 0;
    /**
     * The price TextView being animated, compared on bind to spot a recycled holder that reuses
     * it.
     */
    private TextView animatingPriceView;
    /**
     * Card whose price is animating; binding a different card into the animating view ends the
     * animation.
     */
    private VipDetail.Card animatingCard;
    private AnimatorSet priceAnimator;

    public static class CardViewHolder extends RecyclerView.ViewHolder {
        public VipDetail.Card card;
        public final View root;
        public final TextView nameView;
        public final TextView priceView;
        public final TextView originalPriceView;
        /**
         * May be null, since findViewById returns null when the inflated layout lacks the id;
         * bindMonthlyPrice is only reached through an Optional check.
         */
        public TextView tagView;
        public final View freeBadge;
        public final View paidBadge;
        public final ImageView promoImage;
        public final View discountTag;
        public final View discountIcon;
        public final TextView remainView;


        public CardViewHolder(View view) {
            super(view);
            this.root = view;
            nameView = view.findViewById(R.id.name);
            priceView = view.findViewById(R.id.title);
            originalPriceView = view.findViewById(R.id.card_original_price);
            tagView = view.findViewById(R.id.card_tag);
            freeBadge = view.findViewById(R.id.card_free_badge);
            paidBadge = view.findViewById(R.id.card_paid_badge);
            promoImage = view.findViewById(R.id.card_promo_image);
            discountTag = view.findViewById(R.id.card_discount_tag);
            discountIcon = view.findViewById(R.id.card_discount_icon);
            remainView = view.findViewById(R.id.card_remain);

            originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // setFlags replaces the whole flag set, so this call leaves anti-aliasing and
            // strike-through on the original price.
            originalPriceView.getPaint().setFlags(TextPaint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + nameView.getText() + "'";
        }
    }

    public interface OnCardClickListener {
        void onCardClick(int position);
    }

    public VipCardAdapter(List<VipDetail.Card> items, OnCardClickListener listener) {
        cards = items;
        this.listener = listener;
    }

    /**
     * At most two decimals, rounded half up, trailing zeros dropped, with the default locale's
     * separator: 20.0 gives 20, 19.9 gives 19.9, 3.456 gives 3.46.
     */
    public static String formatPrice(double price) {
        DecimalFormat decimalFormat = new DecimalFormat("0.##");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        return decimalFormat.format(price);
    }

    private void bindMonthlyPrice(VipCardAdapter.CardViewHolder holder, boolean isSpecialDiscount, TextView tagView) {
        // The per-month tag shows only for continuous half-year and year cards. Example: a year
        // card at 120 gives 10/月, a half-year card at 90 gives 15/月.
        tagView.setVisibility(holder.card.isContinueHalfYearCard() ||
                holder.card.isContinueYearCard() ?
                View.VISIBLE : View.GONE);
        tagView.setText(String.format("%s/月", formatPrice(holder.card.getActualPriceY()
                / (holder.card.isContinueYearCard() ? 12 : 6))));
        // When the tag is visible and the original price is not in the right-side layout, the
        // original price is hidden.
        if (tagView.getVisibility() == View.VISIBLE &&
                !RestrictManager.getInstance().isOriginPriceRight()) {
            holder.originalPriceView.setVisibility(View.GONE);
        }
        // With the month-price flag the two views swap roles: the tag shows the total, or nothing
        // when totals are hidden, and the main price shows the per-month figure.
        if (RestrictManager.getInstance().isMonthPrice() &&
                (holder.card.isContinueHalfYearCard() || holder.card.isContinueYearCard())) {
            tagView.setText(String.format("合计%s", formatPrice(holder.card.getActualPriceY())));
            if (RestrictManager.getInstance().isHideTotal()) {
                tagView.setText("");
            }
            // Skips the write while this very view is mid-animation for a discount card, so the
            // counting text is not replaced.
            if (!isSpecialDiscount || priceAnimState != 1 || holder.priceView != animatingPriceView) {
                holder.priceView.setText(String.format("%s/月", formatPrice(
                        holder.card.getActualPriceY() / (holder.card.isContinueYearCard() ? 12 : 6))));
            }
        }
    }

    @Override
    public void onBindViewHolder(VipCardAdapter.CardViewHolder holder, int position) {
        holder.card = cards.get(position);
        // The holder is being reused for another card while its price view animates, so the
        // animation is ended; its end listener sets state 2 and writes the animated card's price,
        // which the binding below then overwrites.
        if (priceAnimState == 1 && holder.priceView == animatingPriceView && holder.card != animatingCard) {
            priceAnimator.end();
        }
        holder.nameView.setText(holder.card.name);
        holder.nameView.setEnabled(selectedPosition == position);

        // Exact comparison to zero; any other actual price counts as paid.
        boolean isFree = holder.card.actualPrice == 0f;
        boolean isSpecialDiscount = holder.card.isDiscount();
        boolean isNewVip = RestrictManager.getInstance().isNewVipCenter();

        if (!isSpecialDiscount || priceAnimState != 1 || holder.priceView != animatingPriceView) {
            holder.priceView.setText(String.format("%s", formatPrice(holder.card.getActualPriceY())));
        }
        // Three formats: symbol hidden with the original price on the right, symbol hidden
        // otherwise, and the default with the currency sign.
        holder.originalPriceView.setText(String.format(
                RestrictManager.getInstance().isHideSymbol() ? (
                        RestrictManager.getInstance().isOriginPriceRight() ? " %s " : "原价 %s"
                ) : "原价¥%s", formatPrice(holder.card.getOriginalPriceY())));

        // The original price shows only when it is above the actual price; otherwise it is GONE in
        // the right-side layout and INVISIBLE, keeping its space, elsewhere.
        holder.originalPriceView.setVisibility(holder.card.actualPrice < holder.card.originalPrice ?
                View.VISIBLE : (RestrictManager.getInstance().isOriginPriceRight() ?
                View.GONE : View.INVISIBLE));

        if (RestrictManager.getInstance().isAvgPrice()) {
            Optional.ofNullable(holder.tagView).ifPresent(tagView ->
                    bindMonthlyPrice(holder, isSpecialDiscount, tagView));
        }

        holder.freeBadge.setVisibility(isFree ? View.VISIBLE : View.GONE);
        holder.paidBadge.setVisibility(isFree ? View.INVISIBLE : View.VISIBLE);

        // Glide is not asked to clear promoImage in the other case; the view is only hidden below.
        if (!TextUtils.isEmpty(holder.card.promotionLabel) && !isSpecialDiscount) {
            com.bumptech.glide.Glide.with(holder.root)
                    .load(holder.card.promotionLabel)
                    .into(holder.promoImage);
        }

        // Discount cards outside the new VIP center shrink the name to 0.615 and shift it down 14
        // dp; every other card resets these values, which matters because holders are recycled.
        holder.nameView.setTranslationY(isSpecialDiscount && !isNewVip ? DensityUtils.dpToPx(holder.nameView.getContext(), 14.0F) : 0f);
        holder.nameView.setScaleX(isSpecialDiscount && !isNewVip ? 0.615F : 1F);
        holder.nameView.setScaleY(isSpecialDiscount && !isNewVip ? 0.615F : 1F);

        holder.promoImage.setVisibility(!TextUtils.isEmpty(holder.card.promotionLabel) && !isSpecialDiscount ? View.VISIBLE : View.INVISIBLE);

        holder.discountTag.setVisibility(isSpecialDiscount ? View.VISIBLE : View.GONE);
        holder.discountIcon.setVisibility(isSpecialDiscount ? View.VISIBLE : View.GONE);
        // Shows the remaining-discount text only when the card has an end time, otherwise clears
        // it.
        holder.remainView.setText(holder.card.getShowEndTime() != null ? holder.card.getDisCountRemain() : "");

        holder.root.setSelected(selectedPosition == position);

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Reports the position captured when this row was bound.
                    listener.onCardClick(position);
                }
            }
        });

        // Needs a discount card plus both the discount and card-animation flags, and starts only
        // while no animation has run yet.
        if (isSpecialDiscount && RestrictManager.getInstance().hasDiscount() &&
                RestrictManager.getInstance().hasCardAnimation()) {
            if (priceAnimState == 0) {
                animatingCard = holder.card;
                animatePrice(holder.priceView, holder.card.getActualPriceY(), holder.card.getOriginalPriceY());
            }
        }
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout depends only on flags, not viewType, so both view types share one layout.
        int layoutId;
        if (RestrictManager.getInstance().isNewVipCenter()) {
            layoutId = R.layout.vip_card_item_new;
        } else if (RestrictManager.getInstance().isHideSymbol()) {
            layoutId = RestrictManager.getInstance().isOriginPriceRight() ? R.layout.vip_card_item_plain_right : R.layout.vip_card_item_plain;
        } else {
            layoutId = R.layout.vip_card_item;
        }
        return new CardViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    public void animatePrice(TextView priceView, float from, float end) {
        priceAnimState = 1;
        animatingPriceView = priceView;
        // Shows the original price, truncated to an int, while the opening scale steps run.
        priceView.setText(formatPrice((int) end));

        // Animates alpha from 1 to 1, so nothing visible changes; it only drives the update
        // listener that counts the price.
        ObjectAnimator valueAnimator = ObjectAnimator.ofFloat(priceView, "alpha",
                1f, 1f);
        // Length scales with the price gap: a gap of 188 takes 600 ms, a gap of 94 takes 300 ms,
        // and gaps under about 31.3 hit the 100 ms floor.
        valueAnimator.setDuration(Math.max((long) 100L,
                        (long) (600f * Math.abs(end - from) / 188f)));
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                com.socks.library.KLog.d("CardAnimationEnd");
                priceAnimState = 2;
                // Both end and cancel leave the exact actual price, with decimals, and mark the
                // animation finished.
                priceView.setText(formatPrice(from));
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
                com.socks.library.KLog.d("CardAnimationCancel");
                priceAnimState = 2;
                priceView.setText(formatPrice(from));
            }
        });
        valueAnimator.addUpdateListener(animator -> {
            com.socks.library.KLog.d("CardAnimation", "fraction: " + animator.getAnimatedFraction());
            com.socks.library.KLog.d("CardAnimation", "diff: " + formatPrice(end - from));
            com.socks.library.KLog.d("CardAnimation", "price: " + formatPrice(from + (1 - animator.getAnimatedFraction()) * (end - from)));
            // The text falls from the original to the actual price as the fraction grows. Example:
            // from 30 and end 218, fraction 0.5 shows 30 + 188 × 0.5 = 124; the int cast drops
            // decimals until the end listener writes the exact value.
            priceView.setText(formatPrice((int) (from + (end - from) * (1 - animator.getAnimatedFraction()))));
        });

        AnimatorSet animatorSet = new AnimatorSet();
        // Runs in order: after a 1000 ms delay the text grows to 1.1 over 400 ms, holds 350 ms,
        // dips to 0.9 and back to 1, then counts the price, then runs four combined scale and
        // color steps.
        animatorSet.playSequentially(
                scaleAnimator(priceView, 1f, 1.1f, 1000, 400),
                scaleAnimator(priceView, 1.1f, 1.1f, 0, 350),
                scaleAnimator(priceView, 1.1f, 0.9f, 0, 100),
                scaleAnimator(priceView, 0.9f, 1f, 0, 150),
                valueAnimator,
                colorScaleAnimator(priceView, 0.9f, -1, -1, 0, 200),
                colorScaleAnimator(priceView, 1.1f, -1, -2605, 0, 250),
                colorScaleAnimator(priceView, 1.1f, -2605, -2605, 0, 200),
                colorScaleAnimator(priceView, 1f, -2605, -1, 0, 350)
        );
        // Kept so onBindViewHolder can end it when the animating view is recycled.
        priceAnimator = animatorSet;
        animatorSet.start();
    }

    /**
     * Animates both scale axes together between the two values with a linear interpolator.
     */
    public AnimatorSet scaleAnimator(View view, float startScale, float endScale, long delayMills, long duration) {
        ObjectAnimator ofFloatScX = ObjectAnimator.ofFloat(view, "scaleX", startScale, endScale);
        ObjectAnimator ofFloatScY = ObjectAnimator.ofFloat(view, "scaleY", startScale, endScale);
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new LinearInterpolator());
        set.playTogether(ofFloatScX, ofFloatScY);
        set.setStartDelay(delayMills);
        set.setDuration(duration);
        set.setInterpolator(new LinearInterpolator());
        return set;
    }

    public AnimatorSet colorScaleAnimator(TextView textView, float scale, int colorStart, int colorEnd, long delayMills, long duration) {
        // Single-value ofFloat animates from the view's current scale, so each step continues from
        // where the previous one stopped; the text color moves between the two given ints through
        // ArgbEvaluator.
        ObjectAnimator ofFloatScX = ObjectAnimator.ofFloat(textView, "scaleX", scale);
        ObjectAnimator ofFloatScY = ObjectAnimator.ofFloat(textView, "scaleY", scale);
        ObjectAnimator ofIntColor = ObjectAnimator.ofInt(textView, "textColor", colorStart, colorEnd);
        ofIntColor.setEvaluator(new ArgbEvaluator());
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new LinearInterpolator());
        set.playTogether(ofFloatScX, ofFloatScY, ofIntColor);
        set.setStartDelay(delayMills);
        set.setDuration(duration);
        set.setInterpolator(new LinearInterpolator());
        return set;
    }

    public void setCards(List<VipDetail.Card> cards) {
        this.cards = cards;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Zero rows while cards is null.
        return cards == null ? 0 : cards.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Discount cards get type 1, so RecyclerView recycles them in a separate pool from regular
        // cards.
        if (cards.get(position).isDiscount()) {
            return 1;
        }
        return 0;
    }
}
