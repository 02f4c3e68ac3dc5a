// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served in 2.x): a list of section rows,
// headers inflated from sectionHeadResId and items from layoutResId, with a row click listener.
package com.chad.library.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.chad.library.adapter.base.entity.SectionEntity;
import java.util.List;

/**
 * In the library this class extends BaseQuickAdapter, and clicks go through
 * BaseQuickAdapter.OnItemClickListener. This stub is a bare RecyclerView.Adapter with its own
 * listener type and no header, footer, empty or load-more rows, so the item count equals the data
 * size.
 */
public abstract class BaseSectionQuickAdapter<T extends SectionEntity, K extends BaseViewHolder>
        extends RecyclerView.Adapter<K> {
    private static final int SECTION_HEADER_VIEW = 0x00000444;

    public interface OnItemClickListener {
        void onItemClick(BaseSectionQuickAdapter adapter, View view, int position);
    }

    private final int layoutResId;
    private final int sectionHeadResId;
    private final List<T> data;
    private OnItemClickListener onItemClickListener;

    public BaseSectionQuickAdapter(int layoutResId, int sectionHeadResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.sectionHeadResId = sectionHeadResId;
        this.data = data;
    }

    protected abstract void convert(K helper, T item);

    protected abstract void convertHead(K helper, T item);

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).isHeader ? SECTION_HEADER_VIEW : 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == SECTION_HEADER_VIEW ? sectionHeadResId : layoutResId;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final K holder, int position) {
        T item = data.get(position);
        if (item.isHeader) {
            convertHead(holder, item);
            return;
        }
        convert(holder, item);
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(this, v, holder.getAdapterPosition());
            }
        });
    }
}
