/*
 * Binds three parallel arrays to rows of a RecyclerView: row n shows flags[n], names[n] and
 * details[n] in the location_list_item layout. Each row's ViewHolder reports taps to the
 * OnItemListener given at construction, passing the row's adapter position, and the caller maps
 * that index back into its own arrays.
 */
package app.telnelix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class LocationRecyclerAdapter extends RecyclerView.Adapter<LocationRecyclerAdapter.ViewHolder> {

    public interface OnItemListener {
        void OnItemClick(int index);
    }

    private final LayoutInflater inflater;
    /**
     * names sets the row count, so flags and details must each be at least as long; otherwise
     * binding a row past their end throws ArrayIndexOutOfBoundsException.
     */
    private final String[] names;
    private final int[] flags;
    private final String[] details;
    private final OnItemListener listener;

    public LocationRecyclerAdapter(Context context, String[] names, int[] flags, String[] details, OnItemListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.names = names;
        this.flags = flags;
        this.details = details;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with false takes the layout parameters from the list but leaves attaching
        // the row to RecyclerView.
        return new ViewHolder(inflater.inflate(R.layout.location_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.flag.setImageResource(flags[position]);
        holder.name.setText(names[position]);
        holder.detail.setText(details[position]);
    }

    @Override
    public int getItemCount() {
        return names.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView flag;
        final TextView name;
        final TextView detail;

        ViewHolder(View itemView) {
            super(itemView);
            flag = itemView.findViewById(R.id.country_flag);
            name = itemView.findViewById(R.id.server_name);
            detail = itemView.findViewById(R.id.locationip);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the tap happens, not when the row was bound, so a
                    // recycled holder reports the row it shows now.
                    listener.OnItemClick(getAdapterPosition());
                }
            });
        }
    }
}
