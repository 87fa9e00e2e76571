package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.genol.genolgcard.R;

import java.util.ArrayList;

/**
 * Adapter that shows the opening times of a charging point, one row per day with its hours.
 */
public class OpeningTimesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<String> days;
    private ArrayList<String> hours;

    @Override
    public int getItemCount() {
        return days == null ? 0 : days.size();
    }

    /**
     * Set the days and, at the same positions, their opening hours
     */
    public void setData(ArrayList<String> days, ArrayList<String> hours) {
        this.days = days;
        this.hours = hours;
        notifyDataSetChanged();
    }

    /**
     * Inflate opening_times_item.xml view
     * @return new ViewHolder instance of opening_times_item.xml view
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.opening_times_item, viewGroup, false);
        return new OpeningTimesViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        OpeningTimesViewHolder holder = (OpeningTimesViewHolder) viewHolder;
        holder.dayText.setText(days.get(i));
        holder.hoursText.setText(hours.get(i));
    }

    /**
     * ViewHolder that contain opening_times_item.xml view objects.
     */
    private static class OpeningTimesViewHolder extends RecyclerView.ViewHolder {
        TextView dayText;
        TextView hoursText;

        private OpeningTimesViewHolder(View itemView) {
            super(itemView);
            this.dayText = itemView.findViewById(R.id.working_day_tv);
            this.hoursText = itemView.findViewById(R.id.working_hours_tv);
        }
    }
}
