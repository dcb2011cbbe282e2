/*
 * Extends ContentAdapter3 with the same items and listener and changes only the row types:
 * wherever the parent reports type 1, this reports 0.
 */
package app.ui.content;

import cn.seltador.ease.domain.model.ContentBean;

import java.util.List;

public class SimpleContentAdapter extends ContentAdapter3 {
    public SimpleContentAdapter(List<ContentBean> items, ContentClickListener listener) {
        super(items, listener);
    }

    @Override
    public int getItemViewType(int position) {
        int v = super.getItemViewType(position);
        if (v == 1) return 0;
        return v;
    }
}
