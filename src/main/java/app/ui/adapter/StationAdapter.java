package app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.genol.genolgcard.R;

import java.util.ArrayList;
import java.util.List;

import app.model.ChargingStation;

/**
 * Adapter that manages and makes data for show on station RecyclerView.
 * It's set as adapter of station RecyclerView where is used to show available
 * and favorite charging stations.
 */
public class StationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<ChargingStation> stations;
    private List<ChargingStation> allStations;

    private final StationListener listener;



    public StationAdapter(Context context, StationListener listener) {
        this.context = context;
        this.listener = listener;
        stations = new ArrayList<>();
        allStations = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return stations == null ? 0 : stations.size();
    }

    public void filter(String text) {
        text = text.toLowerCase();

        if (stations != null)
            stations.clear();
        else
            stations = new ArrayList<>();

        if (!text.isEmpty() && text.length() >= 3) {
            for (ChargingStation station : allStations) {
                if ((station.isSectionHeader()))
                    continue;
                else if (station.getTown().toLowerCase().contains(text)
                        || station.getName().toLowerCase().contains(text)
                        || String.valueOf(station.getPostCode()).toLowerCase().contains(text)
                        || station.getStreet1().toLowerCase().contains(text)) {
                    stations.add(station);
                }
            }
        } else {
            stations.addAll(allStations);
        }

        if (stations != null) {
            listener.onFilterResult(stations.isEmpty(), text);
            if (!stations.isEmpty()) {
                if (stations.get(0).isSectionHeader()) {
                    onSelectionChanged(1);
                } else {
                    onSelectionChanged(0);
                }
            }
        }
        notifyDataSetChanged();
    }

    private void onSelectionChanged(int newPosition) {

    }

    public void setStations(List<ChargingStation> stationList, boolean clear) {
        stations = stationList;

        if (stations != null && clear) {
            allStations.clear();
            allStations.addAll(stations);
            if (!stations.isEmpty()) {
                stations.get(0).isSectionHeader();
            }
        }
        notifyDataSetChanged();

        if (stations != null) {
            listener.onFilterResult(stations.isEmpty(), null);
        }
    }

    /**
     * Get type of view holder for each row in RecyclerView
     * @param position of target view holder
     * @return target view holder type
     */
    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        ChargingStation station = stations.get(position);
        if (station.isSectionHeader()) {// checks if separator
            if (station.getName().equals(context.getResources().getString(R.string.favorites_stations_header))) {
                return 0; //check if it's favorite or not
            } else {
                return 1;
            }
        } else {

            switch (station.getType()) {
                case "ChargingStation":
                    return 3;
                case "LNGStation":
                    return 2;
                case "MixtStation":
                    return 4;
                case "StandardStation":
                    return 2;
                default:
                    return 5;
            }
        }
    }

    /**
     * Create for holder based on the viewType gotten from getItemViewType method
     * @param viewGroup in which will be settled view holder
     * @param viewType int that gives information which type of the view holder will be set
     * @return instance of inflated RecyclerView.ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        if(viewType==0){ //If item is favorites header
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_header_layout, viewGroup, false);
            viewHolder =  new HeaderViewHolder(v);
        }else if(viewType==2){ //If item is regular
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.standard_station_layout, viewGroup, false);
            viewHolder = new StationViewHolder(v);
        }else if(viewType==3){ //If item is regular
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.charging_station_layout, viewGroup, false);
            viewHolder = new StationViewHolder(v);
        }
        else if(viewType==4){ //If item is regular
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mixed_station_layout, viewGroup, false);
            viewHolder = new StationViewHolder(v);
        }else{ //If item is separator
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_header_separator, viewGroup, false);
            viewHolder =  new SeparatorViewHolder(v);
        }


        return viewHolder;
    }

    /**
     * Method that binds target holder
     * @param viewHolder that need to be bind
     * @param i index of target holder
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof StationAdapter.HeaderViewHolder) { //If item is header
            HeaderViewHolder headerViewHolder = (HeaderViewHolder)viewHolder;
            ChargingStation station = stations.get(i);
            headerViewHolder.setTitle(station.getName());
            boolean isFavorite = station.getName().equals(context.getString(R.string.favorites_stations_header));

            headerViewHolder.headerFrame.setBackgroundColor(isFavorite
                    ? context.getResources().getColor(R.color.rectBackground)
                    : context.getResources().getColor(R.color.backgroundColor));

        } else if(viewHolder instanceof StationAdapter.StationViewHolder){ //If item is regular
            StationViewHolder stationViewHolder = (StationViewHolder)viewHolder;
            ChargingStation station = stations.get(i);
            stationViewHolder.bind(station);

            int favoriteVisibility;
            if (station.isFavorite()) {
                favoriteVisibility = View.VISIBLE;
                stationViewHolder.frame.setBackgroundColor(context.getResources().getColor(R.color.rectBackground));
                stationViewHolder.mainLayout.setBackground(context.getResources().getDrawable(R.drawable.recycler_view_favorite_item_background));
            } else {
                favoriteVisibility = View.GONE;
                if (stations.size() == 1) {
                    stationViewHolder.frame.setBackgroundColor(context.getResources().getColor(R.color.transparentBackgroundColor));
                } else {
                    stationViewHolder.frame.setBackgroundColor(context.getResources().getColor(R.color.nonFavoriteFrameColor));
                }
                stationViewHolder.mainLayout.setBackground(context.getResources().getDrawable(R.drawable.recycler_view_item_background));
            }
            stationViewHolder.favoriteIcon.setVisibility(favoriteVisibility);
        }
    }

    /**
     * Check if this is filtered single match list
     * @return true if is filtered single match list, false if not
     */
    public boolean isSingleStation(){
        return (stations.size()==1 || (stations.size()==2 && stations.get(0).isSectionHeader()));
    }

    /**
     * ViewHolder that contains list header title and frame
     * for passing it to the RecyclerView
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        FrameLayout headerFrame;
        HeaderViewHolder(View itemView){
            super(itemView);
            this.titleText = itemView.findViewById(R.id.header_title_tv);
            this.headerFrame = itemView.findViewById(R.id.station_layout_frame);
        }
        private void setTitle(String title){
            this.titleText.setText(title);
        }
    }

    /**
     * ViewHolder that contain station layout view objects and
     * for passing it to the RecyclerView.
     * It's a main ViewType in charging station RecyclerView
     * which is populated with content from charging station object.
     */
    private class StationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameText;
        TextView addressText;
        ImageView favoriteIcon;
        ConstraintLayout mainLayout;
        FrameLayout frame;

        StationViewHolder(View itemView) {
            super(itemView);
            this.nameText = itemView.findViewById(R.id.opt_name);
            this.addressText = itemView.findViewById(R.id.opt_address);
            this.frame = itemView.findViewById(R.id.station_layout_frame);
            this.mainLayout = itemView.findViewById(R.id.station_layout_main);
            favoriteIcon = itemView.findViewById(R.id.favorite_icon_state);

            itemView.setOnClickListener(this);
        }


        /**
         * Set main text object values using ChargingStation data
         *
         * @param station ChargingStation which contain station data
         */
        private void bind(ChargingStation station) {
            String title = station.getName();
            this.nameText.setText(title);

            String address = station.getStreet1();
            String town = station.getTown();
            String postCode = station.getPostCode();

            if (!TextUtils.isEmpty(postCode) && !postCode.equals("null")) {
                address += ", " + postCode;
                if (!TextUtils.isEmpty(town) && !town.equals("null")) {
                    address += " " + town;
                }
            } else if (!TextUtils.isEmpty(town) && !town.equals("null")) {
                address += ", " + town;
            }
            if (address.isEmpty() || address.equals("null") || address.equals("null, null")) {
                this.addressText.setVisibility(View.INVISIBLE);
            } else {
                this.addressText.setText(address);
                this.addressText.setVisibility(View.VISIBLE);
            }
        }


        /**
         * Pass position of clicked item to listener and call onSelectionChanged method
         */
        @Override
        public void onClick(View v) {
            int stationPosition = getAdapterPosition();
            onSelectionChanged(stationPosition);

            listener.onStationClick(stations.get(stationPosition));

        }
    }

    /**
     * ViewHolder for list separator rows
     */
    private class SeparatorViewHolder extends RecyclerView.ViewHolder{

        SeparatorViewHolder(View itemView) {
            super(itemView);
        }
    }

    public List<ChargingStation> getStations(){
        return stations;
    }

    /**
     * Interface for passing OnClick data
     */
    public interface StationListener{
        void onStationClick(ChargingStation station);
        void onFilterResult(boolean result, String search);
    }

    public List<ChargingStation> getAllStations(){
        return allStations;
    }

    public boolean hasFavorite(){
        for(ChargingStation station : stations){
            if(station.isFavorite()){
                return true;
            }
        }
        return false;
    }

}
