/*
 * Data for one service row: name, price and id are fixed at construction, and only the selected
 * flag changes, set by the adapter's checkbox click listener.
 */
package torronia.com.agozali;

public class AdminMemoDataObject {
    private String name;
    private String price;
    private String serviceId;
    private boolean selected;

    public AdminMemoDataObject(String name, String price, String serviceId, boolean selected) {
        this.name = name;
        this.price = price;
        this.serviceId = serviceId;
        this.selected = selected;
    }

    public String getName() {
        return this.name;
    }

    public String getPrice() {
        return this.price;
    }

    public String getServiceId() {
        return this.serviceId;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
