/*
 * Shows charging points in a RecyclerView. Each row carries a status colour bar, connector icons
 * and an optional nested list of opening hours. setItems keeps two copies of the input: allItems
 * as the full set and filteredItems as what is displayed. sortById rebuilds the shown list from
 * allItems with one point moved to the front, while filterById narrows the current shown list to a
 * single point. setItems must run before sortById or filterById, since both read the lists it
 * creates. Each bind fills status and hours first, then the connector icons.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ChargingPoint;

import com.genol.genolgcard.R;

import java.util.ArrayList;
import java.util.Collections;

public class ChargingPointAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list actually drawn; getItemCount and onBindViewHolder read only this one.
     */
    private ArrayList<ChargingPoint> filteredItems;
    /**
     * Unfiltered copy kept so sortById can restore every point after filterById has cut the shown
     * list to one.
     */
    private ArrayList<ChargingPoint> allItems;
    private Context context;

    public ChargingPointAdapter(Context context) {
        this.context = context;
    }

    /**
     * Matches on getName() and searches only the shown list. It returns the first match, or 0 when
     * nothing matches, so callers then fall back to the first row.
     */
    private int findIndexById(String itemId) {
        int pos = 0;
        for (int i = 0; i < filteredItems.size(); i++) {
            if (filteredItems.get(i).getName().equals(itemId)) {
                pos = i;
                break;
            }
        }

        return pos;
    }

    @Override
    public int getItemCount() {
        return filteredItems == null ? 0 : filteredItems.size();
    }

    public void sortById(String id) {
        // Starts again from the full set, so a previous filterById is undone here.
        filteredItems = new ArrayList<>(allItems);

        if (id != null) {
            int pos = findIndexById(id);
            // This is a swap, not a move: the chosen point and the former first point trade
            // places. For example, [A, B, C] with C chosen gives [C, B, A]; with no match pos is 0
            // and the order stays the same.
            Collections.swap(filteredItems, 0, pos);
        }

        notifyDataSetChanged();
    }

    public void setItems(ArrayList<ChargingPoint> arr) {
        // Both lists are fresh copies, so later changes to the caller's list do not reach the
        // adapter, and the two lists can diverge independently.
        filteredItems = new ArrayList<>();
        filteredItems.addAll(arr);

        allItems = new ArrayList<>();
        allItems.addAll(arr);

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.charging_point_element, parent, false);
        return new ChargingPointViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only builds ChargingPointViewHolder.
        ChargingPointAdapter.ChargingPointViewHolder viewHolder = (ChargingPointAdapter.ChargingPointViewHolder) holder;
        ChargingPoint item = filteredItems.get(position);

        viewHolder.bindStatus(item, context);
        viewHolder.bindConnectors(item, context);
    }

    public void filterById(String id) {
        // On an empty shown list nothing changes. Otherwise the result has exactly one element
        // taken from the current shown list, so a second call after filtering can only keep the
        // point already left.
        if (filteredItems.size() > 0) {
            if (id != null) {
                ChargingPoint point = filteredItems.get(findIndexById(id));

                filteredItems = new ArrayList<>();
                filteredItems.add(point);
                notifyDataSetChanged();
            } else {
                // With no id the first shown point is kept, which after sortById is the point
                // moved to the front.
                ChargingPoint point = filteredItems.get(0);

                filteredItems = new ArrayList<>();
                filteredItems.add(point);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Static, so it holds no reference to the adapter; the context it needs is passed in on each
     * bind.
     */
    private static class ChargingPointViewHolder extends RecyclerView.ViewHolder {

        RecyclerView hoursRecycler;
        TextView power1Text, power2Text, power3Text;
        ImageView hoursIcon, connectorIcon1, connectorIcon2, connectorIcon3;
        View statusBar;

        ChargingPointViewHolder(View view) {
            super(view);

            hoursRecycler = view.findViewById(R.id.charging_type_working_hours_rv);
            hoursIcon = view.findViewById(R.id.charging_working_hours_icon);

            connectorIcon1 = view.findViewById(R.id.charging_type1);
            connectorIcon2 = view.findViewById(R.id.charging_type2);
            connectorIcon3 = view.findViewById(R.id.charging_type3);

            power1Text = view.findViewById(R.id.power_tv_1);
            power2Text = view.findViewById(R.id.power_tv_2);
            power3Text = view.findViewById(R.id.power_tv_3);

            statusBar = view.findViewById(R.id.status_bar_view);
        }

        /**
         * Each of the three slots shows its enabled icon and tints its power label when
         * getPlugs().contains matches one of the literal plug names below. Otherwise the slot gets
         * the disabled icon.
         */
        private void bindConnectors(ChargingPoint item, Context context) {

            if (item.getPlugs().contains("CHAdeMO")) {
                connectorIcon1.setImageResource(R.drawable.chademo);
                power1Text.setTextColor(context.getResources().getColor(R.color.charging_power_text_color));
            } else {
                connectorIcon1.setImageResource(R.drawable.chademo_disabled);
            }

            // Type 2 Outlet, Tesla Connector and the cable-attached Type 2 connector all share the
            // second slot.
            if (item.getPlugs().contains("Type 2 Outlet") || item.getPlugs().contains("Tesla Connector") ||
                    item.getPlugs().contains("Type 2 Connector (Cable Attached)")) {
                connectorIcon2.setImageResource(R.drawable.type_2);
                power2Text.setTextColor(context.getResources().getColor(R.color.charging_power_text_color));
            } else {
                connectorIcon2.setImageResource(R.drawable.type_2_disabled);
            }

            if (item.getPlugs().contains("CCS Combo 2 Plug (Cable Attached)") ||
                    item.getPlugs().contains("CCS Combo 1 Plug (Cable Attached)")) {
                connectorIcon3.setImageResource(R.drawable.css_type);
                power3Text.setTextColor(context.getResources().getColor(R.color.charging_power_text_color));
            } else {
                connectorIcon3.setImageResource(R.drawable.css_type_disabled);
            }
        }

        private void bindStatus(ChargingPoint item, Context context) {


            // A new vertical layout manager is made on each bind because a layout manager can
            // serve only one RecyclerView. It is handed to hoursRecycler in either branch that
            // shows hours.
            LinearLayoutManager listLayoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.VERTICAL, false);

            ArrayList<String> days = new ArrayList<>();
            ArrayList<String> hours = new ArrayList<>();

            // When getOpeningTimes() is null, the hours icon and list are left as they were,
            // neither shown nor hidden.
            if (item.getOpeningTimes() != null) {

                // A point that is open all day and has no listed times gets a single synthetic
                // row: "Everyday" with "00:00-24:00".
                if (item.isOpen24Hour() &&
                        item.getOpeningTimes().isEmpty()) {

                    days.add("Everyday");
                    hours.add("00:00-24:00");

                    hoursIcon.setVisibility(View.VISIBLE);
                    hoursRecycler.setVisibility(View.VISIBLE);
                    hoursRecycler.setLayoutManager(listLayoutManager);

                    // Returning true for ACTION_MOVE consumes drags on the nested list so it does
                    // not scroll itself; other actions pass through.
                    hoursRecycler.setOnTouchListener((view, motionEvent) -> {
                        int action = motionEvent.getAction();

                        return action == MotionEvent.ACTION_MOVE;
                    });

                    OpeningTimesAdapter hoursAdapter = new OpeningTimesAdapter();
                    hoursAdapter.setData(days, hours);
                    hoursRecycler.setAdapter(hoursAdapter);

                } else if (item.getOpeningTimes().size() > 0) {
                    // each entry is "day;hours"
                    for (String time : item.getOpeningTimes()) {

                        // Each entry must contain ';'. For example, "Mon;08:00-18:00" gives day
                        // "Mon" and hours "08:00-18:00", and any part after a second ';' is
                        // dropped.
                        String[] dateAndTime = time.split(";");
                        days.add(dateAndTime[0]);
                        hours.add(dateAndTime[1]);
                    }

                    hoursIcon.setVisibility(View.VISIBLE);
                    hoursRecycler.setVisibility(View.VISIBLE);
                    hoursRecycler.setLayoutManager(listLayoutManager);

                    hoursRecycler.setOnTouchListener((view, motionEvent) -> {
                        int action = motionEvent.getAction();

                        return action == MotionEvent.ACTION_MOVE;
                    });

                    OpeningTimesAdapter hoursAdapter = new OpeningTimesAdapter();
                    hoursAdapter.setData(days, hours);
                    hoursRecycler.setAdapter(hoursAdapter);
                } else {
                    // An empty list on a point that is not open all day hides both the icon and
                    // the nested list.
                    hoursIcon.setVisibility(View.GONE);
                    hoursRecycler.setVisibility(View.GONE);
                }
            }

            if (item.getStatus() != null && !item.getStatus().equals("")) {

                int status;

                // Status strings are matched case-sensitively, and anything unlisted becomes -1.
                switch (item.getStatus()) {
                    case "Available":
                        status = 0;
                        break;
                    case "Reserved":
                        status = 1;
                        break;
                    case "Occupied":
                        status = 2;
                        break;
                    case "OutOfService":
                        status = 3;
                        break;
                    case "Unknown":
                        status = 4;
                        break;
                    case "EvseNotFound":
                        status = 5;
                        break;
                    default:
                        status = -1;
                        break;
                }

                // Reserved and occupied share one colour, while out of service, unknown and not
                // found share another. -1 matches no case, so the bar keeps whatever colour it had
                // before.
                switch (status) {
                    case 0: {
                        statusBar.setBackgroundColor(ContextCompat.getColor(context, R.color.available_status_color));
                        break;
                    }
                    case 1:
                    case 2: {
                        statusBar.setBackgroundColor(ContextCompat.getColor(context, R.color.reserved_status_color));
                        break;
                    }
                    case 3:
                    case 4:
                    case 5: {
                        statusBar.setBackgroundColor(ContextCompat.getColor(context, R.color.outOfService_status_color));
                        break;
                    }
                }

            } else {
                // A null or empty status paints the bar neutral grey.
                statusBar.setBackgroundColor(ContextCompat.getColor(context, R.color.greyLighter));
            }
        }
    }
}
