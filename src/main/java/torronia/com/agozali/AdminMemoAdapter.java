/*
 * Shows a list of AdminMemoDataObject entries as RecyclerView rows with a name, a price and a
 * checkbox, and writes each checkbox click back onto that row's object. The adapter keeps the
 * caller's list reference, not a copy, so whoever holds the list (or calls getServiceList) sees
 * the ticks. Rows are recycled: every bind resets the checkbox from the object and installs a
 * fresh listener for that item.
 */
package torronia.com.agozali;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

public class AdminMemoAdapter extends RecyclerView.Adapter<AdminMemoAdapter.ViewHolder> {
    /**
     * Same list object the constructor received; selection changes made by row clicks land on its
     * elements.
     */
    private List<AdminMemoDataObject> serviceList;

    public AdminMemoAdapter(List<AdminMemoDataObject> services) {
        this.serviceList = services;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent supplies the row's layout params, while false leaves attaching the view
        // to the RecyclerView itself.
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.admin_memo_row, parent, false);
        return new ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final AdminMemoDataObject service = this.serviceList.get(position);
        viewHolder.tvName.setText(service.getName());
        // getPrice returns a String, so this is the text overload of setText, not the one taking a
        // resource id.
        viewHolder.tvPrice.setText(service.getPrice());
        // Set before the listener is replaced, and an OnClickListener does not fire on setChecked,
        // so restoring a recycled row's state never writes into any item.
        viewHolder.chkSelected.setChecked(service.isSelected());
        // A new listener per bind captures this position's item, so a recycled holder stops
        // updating the item it showed before.
        viewHolder.chkSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                service.setSelected(((CheckBox) v).isChecked());
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.serviceList.size();
    }

    public List<AdminMemoDataObject> getServiceList() {
        return this.serviceList;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public TextView tvPrice;
        public CheckBox chkSelected;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            this.tvName = itemLayoutView.findViewById(R.id.tvName);
            this.tvPrice = itemLayoutView.findViewById(R.id.tvPrice);
            this.chkSelected = itemLayoutView.findViewById(R.id.chkSelected);
        }
    }
}
