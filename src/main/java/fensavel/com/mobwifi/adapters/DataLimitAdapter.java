/*
 * Feeds a RecyclerView with one row per string in listDatas, followed by a single trailing footer
 * row that holds an add image. getItemCount reports the list size plus one, and getItemViewType
 * marks the last position as the footer. onCreateViewHolder and onBindViewHolder branch on that
 * type to inflate and fill the matching holder. Clicks on a row's delete image and on the footer
 * image are both sent to the one registered MyItemClickListener with the position, so
 * setOnItemClickListener has to be called before the user can tap.
 */
package fensavel.com.mobwifi.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fensavel.com.mobwifi.R;

import java.util.ArrayList;

public class DataLimitAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder to pick the
     * layout and holder class.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    Context context;
    ArrayList<String> listDatas;
    MyItemClickListener myItemClickListener;

    public DataLimitAdapter(Context context, ArrayList<String> listDatas) {
        this.context = context;
        this.listDatas = listDatas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_FOOTER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_data_footer, parent, false);
            holder = new FooterViewHolder(v);

        } else if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_data, parent, false);
            holder = new DataLimitViewholder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Branches on the holder's class, which onCreateViewHolder chose from the view type, so
        // the footer never reads listDatas.
        if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            footerViewHolder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The footer's position equals the list size at bind time; with three strings
                    // the footer reports 3.
                    myItemClickListener.onFooterImageClick(position);
                }
            });

        } else if (holder instanceof DataLimitViewholder) {
            // Only positions below the list size reach this branch, so the index is always within
            // listDatas.
            String dataVal = listDatas.get(position);
            DataLimitViewholder dataLimitViewholder = (DataLimitViewholder) holder;
            // The raw string is inserted into the mb_data format resource rather than parsed as a
            // number.
            dataLimitViewholder.tvData.setText(String.format(context.getString(R.string.mb_data), dataVal));
            dataLimitViewholder.imgDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the row's index within listDatas as it was when this row was last
                    // bound.
                    myItemClickListener.onItemClick(position);
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // One extra slot for the footer, so an empty list still shows the add row: size 0 gives a
        // count of 1.
        return listDatas.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isPositionFooter(position) ? TYPE_FOOTER : TYPE_ITEM;
    }

    private boolean isPositionFooter(int position) {
        // The footer sits just past the last data index; with two entries, positions 0 and 1 are
        // items and 2 is the footer.
        return position == listDatas.size();
    }

    public void setOnItemClickListener(MyItemClickListener itemClickListener) {
        this.myItemClickListener = itemClickListener;
    }

    /**
     * Swaps in the new list and rebinds every row, so the item count and footer position follow
     * the new size.
     */
    public void updateListData(ArrayList<String> listDatas) {
        this.listDatas = listDatas;
        notifyDataSetChanged();
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        ImageView img;

        public FooterViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img_add);
        }
    }

    public static class DataLimitViewholder extends RecyclerView.ViewHolder {
        TextView tvData;
        ImageView imgDel;

        public DataLimitViewholder(View itemView) {
            super(itemView);
            tvData = itemView.findViewById(R.id.tv_data);
            imgDel = itemView.findViewById(R.id.img_del);
        }
    }

    /**
     * Callback for the two clickable images; each method receives the position captured when the
     * row was bound.
     */
    public interface MyItemClickListener {
        void onItemClick(int position);

        void onFooterImageClick(int position);
    }
}
