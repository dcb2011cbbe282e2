/*
 * Builds a gift-code list of a header row, at most three code rows and a player row at the end.
 * Row kinds come from getItemViewType and pick the layout in onCreateViewHolder; onBindViewHolder
 * fills code rows from gifts, offset by the header, and hands the player view to the listener.
 * Clicks on code rows pass the code to the listener only while it is not yet redeemed.
 */
package app.gift;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.domain.model.GiftCodeBean;

import com.google.android.exoplayer2.ui.PlayerView;
import cn.seltador.ease.R;

import java.util.List;

public class GiftCodeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public GiftCodeListener listener;
    public List<GiftCodeBean> gifts;

    public GiftCodeListAdapter(List<GiftCodeBean> gifts, GiftCodeListener listener) {
        this.gifts = gifts;
        this.listener = listener;
    }

    public static class CodeViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView codeView;
        public final TextView statusView;

        public final View divider;
        public GiftCodeBean gift;

        public CodeViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.title);
            codeView = itemView.findViewById(R.id.gift_code);
            statusView = itemView.findViewById(R.id.gift_status);
            divider = itemView.findViewById(R.id.gift_divider);
        }

        /**
         * Redeemed codes are dimmed to half opacity, hide the divider and status, and show a fixed
         * label in place of the code; otherwise full opacity, an invisible but space-keeping
         * divider and a visible status. The non-redeemed branch doesn't restore the code text, so
         * the caller sets it first.
         */
        public void setExchanged(boolean exchanged) {
            titleView.setAlpha(exchanged ? .5f : 1.f);
            codeView.setAlpha(exchanged ? .5f : 1.f);
            divider.setVisibility(exchanged ? View.GONE : View.INVISIBLE);
            if (exchanged) {
                codeView.setText("已兑换");
            }
            statusView.setVisibility(exchanged ? View.GONE : View.VISIBLE);
        }
    }

    public static class PlayerViewHolder extends RecyclerView.ViewHolder {
        public final PlayerView player;

        public PlayerViewHolder(View itemView) {
            super(itemView);
            ImageView cover = itemView.findViewById(R.id.gift_player_cover);
            player = itemView.findViewById(R.id.gift_player);
        }
    }

    public interface GiftCodeListener {
        void onCodeClick(View v, String code);
        void onPlayerClick(PlayerView player);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PlayerViewHolder) {
            if (null != listener) {
                // Called on every bind, not on a click, so the listener receives the player view
                // each time the row is bound again.
                this.listener.onPlayerClick(((PlayerViewHolder) holder).player);
            }
        } else if (holder instanceof CodeViewHolder) {
            // Position 0 is the header, so row 1 shows gifts[0]; the title shows the 1-based
            // index, e.g. row 3 reads the label followed by 3.
            int where = position - 1;
            CodeViewHolder code = (CodeViewHolder) holder;
            code.gift = gifts.get(where);
            code.titleView.setText("兑换码" + (where + 1));
            // The code text is set before setExchanged so a redeemed row's fixed label replaces
            // it.
            code.codeView.setText(code.gift.code);
            code.setExchanged(code.gift.isExchange);
            holder.itemView.setOnClickListener(
                    v -> this.onCodeClicked(holder, v)
            );
        }
    }

    private void onCodeClicked(RecyclerView.ViewHolder holder, View v) {
        if (null != listener) {
            GiftCodeBean gift = ((CodeViewHolder) holder).gift;
            if (!gift.isExchange) {
                this.listener.onCodeClick(v, gift.code);
            }
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType values match getItemViewType(): 1 is the header, 2 is the player, and anything else is a
        // code row.
        if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gift_code_header_item, parent, false);
            // An empty anonymous subclass because RecyclerView.ViewHolder is abstract; the header
            // needs no bound fields.
            return new RecyclerView.ViewHolder(itemView) {};
        } else if (viewType == 2) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gift_code_player_item, parent, false);
            return new PlayerViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gift_code_item, parent, false);
            return new CodeViewHolder(itemView);
        }
    }

    public void setGifts(List<GiftCodeBean> gifts) {
        this.gifts = gifts;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (null == gifts) {
            return 0;
        } else {
            // Header and player rows are added to at most three codes: 5 gifts give 5 rows, an
            // empty list gives 2 (header and player only).
            return Math.min(3, gifts.size()) + 1 + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            // header row
            return 1;
        }

        if (position == getItemCount() - 1) {
            // player row at the end
            return 2;
        }
        return 0;
    }
}
