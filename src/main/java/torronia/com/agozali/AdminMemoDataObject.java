package torronia.com.agozali;

public class AdminMemoDataObject {
    private String name;
    private String emailId;
    private String register_user_id;
    private boolean selected;

    public AdminMemoDataObject(String name, String emailId, String register_user_id, boolean selected) {
        this.name = name;
        this.emailId = emailId;
        this.register_user_id = register_user_id;
        this.selected = selected;
    }

    public String getName() {
        return this.name;
    }

    public String getEmailId() {
        return this.emailId;
    }

    public String getRegister_user_id() {
        return this.register_user_id;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
